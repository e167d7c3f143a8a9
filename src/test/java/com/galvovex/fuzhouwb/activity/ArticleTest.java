/*
 * Drives the article screen, the comment list and comment form, the picture viewer with its
 * thumbnail grid, and a push broadcast through Robolectric against the stub server. Each activity
 * is launched with the intent extras its real caller sends. Every test polls with AppHost.waitFor
 * until the asynchronous loads land, then reads results from the WebView's last
 * loadDataWithBaseURL, list adapters, toasts or the stub server's state map. setUp must run first
 * because it fills in the application's server fields.
 */
package com.galvovex.fuzhouwb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.common.FileUtils;
import com.galvovex.fuzhouwb.common.ReadStatusHelper;
import com.galvovex.fuzhouwb.common.ReaderHelper;
import com.galvovex.fuzhouwb.host.AppHost;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Article, comments, image viewer, each opened with the extras its caller sends; pushed article. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	@Before
	public void setUp() {
		// Obtained before the server fields are set; later tests also read and reset its state
		// map.
		AppHost.server();
		// what SplashActivity sets from the global config
		ReaderApplication app = (ReaderApplication) RuntimeEnvironment.getApplication();
		// All three share one base ending in a slash, so a path can follow directly, as in the ad
		// config URL below.
		app.pubServer = app.columnServer = app.commentServer = StubServer.BASE + "/";
	}

	@Test
	public void articleShowsTheServersTitleAndBodyForEachCallerForm() {
		// the ad config SplashActivity stores: column 3390 has adverts
		ReaderHelper.downAdConfigFile(RuntimeEnvironment.getApplication(), StubServer.BASE + "/getAdConfig?siteID=1",
				FileUtils.getStorePlace());
		// NewsAdapter.dealItemClick
		Activity a = AppHost.launch(NewsContentViewActivity.class, new Intent().putExtra("theNewsID", 3390045)
				.putExtra("columnId", "&columnId=3390").putExtra("currentID", 0).putExtra("totalCounter", 45)
				.putExtra("thisParentColumnId", 3379).putExtra("thisParentColumnName", "新闻"));
		// Title and summary of article 3390045 must both reach the page when it is opened with the
		// list-click extras.
		assertArticle(a, "要闻第45条", "福州要闻摘要45");
		// Opening the article is expected to mark it read.
		assertTrue(ReadStatusHelper.isRead(a, a, 3390045));
		// The advert depends on the ad config stored above and arrives later, so it is polled for
		// up to five seconds instead of checked once.
		AppHost.waitFor("the column's advert", () -> a.findViewById(R.id.advert_view).getVisibility() == View.VISIBLE, 5000);
		a.findViewById(R.id.view_btn_comment).performClick();
		Intent toComments = AppHost.nextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), toComments.getComponent().getClassName());
		// The comment button passes the same article id on as newsid.
		assertEquals(3390045, toComments.getIntExtra("newsid", 0));
		// CommentListActivity's way back
		assertArticle(AppHost.launch(NewsContentViewActivity.class, new Intent().putExtra("newsid", 3392005)
				.putExtra("thisParentColumnId", 3379)), "社会新闻5", "社会新闻摘要5");
	}

	/**
	 * Waits until the WebView has been given HTML through loadDataWithBaseURL, then requires both
	 * title and body in it; the HTML is the failure message, so a mismatch shows what was actually
	 * loaded.
	 */
	private static void assertArticle(Activity a, String title, String body) {
		WebView web = a.findViewById(R.id.content_view);
		AppHost.waitFor("the article", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5000);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains(title) && html.contains(body));
	}

	@Test
	public void commentListPagesTenThenTheRestAndSaysWhenThereAreNone() {
		// Article 3390045 has 13 comments: the first page shows 10 with the 13th first, and the
		// footer loads the remaining 3.
		CommentListActivity a = AppHost.launch(CommentListActivity.class, new Intent().putExtra("newsid", 3390045));
		ListView list = a.findViewById(R.id.comment_list);
		// rows counts data rows only, leaving out the header and the load-more footer.
		AppHost.waitFor("first page", () -> rows(list) == 10, 5000);
		assertEquals("第13条评论", ((TextView) row(list, 0).findViewById(R.id.text_comment_content)).getText().toString());
		footer(list).performClick();
		AppHost.waitFor("second page", () -> rows(list) == 13, 5000);
		// With all 13 loaded the footer is removed.
		assertEquals(0, list.getFooterViewsCount());

		CommentListActivity none = AppHost.launch(CommentListActivity.class, new Intent().putExtra("newsid", 3392004));
		ListView empty = none.findViewById(R.id.comment_list);
		// For an article without comments the footer goes too, and adapter position 0 is the
		// header that then carries the no-comments message.
		AppHost.waitFor("the empty answer", () -> empty.getFooterViewsCount() == 0, 5000);
		View header = empty.getAdapter().getView(0, null, empty);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("暂无评论", ((TextView) header.findViewById(R.id.footer_view_title)).getText().toString());
	}

	@Test
	public void postedCommentShowsInTheListAndAnEmptyOneIsRefused() {
		// Removing the stored comments for this article makes the posted one the only row, so the
		// count below is exactly 1.
		AppHost.server().state.remove("article.comments.3392001");
		CommentListActivity list = AppHost.launch(CommentListActivity.class, new Intent().putExtra("newsid", 3392001));
		list.findViewById(R.id.view_btn_commentlist).performClick();
		Activity commit = AppHost.launchIntent(AppHost.nextStartedActivity());
		// Submitting an empty box must only toast and start nothing.
		commit.findViewById(R.id.comment_btn_right).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(AppHost.nextStartedActivity());

		((EditText) commit.findViewById(R.id.set_comment_edittext)).setText("写得好");
		commit.findViewById(R.id.comment_btn_right).performClick();
		// A successful post starts the comment list again; followNext launches it within five
		// seconds.
		CommentListActivity back = AppHost.followNext(5000);
		ListView listView = back.findViewById(R.id.comment_list);
		AppHost.waitFor("the posted comment", () -> rows(listView) == 1, 5000);
		View row = row(listView, 0);
		assertEquals("写得好", ((TextView) row.findViewById(R.id.text_comment_content)).getText().toString());
		// No name was typed, so the author shows the default label.
		assertEquals("网友", ((TextView) row.findViewById(R.id.text_comment_author)).getText().toString());
	}

	@Test
	public void imageViewerPagesThroughAnArticleAndAThumbnailPicksAPicture() {
		// ImageGridActivity's tap on a picture article
		ImageViewActivity a = AppHost.launch(ImageViewActivity.class, new Intent().putExtra("fileId", "3393030")
				.putExtra("position", 0).putExtra("isCollect", false).putExtra("isMore", true)
				.putExtra("theParentColumnId", 3380).putExtra("theParentColumnName", "图片")
				.putExtra("columnId", "&columnId=3393").putExtra("shareUrl", ""));
		TextView title = a.findViewById(R.id.text_image_abstract_title);
		// The title joins the article title, two spaces and position plus one over the picture
		// count: position 0 of 4 gives 1/4.
		AppHost.waitFor("the pictures", () -> title.getText().toString().equals("图片新闻30  1/4"), 5000);
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
		// Paging updates the title at once, so no wait is needed.
		assertEquals("图片新闻30  2/4", title.getText().toString());
		assertEquals("图片新闻30（第2张）", ((TextView) a.findViewById(R.id.text_image_abstract_content)).getText().toString());

		a.findViewById(R.id.image_button_thumb).performClick();
		// The thumbnail screen is started for a result, so its intent comes from the for-result
		// queue and its result is delivered by hand below.
		Intent toThumb = shadowOf(a).getNextStartedActivityForResult().intent;
		ThumbActivity thumb = AppHost.launch(ThumbActivity.class, toThumb);
		GridView grid = thumb.findViewById(R.id.thumb_gridview);
		assertEquals(4, grid.getAdapter().getCount());
		// The fourth thumbnail, position 3, must move the viewer to page 4/4 once ThumbActivity's
		// result code and intent reach it.
		grid.performItemClick(null, 3, 3);
		shadowOf(a).receiveResult(toThumb, shadowOf(thumb).getResultCode(), shadowOf(thumb).getResultIntent());
		assertEquals("图片新闻30  4/4", title.getText().toString());
	}

	@Test
	public void pushedItemOpensItsArticleAfterTheSplash() {
		// what the push service delivers: a pass-through message naming the article
		String url = StubServer.BASE + "/getArticleContent?fileId=3391011";
		// The broadcast carries action 10001 and a UTF-8 JSON payload naming the article's title
		// and content URL.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.igexin.sdk.action.fuzhouwb").putExtra("action", 10001)
				.putExtra("payload", ("{\"title\":\"本地新闻11\",\"url\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8)));
		// Idling lets the receiver run; it is expected to start the splash screen first.
		AppHost.idle();
		SplashActivity splash = (SplashActivity) AppHost.launchIntent(AppHost.nextStartedActivity());
		View skip = splash.findViewById(R.id.skip_bt);
		// The skip button shows only after the splash's own loading, hence the longer wait.
		AppHost.waitFor("the skip button", () -> skip.getVisibility() == View.VISIBLE, 15000);
		skip.performClick();
		assertTrue(AppHost.followNext(20000) instanceof AndroidReader);
		// A one-element array because the lambda cannot assign a local; activities started before
		// the article are read and passed over until one names NewsContentViewActivity.
		Intent[] next = new Intent[1];
		AppHost.waitFor("the pushed article", () -> (next[0] = AppHost.nextStartedActivity()) != null
				&& next[0].getComponent().getClassName().endsWith("NewsContentViewActivity"), 5000);
		assertArticle(AppHost.launchIntent(next[0]), "本地新闻11", "本地新闻摘要11");
	}

	/**
	 * Example: 10 comments and one footer give an adapter count of 11, minus 0 headers and 1
	 * footer, 10.
	 */
	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int i) {
		// Shifted past the headers so index 0 is the first data row.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static View footer(ListView list) {
		// The footer is taken as the adapter's last position, so this only holds while a footer is
		// attached.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}
}
