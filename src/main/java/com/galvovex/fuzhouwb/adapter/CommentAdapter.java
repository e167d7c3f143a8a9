/*
 * Shows one comment per row in a list, with the author, time and content taken from Comment
 * getters. The rows are views inflated from comment_list_item and reused when possible.
 */
package com.galvovex.fuzhouwb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.bean.Comment;

import java.util.ArrayList;

/**
 * 评论列表适配器：每行显示评论人、时间和内容（comment_list_item）。
 */
public class CommentAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Comment> commentList = new ArrayList<Comment>();

	public CommentAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<Comment> list) {
		// A null list is stored as an empty list, so getCount and getView never see null.
		commentList = list == null ? new ArrayList<Comment>() : list;
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Comment getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it changes when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when there is no view to reuse; parent is passed with false so layout
			// params apply without adding the row twice.
			convertView = inflater.inflate(R.layout.comment_list_item, parent, false);
		}
		Comment comment = commentList.get(position);
		((TextView) convertView.findViewById(R.id.text_comment_author)).setText(comment.getUserName());
		((TextView) convertView.findViewById(R.id.text_comment_time)).setText(comment.getCreateTime());
		((TextView) convertView.findViewById(R.id.text_comment_content)).setText(comment.getContent());
		return convertView;
	}
}
