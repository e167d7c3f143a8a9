/*
 * An ImageView that shows the first frame of GIF bytes as a bitmap. When Movie can decode the
 * bytes, onDraw draws the frame for the elapsed time and then invalidates at once to schedule the
 * next frame. The clock starts on the first draw after setGifImage, and setShowDimension fixes the
 * measured size that the frames are stretched to fill.
 */
package com.galvovex.fuzhouwb.gifview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示GIF图片：由GIF的字节解码后逐帧播放；不能逐帧解码时显示第一帧
 */
public class GifView extends ImageView {

	/** 显示方式：COVER 先以第一帧覆盖，解码后循环播放（唯一的方式） */
	public enum GifImageType {
		COVER
	}

	private Movie movie = null;
	private long movieStart = 0;
	private int showWidth = -1, showHeight = -1;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Has no effect; COVER is the only value.
	 */
	public void setGifImageType(GifImageType type) {
	}

	/** 设置显示的宽高（像素） */
	public void setShowDimension(int width, int height) {
		if (width > 0 && height > 0) {
			showWidth = width;
			showHeight = height;
			setScaleType(ScaleType.FIT_XY);
		}
	}

	public void setGifImage(byte[] gif) {
		if (gif == null) {
			return;
		}
		// 先显示第一帧
		setImageBitmap(BitmapFactory.decodeByteArray(gif, 0, gif.length));
		movie = Movie.decodeByteArray(gif, 0, gif.length);
		movieStart = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (showWidth > 0) {
			setMeasuredDimension(showWidth, showHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		// A zero duration, as a single-frame image can report, is treated as 1000 ms so the modulo
		// never divides by zero.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - movieStart) % duration));
		canvas.save();
		// Stretches frames to the view's size on each axis separately, so the aspect ratio is not
		// kept.
		canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		movie.draw(canvas, 0, 0);
		canvas.restore();
		invalidate();
	}
}
