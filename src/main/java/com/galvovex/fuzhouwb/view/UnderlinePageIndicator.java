/*
 * Draws one bar under a ViewPager to mark the current page, and can fade it out. setViewPager
 * makes this view the pager's page-change listener. The scroll callbacks update the page and
 * offset that onDraw uses, then pass each event on to an optional listener set with
 * setOnPageChangeListener. When fading is on, every scroll restores full alpha; once the pager
 * rests, a delayed runnable lowers the alpha step by step until the bar is gone.
 */
package com.galvovex.fuzhouwb.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.galvovex.fuzhouwb.R;

/**
 * 头条图片下方的下划线指示器：按页数等分宽度，画出当前页所在的一段；可在停止滑动后淡出。
 */
public class UnderlinePageIndicator extends View implements PageIndicator {
	/**
	 * Milliseconds between fade steps.
	 */
	private static final int FADE_FRAME_MS = 30;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mFades;
	private int mFadeDelay;
	private int mFadeLength;
	/**
	 * Alpha removed per step, chosen so a full fade takes about fadeLength milliseconds.
	 */
	private int mFadeBy;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mScrollState;
	private int mCurrentPage;
	private float mPositionOffset;

	private final Runnable mFadeRunnable = new Runnable() {
		public void run() {
			if (!mFades) return;
			// Alpha is clamped at 0, and the runnable stops reposting itself there, so the fade
			// ends on its own.
			int alpha = Math.max(mPaint.getAlpha() - mFadeBy, 0);
			mPaint.setAlpha(alpha);
			invalidate();
			if (alpha > 0) {
				postDelayed(this, FADE_FRAME_MS);
			}
		}
	};

	public UnderlinePageIndicator(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final Resources res = getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UnderlinePageIndicator, defStyle, 0);
		mPaint.setColor(a.getColor(R.styleable.UnderlinePageIndicator_selectedColor,
				res.getColor(R.color.default_underline_indicator_selected_color)));
		mFadeDelay = a.getInteger(R.styleable.UnderlinePageIndicator_fadeDelay,
				res.getInteger(R.integer.default_underline_indicator_fade_delay));
		mFadeLength = a.getInteger(R.styleable.UnderlinePageIndicator_fadeLength,
				res.getInteger(R.integer.default_underline_indicator_fade_length));
		// Steps are fadeLength / 30, at least 1. A 400 ms length gives 13 steps and 255 / 13 = 19
		// alpha per step, so the bar reaches 0 on the 14th step.
		mFadeBy = 0xFF / Math.max(mFadeLength / FADE_FRAME_MS, 1);
		setFades(a.getBoolean(R.styleable.UnderlinePageIndicator_fades,
				res.getBoolean(R.bool.default_underline_indicator_fades)));
		a.recycle();
	}

	public void setFades(boolean fades) {
		mFades = fades;
		// Any pending fade is dropped first so two fade runnables never run together; turning
		// fading off shows the bar fully.
		removeCallbacks(mFadeRunnable);
		if (fades) {
			postDelayed(mFadeRunnable, mFadeDelay);
		} else {
			mPaint.setAlpha(0xFF);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) return;
		final int count = mViewPager.getAdapter().getCount();
		if (count == 0) return;
		// A stored page beyond the adapter's count is moved to the last page. That call
		// invalidates, so drawing is left to the next pass.
		if (mCurrentPage >= count) {
			setCurrentItem(count - 1);
			return;
		}
		// Each page gets an equal share of the inner width, and the offset slides the bar between
		// pages. With 300 px inside, 3 pages, and page 1 at offset 0.5, the bar runs from 150 to
		// 250 past the left padding.
		final float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (1f * count);
		final float left = getPaddingLeft() + pageWidth * (mCurrentPage + mPositionOffset);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mPaint);
	}

	@Override
	public void setViewPager(ViewPager viewPager) {
		if (mViewPager == viewPager) return;
		if (mViewPager != null) {
			// The old pager's listener is cleared so that pager no longer drives this view.
			mViewPager.setOnPageChangeListener(null);
		}
		// A pager without an adapter is refused, since onDraw needs the page count.
		if (viewPager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = viewPager;
		mViewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The pager reports the left page of the pair being scrolled and the fraction toward the
		// next one, and onDraw adds the two to place the bar.
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		if (mFades) {
			// 滑动时恢复显示，停下后延时淡出
			removeCallbacks(mFadeRunnable);
			mPaint.setAlpha(0xFF);
			// A zero pixel offset means the pager is resting on a page, so the fade is scheduled
			// only then.
			if (positionOffsetPixels == 0) {
				postDelayed(mFadeRunnable, mFadeDelay);
			}
		}
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// During a scroll, the position comes from onPageScrolled; a selection is applied here
		// only while the pager is idle.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPositionOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
