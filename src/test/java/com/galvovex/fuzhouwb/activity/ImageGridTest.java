/*
 * Checks the main screen's pictures tab and the three-level column mode through Robolectric and
 * the stub server: the picture grid with its more tile, the hand-off to the image viewer,
 * pull-to-refresh, the video column's paging and player intent, the upload column's form with the
 * back-key exit, and the column grid inside NewsColumnSecondActivity. Tests start the app past the
 * splash with StartTest.startSkippingSplash, or by hand for the three-level mode. Nested screens
 * are reached through the hosting activity's LocalActivityManager. Waits poll because column
 * downloads and background reloads arrive asynchronously.
 */
package com.galvovex.fuzhouwb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Pictures and video column from the app's pictures tab; three-level column mode. */
@RunWith(RobolectricTestRunner.class)
public class ImageGridTest {

	@Before
	public void setUp() {
		AppHost.server();
	}

	/** The app's start with the pictures tab chosen; returns its screen once the column tabs show. */
	private static ImageGridActivity picturesTab(AndroidReader main) {
		((RadioGroup) main.findViewById(R.id.main_tab)).getChildAt(1).performClick();
		// Idling lets the tab switch start the pictures activity inside the main screen's local
		// activity manager.
		AppHost.idle();
		ImageGridActivity pictures = (ImageGridActivity) main.getLocalActivityManager().getCurrentActivity();
		// layout_webnav may not exist yet, hence the null check; its three children are the
		// picture, video and upload columns used by the tests below.
		AppHost.waitFor("the picture column tabs", () -> pictures.findViewById(R.id.layout_webnav) != null
				&& ((ViewGroup) pictures.findViewById(R.id.layout_webnav)).getChildCount() == 3, 15000);
		return pictures;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static ListAdapter videos(ListView list) {
		// The video list wraps its adapter with header and footer views; the wrapped adapter
		// counts videos only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void picturesTab_gridMoreTileViewerAndPullToRefresh() {
		AndroidReader main = StartTest.startSkippingSplash();
		ImageGridActivity pictures = picturesTab(main);
		final GridView grid = pictures.findViewById(R.id.gridview);
		final TextView updated = pictures.findViewById(R.id.pull_to_refresh_updated_at);
		// the first page, then the column's background reload that stamps the refresh time
		AppHost.waitFor("the first page", () -> updated.getText().toString().startsWith("最近更新："), 15000);
		final Adapter adapter = grid.getAdapter();
		// 21 tiles: the 20 pictures of the first page plus the more tile at position 20.
		assertEquals(21, adapter.getCount());
		assertEquals("图片新闻30", text(adapter.getView(0, null, grid), R.id.image_item_textview));
		View more = adapter.getView(20, null, grid);
		// The more tile has no caption and is recognised by the default_more drawable.
		assertEquals("", text(more, R.id.image_item_textview));
		assertEquals(R.drawable.default_more,
				shadowOf(((ImageView) more.findViewById(R.id.image_item_imageview)).getDrawable()).getCreatedFromResId());

		// the "more" tile loads the next 20 (10 left, so no tile after them)
		grid.performItemClick(more, 20, 20);
		// The column holds 30 pictures, so 20 plus the last 10 gives 30 tiles and no more tile,
		// the last being the oldest picture.
		AppHost.waitFor("the second page", () -> adapter.getCount() == 30, 10000);
		assertEquals("图片新闻1", text(adapter.getView(29, null, grid), R.id.image_item_textview));

		// a picture opens the image viewer at its article
		grid.performItemClick(adapter.getView(3, null, grid), 3, 3);
		// Tiles count down from picture 30 at position 0, so position 3 is file id 3393027; the
		// parent and column ids come along as extras.
		Intent viewer = AppHost.nextStartedActivity();
		assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("3393027", viewer.getStringExtra("fileId"));
		assertEquals(3380, viewer.getIntExtra("theParentColumnId", 0));
		assertEquals("&columnId=3393", viewer.getStringExtra("columnId"));

		// pull-to-refresh reloads the column's first page and closes its header afterwards
		View pullView = pictures.findViewById(R.id.main_image_gridview);
		final TextView label = pictures.findViewById(R.id.pull_to_refresh_text);
		// One down, three moves and one up, 50 ms apart, dragging from y 10 to 400, far enough for
		// the header to start a refresh.
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 60, 200, 400, 400 };
		for (int i = 0; i < ys.length; i++) {
			// Index 0 is the down event, the last index the up event, the rest moves.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 100, ys[i], 0));
		}
		// The refreshing label shows right after the up event, before the reload has finished.
		assertEquals(pictures.getString(R.string.pull_to_refresh_refreshing_label), label.getText().toString());
		// The reload brings the grid back to 21 tiles and returns the header to its pull label.
		AppHost.waitFor("the reload", () -> adapter.getCount() == 21
				&& pictures.getString(R.string.pull_to_refresh_pull_label).equals(label.getText().toString()), 10000);
	}

