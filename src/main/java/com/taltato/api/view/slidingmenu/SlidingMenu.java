package com.taltato.api.view.slidingmenu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A side menu behind the screen's content. The content slides aside to show the menu, leaving
 * a strip of it (the behind offset) visible; tapping or dragging that strip slides it back.
 * <p>
 * Use: {@link #attachToActivity(Activity, int)} after setContentView, then
 * {@link #setMenu(int)}; the menu's views can then be found with the activity's findViewById.
 */
public class SlidingMenu extends RelativeLayout {

	/** Menu on the left (mode). */
	public static final int LEFT = 0;
	/** Menu on the right (mode). */
	public static final int RIGHT = 1;

	/** Touch mode: the menu can be dragged open from the edge of the content. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** Touch mode: the menu can be dragged open from anywhere on the content. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	/** attachToActivity: only the content view slides (otherwise the whole window, title bar included). */
	public static final int SLIDING_CONTENT = 1;

	private static final int ANIMATION_MS = 250;
	private static final int MARGIN_DP = 48;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;

	/** How far the content is slid aside, 0 (closed) to getMenuWidth() (open). */
	private float mOpenOffset;
	private ValueAnimator mAnimator;

	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private boolean mTouchMayDrag;
	private boolean mDragging;
	private float mDownX;
	private float mDownY;
	private float mDownOffset;
	private VelocityTracker mVelocityTracker;

	public SlidingMenu(Context context) {
		super(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;

		mBehind = new FrameLayout(context);
		mBehind.setVisibility(INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mAbove = new FrameLayout(context);
		// Touches on the content never fall through to the menu behind it.
		mAbove.setClickable(true);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** LEFT (0) or RIGHT (1). */
	public void setMode(int mode) {
		mMode = mode == RIGHT ? RIGHT : LEFT;
		updateBehindParams();
		applyOffset(mOpenOffset);
	}

	/** TOUCHMODE_MARGIN (0) or TOUCHMODE_FULLSCREEN (1); any other value: the menu cannot be dragged open. */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	@SuppressWarnings("deprecation")
	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** Width of the content strip that stays visible while the menu is open. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		updateBehindParams();
	}

	/** How much the menu is darkened while partly hidden, 0 (never) to 1 (black when closed). */
	public void setFadeDegree(float degree) {
		mFadeDegree = Math.max(0f, Math.min(1f, degree));
		invalidate();
	}

	/**
	 * Puts this menu into the activity: its window's root (slideStyle 0) or its content view's
	 * children (SLIDING_CONTENT) become the sliding content.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (getParent() != null) {
			throw new IllegalStateException("SlidingMenu is already attached");
		}
		TypedArray a = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();

		if (slideStyle == SLIDING_CONTENT) {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			while (content.getChildCount() > 0) {
				View child = content.getChildAt(0);
				content.removeView(child);
				mAbove.addView(child);
			}
			setContentBackground(mAbove, background);
			content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
			View decorChild = decor.getChildAt(0);
			decor.removeView(decorChild);
			setContentBackground(decorChild, background);
			mAbove.addView(decorChild, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/** Inflates the menu layout behind the content. */
	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		View menu = LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, false);
		mBehind.addView(menu);
	}

	/** Slides the content aside to show the menu. */
	public void showMenu() {
		animateTo(getMenuWidth());
	}

	private static void setContentBackground(View view, int background) {
		// The content must be opaque, or the menu would show through it.
		if (view.getBackground() == null) {
			if (background != 0) {
				view.setBackgroundResource(background);
			} else {
				view.setBackgroundColor(Color.WHITE);
			}
		}
	}

	private void updateBehindParams() {
		LayoutParams params = (LayoutParams) mBehind.getLayoutParams();
		params.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
		params.rightMargin = mMode == RIGHT ? 0 : mBehindOffset;
		mBehind.setLayoutParams(params);
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private boolean isMenuShowing() {
		return mOpenOffset > 0;
	}

	private void applyOffset(float offset) {
		mOpenOffset = Math.max(0, Math.min(offset, getMenuWidth()));
		mAbove.setTranslationX(mMode == RIGHT ? -mOpenOffset : mOpenOffset);
		mBehind.setVisibility(mOpenOffset > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	private void animateTo(float target) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(mOpenOffset, target);
		mAnimator.setDuration(ANIMATION_MS);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				applyOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (isMenuShowing() && (mAnimator == null || !mAnimator.isRunning())) {
			applyOffset(getMenuWidth());
		}
	}

	/** x measured from the edge the menu comes out of. */
	private float edgeX(MotionEvent ev) {
		return mMode == RIGHT ? getWidth() - ev.getX() : ev.getX();
	}

	/** Whether the touch is on the visible part of the content. */
	private boolean isOnContent(MotionEvent ev) {
		return edgeX(ev) >= mOpenOffset;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mOpenOffset;
			mDragging = false;
			if (isMenuShowing()) {
				// While open, the content strip takes the touch: a tap or drag closes the menu.
				mTouchMayDrag = isOnContent(ev);
				return mTouchMayDrag;
			}
			mTouchMayDrag = mTouchModeAbove == TOUCHMODE_FULLSCREEN
					|| (mTouchModeAbove == TOUCHMODE_MARGIN && edgeX(ev) <= dp(MARGIN_DP));
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mTouchMayDrag && startsDrag(ev)) {
				mDragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		return Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTouchMayDrag) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mOpenOffset;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && startsDrag(ev)) {
				mDragging = true;
				if (mAnimator != null) {
					mAnimator.cancel();
				}
			}
			if (mDragging) {
				float dx = ev.getX() - mDownX;
				applyOffset(mDownOffset + (mMode == RIGHT ? -dx : dx));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity() * (mMode == RIGHT ? -1 : 1);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (mDragging) {
				boolean open = Math.abs(velocity) > mMinFlingVelocity ? velocity > 0
						: mOpenOffset > getMenuWidth() / 2f;
				animateTo(open ? getMenuWidth() : 0);
			} else if (isMenuShowing() && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				animateTo(0);
			}
			mDragging = false;
			mTouchMayDrag = false;
			break;
		}
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == mAbove && mOpenOffset > 0) {
			// The menu darkens while it is partly hidden, then the content casts its shadow on it.
			int edge = (int) (mMode == RIGHT ? getWidth() - mOpenOffset : mOpenOffset);
			if (mFadeDegree > 0) {
				int alpha = (int) (255 * mFadeDegree * (1f - mOpenOffset / Math.max(1, getMenuWidth())));
				canvas.save();
				if (mMode == RIGHT) {
					canvas.clipRect(edge, 0, getWidth(), getHeight());
				} else {
					canvas.clipRect(0, 0, edge, getHeight());
				}
				canvas.drawColor(Color.argb(alpha, 0, 0, 0));
				canvas.restore();
			}
			if (mShadowDrawable != null && mShadowWidth > 0) {
				if (mMode == RIGHT) {
					mShadowDrawable.setBounds(edge, 0, edge + mShadowWidth, getHeight());
				} else {
					mShadowDrawable.setBounds(edge - mShadowWidth, 0, edge, getHeight());
				}
				mShadowDrawable.draw(canvas);
			}
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
