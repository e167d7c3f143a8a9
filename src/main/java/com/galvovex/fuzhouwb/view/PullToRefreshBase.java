/*
 * Stacks a refresh header above a subclass's scrollable view in a vertical layout and drives the
 * header by touch. The header is hidden by a top padding of minus its own height. Interception
 * starts only when the subclass reports the view at its top and the finger has moved more than 10
 * px down. While dragging, half the distance sets the padding and picks the pull or release state.
 * On lift, the release state turns into refreshing and calls the listener, which must end with
 * onRefreshComplete, since touches are ignored while refreshing.
 */
package com.galvovex.fuzhouwb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;

/**
 * 下拉刷新基类：上面是刷新头（pull_to_refresh_header），下面是子类建的可刷新视图。
 * 视图已在顶部时向下拖，刷新头随之露出；拖过刷新头的高度松手就刷新，onRefreshComplete 收起刷新头。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The three header states; setState is the only place that changes state, and it also sets the
	 * header text and progress visibility to match.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	protected T refreshableView;
	private View headerView;
	private TextView headerText;
	private View headerProgress;
	protected TextView updatedAtText;
	private int headerHeight;
	private int state = PULL_TO_REFRESH;
	private float startY;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// Inflated with this layout as parent but not attached, so its layout params are built for
		// a LinearLayout; it is added at the top further down.
		headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		headerProgress = headerView.findViewById(R.id.pull_to_refresh_progress);
		updatedAtText = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
		// This hook runs inside the base constructor, before any subclass field initialisers, so
		// an override cannot rely on its own fields here.
		refreshableView = createRefreshableView(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
			headerView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
		}
		if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
			headerText.setTextColor(a.getColor(R.styleable.PullToRefresh_headerTextColor, 0));
			updatedAtText.setTextColor(a.getColor(R.styleable.PullToRefresh_headerTextColor, 0));
		}
		a.recycle();

		addView(headerView);
		// Height 0 with weight 1 lets the view take all the height the header leaves.
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f));
		// 刷新头平时藏在负的上边距里
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Measured with unspecified specs so the header's natural height is known before layout;
		// this one number is both the hidden offset and the pull threshold.
		headerHeight = headerView.getMeasuredHeight();
		setState(PULL_TO_REFRESH, -headerHeight);
	}

	/** 子类建出可刷新的视图 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新视图是否已滚到顶部 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** 刷新完成，收起刷新头 */
	public void onRefreshComplete() {
		setState(PULL_TO_REFRESH, -headerHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The start point is saved here as well as in onTouchEvent, because when a child takes the
		// down event, onTouchEvent never sees it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startY = event.getY();
		}
		// 在顶部向下拖时由这里接管
		return state != REFRESHING && event.getAction() == MotionEvent.ACTION_MOVE
				&& event.getY() - startY > 10 && isReadyForPull();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While refreshing no touch is taken, so a new pull cannot begin until onRefreshComplete
		// resets the state.
		if (state == REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			// Half the finger distance is used, so the header moves slower than the finger. With a
			// 60 px header, a 100 px drag gives pulled 50 and padding -10 (pull), while a 140 px
			// drag gives 70 and padding +10 (release).
			int pulled = (int) (event.getY() - startY) / 2;
			setState(pulled > headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH, pulled - headerHeight);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lift and cancel are treated alike. Past the threshold, the header stays at padding 0
			// and the listener runs; otherwise the header hides again.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING, 0);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else {
				setState(PULL_TO_REFRESH, -headerHeight);
			}
			return true;
		}
		return false;
	}

	/**
	 * The header's top padding is its offset: -headerHeight hides it, 0 shows it exactly, and
	 * positive values push it further down.
	 */
	private void setState(int newState, int headerTop) {
		state = newState;
		headerView.setPadding(0, headerTop, 0, 0);
		headerProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		headerText.setText(state == REFRESHING ? R.string.pull_to_refresh_refreshing_label
				: state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
				: R.string.pull_to_refresh_pull_label);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
