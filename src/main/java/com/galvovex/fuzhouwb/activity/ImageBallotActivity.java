/*
 * Shows the current poll and records votes. onCreate starts a BallotThread with no question, which
 * fetches the poll. Tapping an answer starts another thread with that question, the answer id and
 * the device id from getIMEI. Both threads post the returned list to the handler, using what 0 for
 * a fetch and 1 for a vote. The handler hides the progress view and shows a network error on null.
 * Otherwise it rebuilds every question block with showBallot, so the counts after a vote are the
 * ones the server returned.
 */
package com.galvovex.fuzhouwb.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.bean.BallotBean;
import com.galvovex.fuzhouwb.common.ReaderHelper;
import com.galvovex.fuzhouwb.view.ViewCache;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

/*
 * 互动：投票。当前投票的每个问题及其答案和票数，点一个答案投一票，显示服务器返回的票数。
 */
public class ImageBallotActivity extends BaseActivity {
	private LinearLayout ballotContent = null;
	private TextView ballotTitle = null;
	/**
	 * Filled once in onCreate, before any vote can be sent, and sent with each vote.
	 */
	private String strMobileIMEI = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_ballot, R.layout.title_back_progress);
		instance = this;
		mContext = getApplicationContext();
		readApp = (ReaderApplication) getApplication();
		readApp.addActivity(instance);
		initTitleView(getString(R.string.more_vote));
		ballotContent = (LinearLayout) findViewById(R.id.ballot_alone_item_content);
		ballotTitle = (TextView) findViewById(R.id.ballot_item_title);
		strMobileIMEI = getIMEI(mContext);
		// Stays visible until the handler receives the first result.
		titleProgressView.setVisibility(View.VISIBLE);
		new Thread(new BallotThread(null, null)).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the call in onResume, so MobclickAgent is told about each period the screen
		// is visible.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/** 取当前投票（question为null时）或给question的答案answerId投票，结果交给handler */
	class BallotThread implements Runnable {
		private Map<String, String> question;
		private String answerId;

		BallotThread(Map<String, String> question, String answerId) {
			this.question = question;
			this.answerId = answerId;
		}

		@Override
		public void run() {
			// A null question selects the fetch. Otherwise the vote is submitted and the server's
			// updated list is returned.
			ArrayList<BallotBean> list = question == null ? ReaderHelper.getBallotList(readApp.voteServer)
					: ReaderHelper.subBallot(readApp.voteServer, question, answerId, strMobileIMEI);
			// Code 1 tells the handler to show the vote confirmation before redrawing.
			handler.sendMessage(handler.obtainMessage(question == null ? 0 : 1, list));
		}
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			titleProgressView.setVisibility(View.GONE);
			ArrayList<BallotBean> list = (ArrayList<BallotBean>) msg.obj;
			// A null list means the request failed; the views already on screen are left as they
			// are.
			if (list == null) {
				Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				return;
			}
			if (msg.what == 1) {
				Toast.makeText(mContext, getString(R.string.ballot_finish), Toast.LENGTH_SHORT).show();
			}
			showBallot(list);
		}
	};

	/** 每个问题一块：问题文字，下面每个答案一行（名称、票数、所占比例） */
	private void showBallot(ArrayList<BallotBean> list) {
		// Clearing first stops blocks from doubling up when a vote result triggers a redraw.
		ballotContent.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (BallotBean bean : list) {
			final Map<String, String> question = bean.getMapItemProblem();
			// All questions share this one title view, so it ends up showing the last question's
			// "title".
			ballotTitle.setText(question.get("title"));
			View item = inflater.inflate(R.layout.ballot_layout_alone_item, ballotContent, false);
			((TextView) item.findViewById(R.id.ballot_show_item_answer)).setText(question.get("question"));
			ViewGroup answers = (ViewGroup) item.findViewById(R.id.ballot_item_answer_listview);
			int total = 0;
			for (Map<String, String> answer : bean.getArrItemAnswer()) {
				// The first pass adds up every answer's count, so each line can show its share of
				// the total.
				total += Integer.parseInt(answer.get("count"));
			}
			for (final Map<String, String> answer : bean.getArrItemAnswer()) {
				View line = inflater.inflate(R.layout.ballot_layout_line, answers, false);
				ViewCache cache = new ViewCache(line);
				int count = Integer.parseInt(answer.get("count"));
				cache.getTextViewName().setText(answer.get("answer"));
				cache.getTextViewNum().setText(String.valueOf(count));
				// Integer division truncates, so counts 1, 1 and 1 show 33% each and add up to
				// 99%. A total of 0 shows 0% instead of dividing by zero.
				cache.getTextViewContent().setText((total == 0 ? 0 : count * 100 / total) + "%");
				line.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						titleProgressView.setVisibility(View.VISIBLE);
						// The captured question map is sent to the server along with this answer's
						// id. The progress view stays up until the handler runs.
						new Thread(new BallotThread(question, answer.get("answerId"))).start();
					}
				});
				answers.addView(line);
			}
			ballotContent.addView(item);
		}
	}
}
