/*
 * Builds a horizontal column tab bar with a slider image that glides under the chosen tab.
 * setTabBar must run first: it reports the starting index, inflates the layout, copies the column
 * names into ColumnTitleList and builds one tab per name. A tap rescales the slider to the tab's
 * text width and animates it from SlideFromX, the slider's last x, to the tab's left edge. When
 * that animation ends, the tab text turns white and the index goes through SwitchListener to the
 * callback. An estimate of the title widths against the screen width chooses centered or left
 * gravity for the tabs.
 */
package com.galvovex.fuzhouwb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.activity.BaseActivity;
import com.galvovex.fuzhouwb.bean.Column;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 栏目切换控件
 */
public class TabBarView extends LinearLayout {
	private TextView animationTextView;// 动画下个项指针
	protected Context mContext;
	protected String TAG = "TabBarView";
	protected ImageButton arrow_left;
	protected ImageButton arrow_right;
	protected OnColumnTitleSwitchListener SwitchListener;
	private View tabsview = null;
	private FrameLayout mFrameLayout = null;
	protected ImageView mImageView = null;
	protected ArrayList<HashMap<String, String>> ColumnTitleList = new ArrayList<HashMap<String, String>>();
	private Bitmap newbm; // 动画准备
	private TranslateAnimation animation;// 动画准备
	private int mCurrentIndex = 0;// 当前选中的tab索引
	private int ScreenWidth = 0; // 屏幕长度
	private float clumnWidth = 0;// tab的长度
	private float WordSize = 0;// 字的大小
	public int WordsNum = 0;// 字数
	private float WordsWidths = 0;// 字的总长度
	private int SpaceWidth = 0;// 间隔大小
	private int SpaceWidths = 0;// 间隔总长度
	private int SlideHeight = 0;// 动画高度
	private int FirstSlideWidth = 0;// 动画原始长度
	private int FirstSlideToX = 0;// 动画到X点
	private int SlideFromX = 0;// 动画从X点
	private float OtherSpace = 0f;// 剩余空间
	private int SlideTime = 250;// 动画时间
	private int lastTabViewID = 0;
	private TextView lastTextView;// 上个tab
	private TextView lastTextViewOther;// 上个tab
	/**
	 * Storing notCome (-1) in animationCurrentIndex makes the animation-end listener skip its
	 * report.
	 */
	private int notCome = -1;
	private int index;// tab元素序号
	private int animationCurrentIndex = 0;// 动画currentTabViewId
	private LinearLayout tabLinearLayout;
	private HorizontalScrollView mHorizontalScrollView;// 滚动
	private boolean start;
	private Animation.AnimationListener imageViewAnimationListener; // 动画监听

	public TabBarView(Context context) {
		super(context);
	}

	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The steps run in this order because setLayout needs the views found by initView and the
	 * names filled in by initData. The callback receives thisColumnIndex at once. Later taps reach
	 * it through the wrapping listener, which drops pageCount.
	 */
	public void setTabBar(Context context,
			ArrayList<Column> columntitlelist, int thisColumnIndex,
			final BaseActivity.ColumnCallBack columnCallBack) {
		this.mContext = context;
		this.mCurrentIndex = thisColumnIndex;
		this.lastTabViewID = thisColumnIndex;
		columnCallBack.callBack(thisColumnIndex);
		this.setOnColumnTitleSwitchListener(new OnColumnTitleSwitchListener() {
			@Override
			public void onSubTitleSwitchListener(int pageID, int pageCount) {
				columnCallBack.callBack(pageID);
			}
		});

		initView();
		initData(columntitlelist);
		setLayout();
	}

