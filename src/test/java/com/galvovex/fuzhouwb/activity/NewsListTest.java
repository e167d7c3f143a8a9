/*
 * Exercises the news tab end to end against the stub server in one ordered test, because each step
 * relies on the list state the one before left behind. The test starts the app through
 * StartTest.startSkippingSplash, takes the NewsListActivity hosted inside the main screen and
 * waits for its first page. It then walks through the sub-tabs, the headline carousel, the advert
 * banner, links, read marking, paging, pull-to-refresh and a column-list version change. Server
 * overrides go into AppHost.server().state under keys that start with "data.", and request
 * recording goes through the default CookieHandler; tearDown undoes both.
 */
package com.galvovex.fuzhouwb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.adapter.NewsAdapter;
import com.galvovex.fuzhouwb.common.ReadStatusHelper;
import com.galvovex.fuzhouwb.common.ReaderHelper;
import com.galvovex.fuzhouwb.host.AppHost;
import com.galvovex.fuzhouwb.view.HeaderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieHandler;
import java.util.List;

import stubserver.StubServer;

/** News column from the app's news tab, with its web items and adverts. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

	/**
	 * The list holds a HeaderViewListAdapter because of its header and footer views; unwrapping it
	 * gives the NewsAdapter, whose count leaves out the "more" footer.
	 */
	private static NewsAdapter adapter(ListView list) {
		return (NewsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.news_item_title)).getText().toString();
	}

	/**
	 * Builds one touch gesture from y positions, all at x 100 and 50 ms apart: the first is
	 * ACTION_DOWN, the last ACTION_UP and any in between ACTION_MOVE. For example, pull(list, 10,
	 * 40, 100, 700, 700) sends DOWN at 10, MOVE at 40, 100 and 700, then UP at 700 after 200 ms.
	 * With a single value only a DOWN is sent.
	 */
	private static void pull(ListView list, int... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 100, ys[i], 0));
		}
	}

	@Before
	public void setUp() {
		// Starts the stub server before any activity fetches from it.
		AppHost.server();
	}

	@After
	public void tearDown() {
		// Only the "data." overrides are dropped, so one test's server changes do not leak into
		// the next while other server state stays.
		AppHost.server().state.keySet().removeIf(k -> k.startsWith("data."));
		// Ends any request recording that AppHost.recordRequests set up.
		CookieHandler.setDefault(null);
	}

	@Test
	public void newsTab_tabsHeadlinesAdvertsLinksReadMarkingPagingAndRefresh() {
		AndroidReader main = StartTest.startSkippingSplash();
		NewsListActivity news = (NewsListActivity) main.getLocalActivityManager().getCurrentActivity();
		final ListView list = news.findViewById(R.id.main_newslist);
		// The wait ends only once the adapter exists and holds the first page, so every later step
		// starts from loaded rows.
		AppHost.waitFor("the first page", () -> list.getAdapter() != null && adapter(list).getCount() == 18, 15000);

		// second-level tabs
		LinearLayout tabs = news.findViewById(R.id.layout_webnav);
		assertEquals(3, tabs.getChildCount());
		assertEquals("本地", ((TextView) tabs.getChildAt(1).findViewById(R.id.text_c_title_item_name)).getText().toString());

		// headline carousel of topNum 3; its title follows the page
		NewsAdapter adapter = adapter(list);
		// Position 0 is the carousel; getView with a null convertView builds a fresh HeaderView,
		// separate from the one the list has attached.
		HeaderView header = (HeaderView) adapter.getView(0, null, list);
		TextView pageTitle = header.findViewById(R.id.title);
		assertEquals(3, header.viewPager.getAdapter().getCount());
		assertEquals("要闻第45条", pageTitle.getText().toString());
		// Moving this pager to index 2 must change its title, which shows that the title tracks
		// the current page.
		header.viewPager.setCurrentItem(2);
		assertEquals("要闻第43条", pageTitle.getText().toString());
		// the list's own carousel, bound again, holds only the new pages
		ViewPager shown = null;
		// Searches the list's attached children for the HeaderView it really shows, because the
		// header built above is not attached to the list.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof HeaderView) {
				shown = ((HeaderView) list.getChildAt(i)).viewPager;
			}
		}
		// Keeps one page of the shown carousel so that, after the rebind below, its detachment
		// proves the pages were replaced rather than added to.
		View page = shown.getChildAt(0);
		adapter.notifyDataSetChanged();
		AppHost.idle();
		assertNull(page.getParent());
		// Position 1 is the first plain article row after the carousel.
		assertEquals("要闻第42条", title(adapter.getView(1, null, list)));

		// the advert banner shows the ad column's pictures in turn; a tap opens the advert
		final View banner = news.findViewById(R.id.advert_view);
		final ImageView picture = banner.findViewById(R.id.img_ad_pic);
		AppHost.waitFor("the advert banner", () -> banner.getVisibility() == View.VISIBLE, 15000);
		// The banner rotates its pictures, so the wait below can spot the change by drawable
		// identity.
		final Drawable first = picture.getDrawable();
		picture.performClick();
		// Robolectric does not start activities itself, so followNext builds the advert screen
		// from the intent the tap queued.
		AdContentViewActivity ad = AppHost.followNext(2000);
		assertEquals("广告3", ((TextView) ad.findViewById(R.id.text_ad_title)).getText().toString());
		AppHost.waitFor("the next advert", () -> picture.getDrawable() != first, 6000);
		picture.performClick();
		// This second tap only checks the queued intent's extra; nextStartedActivity removes the
		// intent without building the activity.
		assertEquals("广告2", AppHost.nextStartedActivity().getStringExtra("adTitle"));

		// a web headline opens its page in InnerWebView
		adapter.imageViews.get(2).performClick();
		InnerWebView web = AppHost.followNext(2000);
		assertEquals(StubServer.BASE + "/page?fileId=3390043", shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

		// a read article turns grey
		adapter.getView(1, null, list).performClick();
		// The article screen is built so the app can record the read; marking happens off the main
		// thread, hence the polling below.
		AppHost.followNext(2000);
		AppHost.waitFor("the article marked read", () -> ReadStatusHelper.isRead(news, news, 3390042), 10000);
		assertEquals(Color.parseColor("#a7a7a7"), ((TextView) adapter.getView(1, null, list).findViewById(R.id.news_item_title)).getCurrentTextColor());
		assertEquals(Color.parseColor("#414347"), ((TextView) adapter.getView(2, null, list).findViewById(R.id.news_item_title)).getCurrentTextColor());

		// "more" adds the next 20 until the server has no more
		HeaderViewListAdapter wrapped = (HeaderViewListAdapter) list.getAdapter();
		// The last position of the wrapped adapter is the "more" footer.
		View footer = wrapped.getView(wrapped.getCount() - 1, null, list);
		footer.performClick();
		AppHost.waitFor("the second page", () -> adapter(list).getCount() == 38, 10000);
		footer.performClick();
		AppHost.waitFor("the last page", () -> adapter(list).getCount() == 43, 10000);
		// Once the server reports no further pages, the footer is removed.
		assertEquals(0, list.getFooterViewsCount());

		// pull-to-refresh reloads the first page and shows the refresh time
		final TextView updated = list.findViewById(R.id.head_lastUpdatedTextView);
		// Before any pull the refresh-time text is empty.
		assertEquals("", updated.getText().toString());
		// A 690-pixel drag down from y 10, enough to pass the list's refresh threshold and trigger
		// a reload.
		pull(list, 10, 40, 100, 700, 700);
		AppHost.waitFor("the refresh", () -> adapter(list).getCount() == 18, 10000);
		assertTrue(updated.getText().toString().startsWith("最近更新："));
		// The refresh loads only the first page again, so the footer comes back.
		assertEquals(1, list.getFooterViewsCount());

		// another tab lists its own column
		tabs.getChildAt(2).performClick();
		AppHost.waitFor("the 社会 column", () -> adapter(list).getCount() == 5 && "社会新闻5".equals(title(adapter(list).getView(0, null, list))), 10000);
		// Switching column clears the refresh time that was shown for the previous one.
		assertEquals("", updated.getText().toString());

		// a newer column list found back on the news tab rebuilds the tabs on the chosen column,
		// which loads once for the return and once for the new tabs
		int social = ReaderHelper.getColumnsByAttId(news, ReaderApplication.siteid, 3379).get(2).getColumnID();
		// Raising the column-list version on the server makes the app treat its stored column list
		// as outdated.
		AppHost.server().state.put("data.columnsVersion.3379", 1);
		List<String> asked = AppHost.recordRequests();
		RadioGroup bar = main.findViewById(R.id.main_tab);
		// Leaving the news tab and coming back makes the app check the column version again.
		bar.getChildAt(1).performClick();
		bar.getChildAt(0).performClick();
		// The rebuilt tabs come as a new layout view, so a different object reference marks that
		// the rebuild is done.
		AppHost.waitFor("the rebuilt tabs", () -> news.findViewById(R.id.layout_webnav) != tabs, 10000);
		// Extra idling lets both article loads finish before the requests are counted.
		AppHost.idleFor(1000);
		TextView chosen = news.findViewById(R.id.layout_webnav).findViewById(2).findViewById(R.id.text_c_title_item_name);
		// White text marks the selected tab, here the one with view id 2.
		assertEquals(Color.WHITE, chosen.getCurrentTextColor());
		assertEquals("社会新闻5", title(adapter(list).getView(0, null, list)));
		// Exactly two requests for the chosen column's articles: one for the return to the tab and
		// one for the new tabs.
		assertEquals(2, asked.stream().filter(u -> u.contains("getArticles?columnId=" + social + "&")).count());

		// a refresh that finds the chosen column gone from the server's list still completes
		AppHost.server().state.put("data.hidden." + social, true);
		AppHost.server().state.put("data.columnsVersion.3379", 2);
		pull(list, 10, 40, 100, 700, 700);
		AppHost.waitFor("the refresh", () -> updated.getText().toString().startsWith("最近更新："), 10000);
	}

	@Test
	public void newsTabWithoutNetwork_showsTheToast() {
		// A null active network makes the app see itself as offline.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent intent = new Intent().putExtra("thisAttID", "3379");
		// Launches the news screen directly, with only the parent id extra it needs.
		NewsListActivity news = AppHost.launch(NewsListActivity.class, intent);
		AppHost.idleFor(300);
		assertEquals(news.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}
}
