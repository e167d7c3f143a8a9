/*
 * Holds one comment as plain fields with getters and setters. CommentAdapter shows userName,
 * createTime and content for each row; commentId keeps the comment's own id alongside them.
 */
package com.galvovex.fuzhouwb.bean;

/**
 * 一条评论：评论列表的一行（评论人、时间、内容），commentId 是取下一页的游标。
 */
public class Comment {
	private int commentId;//评论ID
	private String userName;//评论人
	private String createTime;//评论时间
	private String content;//评论内容

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
