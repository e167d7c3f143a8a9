/*
 * Exercises the interaction tab's two sub-columns, the image ballot and the disclosure form, then
 * the form's validation, back prompt, and gallery and camera uploads, all against the stub server.
 * Votes, uploaded files and submitted forms are read back from the server's state map under
 * interaction.vote.112, interaction.upload. plus the file name, and interaction.disclosures. The
 * Gallery provider answers MediaStore queries so a gallery pick resolves to a real PNG written by
 * the test; its static path must be set before the provider is registered.
 */
package com.galvovex.fuzhouwb.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.host.AppHost;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Interaction column (vote, disclosure), opened as NewsListActivity opens them for column 3383. */
@RunWith(RobolectricTestRunner.class)
public class InteractionTest {

	/**
	 * Kept so tests can reach the files directory and the server fields.
	 */
	private ReaderApplication app;

	@Before
	public void setUp() {
		AppHost.server();
		// what SplashActivity sets from the global config (DiscloseActivity finds the disclosure server itself)
		app = (ReaderApplication) RuntimeEnvironment.getApplication();
		app.uploadServer = StubServer.BASE + "/";
	}

	@Test
	public void interactionTabOpensTheVoteWhereAVoteShowsTheServersNewCount_andTheDisclosureForm() {
		// Clearing the stored count for vote 112 makes the server's count after one vote exactly
		// 1.
		AppHost.server().state.remove("interaction.vote.112");
		AndroidReader main = StartTest.startSkippingSplash();
		RadioGroup bar = main.findViewById(R.id.main_tab);
		// Tab 3 is the interaction tab.
		bar.getChildAt(3).performClick();
		AppHost.idle();
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		// layout_webnav may be missing until the sub-columns load, hence the null check.
		AppHost.waitFor("the two sub-columns", () -> subs(tab) != null && subs(tab).getChildCount() == 2, 15000);
		LinearLayout subs = subs(tab);
		assertTrue("the sub-columns show", subs.isShown());
		// Showing the sub-columns selects the first without starting anything; only a tap opens
		// it.
		assertNull("the initial selection opens nothing", AppHost.nextStartedActivity());
		subs.getChildAt(0).performClick();
		ImageBallotActivity a = AppHost.followNext(5000);
		ViewGroup content = a.findViewById(R.id.ballot_alone_item_content);
		// The vote is ready once the content holds two children; the question and answers are read
		// from the first.
		AppHost.waitFor("the vote", () -> content.getChildCount() == 2, 5000);
		assertEquals("您最关注哪类新闻？", text(content.getChildAt(0), R.id.ballot_show_item_answer));
		assertEquals("民生", text(answer(content, 1), R.id.ballot_text_name));
		assertEquals("30", text(answer(content, 1), R.id.ballot_text_num));
		assertEquals("60%", text(answer(content, 1), R.id.ballot_text_content));

		// Tapping an answer votes; the count shown comes back from the server, 30 becoming 31, and
		// the server records one vote.
		answer(content, 1).performClick();
		AppHost.waitFor("the new count", () -> "31".equals(text(answer(content, 1), R.id.ballot_text_num)), 5000);
		assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, AppHost.server().state.get("interaction.vote.112"));