	private void initView() {
		tabsview = LayoutInflater.from(mContext).inflate(
				R.layout.main_column_list, null);
		addView(tabsview);
		arrow_left = (ImageButton) tabsview.findViewById(R.id.arrow_left);
		arrow_right = (ImageButton) tabsview.findViewById(R.id.arrow_right);
		mHorizontalScrollView = (HorizontalScrollView) tabsview
				.findViewById(R.id.horizontalview);
		mFrameLayout = (FrameLayout) tabsview
				.findViewById(R.id.frame_column_list);
		mImageView = (ImageView) tabsview
				.findViewById(R.id.column_slide_bar_dif);
		tabLinearLayout = (LinearLayout) tabsview
				.findViewById(R.id.layout_webnav);
		// 滑块动画结束后，当前标题变为白色并通知栏目切换
		imageViewAnimationListener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (animationTextView != null) {
					animationTextView.setTextColor(Color.WHITE);
				}
				// Skipped when animationCurrentIndex holds notCome, which setLayout sets before
				// the initial slide.
				if (animationCurrentIndex >= 0) {
					SwitchListener.onSubTitleSwitchListener(
							animationCurrentIndex, ColumnTitleList.size());
				}
			}
		};
	}

	private void initData(ArrayList<Column> columntitlelist) {
		String columnName = "";
		HashMap<String, String> item;
		// On null or empty input the list is neither cleared nor refilled, so names from an
		// earlier call remain.
		if (columntitlelist != null && columntitlelist.size() != 0) {
			ColumnTitleList.clear();
			for (int i = 0; i < columntitlelist.size(); i++) {
				columnName = columntitlelist.get(i).getColumnName();
				item = new HashMap<String, String>();
				item.put("ItemText", columnName);
				ColumnTitleList.add(item);
			}
		}
		// Screen width in pixels; setLayout later uses it to decide whether the titles fit.
		ScreenWidth = mContext.getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;
	}

	public void setLayout() {
		//linearLayout进入，及tabbar进入
		for (int i = 0; i < ColumnTitleList.size(); i++) {
			final int currentIndex = i;
			final View tabview;
			String strName = ColumnTitleList.get(i).get("ItemText").toString();
			tabview = LayoutInflater.from(mContext).inflate(
					R.layout.column_title_view_item, null);
			// The id equals the child index, so lastTabViewID, taken from getId, can be passed
			// back to getChildAt.
			tabview.setId(i);
			final TextView textNameView = (TextView) tabview
					.findViewById(R.id.text_c_title_item_name);
			textNameView.setText(strName);
			// Adds up characters over all tabs and over repeated calls; only clearTabBarView
			// resets it.
			WordsNum += strName.length();
			// 只是取得了一个字符长度，如果有特殊字符，那就不准了
			if (WordSize == 0) {
				// WordSize, SpaceWidth and SlideHeight come from the first tab that yields a
				// nonzero value, because the zero checks skip every later tab.
				WordSize = textNameView.getTextSize();
			}
			if (SpaceWidth == 0) {
				SpaceWidth = textNameView.getPaddingLeft() * 2;
			}
			if (SlideHeight == 0) {
				// Text size plus top padding on both sides; 16px text with 6px padding gives 16 +
				// 12 = 28.
				SlideHeight = (int) (textNameView.getTextSize() + textNameView
						.getPaddingTop()*2);
			}
			tabview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View itemView) {
					Log.i(TAG, "点击了tabview");
					// This is a local variable, so the field lastTextView is left unchanged. The
					// tab tapped before gets its default color back.
					TextView lastTextView = (TextView) tabLinearLayout
							.getChildAt(lastTabViewID).findViewById(R.id.text_c_title_item_name);
					// 设置tab标题颜色
					lastTextView.setTextColor(mContext.getResources().getColor(
							R.color.column_title_view_item_default_color));
					// 当前标题设置为白色,其他设置为浅色
					setSlideSizeLocation(textNameView.getWidth(),
							itemView.getLeft());
					
					// The animation-end listener reads these values: it whitens this text and
					// reports currentIndex once the slide finishes.
					animationTextView = textNameView;
					animationCurrentIndex = currentIndex;
					index = currentIndex;
					// Kept so that the next tap can reset this tab's color.
					lastTabViewID = itemView.getId();
				}
			});
			tabLinearLayout.addView(tabview);
		}
		//初始化TabBarView
		// setTabBar has already reported mCurrentIndex, so the end of the initial slide reports
		// nothing.
		animationCurrentIndex = notCome;
		// mCurrentIndex must be below the number of tabs, because getChildAt returns null for an
		// index out of range.
		lastTextView = (TextView) tabLinearLayout.getChildAt(mCurrentIndex)
				.findViewById(R.id.text_c_title_item_name);
		// Measured now so that getMeasuredWidth gives a value before the view has been laid out.
		lastTextView.measure(100, 100);
		// 选中的TextNameView赋值给animationTextView,只是便于该方法使用
		animationTextView = lastTextView;
		start = true;
		
		// 移动getChildAt(mCurrentIndex - 1)
		if (mCurrentIndex > 0) {
			int tempSlide = 0;
			for (int i = 1; i <= mCurrentIndex; i++) {
				lastTextViewOther = (TextView) tabLinearLayout.getChildAt(
						mCurrentIndex - i).findViewById(
						R.id.text_c_title_item_name);
				lastTextViewOther.measure(100, 100);
				tempSlide += lastTextViewOther.getMeasuredWidth();
			}
			// currenTabNameView选中的项，需要从swidth滑动到skip的位置
			setSlideSizeLocation(lastTextView.getMeasuredWidth(), tempSlide);
		} else {
			// Index 0 needs no slide. The slider is only resized, the text is whitened directly,
			// and SlideFromX is set to 0 for the next tap.
			setNewImageView(mImageView, lastTextView.getMeasuredWidth(),
					SlideHeight);
			lastTextView.setTextColor(Color.WHITE);
			SlideFromX = 0;
		}
		
		// Estimated bar width: 4 tabs of 2 characters at 16px with SpaceWidth 16 give 128 + 64 =
		// 192. With 20px arrows on a 360px screen, OtherSpace is 360 - 192 - 40 = 128, so the tabs
		// are centered.
		WordsWidths = WordSize * WordsNum;
		SpaceWidths = SpaceWidth * ColumnTitleList.size();
		clumnWidth = WordsWidths + SpaceWidths;
		OtherSpace = ScreenWidth - clumnWidth - getImageViewWidth(arrow_left)
				* 2;
		// Both branches hide the arrows; only the gravity of the tabs differs.
		if (OtherSpace >= 0) {
			arrow_left.setVisibility(View.INVISIBLE);
			arrow_right.setVisibility(View.INVISIBLE);
			tabLinearLayout.setGravity(Gravity.CENTER);
		} else {
			arrow_left.setVisibility(View.INVISIBLE);
			arrow_right.setVisibility(View.INVISIBLE);
			tabLinearLayout.setGravity(Gravity.LEFT);
		}
		mImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * swidth is the slider width and skip is the target x relative to the slider's layout
	 * position. setFillAfter keeps the slider at skip after the animation, and storing skip in
	 * SlideFromX makes the next slide start there.
	 */
	public void setSlideSizeLocation(int swidth, int skip) {
		setNewImageView(mImageView, swidth, SlideHeight);
		tabsview.invalidate();
		animation = new TranslateAnimation(SlideFromX, skip, 0, 0);
		animation.setDuration(SlideTime);
		animation.setFillAfter(true);
		mImageView.startAnimation(animation);
		mImageView.setVisibility(View.VISIBLE);
		SlideFromX = skip;
		animation.setAnimationListener(imageViewAnimationListener);
	}

	/**
	 * 如果图片尺寸和需要设置的尺寸不匹配，进行缩放
	 */
	public void setNewImageView(ImageView imageView, int newWidth, int newHeight) {
		// The drawable must be a BitmapDrawable. The scale is computed against the current bitmap,
		// so a slider 40px wide that is asked for 80px gets a factor of 2.0. After the first call,
		// the current bitmap is the previous newbm.
		Bitmap oldbm = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		float scaleWidth = ((float) newWidth) / oldbm.getWidth();
		float scaleHeight = ((float) newHeight) / oldbm.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		newbm = Bitmap.createBitmap(oldbm, 0, 0, oldbm.getWidth(),
				oldbm.getHeight(), matrix, true);
		imageView.setImageBitmap(newbm);
	}

	/**
	 * 如果图片尺寸和需要设置的尺寸不匹配，进行缩放
	 */
	public ImageView getNewImageView(Context context, ImageView imageView,
			int newWidth, int newHeight) {
		// Scales the same way as setNewImageView, but puts the result into a new ImageView and
		// leaves the source image unchanged.
		Bitmap oldbm = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		float scaleWidth = ((float) newWidth) / oldbm.getWidth();
		float scaleHeight = ((float) newHeight) / oldbm.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbm = Bitmap.createBitmap(oldbm, 0, 0, oldbm.getWidth(),
				oldbm.getHeight(), matrix, true);
		ImageView newImageView = new ImageView(context);
		newImageView.setImageBitmap(newbm);
		return newImageView;
	}

	/**
	 * 得到imageview的宽度
	 */
	public int getImageViewWidth(ImageView imageView) {
		// Stays 0 when the drawable is missing or is not a BitmapDrawable, because the resulting
		// exception is caught.
		int iViewWidth = 0;
		try {
			Drawable drawImage = imageView.getDrawable();
			BitmapDrawable bd = (BitmapDrawable) drawImage;
			Bitmap bitmapOrg = bd.getBitmap();
			iViewWidth = bitmapOrg.getWidth();
		} catch (Exception e) {
			e.getMessage();
		}
		return iViewWidth;
	}

	/**
	 * 得到imageview的高度
	 */
	public int getImageViewHeight(ImageView imageView) {
		// Stays 0 on a missing or non-bitmap drawable, as in getImageViewWidth.
		int iViewHeight = 0;
		try {
			Drawable drawImage = imageView.getDrawable();
			BitmapDrawable bd = (BitmapDrawable) drawImage;
			Bitmap bitmapOrg = bd.getBitmap();
			iViewHeight = bitmapOrg.getHeight();
		} catch (Exception e) {
			e.getMessage();
		}
		return iViewHeight;
	}

	/**
	 * 切换标题回调
	 */
	public interface OnColumnTitleSwitchListener {
		/**
		 * pageID is the tab index; pageCount is the number of titles at the moment of the report.
		 */
		void onSubTitleSwitchListener(int pageID, int pageCount);
	}

	public void setOnColumnTitleSwitchListener(
			OnColumnTitleSwitchListener listen) {
		SwitchListener = listen;
	}

	/**
	 * Resets the character count and removes the inflated bar so that setTabBar can rebuild it.
	 * WordSize, SpaceWidth, SlideHeight and SlideFromX keep their values.
	 */
	public void clearTabBarView() {
		this.WordsNum = 0;
		this.removeAllViews();
	}
	
	
	/**
     * 响应水平滚动
     */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			// The arrows appear during scrolling only when the estimated title width overflows the
			// screen.
			if (OtherSpace >= 0) {
				arrow_left.setVisibility(View.INVISIBLE);
				arrow_right.setVisibility(View.INVISIBLE);
			} else {
				arrow_left.setVisibility(View.VISIBLE);
				arrow_right.setVisibility(View.VISIBLE);
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.i(TAG, "onFling");
			if (OtherSpace < 0) {
				// When the titles overflow, a swipe of more than 100px to the left shows the left
				// arrow, and a swipe of more than 100px to the right shows the right arrow.
				// Shorter swipes change nothing.
				if ((e1.getX() - e2.getX()) > 100.0F) 
				{
					arrow_left.setVisibility(View.VISIBLE);
					arrow_right.setVisibility(View.INVISIBLE);
				} 
				else if ((e2.getX() - e1.getX()) > 100.0F) 
				{
					arrow_left.setVisibility(View.INVISIBLE);
					arrow_right.setVisibility(View.VISIBLE);
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		
		
	}
}
