/*
 * Posts a comment on the article given by the "newsid" extra. The text is checked first, then sent
 * on a worker thread, and a Handler reports the result on the UI thread. On success or back, the
 * bundle this screen was started with goes back unchanged to CommentListActivity, so the list
 * reopens for the same article with the same return keys.
 */
package com.galvovex.fuzhouwb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.common.ReaderHelper;
import com.galvovex.mobile.common.StringUtils;

/**
 * 发表评论：登录时用登录名，否则用默认评论名；内容为空时不发表。
 * 发表成功或返回时带着同样的参数回到该稿件的评论列表。
 */
public class CommentCommitActivity extends BaseActivity {

	private EditText commentEdit = null;
	private Bundle bundle;//评论列表传来的参数，回评论列表时原样带回
	private int theNewsID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_view);
		instance = this;
		mContext = this;
		readApp = (ReaderApplication) getApplication();
		readApp.addActivity(instance);
		bundle = getIntent().getExtras();
		theNewsID = bundle.getInt("newsid");
		commentEdit = (EditText) findViewById(R.id.set_comment_edittext);
		findViewById(R.id.comment_btn_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backToCommentList();
			}
		});
		findViewById(R.id.comment_btn_right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
	}

	/** 发表评论 */
	private void submit() {
		// Trimming first means text made only of spaces counts as empty and is rejected before any
		// request is sent.
		final String content = commentEdit.getText().toString().trim();
		if (StringUtils.isBlank(content)) {
			Toast.makeText(mContext, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// If a logged-in user has no stored "name", the default commentName string is used.
		final String userName = ReaderApplication.isLogin
				? getSharedPreferences("user_info", MODE_PRIVATE).getString("name", getString(R.string.commentName))
				: getString(R.string.commentName);
		// The Handler is created on the UI thread, so handleMessage runs there. The worker sends 1
		// for success and 0 for failure.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
					// Only success leaves the screen. On failure the text stays in the edit box so
					// the user can try again.
					backToCommentList();
				} else {
					Toast.makeText(mContext, "评论失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			public void run() {
				// Runs on the worker thread because it posts to commentServer; only the boolean
				// result crosses back to the UI thread.
				boolean ok = ReaderHelper.submitComment(readApp.commentServer, theNewsID, userName, content, 1);
				handler.sendEmptyMessage(ok ? 1 : 0);
			}
		}.start();
	}

	/** 回到该稿件的评论列表 */
	private void backToCommentList() {
		Intent intent = new Intent(mContext, CommentListActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
}
