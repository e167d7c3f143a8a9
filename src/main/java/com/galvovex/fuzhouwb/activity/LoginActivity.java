/*
 * Shows either a sign-in form or a sign-out screen, depending on the shared login flag, and talks
 * to the column server with HTTP GET requests on background threads. onCreate picks the layout
 * from ReaderApplication.isLogin, and onResume sets the sign-out screen again while logged in. The
 * button listeners start worker threads that call login or logout, update the static flags in both
 * this class and ReaderApplication, and post the outcome to mUIHandler, which shows it as a toast
 * on the main thread. A session cookie is read from a file before each request and rewritten when
 * the server sends a different one, and onStop saves the user fields to the "user_info"
 * preferences.
 */
package com.galvovex.fuzhouwb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.common.FileUtils;
import com.galvovex.fuzhouwb.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class LoginActivity extends Activity {

	private Button back, btnLogin, btnRegister, btnLogout;
	private TextView name;
	private EditText password, email, nickname;
	private ImageView email_clear, password_clear;
	private Context context;
	/**
	 * Static, so the login state and credentials are shared by every instance of this activity
	 * within the process; setUserName and setPassWord write these statics even though they go
	 * through this.
	 */
	public static String userName, passWord, cookieString = "";
	public static boolean isLogin;
	/**
	 * Account name read from preferences in onCreate; onResume shows it instead of userName when
	 * the session came from auto-login.
	 */
	private static String account=null;
	private final String TAG = "AccountActivity";
	private SharedPreferences user_info;
	/**
	 * Shared by login and logout; it holds only the name=value part of the last Set-Cookie header
	 * accepted by login.
	 */
	private String COOKIE_PATH = "/data/data/com.galvovex.fuzhouwb/files/FounderReader/cookie.txt";// 存放cookie文件的地址

	/**
	 * Message codes for mUIHandler; LOG_IN and LOG_OUT carry their text in msg.obj, while the
	 * other codes map to the fixed strings below.
	 */
	private final int SERVER_ERROR = 3;
	private final int NET_ERROR = 4;
	private final int USERNAME_ISNULL = 5;
	private final int PASSWORD_ISNULL = 6;
	private final int LOG_IN = 7;
	private final int LOG_OUT = 8;
	private final int REGIST = 9;
	
	private final String SERVER_ERROR_INFO = "服务器连接失败";
	private final String NET_ERROR_INFO = "网络连接失败";
	private final String USERNAME_ISNULL_INFO = "请输入输用户名";
	private final String PASSWORD_ISNULL_INFO = "请输入密码";
	/**
	 * Kept and reused by showToast, so a new message replaces the text of the visible toast
	 * instead of queueing another one.
	 */
	public Toast toast;///提示框
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		isLogin = ReaderApplication.isLogin;
		Log.i(TAG, "ReaderApplication.isLogin===" + ReaderApplication.isLogin);
		// 初始化用户信息（查看是否有用户登录）
		user_info = LoginActivity.this.getSharedPreferences("user_info",
				MODE_PRIVATE);
		// Defaults to an empty string, so the sign-out screen shows a blank name rather than null
		// when nothing was saved.
		account = user_info.getString("account", "");
		// initLoginView and initLogoutView look up ids that exist only in their own layout, so
		// each must run after the matching setContentView.
		if (!isLogin) {
			setContentView(R.layout.login);
			initLoginView();
		} else {
			setContentView(R.layout.logout);
			initLogoutView();
			name.setText(account);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate; it shows the saved account when login was automatic,
		// otherwise the name typed in this process.
		if (isLogin) {
			setContentView(R.layout.logout);
			initLogoutView();
			if (ReaderApplication.isAutoLogin) {
				name.setText(account);
			} else {
				name.setText(userName);
			}
		}
	}

	private void initLoginView() {
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		btnRegister = (Button) findViewById(R.id.register);
		btnLogin = (Button) findViewById(R.id.login);
		back = (Button) findViewById(R.id.back);
		email_clear = (ImageView) findViewById(R.id.email_clear);
		password_clear = (ImageView) findViewById(R.id.password_clear);
		btnRegister.setOnClickListener(new BtnRegistListener());
		btnLogin.setOnClickListener(new BtnLoginListener());
		// Each clear icon is visible only while its field has focus, so tapping it always empties
		// the field being edited.
		email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					email_clear.setVisibility(ImageView.VISIBLE);
				} else {
					email_clear.setVisibility(ImageView.INVISIBLE);
				}
			}
		});
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					password_clear.setVisibility(ImageView.VISIBLE);
				} else {
					password_clear.setVisibility(ImageView.INVISIBLE);
				}
			}
		});

		back.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		email_clear.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				email.setText("");
			}
		});
		password_clear.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				password.setText("");
			}
		});
	}

	private void initLogoutView() {
		nickname = (EditText) findViewById(R.id.nickname);
		name = (TextView) findViewById(R.id.accout);
		btnLogout = (Button) findViewById(R.id.logout);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnLogout.setOnClickListener(new BtnLogoutListener());
	}

	/**
	 * Created with the activity on the main thread, so worker threads can post codes here and the
	 * toasts are shown on the UI thread; codes not listed are ignored.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_ERROR:
				showToast(SERVER_ERROR_INFO);
				break;
			case NET_ERROR:
				showToast(NET_ERROR_INFO);
				break;
			case USERNAME_ISNULL:
				showToast(USERNAME_ISNULL_INFO);
				break;
			case PASSWORD_ISNULL:
				showToast(PASSWORD_ISNULL_INFO);
				break;
			case LOG_IN:
				showToast(msg.obj.toString());
				break;
			case LOG_OUT:
				showToast(msg.obj.toString());
				break;
			}
		}
	};
	
	class BtnLoginListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// The network call runs off the main thread; empty fields are rejected before any
			// request is made.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String reback;
					// 客户端进行非空验证
					if (email.getText().toString().equals("")) {
						mUIHandler.sendEmptyMessage(USERNAME_ISNULL);
					} else if (password.getText().toString().equals("")) {
						mUIHandler.sendEmptyMessage(PASSWORD_ISNULL);
					} else {
						// The password is sent as MD5Util.md5 of the typed text, and the same
						// digest is kept in passWord.
						reback = login(ReaderApplication.CustomerId, email
								.getText().toString(), MD5Util.md5(password
								.getText().toString()));
						Log.e("yx", "login:------" + reback);
						// Any non-empty body counts as success. login returns "" on a non-200
						// status or an exception, and in those cases the handler has already
						// received SERVER_ERROR or NET_ERROR before this failure message.
						if (!reback.equals("")) {
							LoginActivity.isLogin = true;
							ReaderApplication.isLogin = true;
							setUserName(email.getText().toString());
							setPassWord(MD5Util.md5(password.getText()
									.toString()));
							reback = "登陆成功！";
							// finish only asks the activity to close; the result message is still
							// posted afterwards, and showToast uses the application context.
							finish();
						} else {
							reback = "登录失败，请重试！";
						}
						Message msg = new Message();
						msg.what = LOG_IN;
						msg.obj = reback;
						mUIHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	class BtnRegistListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Opening registration also closes this screen, so Back from registration does not
			// return here.
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent);
			finish();
		}
	}

	class BtnLogoutListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String reback;
					// Success requires the body to contain "success", so the empty result of a
					// failed request counts as failure; userName is the static set by the last
					// login in this process.
					if (LoginActivity.this.logout(userName,
							ReaderApplication.CustomerId).contains("success")) {
						LoginActivity.isLogin = false;
						ReaderApplication.isLogin = false;
						ReaderApplication.isAutoLogin = false;

						// 保存登录信息(注销)
						SharedPreferences user_info = getSharedPreferences("user_info",
								MODE_PRIVATE);
						SharedPreferences.Editor editor = user_info.edit();
						// clear removes every key in user_info, including account, so the next
						// onCreate reads an empty name.
						editor.clear();
						editor.commit();

						reback = "注销成功！";
						finish();
					} else {
						reback = "注销失败，请重试！";
					}
					Message msg = new Message();
					msg.what = LOG_OUT;
					msg.obj = reback;
					mUIHandler.sendMessage(msg);
				}

			}).start();
		}
	}

	/**
	 * The user name is URI-encoded, but the password digest and group id are appended as they are,
	 * and any remaining spaces become %20; for example user "a b", password "x" and group "1" give
	 * "login?userName=a%20b&password=x&groupId=1" after columnServer.
	 */
	private String login(String customerId, String userName, String password) {
		String reback = "";
		ReaderApplication readApp = (ReaderApplication) getApplication();
		String url = (readApp.columnServer
				+ "login?userName=" + Uri.encode(userName) + "&password="
				+ password + "&groupId=" + customerId)
				.replaceAll(" ", "%20");
		HttpGet httpGet = new HttpGet(url);
		// When FileUtils.readFile yields null, the request is sent without a Cookie header.
		cookieString = readFile(COOKIE_PATH);
		System.out.println("Cookie读取成功：-----" + (cookieString != null));
		if (cookieString != null) {
			httpGet.addHeader("Cookie", cookieString);
		}
		HttpResponse httpResponse;
		try {
			httpResponse = new DefaultHttpClient().execute(httpGet);
			Log.d(TAG, String.valueOf(httpResponse
					.getStatusLine().getStatusCode()));
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Header header = httpResponse.getFirstHeader("Set-Cookie");
				// A server that keeps the session sent with the request sets no new cookie.
				if (header != null) {
					// Keeps only the part before the first ';', dropping attributes; for example
					// "sid=abc; Path=/" becomes "sid=abc", which is what gets compared and stored.
					String s = header.getValue().split(";")[0];
					if (!s.equals(cookieString)) {
						cookieString = s;
						boolean flag = writeFile(COOKIE_PATH,
								cookieString.getBytes());
						System.out.println("Cookie写入成功----------" + flag);
					} else {
						// The server returned the cookie that was sent, which is taken as a
						// session that is still valid, so the login flag is set here directly.
						isLogin = true;
					}
				}
				// The body is read only for a 200 status; in every other case reback stays "".
				reback = EntityUtils.toString(httpResponse.getEntity());
			} else {
				mUIHandler.sendEmptyMessage(SERVER_ERROR);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mUIHandler.sendEmptyMessage(NET_ERROR);
		}
		Log.d(TAG, reback);
		return reback;
	}

	/**
	 * Works like login but sends no password, does no space replacement and never stores a new
	 * cookie.
	 */
	private String logout(String userName, String customerId) {
		String reback = "";
		ReaderApplication readApp = (ReaderApplication) getApplication();
		String url = readApp.columnServer
				+ "logout?userName=" + Uri.encode(userName)
				+ "&groupId=" + customerId;
		HttpGet httpGet = new HttpGet(url);
		cookieString = readFile(COOKIE_PATH);
		if (cookieString != null) {
			httpGet.addHeader("Cookie", cookieString);
		}
		HttpResponse httpResponse;
		// 注销不需要刷新cookie
		try {
			httpResponse = new DefaultHttpClient().execute(httpGet);
			Log.d(TAG, String.valueOf(httpResponse
					.getStatusLine().getStatusCode()));
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				reback = EntityUtils.toString(httpResponse.getEntity());
			} else {
				mUIHandler.sendEmptyMessage(SERVER_ERROR);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mUIHandler.sendEmptyMessage(NET_ERROR);
		}
		Log.d(TAG, reback);
		return reback;
	}

	public String readFile(String fileName) {
		return FileUtils.readFile(fileName);
	}

	/**
	 * An empty path returns false without touching the disk. Otherwise the missing parent
	 * directories and file are created and the content is overwritten from the start. The result
	 * is true once the write itself finishes, and a failure on close is only printed.
	 */
	public boolean writeFile(String strFilePath, byte[] buff) {
		boolean flag = false;
		if (!"".equals(strFilePath)) {
			FileOutputStream fout = null;
			try {
				File file = new File(strFilePath);
				String strFileParent = file.getParent();
				File fileParent = new File(strFileParent);
				if (!fileParent.exists()) {
					fileParent.mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile();
				}
				fout = new FileOutputStream(file);
				fout.write(buff);
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != fout) {
					try {
						fout.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return flag;
	}
	
	/**
	 * 提示框
	 * @param message
	 */
	private void showToast(String message) {
		// The first call creates the toast and later calls only change its text.
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), message,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}
	
	// 退出时存储用户信息
	@Override
	protected void onStop() {
		// Runs on every stop, including after a logout cleared the preferences, so name, password
		// and islogin are written back then too; these keys are separate from the "account" key
		// read in onCreate.
		super.onStop();

		SharedPreferences user_info = getSharedPreferences("user_info",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = user_info.edit();
		editor.putString("name", userName);
		editor.putString("password", passWord);
		editor.putBoolean("islogin", isLogin);

		editor.commit();
	}
}
