/*
 * A list view with a pull-down-to-refresh header, and a footer showing "更多" that can be added to
 * the list. The header starts hidden by a negative top padding equal to its measured height, and
 * mHeaderIncremental holds how many pixels of it are revealed. Drag callbacks from the superclass
 * change that value directly. On release, timer tasks step it by 5 px every 10 ms on background
 * threads and post WHAT_SET_HEADER_HEIGHT, so the padding changes on the handler's thread.
 * Reaching full height triggers onRefresh; the caller then calls notifyDidRefresh, which slides
 * the header away again.
 */
package com.taltato.api.view.listdownuprefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltato.api.R;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 下拉刷新、更多的容器
 */
public class PullDownView extends ScrollOverListView implements
		ScrollOverListView.OnScrollOverListener {
	private static final String TAG = "PullDownView";

	private View mHeaderView;
	private TextView mHeaderTextView;
	private ImageView mHeaderArrowView;
	private View mHeaderLoadingView;

	private View mFooterView;

	private boolean isShowFooterView;

	private TextView mHeaderViewDateView;
	private TextView mFooterTextView;
	private View mFooterLoadingView;

	private RotateAnimation mRotateOTo180Animation;
	private RotateAnimation mRotate180To0Animation;

	private int headerPadding;

	private static final int HEADER_VIEW_STATE_IDLE = 0;
	private static final int HEADER_VIEW_STATE_NOT_OVER_HEIGHT = 1;
	private static final int HEADER_VIEW_STATE_OVER_HEIGHT = 2;

	private int mHeaderViewState = HEADER_VIEW_STATE_IDLE;
	/**
	 * Revealed header height in pixels: 0 means hidden, headContentHeight means fully shown. It is
	 * written both by drag callbacks and by timer threads.
	 */
	private int mHeaderIncremental;

	private int headContentWidth;
	private int headContentHeight;

	private static final int START_PULL_DEVIATION = 50;

	private OnPullDownListener mOnPullDownListener;

	/**
	 * Milliseconds value passed to dateFormat; -1 means "never refreshed".
	 */
	private long lastRefreshTime;

	private AbsListView.LayoutParams mHeaderViewParams;

	private boolean mIsRefreshing;
	private boolean mIsFetchMoreing;
	private boolean mEnableAutoFetchMore;
	private boolean mIsPullUpDone;
	private boolean mIsDown;

	private float mMotionDownLastY;

	private boolean isAutoshowWork;

	private static final int WHAT_DID_LOAD_DATA = 1;
	private static final int WHAT_ON_REFRESH = 2;
	private static final int WHAT_DID_REFRESH = 3;
	private static final int WHAT_SET_HEADER_HEIGHT = 4;
	private static final int WHAT_DID_MORE = 5;
	protected static final int WHAT_LAST_REFRESH_TIME = 6;

	private static final int DEFAULT_HEADER_VIEW_HEIGHT = 105;
	/**
	 * Pixels moved per 10 ms timer tick, so a 100 px header slides fully in or out in 20 ticks,
	 * about 200 ms.
	 */
	private static final int AUTO_INCREMENTAL = 5;

	/**
	 * Bound to the thread that constructs the view; every header and footer change requested from
	 * timer threads is routed through here.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_REFRESH:
				mIsRefreshing = false;

				mHeaderArrowView.setVisibility(View.VISIBLE);
				mHeaderLoadingView.setVisibility(View.GONE);

				scheduleHideHeaderViewTask();
				break;

			case WHAT_ON_REFRESH:
				Log.d("ScrollOverListView", "what_on_refresh");
				mHeaderArrowView.clearAnimation();
				mHeaderArrowView.setVisibility(View.INVISIBLE);
				mHeaderLoadingView.setVisibility(View.VISIBLE);
				mHeaderTextView.setText("正在刷新");

				// A listener must be set through setOnPullDownListener before any refresh reaches
				// this point, because the call is made without a null check.
				mOnPullDownListener.onRefresh();
				break;

			case WHAT_SET_HEADER_HEIGHT:
				setHeaderHeight(mHeaderIncremental);
				checkHeaderViewState();
				break;
			case WHAT_DID_MORE:
				mIsFetchMoreing = false;

				mFooterTextView.setText("更多");
				mFooterLoadingView.setVisibility(View.GONE);
				break;
			case WHAT_LAST_REFRESH_TIME:
				// -1 is the "never refreshed" marker set through setLastrefreshTime.
				if (lastRefreshTime == -1)
					mHeaderViewDateView.setText("上次更新：还没有更新过");
				else
					mHeaderViewDateView.setText("上次更新："
							+ dateFormat.format(lastRefreshTime));
				break;
			}
		}
	};
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"MM-dd HH:mm");

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderViewAndFooterViewAndListView(context);
	}

	public PullDownView(Context context) {
		super(context);
		initHeaderViewAndFooterViewAndListView(context);
	}

	/**
	 * Call once refresh work is done; sending a message lets this be called from any thread.
	 */
	public void notifyDidRefresh() {
		mUIHandler.sendEmptyMessage(WHAT_DID_REFRESH);
	}

	public void notifyDidMore() {
		mUIHandler.sendEmptyMessage(WHAT_DID_MORE);
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	public void enableAutoFetchMore(boolean enable, int pageSize) {
	}

	/**
	 * Measures the child with unconstrained specs so its natural size is known before layout. The
	 * width spec comes from a zero (unspecified) parent spec. The height is exact only for a
	 * positive layout height; otherwise it is unspecified, and the view reports its content
	 * height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setIsShowFooterView(boolean isShow) {
		isShowFooterView = isShow;
	}

	private void initHeaderViewAndFooterViewAndListView(Context context) {

		// header view 头
		mHeaderView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.view_head, null);
		mHeaderViewParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		mHeaderView.setLayoutParams(mHeaderViewParams);
		mHeaderArrowView = (ImageView) mHeaderView
				.findViewById(R.id.head_arrowImageView);
		mHeaderLoadingView = (ProgressBar) mHeaderView
				.findViewById(R.id.head_progressBar);
		mHeaderTextView = (TextView) mHeaderView
				.findViewById(R.id.head_tipsTextView);
		mHeaderViewDateView = (TextView) mHeaderView
				.findViewById(R.id.head_lastUpdatedTextView);

		measureView(mHeaderView);
		headContentHeight = mHeaderView.getMeasuredHeight();
		headContentWidth = mHeaderView.getMeasuredWidth();
		// For example, a 100 px header gets -100 top padding, which moves it entirely above the
		// list's top edge.
		mHeaderView.setPadding(0, 0 - headContentHeight, 0, 0);
		mHeaderView.invalidate();

		// Added as a non-selectable header so taps on it are not treated as item clicks.
		addHeaderView(mHeaderView, null, false);

		// footer view 尾, added to the list by showFooterView
		mFooterView = LayoutInflater.from(context).inflate(R.layout.view_foot,
				null);
		mFooterTextView = (TextView) mFooterView
				.findViewById(R.id.foot_tipsTextView);
		mFooterTextView.setText("更多");
		mFooterLoadingView = mFooterView.findViewById(R.id.foot_progressBar);

		mRotateOTo180Animation = new RotateAnimation(0, 180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateOTo180Animation.setDuration(250);
		mRotateOTo180Animation.setFillAfter(true);
		mRotate180To0Animation = new RotateAnimation(180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotate180To0Animation.setDuration(250);
		mRotate180To0Animation.setFillAfter(true);

		setOnScrollOverListener(this);

		// 取消滚动时的缓存背景色
		setCacheColorHint(0);
	}

	/**
	 * Changes the text and starts the arrow animation only on a state transition, so a continuous
	 * drag does not restart the rotation every move. The boundary is inclusive: revealing exactly
	 * headContentHeight already counts as over height.
	 */
	private void checkHeaderViewState() {

		if (mHeaderIncremental >= headContentHeight) {
			if (mHeaderViewState != HEADER_VIEW_STATE_OVER_HEIGHT) {
				mHeaderViewState = HEADER_VIEW_STATE_OVER_HEIGHT;
				mHeaderTextView.setText("松开可以刷新");

				mHeaderArrowView.startAnimation(mRotateOTo180Animation);
			}
		} else if (mHeaderViewState != HEADER_VIEW_STATE_NOT_OVER_HEIGHT) {
			mHeaderViewState = HEADER_VIEW_STATE_NOT_OVER_HEIGHT;
			mHeaderTextView.setText("下拉可以刷新");

			mHeaderArrowView.startAnimation(mRotate180To0Animation);
		}
	}

	/**
	 * Maps revealed pixels to top padding as incremental minus header height, clamped at 0. With a
	 * 100 px header, 40 gives -60 (40 px visible) and 130 gives 0, so the header never grows past
	 * its full size.
	 */
	private void setHeaderHeight(int incremental) {
		if (incremental > headContentHeight) {
			headerPadding = 0;
		} else {
			headerPadding = 0 - headContentHeight + incremental;
		}
		mHeaderView.setPadding(0, headerPadding, 0, 0);
	}

	/**
	 * Adds the footer only when enabled, not yet present, and the items overflow the screen. The
	 * adapter is set again so the list rebuilds with the footer included.
	 */
	private void showFooterView() {
		if (isShowFooterView && (getFooterViewsCount() == 0)
				&& isFillScreenItem()) {
			addFooterView(mFooterView);
			setAdapter(getAdapter());
		}
	}

	/**
	 * Counts visible rows excluding footers. For example, positions 0 to 9 visible with no footer
	 * gives 10 rows; with getCount() of 25 that returns true.
	 */
	private boolean isFillScreenItem() {
		int firstVisiblePosition = getFirstVisiblePosition();
		int lastVisiblePostion = getLastVisiblePosition()
				- getFooterViewsCount();
		int visibleItemCount = lastVisiblePostion - firstVisiblePosition + 1;
		int totalItemCount = getCount() - getFooterViewsCount();
		return visibleItemCount < totalItemCount;
	}

	@Override
	public boolean onListViewTopAndPullDown(int delta) {
		int curDelta = Math.abs(delta);
		if (delta > 0) {
			mHeaderIncremental += curDelta;
		} else {
			mHeaderIncremental -= curDelta;
		}
		if (mHeaderIncremental >= 0) {
			setHeaderHeight(mHeaderIncremental);
			checkHeaderViewState();
		}

		return false;
	}

	/**
	 * 列表到底部并上拉时回调，此处不做处理
	 * 
	 * @param delta
	 *            上拉的增量
	 */
	@Override
	public boolean onListViewBottomAndPullUp(int delta) {
		return false;
	}

	@Override
	public boolean onMotionDown(MotionEvent ev) {
		// Setting mIsDown makes every running timer task cancel itself on its next tick, so the
		// finger takes over the header.
		mIsDown = true;
		mIsPullUpDone = false;
		mMotionDownLastY = ev.getRawY();
		return false;
	}

	@Override
	public boolean onMotionMove(MotionEvent ev, int dealtY) {
		return false;
	}

	@Override
	public boolean onMotionUp(MotionEvent ev) {
		mIsDown = false;
		// With a 100 px header, releasing at 60 gives x = -40 and the header hides; releasing at
		// 130 gives x = 30, and the header settles at full height and starts a refresh.
		if (mHeaderIncremental > 0) {
			int x = mHeaderIncremental - headContentHeight;
			if (x < 0) {
				scheduleHideHeaderViewTask();
			} else {
				scheduleShowHeaderViewTask();
			}
		}
		return false;
	}

	/**
	 * Moves mHeaderIncremental 5 px per tick toward headContentHeight from either side, then snaps
	 * to it exactly and stops.
	 */
	class FixHeaderViewTask extends TimerTask {
		@Override
		public void run() {
			Log.d("ScrollOverListView", "FixHeaderViewTask");
			if (mIsDown) {
				cancel();
			} else {
				int x = mHeaderIncremental - headContentHeight;
				if (x > 0) {
					mHeaderIncremental -= AUTO_INCREMENTAL;
					if (mHeaderIncremental > headContentHeight) {
						mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
					} else {
						mHeaderIncremental = headContentHeight;
						mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
						cancel();
					}
				} else {
					mHeaderIncremental += AUTO_INCREMENTAL;
					if (mHeaderIncremental < headContentHeight) {
						mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
					} else {
						mHeaderIncremental = headContentHeight;
						mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
						cancel();
					}
				}
			}
		}
	}

	/**
	 * Slides the header in from hidden to full height, then starts a refresh unless one is
	 * running. isAutoshowWork stays true meanwhile so a concurrent HideHeaderViewTask cancels
	 * itself instead of fighting it.
	 */
	class AutoShowHeaderViewTask extends TimerTask {
		@Override
		public void run() {
			isAutoshowWork = true;
			Log.d("ScrollOverListView", "AutoShowHeaderViewTask");
			if (mIsDown) {
				cancel();
				isAutoshowWork = false;
			} else {
				mHeaderIncremental += AUTO_INCREMENTAL;
				if (mHeaderIncremental >= headContentHeight) {
					mHeaderIncremental = headContentHeight;

					mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);

					if (!mIsRefreshing) {
						mIsRefreshing = true;
						mUIHandler.sendEmptyMessage(WHAT_ON_REFRESH);
					}
					cancel();

					isAutoshowWork = false;
				} else {
					mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
				}
			}
		}
	}

	/**
	 * Shrinks the header from above full height back to full height, then triggers the refresh.
	 * Starting at exactly full height, the first tick goes 100→95, fails the > test, and snaps
	 * back to 100, so it refreshes immediately.
	 */
	class ShowHeaderViewTask extends TimerTask {
		@Override
		public void run() {
			Log.d("ScrollOverListView", "ShowHeaderViewTask");
			if (mIsDown) {
				cancel();
			} else {
				mHeaderIncremental -= AUTO_INCREMENTAL;
				if (mHeaderIncremental > headContentHeight) {
					mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
				} else {
					mHeaderIncremental = headContentHeight;

					mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);

					// The mIsRefreshing check keeps a refresh that is already running from being
					// started twice.
					if (!mIsRefreshing) {
						mIsRefreshing = true;
						mUIHandler.sendEmptyMessage(WHAT_ON_REFRESH);
					}
					cancel();
				}
			}
		}
	}

	/**
	 * Slides the header from its current reveal down to 0 in 5 px steps, snapping to exactly 0 on
	 * the last tick.
	 */
	class HideHeaderViewTask extends TimerTask {
		@Override
		public void run() {
			if (isAutoshowWork)
				cancel();
			else {
				Log.d("ScrollOverListView", "HideHeaderViewTask");
				if (mIsDown) {
					cancel();
				} else {
					mHeaderIncremental -= AUTO_INCREMENTAL;
					if (mHeaderIncremental > 0) {
						mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
					} else {
						mHeaderIncremental = 0;
						mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
						cancel();
					}
				}
			}
		}
	}

	/**
	 * Each call starts its own daemon Timer, which runs the task every 10 ms with no initial delay
	 * until the task cancels itself.
	 */
	private void scheduleFixHeaderViewTask() {
		Timer timer = new Timer(true);
		timer.scheduleAtFixedRate(new FixHeaderViewTask(), 0, 10);
	}

	public void scheduleHideHeaderViewTask() {
		Timer timer = new Timer(true);
		timer.scheduleAtFixedRate(new HideHeaderViewTask(), 0, 10);
	}

	public void scheduleShowHeaderViewTask() {
		Timer timer = new Timer(true);
		timer.scheduleAtFixedRate(new ShowHeaderViewTask(), 0, 10);
	}

	/**
	 * Starts a refresh from code: the header is reset to hidden (0) so AutoShowHeaderViewTask can
	 * slide it in from the top.
	 */
	public void showHeaderView() {
		mIsRefreshing = false;
		mHeaderIncremental = 0;
		Timer timer = new Timer(true);
		timer.scheduleAtFixedRate(new AutoShowHeaderViewTask(), 0, 10);
	}

	public interface OnPullDownListener {
		public void onRefresh();

		public void onMore();
	}

	/**
	 * Pass -1 to show the "never updated" text; the label update goes through the handler, so any
	 * thread may call this.
	 */
	public void setLastrefreshTime(long time)
	{
		this.lastRefreshTime = time;
		mUIHandler.sendEmptyMessage(WHAT_LAST_REFRESH_TIME);
	}
}