		// back on the tab after another one, the first tap opens its screen: the form, with the app
		// config's picture that offers to call its number
		bar.getChildAt(0).performClick();
		bar.getChildAt(3).performClick();
		AppHost.idle();
		// This tap on the second sub-column now starts the disclosure form directly.
		subs.getChildAt(1).performClick();
		DiscloseActivity d = AppHost.followNext(5000);
		View picture = d.findViewById(R.id.img_back_BL);
		// The picture appears only once the app config has loaded.
		AppHost.waitFor("the app config's picture", () -> picture.getVisibility() == View.VISIBLE, 5000);
		picture.performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("059187095110", shadowOf(call).getMessage().toString());
		// Confirming the dialog starts a dial intent with the tel: scheme and the number shown.
		call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("tel:059187095110", AppHost.nextStartedActivity().getDataString());
	}

	private static LinearLayout subs(Activity tab) {
		return tab.findViewById(R.id.layout_webnav);
	}

	private static View answer(ViewGroup content, int index) {
		// Answers are the children of the list view inside the first content child; index is the
		// child position there.
		return ((ViewGroup) content.getChildAt(0).findViewById(R.id.ballot_item_answer_listview)).getChildAt(index);
	}

	@Test
	public void discloseChecksNumberThenContentThenFormatSendsNothingAndBackWithTextAsks() {
		// Baseline count, so sending nothing can be checked without clearing the server.
		int sent = disclosures().size();
		DiscloseActivity a = open();
		// Each submit reports only the first failing rule: contact missing, then content missing,
		// then a contact that is neither a phone number nor an e-mail, as 12ab is.
		submitAndExpect(a, "请填写联系方式");
		type(a, R.id.BL_ET_tel, "12ab");
		submitAndExpect(a, "请填写爆料内容");
		type(a, R.id.BL_ET_content, "路灯坏了");
		submitAndExpect(a, "联系方式只能是电话号码或电子邮箱");
		// Failed validation opens no dialog and the disclosure count stays the same.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(sent, disclosures().size());

		// Back with typed text asks first; the activity finishes only after the positive button.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("内容尚未提交，确定要离开吗？", shadowOf(ask).getMessage().toString());
		assertFalse(a.isFinishing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void discloseWithAGalleryPictureUploadsItSubmitsTheFormAndCloses() throws Exception {
		File picture = new File(app.getFilesDir(), "DCIM/photo.png");
		picture.getParentFile().mkdirs();
		// A real 40 by 30 PNG, so the uploaded bytes can be compared with the file.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		// The provider reads path when queried, so it is set before registering under the
		// MediaStore authority.
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

		DiscloseActivity a = open();
		a.findViewById(R.id.BL_img_sel).performClick();
		// Chooser item 0 is the gallery, giving ACTION_GET_CONTENT; item 1 is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The URI ends in 7, the _id the Gallery provider reports, so its query resolves to the
		// written file.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		// The delete button shows once the picture is attached.
		AppHost.waitFor("the thumbnail", () -> a.findViewById(R.id.BL_img_del).getVisibility() == View.VISIBLE, 5000);

		type(a, R.id.BL_ET_name, "王先生");
		// A phone number with a dash passes the contact rule.
		type(a, R.id.BL_ET_tel, "0591-87095110");
		type(a, R.id.BL_ET_theme, "路灯");
		type(a, R.id.BL_ET_content, "五一路路灯坏了");
		a.findViewById(R.id.BL_btn_sub).performClick();
		// The form closes itself after a successful submission.
		AppHost.waitFor("the submission", a::isFinishing, 5000);
		assertEquals("提交成功，谢谢您的爆料", ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> list = disclosures();
		// The newest submission is last in the list.
		Map<String, String> form = list.get(list.size() - 1);
		assertEquals("王先生|0591-87095110|路灯|五一路路灯坏了", form.get("userName") + "|" + form.get("phoneNumber") + "|"
				+ form.get("title") + "|" + form.get("content"));
		assertTrue(form.get("fileName"), form.get("fileName").endsWith(".png"));
		// The stored upload must equal the file byte for byte.
		assertArrayEquals(Files.readAllBytes(picture.toPath()),
				(byte[]) AppHost.server().state.get("interaction.upload." + form.get("fileName")));
	}

	@Test
	public void discloseWithACameraPhotoUploadsItAsJpg() {
		DiscloseActivity a = open();
		a.findViewById(R.id.BL_img_sel).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		AppHost.waitFor("the photo", () -> a.findViewById(R.id.BL_img_del).getVisibility() == View.VISIBLE, 5000);
		type(a, R.id.BL_ET_tel, "fz@example.com");
		type(a, R.id.BL_ET_content, "拍到积水");
		a.findViewById(R.id.BL_btn_sub).performClick();
		AppHost.waitFor("the submission", a::isFinishing, 5000);
		List<Map<String, String>> list = disclosures();
		String file = list.get(list.size() - 1).get("fileName");
		assertTrue(file, file.endsWith(".jpg") && AppHost.server().state.containsKey("interaction.upload." + file));
	}

	private static DiscloseActivity open() {
		DiscloseActivity a = AppHost.launch(DiscloseActivity.class, null);
		// The submit button becomes clickable only after the disclosure server is found, so every
		// test waits on it.
		AppHost.waitFor("the disclosure server", () -> a.findViewById(R.id.BL_btn_sub).isClickable(), 5000);
		return a;
	}

	private static void submitAndExpect(Activity a, String toast) {
		a.findViewById(R.id.BL_btn_sub).performClick();
		// Only the latest toast is read, so each call must raise a new one.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> disclosures() {
		Object list = AppHost.server().state.get("interaction.disclosures");
		// Empty when nothing has been posted yet, so size() works as a baseline.
		return list == null ? new java.util.ArrayList<Map<String, String>>() : (List<Map<String, String>>) list;
	}

	/** The host's media provider: one picture, whatever is asked for (its _id, its file, its name). */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; the test sets it before
		 * registering.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns follow the caller's projection, one row holding one value per asked column.
			MatrixCursor c = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < row.length; i++) {
				// _ID gives 7, DATA the full path, any other column the file name, for example
				// photo.png.
				row[i] = MediaStore.Images.Media._ID.equals(projection[i]) ? (Object) 7L
						: MediaStore.Images.Media.DATA.equals(projection[i]) ? path : new File(path).getName();
			}
			c.addRow(row);
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports PNG, matching the written file.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
