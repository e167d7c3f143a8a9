/*
 * Covers the app's start: the splash pages cached from the server, the main screen's five-tab bar,
 * and a second start served from cache after the server stops. It also checks that the chosen tab
 * of AndroidReader survives pause, resume, restart and a fresh launch. Other tests call
 * startSkippingSplash to reach the main screen. setUp deletes the stored splash files so every
 * first launch must fetch its pages.
 */
package com.galvovex.fuzhouwb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.common.FileUtils;
import com.galvovex.fuzhouwb.common.ReaderHelper;
import com.galvovex.fuzhouwb.common.SplashUtils;
import com.galvovex.fuzhouwb.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import stubserver.StubServer;

/** Start (splash pages, then the main screen; offline second start) and the main screen's tab choice, kept. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The Robolectric application, used here as the Context for file paths and stored columns.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppHost.server();
		// Clears the splash files stored at SplashUtils' path, so the start must download the
		// splash pages again.
		FileUtils.delete(new File(SplashUtils.getFilePath(app, "", 2)));
	}

	@After
	public void tearDown() {
		AppHost.server();
	}

	/** Starts the app at SplashActivity, skips the splash pages once the first shows, returns the main screen. */
	public static AndroidReader startSkippingSplash() {
		SplashActivity splash = AppHost.launch(SplashActivity.class, null);
		final View skip = splash.findViewById(R.id.skip_bt);
		// The skip button appears only once the first splash page shows, so clicking any earlier
		// would be missed.
		AppHost.waitFor("the skip button", () -> skip.getVisibility() == View.VISIBLE, 15000);
		skip.performClick();
		// The long timeout covers the config and column downloads that happen before the main
		// screen opens.
		return AppHost.followNext(20000);
	}

	private static void assertTabBar(AndroidReader main) {
		RadioGroup bar = main.findViewById(R.id.main_tab);
		String[] labels = { "新闻", "图片", "报纸", "互动", "更多" };
		assertEquals(labels.length, bar.getChildCount());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], ((RadioButton) bar.getChildAt(i)).getText().toString());
		}
	}

	@Test
	public void splashPagesThenMainScreen_andOfflineRestartFromCache() {
		String video = SplashUtils.getFilePath(app, "303.mp4", 2);
		// ShadowMediaPlayer plays only sources it has media info for; this registers the cached
		// video with an 800 ms duration so the video page can finish.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(800, 0));

		SplashActivity splash = AppHost.launch(SplashActivity.class, null);
		View image = splash.findViewById(R.id.image), gif = splash.findViewById(R.id.gif),
				videoView = splash.findViewById(R.id.videoView);
		AppHost.waitFor("the picture page", () -> image.getVisibility() == View.VISIBLE, 15000);
		assertNotNull(image.getBackground());
		// After 500 ms the GIF page is still hidden, so the picture's residence time must be
		// longer than that.
		AppHost.idleFor(500);
		assertEquals("the picture stays for its residence time", View.GONE, gif.getVisibility());
		AppHost.waitFor("the GIF page", () -> gif.getVisibility() == View.VISIBLE, 5000);
		assertEquals(View.GONE, image.getVisibility());
		AppHost.waitFor("the video page", () -> videoView.getVisibility() == View.VISIBLE, 5000);
		// The video shown was saved at the cache path that was registered above.
		assertTrue(new File(video).isFile());

		// the last page, a .jpeg picture, is one the app does not show: it is passed over
		AndroidReader main = AppHost.followNext(20000);
		// The .jpeg is still downloaded and cached even though it is never shown.
		assertTrue(new File(SplashUtils.getFilePath(app, "304.jpeg", 2)).isFile());
		assertTabBar(main);
		assertEquals("新闻", AndroidReader.titleText.getText().toString());
		assertEquals(View.VISIBLE, AndroidReader.titleRefreshBtn.getVisibility());
		// Column data for parent 3379 has been stored, which the offline start relies on.
		assertTrue(ReaderHelper.getColumnsByAttId(app, ReaderApplication.siteid, 3379).size() > 0);
		AppHost.idleFor(500);
		assertNull("same version: no update dialog", ShadowAlertDialog.getLatestAlertDialog());

		// second start with the server stopped: cached pages, config and columns
		StubServer.stop();
		ReaderApplication readApp = (ReaderApplication) app;
		// Clearing columnServer lets the check below show that the offline start restores it from
		// the cached config.
		readApp.columnServer = "";
		main = startSkippingSplash();
		assertFalse(readApp.columnServer.isEmpty());
		assertTabBar(main);
		assertEquals("新闻", AndroidReader.titleText.getText().toString());
	}

	@Test
	public void chosenTabSurvivesPauseResumeAndRestart() {
		// The same intent is reused for the relaunch after destroy.
		Intent intent = new Intent().putExtra("isTuiS", false);
		ActivityController<AndroidReader> c = AppHost.controller(AndroidReader.class, intent);
		AndroidReader main = c.get();
		RadioGroup bar = main.findViewById(R.id.main_tab);

		bar.getChildAt(4).performClick();
		AppHost.idle();
		assertEquals(4, main.getTabHost().getCurrentTab());
		assertEquals("更多", AndroidReader.titleText.getText().toString());
		// The refresh button is hidden on the last tab and visible again on the picture tab.
		assertEquals(View.INVISIBLE, AndroidReader.titleRefreshBtn.getVisibility());

		bar.getChildAt(1).performClick();
		AppHost.idle();
		assertEquals(View.VISIBLE, AndroidReader.titleRefreshBtn.getVisibility());
		// A full pause, stop, restart and resume cycle must keep tab 1 selected, both in the tab
		// host and in the radio bar.
		c.pause().stop().restart().resume();
		AppHost.idle();
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertTrue(((RadioButton) bar.getChildAt(1)).isChecked());
		assertEquals("图片", AndroidReader.titleText.getText().toString());

		// After destroy, a fresh instance launched with the same intent must restore tab 1 from
		// what was saved.
		c.pause().stop().destroy();
		main = AppHost.launch(AndroidReader.class, intent);
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertEquals("图片", AndroidReader.titleText.getText().toString());
	}
}
