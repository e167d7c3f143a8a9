/*
 * Covers the more tab: its six rows and website link, clearing the cache with confirm and cancel,
 * offline download run through OfflineDownloadService, the news tab reading that download with the
 * server stopped, and the exit prompt. The main test is one ordered scenario: the cache must be
 * filled before it is cleared, the download must finish before the server stops, and the server
 * must be back before the reload. Stored columns and articles are read directly through
 * ReaderHelper to confirm what each action left behind.
 */
package com.galvovex.fuzhouwb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.common.ReaderHelper;
import com.galvovex.fuzhouwb.host.AppHost;
import com.galvovex.fuzhouwb.service.OfflineDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The more tab: its list and website links, clear cache, offline download, exit. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/**
	 * The application whose stored columns and articles ReaderHelper reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppHost.server();
	}

	@After
	public void tearDown() {
		// Brings the stub server back for the next test, since the main test stops it.
		AppHost.server();
		// OfflineDownProgress is static and a finished download leaves it at 100, so it is reset
		// to -1 here.
		ReaderApplication.OfflineDownProgress = -1;
	}

	static MoreActivity openMore(AndroidReader main) {
		((RadioGroup) main.findViewById(R.id.main_tab)).getChildAt(4).performClick();
		// Tab 4 is the more tab; idling lets its activity start.
		AppHost.idle();
		return (MoreActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private static void news(AndroidReader main) {
		((RadioGroup) main.findViewById(R.id.main_tab)).getChildAt(0).performClick();
		AppHost.idle();
	}

	static View row(MoreActivity more, int position) {
		ListView list = more.findViewById(R.id.more_listview);
		return list.getAdapter().getView(position, null, list);
	}

	private static void clearCache(MoreActivity more) {
		// Row 2 is clear cache.
		row(more, 2).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您需要清除缓存吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The toast may come after the click returns, so it is polled.
		AppHost.waitFor("the cleared toast", () -> "缓存清除成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	private int stored(int columnId, int parentId) {
		// Counts the articles stored for a column's first page of 20 under the given parent.
		return ReaderHelper.getColumnArticalsCount(ReaderHelper.getColumnAtricalsMap(app, columnId, 0, 20, 0, parentId));
	}

	private static int listed(ListView list) {
		// 0 until the list has an adapter; otherwise the data rows without header and footer.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void moreTab_linksClearCacheOfflineDownloadAndExit() {
		AndroidReader main = StartTest.startSkippingSplash();
		final ListView news = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.main_newslist);
		MoreActivity more = openMore(main);

		String[] titles = { "我的账号", "我要爆料", "清除缓存", "离线下载", "都市新闻网", "都市晚报官网" };
		assertEquals(titles.length, ((ListView) more.findViewById(R.id.more_listview)).getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) row(more, i).findViewById(R.id.more_list_item_text)).getText().toString());
		}
		// Row 5, the official site, opens a view intent at the stub server's link page.
		row(more, 5).performClick();
		Intent link = AppHost.nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(StubServer.BASE + "/page?link=1", link.getDataString());

		// clear cache: asks, empties the stored columns and articles
		assertNotNull(ReaderHelper.getColumnsByAttId(app, ReaderApplication.siteid, 3379));
		clearCache(more);
		assertNull(ReaderHelper.getColumnsByAttId(app, ReaderApplication.siteid, 3379));
		assertEquals(0, stored(3390, 3379));

		// offline download: every tab's columns and first pages; a second tap while it runs
		View offline = row(more, 3);
		// Emptied so the service started by the tap is the next one.
		shadowOf(app).clearStartedServices();
		offline.performClick();
		assertEquals("正在下载离线新闻", ShadowToast.getTextOfLatestToast());
		// Robolectric does not run started services by itself, so the service is built from that
		// intent and started by hand.
		ServiceController<OfflineDownloadService> service = Robolectric
				.buildService(OfflineDownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// While the download runs, a second tap only toasts and starts no service.
		offline.performClick();
		assertEquals("离线新闻已经在下载中", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		// OfflineDownProgress reaching 100 marks the end; the service then stops itself.
		AppHost.waitFor("the offline download", () -> ReaderApplication.OfflineDownProgress == 100, 20000);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// Expected columns per tab parent, for example 3 under 3379 and 2 under 3383.
		int[] parents = { 3379, 3380, 3381, 3383 }, columns = { 3, 3, 1, 2 };
		for (int i = 0; i < parents.length; i++) {
			assertEquals(columns[i], ReaderHelper.getColumnsByAttId(app, ReaderApplication.siteid, parents[i]).size());
		}
		assertEquals(12, stored(3391, 3379));
		// 20 videos under 3380, a full first page of the 25.
		assertEquals(20, stored(3394, 3380));

		// with the server stopped the news tab shows the downloaded column
		StubServer.stop();
		news(main);
		// With the server stopped, 18 rows can only come from the download.
		AppHost.waitFor("the offline news list", () -> news.getVisibility() == View.VISIBLE && listed(news) == 18, 10000);

		// after clearing the cache the next visit of the column reloads it from the server
		AppHost.server();
		more = openMore(main);
		clearCache(more);
		news(main);
		// The same 18 rows must now come from the server, which stores the 3 columns again.
		AppHost.waitFor("the reloaded news list", () -> news.getVisibility() == View.VISIBLE && listed(news) == 18, 15000);
		assertEquals(3, ReaderHelper.getColumnsByAttId(app, ReaderApplication.siteid, 3379).size());

		// back asks, then closes the app
		more = openMore(main);
		// Back goes straight to MoreActivity.onKeyDown, which asks before closing the main screen.
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", shadowOf(exit).getTitle().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void cancelKeepsTheCache_andOfflineWithoutNetworkSaysSo() {
		// Launched on its own with thisAttID 3384, outside the main screen.
		MoreActivity more = AppHost.launch(MoreActivity.class, new Intent().putExtra("thisAttID", "3384"));
		// Stores site 1's columns of 3379 so cancelling can be seen to keep them.
		ReaderHelper.columnsDocGenerate(app, StubServer.BASE + "/", 1, 3379, 0);
		row(more, 2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A short idle lets any clearing run before the check.
		AppHost.idleFor(200);
		assertNotNull(ReaderHelper.getColumnsByAttId(app, 1, 3379));

		// With no active network the offline row shows the network error and starts no service.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		row(more, 3).performClick();
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