	@Test
	public void videoColumn_pagesWithMoreVideos_andHandsAVideoToThePlayer() {
		AndroidReader main = StartTest.startSkippingSplash();
		ImageGridActivity pictures = picturesTab(main);
		((LinearLayout) pictures.findViewById(R.id.layout_webnav)).getChildAt(1).performClick();
		final ListView list = pictures.findViewById(R.id.main_votelist);
		// The adapter may still be null before the first page; 20 videos form that page.
		AppHost.waitFor("the first 20 videos", () -> list.getAdapter() != null && videos(list).getCount() == 20, 15000);
		// the column's background reload (delivered 2 s after its download) sets a new adapter
		AppHost.idleFor(3000);
		assertEquals(20, videos(list).getCount());
		// Newest first: position 0 is video 25 of 25.
		assertEquals("视频新闻25", text(videos(list).getView(0, null, list), R.id.news_item_title));
		assertEquals("视频摘要25", text(videos(list).getView(0, null, list), R.id.news_item_abstract));

		HeaderViewListAdapter wrapped = (HeaderViewListAdapter) list.getAdapter();
		View footer = wrapped.getView(wrapped.getCount() - 1, null, list);
		assertEquals("更多视频", text(footer, R.id.footer_view_title));
		footer.performClick();
		AppHost.waitFor("the last 5 videos", () -> videos(list).getCount() == 25, 10000);
		// Once all 25 are listed the footer is removed.
		assertEquals(0, list.getFooterViewsCount());

		videos(list).getView(24, null, list).performClick();
		IntentForResult play = shadowOf((Activity) main).getNextStartedActivityForResult();
		assertEquals(202, play.requestCode);
		assertEquals(Intent.ACTION_VIEW, play.intent.getAction());
		assertEquals(StubServer.BASE + "/video?fileId=3394001", play.intent.getDataString());
		assertEquals("video/*", play.intent.getType());
	}

	@Test
	public void uploadColumnOpensTheDisclosureForm_andBackAsksThenClosesEveryScreen() {
		AndroidReader main = StartTest.startSkippingSplash();
		ImageGridActivity pictures = picturesTab(main);
		((LinearLayout) pictures.findViewById(R.id.layout_webnav)).getChildAt(2).performClick();
		// The upload column starts the disclosure form instead of showing a list, passing parent
		// column 3380 and formImage.
		DiscloseActivity disclose = AppHost.followNext(10000);
		assertEquals(3380, disclose.getIntent().getIntExtra("theParentColumnId", 0));
		assertTrue(disclose.getIntent().getBooleanExtra("formImage", false));

		// Back goes to the pictures activity, not the form; confirming the dialog must finish the
		// main screen, the tab and the form together.
		pictures.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(main.isFinishing());
		assertTrue(pictures.isFinishing());
		assertTrue(disclose.isFinishing());
	}

	@Test
	public void threeLevelMode_columnGridOpensANewsAndAPictureColumn_backReturnsToTheGrid() {
		// Launched without an intent so the flag can be set before the skip leads to the main
		// screen.
		SplashActivity splash = AppHost.launch(SplashActivity.class, null);
		// the mode as SplashActivity sets it from is_app_columns_three
		((ReaderApplication) splash.getApplication()).isColumnThree = true;
		View skip = splash.findViewById(R.id.skip_bt);
		AppHost.waitFor("the skip button", () -> skip.getVisibility() == View.VISIBLE, 15000);
		skip.performClick();
		AndroidReader main = AppHost.followNext(20000);
		// In this mode the first tab hosts NewsColumnSecondActivity, which hosts the column
		// screens in turn.
		NewsColumnSecondActivity group = (NewsColumnSecondActivity) main.getLocalActivityManager().getCurrentActivity();
		ViewGroup holder = group.findViewById(R.id.linear_column_second);
		AppHost.waitFor("the column grid", () -> holder.getChildCount() == 1, 15000);
		// The holder's single child wraps the grid of three columns.
		final GridView columns = (GridView) ((ViewGroup) holder.getChildAt(0)).getChildAt(0);
		assertEquals(3, columns.getAdapter().getCount());
		assertEquals("图片", text(columns.getAdapter().getView(1, null, columns), R.id.ItemText));

		// a news column: its list, the back button and its name in the title; back shows the grid again
		columns.performItemClick(null, 0, 0);
		// Column 0 replaces the grid with a NewsListActivity from the group's own activity
		// manager; more than 10 rows shows its list has loaded.
		NewsListActivity news = (NewsListActivity) group.getLocalActivityManager().getCurrentActivity();
		final ListView list = news.findViewById(R.id.main_newslist);
		AppHost.waitFor("the news list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 10, 15000);
		// AndroidReader's title-bar views are static fields; while a column is open the back
		// button replaces the logo.
		assertEquals(View.VISIBLE, AndroidReader.btnBackColumn.getVisibility());
		assertEquals(View.GONE, AndroidReader.logoImageView.getVisibility());
		// Back closes the column and hides itself, and the grid holder can be found again.
		AndroidReader.btnBackColumn.performClick();
		assertEquals(View.GONE, AndroidReader.btnBackColumn.getVisibility());
		assertNotNull(group.findViewById(R.id.linear_column_second));

		// a picture column likewise
		columns.performItemClick(null, 1, 1);
		ImageGridActivity pictures = (ImageGridActivity) group.getLocalActivityManager().getCurrentActivity();
		final GridView grid = pictures.findViewById(R.id.gridview);
		AppHost.waitFor("the picture grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 21, 15000);
		assertEquals("图片", AndroidReader.titleText.getText().toString());
		assertEquals(View.VISIBLE, AndroidReader.btnBackColumn.getVisibility());
		// a picture there opens the viewer at its article through the group, with request 203
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		// The picture tap goes through the group as for-result request 203, not through the main
		// screen; position 3 again gives 3393027.
		IntentForResult viewer = shadowOf((Activity) group).getNextStartedActivityForResult();
		assertEquals(203, viewer.requestCode);
		assertEquals(ImageViewActivity.class.getName(), viewer.intent.getComponent().getClassName());
		assertEquals("3393027", viewer.intent.getStringExtra("fileId"));
		AndroidReader.btnBackColumn.performClick();
		// Back from a column restores the tab's own title and the logo.
		assertEquals("新闻", AndroidReader.titleText.getText().toString());
		assertEquals(View.VISIBLE, AndroidReader.logoImageView.getVisibility());
		assertNotNull(group.findViewById(R.id.linear_column_second));
	}
}
