/*
 * Drives the paper edition against the stub server. The tests launch the covers screen
 * (CoverFlowActivity) either through the main tab bar or directly with a parent id, after setting
 * the server address and screen width that the start would have set. A tap on a cover queues a
 * ShelfActivity intent; the test builds that screen and taps an issue. The app then downloads and
 * unpacks the issue package into FileUtils.DIR_DOWNLOAD and hands the PDF on with an ACTION_VIEW
 * intent. setUp empties that folder so every test begins with nothing downloaded.
 */
package com.galvovex.fuzhouwb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.common.FileUtils;
import com.galvovex.fuzhouwb.host.AppHost;
import com.galvovex.fuzhouwb.view.CoverFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** Paper edition: journals' covers, a journal's issues, download, unpack and hand on the PDF. */
@RunWith(RobolectricTestRunner.class)
public class PaperTest {

	@Before
	public void setUp() {
		AppHost.server();
		// Without this, an issue left over from an earlier test would open at once and the
		// download path would never run.
		FileUtils.delete(new File(FileUtils.DIR_DOWNLOAD));
	}

	@After
	public void tearDown() {
		// This only makes sure the server is up; it resets nothing.
		AppHost.server();
	}

	/** The paper tab as AndroidReader opens it, after the start has set the server and screen width. */
	private static CoverFlowActivity paperTab(String parentId) {
		ReaderApplication readApp = (ReaderApplication) RuntimeEnvironment.getApplication();
		// Launching directly skips the start, so the fields the start fills in are set here by
		// hand.
		readApp.originalstyleServer = StubServer.BASE + "/";
		readApp.screenWidth = 320;
		Bundle bundle = new Bundle();
		bundle.putString("thisAttID", parentId);
		return AppHost.launch(CoverFlowActivity.class, new Intent().putExtras(bundle));
	}

	private static CoverFlow covers(CoverFlowActivity paper) {
		// The Gallery view exists only once the journals have loaded, so the wait both syncs the
		// test and returns the view.
		AppHost.waitFor("the covers", () -> paper.findViewById(R.id.Gallery) != null, 15000);
		return paper.findViewById(R.id.Gallery);
	}

	/**
	 * Returns the drawable resource the item's state icon was created from, for comparison with
	 * cover_none or cover_done.
	 */
	private static int stateIcon(GridView grid, int position) {
		View item = grid.getAdapter().getView(position, null, grid);
		return shadowOf(((ImageView) item.findViewById(R.id.downloadimage)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void paperTab_coversIssuesDownloadUnpackAndPdfViewer() throws Exception {
		AndroidReader main = StartTest.startSkippingSplash();
		((RadioGroup) main.findViewById(R.id.main_tab)).getChildAt(2).performClick();
		AppHost.idle();
		CoverFlow flow = covers((CoverFlowActivity) main.getLocalActivityManager().getCurrentActivity());
		TextView name = ((View) flow.getParent()).findViewById(R.id.ColumnName);
		assertEquals(2, flow.getAdapter().getCount());
		AppHost.waitFor("the selected journal's name", () -> "都市晚报".equals(name.getText().toString()), 5000);
		// The wait ends once the selected cover's bitmap is 60 pixels wide, which the test takes
		// to be the server's picture.
		AppHost.waitFor("the server's cover", () -> ((BitmapDrawable) ((ImageView) flow.getSelectedView()).getDrawable())
				.getBitmap().getWidth() == 60, 10000);

		// a tap shows the journal's issues, newest first
		flow.performItemClick(flow.getSelectedView(), 0, 501);
		Intent shelfIntent = AppHost.nextStartedActivity();
		// The shelf intent is kept so the same shelf can be built again at the end of the test.
		ShelfActivity shelf = (ShelfActivity) AppHost.launchIntent(shelfIntent);
		assertEquals("都市晚报", ((TextView) shelf.findViewById(R.id.title_bar_text)).getText().toString());
		GridView grid = shelf.findViewById(R.id.ShelfGridView);
		assertEquals(2, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("都市晚报 第2期", ((TextView) first.findViewById(R.id.issuename)).getText().toString());
		assertEquals("2013-06-02", ((TextView) first.findViewById(R.id.publish_date)).getText().toString());
		assertEquals(R.drawable.cover_none, stateIcon(grid, 0));

		// a tap downloads and unpacks the package, then hands the PDF to a viewer
		grid.performItemClick(first, 0, 50102);
		Intent[] viewer = new Intent[1];
		// The one-element array lets the lambda keep the intent it took from the queue, because
		// nextStartedActivity removes it.
		AppHost.waitFor("the PDF viewer", () -> (viewer[0] = AppHost.nextStartedActivity()) != null, 15000);
		assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
		assertEquals("application/pdf", viewer[0].getType());
		File pdf = new File(viewer[0].getData().getPath());
		assertEquals(new File(FileUtils.DIR_DOWNLOAD, "501@50102/50102.pdf"), pdf);
		// Reading the bytes as ISO-8859-1 maps each byte to one character, so the "%PDF" header
		// check works on binary content.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
		assertTrue(new String(Files.readAllBytes(new File(pdf.getParent(), "50102.xml").toPath()), "UTF-8").contains("都市晚报 第2期"));
		// The package archive is deleted once it has been unpacked.
		assertFalse(new File(pdf.getParent(), "50102.zip").exists());
		assertEquals(R.drawable.cover_done, stateIcon(grid, 0));

		// the shelf opened again hands the downloaded issue on at once
		shelf = (ShelfActivity) AppHost.launchIntent(shelfIntent);
		grid = shelf.findViewById(R.id.ShelfGridView);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 50102);
		// The second open hands on the same file URI straight away, with no download to wait for.
		assertEquals(viewer[0].getData(), AppHost.nextStartedActivity().getData());
	}

	@Test
	public void parentWithoutJournals_showsTheToast() {
		// Parent 3379 has no journals, so the covers screen shows the network toast instead.
		paperTab("3379");
		AppHost.waitFor("the toast", () -> "网络不给力，请退出重试".equals(ShadowToast.getTextOfLatestToast()), 15000);
	}

	@Test
	public void serverDown_storedJournalsShowAndAFailedDownloadIsUndone() {
		// The first launch, with the server up, stores the journal list; the second runs after the
		// server stops and must fall back to what was stored.
		covers(paperTab("3381"));
		StubServer.stop();
		CoverFlow flow = covers(paperTab("3381"));
		assertEquals("stored journals still show", 2, flow.getAdapter().getCount());
		// Position 1 with id 502 picks the second journal, whose issue 50201 was never downloaded.
		flow.performItemClick(flow.getSelectedView(), 1, 502);
		ShelfActivity shelf = AppHost.followNext(2000);
		GridView grid = shelf.findViewById(R.id.ShelfGridView);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 50201);
		AppHost.waitFor("the failure toast", () -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()), 15000);
		assertEquals(R.drawable.cover_none, stateIcon(grid, 0));
		// A failed download leaves no folder behind, resets the icon and starts no viewer.
		assertFalse(new File(FileUtils.DIR_DOWNLOAD, "502@50201").exists());
		assertNull(AppHost.nextStartedActivity());
	}
}
