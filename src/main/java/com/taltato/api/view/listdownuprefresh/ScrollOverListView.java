package com.taltato.api.view.listdownuprefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that tells its {@link OnScrollOverListener} about every touch and about pulls past
 * its top or bottom end. A callback that returns true consumes the event, so the list itself
 * does not get it.
 */
public class ScrollOverListView extends ListView {

	private OnScrollOverListener mOnScrollOverListener;
	private float mLastY;
	private boolean mPullingDown;
	private boolean mPullingUp;

	public interface OnScrollOverListener {
		/**
		 * The list is at its top and the finger moves; delta is positive when pulling down and
		 * negative when pushing back up during the same pull.
		 */
		boolean onListViewTopAndPullDown(int delta);

		/**
		 * The list is at its bottom and the finger moves; delta is negative when pulling up and
		 * positive when going back down during the same pull.
		 */
		boolean onListViewBottomAndPullUp(int delta);

		boolean onMotionDown(MotionEvent ev);

		boolean onMotionMove(MotionEvent ev, int dealtY);

		boolean onMotionUp(MotionEvent ev);
	}

	public ScrollOverListView(Context context) {
		super(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollOverListener(OnScrollOverListener listener) {
		mOnScrollOverListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		OnScrollOverListener listener = mOnScrollOverListener;
		if (listener != null && handleTouch(listener, ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean handleTouch(OnScrollOverListener listener, MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullingDown = false;
			mPullingUp = false;
			return listener.onMotionDown(ev);
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (ev.getRawY() - mLastY);
			// The fraction below one pixel is kept for the next move.
			mLastY += delta;
			if (listener.onMotionMove(ev, delta)) {
				return true;
			}
			if (delta == 0) {
				return false;
			}
			if (isAtTop() && (delta > 0 || mPullingDown)) {
				mPullingDown = true;
				if (listener.onListViewTopAndPullDown(delta)) {
					return true;
				}
			}
			if (isAtBottom() && (delta < 0 || mPullingUp)) {
				mPullingUp = true;
				return listener.onListViewBottomAndPullUp(delta);
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			return listener.onMotionUp(ev);
		}
		return false;
	}

	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
		return first == null || first.getTop() >= getListPaddingTop();
	}

	private boolean isAtBottom() {
		if (getLastVisiblePosition() != getCount() - 1) {
			return false;
		}
		View last = getChildAt(getChildCount() - 1);
		return last == null || last.getBottom() <= getHeight() - getListPaddingBottom();
	}
}
