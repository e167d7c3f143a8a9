/*
 * Describes one video inside a news item as five strings, all of which read as null until they are
 * set.
 */
package com.galvovex.fuzhouwb.bean;

public class NewsContentVideos {
	/**
	 * The index is a string, so sorting by it compares text, and "10" comes before "9" unless
	 * callers parse it first.
	 */
	private String videoIndex;//视频序号
	private String videoTitle;//视频标题
	private String videoAbstract;//视频摘要
	private String videoUrl;//视频地址
	private String videoImageUrl;//视频图片地址
	
	public String getVideoIndex() {
		return videoIndex;
	}
	public void setVideoIndex(String videoIndex) {
		this.videoIndex = videoIndex;
	}
	public String getVideoTitle() {
		return videoTitle;
	}
	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}
	public String getVideoAbstract() {
		return videoAbstract;
	}
	public void setVideoAbstract(String videoAbstract) {
		this.videoAbstract = videoAbstract;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public String getVideoImageUrl(){
		return videoImageUrl;
	}
	public void setVideoImageUrl(String videoImageUrl){
		this.videoImageUrl=videoImageUrl;
	}
		

}
