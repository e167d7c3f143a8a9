/*
 * Wraps one MediaPlayer on a SurfaceView so a video can be set, started, paused and sought before
 * it is ready. setVideoPath releases any old player and prepares a new one asynchronously. Calls
 * made before preparation are remembered in startWhenPrepared and seekWhenPrepared and applied in
 * the prepared callback. The surface callbacks attach or detach the display as the surface comes
 * and goes, and detaching the view from its window releases the player.
 */
package com.galvovex.fuzhouwb.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 启动页的视频播放：按布局给定的大小铺满显示，播放完毕时回调OnCompletionListener
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "VideoView";
	private MediaPlayer mediaPlayer = null;
	private MediaPlayer.OnCompletionListener completionListener = null;
	private SurfaceHolder surfaceHolder = null;
	/**
	 * prepared guards every player call that is valid only after preparation; the other two hold a
	 * pending start request and seek position.
	 */
	private boolean prepared = false, startWhenPrepared = false;
	private int seekWhenPrepared = 0;

	public VideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setVideoPath(String path) {
		release();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					prepared = true;
					// A stored position of 0 is skipped. A pending seek is applied before
					// starting, so playback begins there.
					if (seekWhenPrepared > 0) {
						mp.seekTo(seekWhenPrepared);
					}
					if (startWhenPrepared) {
						mp.start();
					}
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					if (completionListener != null) {
						completionListener.onCompletion(mp);
					}
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e(TAG, "error " + what + "," + extra);
					// 不能播放时按播放完毕处理，启动页不会卡住
					if (completionListener != null) {
						completionListener.onCompletion(mp);
					}
					// Returning true marks the error as handled, so the player does not also call
					// its own completion listener.
					return true;
				}
			});
			mediaPlayer.setDataSource(path);
			// If the surface already exists it is attached now; otherwise surfaceCreated attaches
			// it later.
			if (surfaceHolder != null) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "setVideoPath " + path, e);
			// A failing path leaves no player, so later calls find null and do nothing.
			release();
		}
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		completionListener = l;
	}

	public void start() {
		// The request to play is kept even when the player is not ready, so onPrepared starts it
		// later.
		startWhenPrepared = true;
		if (mediaPlayer != null && prepared) {
			mediaPlayer.start();
		}
	}

	public void pause() {
		startWhenPrepared = false;
		if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void seekTo(int msec) {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.seekTo(msec);
		} else {
			seekWhenPrepared = msec;
		}
	}

	public int getDuration() {
		// Returns -1 before preparation or when there is no player.
		return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : -1;
	}

	public int getCurrentPosition() {
		return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The display is detached when the surface goes away, so the player is never left drawing
		// to a destroyed surface.
		surfaceHolder = null;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}
}
