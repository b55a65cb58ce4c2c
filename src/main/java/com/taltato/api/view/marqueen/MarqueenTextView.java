package com.taltato.api.view.marqueen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * A one-line TextView that runs queued texts across itself from right to left, one after the
 * other. While a text runs the view is visible; when the queue is empty it goes back to the
 * visibility it was given in its layout.
 */
public class MarqueenTextView extends TextView {

	/** Running speed in dp per second. */
	private static final int SPEED_DP = 80;

	private final LinkedList<CharSequence> mQueue = new LinkedList<CharSequence>();
	private final int mIdleVisibility;
	private ValueAnimator mAnimator;

	public MarqueenTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public MarqueenTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSingleLine(true);
		setEllipsize(null);
		setHorizontallyScrolling(true);
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mIdleVisibility = getVisibility();
	}

	/** Queues a text; it runs after the ones already queued. May be called from any thread. */
	public void addMarqueenText(final CharSequence text) {
		if (text == null) {
			return;
		}
		post(new Runnable() {
			public void run() {
				mQueue.add(text);
				if (mAnimator == null) {
					showNext();
				}
			}
		});
	}

	private void showNext() {
		final CharSequence text = mQueue.poll();
		if (text == null) {
			mAnimator = null;
			scrollTo(0, 0);
			setText("");
			setVisibility(mIdleVisibility);
			return;
		}
		setVisibility(VISIBLE);
		setText(text);
		int viewWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (viewWidth <= 0) {
			viewWidth = getResources().getDisplayMetrics().widthPixels;
		}
		int textWidth = (int) Layout.getDesiredWidth(text, getPaint());
		float pxPerSecond = SPEED_DP * getResources().getDisplayMetrics().density;
		mAnimator = ValueAnimator.ofInt(-viewWidth, textWidth);
		mAnimator.setDuration((long) ((viewWidth + textWidth) * 1000 / pxPerSecond));
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mAnimator == animation) {
					showNext();
				}
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mAnimator != null) {
			ValueAnimator animator = mAnimator;
			mAnimator = null;
			animator.cancel();
		}
		mQueue.clear();
	}
}
