package com.galvovex.mobile.common;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the maker's library class com.galvovex.mobile.common.MediaUtils (not served by any
 * registry): kind of content by file extension. Called members only.
 */
public class MediaUtils {

	private static final List<String> PHOTO = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mov", "wmv", "flv", "mkv", "rmvb", "mpg", "mpeg");
	private static final List<String> AUDIO = Arrays.asList("mp3", "amr", "wav", "aac", "ogg", "mid");

	/** "photo", "video", "audio" or "other" for an extension such as "jpg" */
	public static String getContentType(String fileType) {
		String type = fileType == null ? "" : fileType.trim().toLowerCase();
		if (PHOTO.contains(type)) {
			return "photo";
		}
		if (VIDEO.contains(type)) {
			return "video";
		}
		if (AUDIO.contains(type)) {
			return "audio";
		}
		return "other";
	}
}
