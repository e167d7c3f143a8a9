/*
 * Registers a new account by email and password. Tapping register starts a worker thread that
 * checks the input, posts a form to the server through regist() and makeEntity(), and reads the
 * JSON reply. Every outcome becomes a message code handled by mUIHandler, which shows a toast on
 * the main thread. On success the account name is saved to the "user_info" preferences, the login
 * flags are set, and the screen hands over to LoginActivity.
 */
package com.galvovex.fuzhouwb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.util.MD5Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

	private EditText new_email;
	private EditText first_password;
	private EditText twice_password;
	private EditText account_nickname;
	private Button btnRegister;
	private ImageView new_email_clear;
	private ImageView first_password_clear;
	private ImageView twice_password_clear;
	private ImageView account_nikename_clear;
	private Button back;

	/**
	 * Private "user_info" preferences; after a successful registration they hold the registered
	 * email under "account".
	 */
	private SharedPreferences sp;
	private Context context;
	public String USERNAME;

	public String PASSWORD;
	public String PASSWORD_CONFIRM;
	private final String TAG = "RegisterActivity";
	public static String cookieString = "";

	/**
	 * Message codes sent to mUIHandler. Each one matches a *_INFO toast text below, and
	 * REGIST_FAIL may carry the server's own text instead.
	 */
	private final int SERVER_ERROR = 3;
	private final int NET_ERROR = 4;
	private final int USERNAME_OR_PASSWORD_ISNULL = 5;
	private final int EMAIL_FORMATE_ERROR = 6;
	private final int PASSWORD_LENTH_ERROR = 7;
	private final int PASSWORD_CONFIRM_ERROR = 8;
	private final int REGIST_SUCCESS = 9;
	private final int REGIST_FAIL = 10;

	private final String SERVER_ERROR_INFO = "服务器连接失败";
	private final String NET_ERROR_INFO = "网络连接失败";
	private final String USERNAME_OR_PASSWORD_ISNULL_INFO = "账号或密码不能为空";
	private final String EMAIL_FORMATE_ERROR_INFO = "邮箱格式错误";
	private final String PASSWORD_LENTH_ERROR_INFO = "密码长度须在6~15位之间";
	private final String PASSWORD_CONFIRM_ERROR_INFO = "密码不一致";
	private final String REGIST_SUCCESS_INFO = "注册成功";
	private final String REGIST_FAIL_INFO = "注册失败";

	/**
	 * Holds the server's "info" text from the last parsed reply, and is passed as the message
	 * object when registration fails.
	 */
	public String tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		// The preferences must be opened before InitView() wires the register button, because the
		// success path writes to sp.
		sp = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		this.context = this;
		InitView();

	}

	/**
	 * Finds the views and attaches their listeners. Each text field's clear icon is shown only
	 * while that field has focus and empties the field when tapped.
	 */
	private void InitView() {
		new_email = (EditText) findViewById(R.id.new_email);
		first_password = (EditText) findViewById(R.id.first_password);
		twice_password = (EditText) findViewById(R.id.twice_password);
		account_nickname = (EditText) findViewById(R.id.account_nickname);
		btnRegister = (Button) findViewById(R.id.register);
		back = (Button) findViewById(R.id.back);
		// 清空按钮
		new_email_clear = (ImageView) findViewById(R.id.new_email_clear);
		first_password_clear = (ImageView) findViewById(R.id.first_password_clear);
		twice_password_clear = (ImageView) findViewById(R.id.twice_password_clear);
		account_nikename_clear = (ImageView) findViewById(R.id.account_nickname_clear);

		btnRegister.setOnClickListener(new BtnRegistListener());

		back.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 删除
		new_email_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new_email.setText("");
			}
		});
		first_password_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				first_password.setText("");
			}
		});
		twice_password_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				twice_password.setText("");
			}
		});
		account_nikename_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				account_nickname.setText("");
			}
		});

		// 设置焦点变化事件
		new_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					new_email_clear.setVisibility(View.VISIBLE);
				} else {
					new_email_clear.setVisibility(View.INVISIBLE);
				}
			}
		});
		first_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					first_password_clear.setVisibility(View.VISIBLE);
				} else {
					first_password_clear.setVisibility(View.INVISIBLE);
				}
			}
		});
		twice_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					twice_password_clear.setVisibility(View.VISIBLE);
				} else {
					twice_password_clear.setVisibility(View.INVISIBLE);
				}
			}
		});
		account_nickname
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							account_nikename_clear.setVisibility(View.VISIBLE);
						} else {
							account_nikename_clear.setVisibility(View.INVISIBLE);
						}
					}
				});
	}

	/**
	 * Runs all validation and the network call on a new thread so the blocking HTTP request stays
	 * off the UI thread. Results reach the UI only through mUIHandler messages.
	 */
	class BtnRegistListener implements Button.OnClickListener {

		@Override
		public void onClick(View arg0) {
			new Thread(new Runnable() {
				public void run() {
					USERNAME = new_email.getText().toString();
					PASSWORD = first_password.getText().toString();
					PASSWORD_CONFIRM = twice_password.getText().toString();

					// The checks run in order and stop at the first failure, so only one toast is
					// shown. An empty confirmation field is caught later by the mismatch check,
					// not here.
					if (USERNAME.equals("") || PASSWORD.equals("")) {
						// 账号或密码不能为空
						mUIHandler.sendEmptyMessage(USERNAME_OR_PASSWORD_ISNULL);
						return;
					}
					// An address must match EmailFormat and be at most 31 characters, so a valid
					// 32-character address is still rejected.
					if (!EmailFormat(USERNAME) || USERNAME.length() > 31) {
						// 邮箱格式错误
						mUIHandler.sendEmptyMessage(EMAIL_FORMATE_ERROR);
						return;
					}
					// Only lengths 6 to 15 pass; "abc12" (5) fails and "abc123" (6) is accepted.
					if (PASSWORD.length() < 6 || PASSWORD.length() > 15) {
						// 密码长度须在6~15位之间
						mUIHandler.sendEmptyMessage(PASSWORD_LENTH_ERROR);
						return;
					}
					if (!PASSWORD.equals(PASSWORD_CONFIRM)) {
						// 密码不一致
						mUIHandler.sendEmptyMessage(PASSWORD_CONFIRM_ERROR);
						return;
					}
					// If regist() fails it returns an empty string after sending its own error
					// message. The empty string then fails JSON parsing, result stays "", and the
					// failure branch below also runs.
					String reback = regist();
					String result = "";
					try {
						JSONObject jsonObject = new JSONObject(reback);
						result = jsonObject.getString("result");
						tip = jsonObject.getString("info");

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// A "result" of "0" means success; any other value, or a reply that could not
					// be parsed, counts as failure.
					if ("0".equals(result)) {
						mUIHandler.sendEmptyMessage(REGIST_SUCCESS);
						// These application-wide flags are set before LoginActivity starts so it
						// can see that the user is logged in.
						ReaderApplication.isLogin = true;
						ReaderApplication.isAutoLogin = true;
						// 保存用户信息
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("account", USERNAME);
						editor.commit();

						Intent intent = new Intent(RegisterActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						// The server's info text goes in msg.obj. The handler falls back to
						// REGIST_FAIL_INFO when it is null.
						Message msg=new Message();
						msg.what=REGIST_FAIL;
						msg.obj=tip;
						mUIHandler.sendMessage(msg);
					}
				}
			}).start();

		}
	}

	/**
	 * Sends the registration form synchronously to registServer + "register" and returns the
	 * response body. It returns "" on a non-200 status or any exception, after posting
	 * SERVER_ERROR or NET_ERROR.
	 */
	private String regist() {
		String response = "";
		ReaderApplication readApp = (ReaderApplication) getApplication();
		String url = readApp.registServer + "register";
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(makeEntity());

		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			Log.d(TAG, "状态--"
					+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				response = EntityUtils.toString(httpEntity);
			} else {
				mUIHandler.sendEmptyMessage(SERVER_ERROR);// 服务器连接失败
			}
		} catch (Exception e) {
			e.printStackTrace();
			mUIHandler.sendEmptyMessage(NET_ERROR);// 网络连接失败
		} finally {
			// Closes the client's connections whether the call succeeded or failed, since a new
			// DefaultHttpClient is created on every call.
			httpClient.getConnectionManager().shutdown();
		}
		return response;
	}

	/**
	 * Builds the UTF-8 form body from the current field values and the application-wide ids. It
	 * returns null if encoding throws.
	 */
	private UrlEncodedFormEntity makeEntity() {
		String loginName = new_email.getText().toString();
		// Only the MD5 digest of the password is sent, never the plain text.
		String password = MD5Util.md5(first_password.getText().toString());
		String systemType = "1";
		String groupId = ReaderApplication.CustomerId;
		int customerId = ReaderApplication.siteid;
		String appId = ReaderApplication.appID;
		String deviceType = "3";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginName", loginName));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("systemType", systemType));
		params.add(new BasicNameValuePair("groupId", groupId));
		// customerId is an int, so it is turned into a string by concatenating it with "".
		params.add(new BasicNameValuePair("customerId", customerId + ""));
		params.add(new BasicNameValuePair("appId", appId));
		params.add(new BasicNameValuePair("deviceType", deviceType));
		UrlEncodedFormEntity mUrlEncodedFormEntity = null;
		try {
			mUrlEncodedFormEntity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
			System.out.println(e.getMessage());
		}
		return mUrlEncodedFormEntity;
	}

	/**
	 * Checks the whole string against the pattern: word characters with optional "-", "+" or "."
	 * separated parts, then "@", then a domain that ends in a dot and word characters.
	 * "a.b@c-d.com" matches, but "a@b" fails because nothing follows a dot after the domain.
	 */
	public static boolean EmailFormat(String str) {
		// 设置邮箱的正则表达式
		Pattern pattern = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		// 与模式匹配
		Matcher mc = pattern.matcher(str);
		return mc.matches();
	}

	public Toast toast;

	/**
	 * Reuses one Toast, so a new message replaces the text on screen instead of queuing behind the
	 * previous toast.
	 */
	private void showToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), msg,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	/**
	 * Created as a field initializer while the activity is built on the main thread. It is
	 * therefore bound to the main looper, so handleMessage can touch the UI even when messages are
	 * sent from the worker thread.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SERVER_ERROR:
				showToast(SERVER_ERROR_INFO);
				break;
			case NET_ERROR:
				showToast(NET_ERROR_INFO);
				break;
			case USERNAME_OR_PASSWORD_ISNULL:
				showToast(USERNAME_OR_PASSWORD_ISNULL_INFO);
				break;
			case EMAIL_FORMATE_ERROR:
				showToast(EMAIL_FORMATE_ERROR_INFO);
				break;
			case PASSWORD_LENTH_ERROR:
				showToast(PASSWORD_LENTH_ERROR_INFO);
				break;
			case PASSWORD_CONFIRM_ERROR:
				showToast(PASSWORD_CONFIRM_ERROR_INFO);
				break;
			case REGIST_SUCCESS:
				showToast(REGIST_SUCCESS_INFO);
				break;
			case REGIST_FAIL:
				// Uses the server-supplied text when present, otherwise the generic failure text.
				showToast(msg.obj != null ? msg.obj.toString() : REGIST_FAIL_INFO);
				break;
			default:
				break;
			}
		}
	};

}
