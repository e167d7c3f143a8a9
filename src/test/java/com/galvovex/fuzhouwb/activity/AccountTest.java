/*
 * Runs the account flow against the stub server, which keeps its registered users in its state map
 * under account.users. setUp clears those users. setUp and tearDown both reset the static login
 * flags and credentials of LoginActivity and ReaderApplication, so no test starts with a login
 * left by another. tearDown also removes the default cookie handler. The helpers type into fields
 * and submit a screen, then wait for the expected toast text.
 */
package com.galvovex.fuzhouwb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.RadioGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.host.AppHost;
import com.galvovex.fuzhouwb.util.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieHandler;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/** The account item of the more tab: register with its checks, log out, log in, the logged-in news requests. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		// Removing the user map makes the server start with no registered accounts.
		AppHost.server().state.remove("account.users");
		reset();
	}

	@After
	public void tearDown() {
		reset();
		CookieHandler.setDefault(null);
	}

	private static void reset() {
		LoginActivity.isLogin = ReaderApplication.isLogin = ReaderApplication.isAutoLogin = false;
		LoginActivity.userName = LoginActivity.passWord = null;
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void submit(Activity screen, int button, String toast) {
		// The toast record is cleared first, so an older toast with the same text cannot satisfy
		// the wait.
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		AppHost.waitFor("the toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	private static void register(RegisterActivity screen, String email, String password, String again, String toast) {
		type(screen, R.id.new_email, email);
		type(screen, R.id.first_password, password);
		type(screen, R.id.twice_password, again);
		submit(screen, R.id.register, toast);
	}

	@Test
	public void registerLogoutLogin_thenTheNewsMoreIsTheLoggedInRequest() {
		AndroidReader main = StartTest.startSkippingSplash();
		final ListView news = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.main_newslist);
		// Waits for the first page of 18 news items, so that a first page is loaded before the
		// next-page request later in the test.
		AppHost.waitFor("the news list", () -> news.getAdapter() != null
				&& ((HeaderViewListAdapter) news.getAdapter()).getWrappedAdapter().getCount() == 18, 15000);
		MoreActivity more = MoreTest.openMore(main);

		MoreTest.row(more, 0).performClick();
		LoginActivity login = AppHost.followNext(2000);
		login.findViewById(R.id.register).performClick();
		RegisterActivity reg = AppHost.followNext(2000);
		// Each invalid form is refused with its own toast before the valid one: a bad address, a
		// 5-character password outside the 6 to 15 range, and then mismatched passwords.
		register(reg, "reader@fz", "secret1", "secret1", "邮箱格式错误");
		register(reg, "reader@fz.cn", "abcde", "abcde", "密码长度须在6~15位之间");
		register(reg, "reader@fz.cn", "secret1", "secret2", "密码不一致");
		register(reg, "reader@fz.cn", "secret1", "secret1", "注册成功");
		// A successful registration opens the account screen, which shows the new address.
		LoginActivity account = AppHost.followNext(5000);
		assertEquals("reader@fz.cn", ((TextView) account.findViewById(R.id.accout)).getText().toString());

		submit(account, R.id.logout, "注销成功！");
		assertFalse(ReaderApplication.isLogin);

		MoreTest.row(more, 0).performClick();
		login = AppHost.followNext(2000);
		// A malformed address, and then a wrong password, both fail with the same login toast.
		type(login, R.id.email, "reader%fz.cn");
		type(login, R.id.password, "secret1");
		submit(login, R.id.login, "登录失败，请重试！");
		type(login, R.id.email, "reader@fz.cn");
		type(login, R.id.password, "secret2");
		submit(login, R.id.login, "登录失败，请重试！");
		type(login, R.id.password, "secret1");
		submit(login, R.id.login, "登陆成功！");
		assertTrue(LoginActivity.isLogin && login.isFinishing());

		// the next start logs in within the kept session, where the server sets no new cookie
		reset();
		MoreTest.row(more, 0).performClick();
		login = AppHost.followNext(2000);
		type(login, R.id.email, "reader@fz.cn");
		type(login, R.id.password, "secret1");
		submit(login, R.id.login, "登陆成功！");

		// the news list's "more" now sends the user with its request
		final List<String> asked = AppHost.recordRequests();
		final HeaderViewListAdapter list = (HeaderViewListAdapter) news.getAdapter();
		final int shown = list.getWrappedAdapter().getCount();
		// The last row of the header adapter is the list's footer; clicking it asks for the next
		// page.
		list.getView(list.getCount() - 1, null, news).performClick();
		AppHost.waitFor("the next page", () -> list.getWrappedAdapter().getCount() > shown, 10000);
		// The first-page request carries lastFileId=0, so the first getArticles request without it
		// is the next page.
		String more2 = asked.stream().filter(u -> u.contains("getArticles") && !u.contains("lastFileId=0&")).findFirst().get();
		// The address is URL-encoded, with @ becoming %40, and the password is sent as the value
		// MD5Util.md5 gives.
		assertTrue(more2, more2.contains("&userName=reader%40fz.cn&password=" + MD5Util.md5("secret1")));

		// back on the news tab, its column loads again with its stored version
		asked.clear();
		((RadioGroup) main.findViewById(R.id.main_tab)).getChildAt(0).performClick();
		AppHost.waitFor("the column's request", () -> asked.stream().anyMatch(u -> u.contains("getArticles?") && u.contains("userName=")), 10000);
		String again = asked.stream().filter(u -> u.contains("getArticles?") && u.contains("userName=")).findFirst().get();
		assertFalse(again, again.contains("&version=0&"));
	}

	@Test
	public void aTakenNameIsRefusedWithTheServersReason() {
		// The server starts with one account already registered under that address.
		AppHost.server().state.put("account.users", new java.util.concurrent.ConcurrentHashMap<String, String>(
				Collections.singletonMap("taken0@fz.cn", MD5Util.md5("secret1"))));
		((ReaderApplication) RuntimeEnvironment.getApplication()).registServer = StubServer.BASE + "/";
		RegisterActivity reg = AppHost.launch(RegisterActivity.class, null);
		// The refusal toast carries the server's reason naming the taken address, and the app
		// stays logged out.
		register(reg, "taken0@fz.cn", "secret9", "secret9", "账号taken0@fz.cn已被注册");
		assertFalse(ReaderApplication.isLogin);
	}
}
