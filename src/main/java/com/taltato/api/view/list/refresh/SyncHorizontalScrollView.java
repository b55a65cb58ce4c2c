package com.taltato.api.view.list.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A HorizontalScrollView for a tab strip with an arrow at each end: the left arrow shows while
 * the strip can scroll left, the right arrow while it can scroll right.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	private View mContent;
	private ImageView mLeftImage;
	private ImageView mRightImage;

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param content the scrolled content whose width is compared with this view; when null the
	 *            first child is used
	 * @param leftImage arrow shown while there is more to the left (may be null)
	 * @param rightImage arrow shown while there is more to the right (may be null)
	 * @param context the screen holding the strip
	 */
	public void setSomeParam(RelativeLayout content, ImageView leftImage, ImageView rightImage,
			Context context) {
		mContent = content;
		mLeftImage = leftImage;
		mRightImage = rightImage;
		updateArrows();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateArrows();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateArrows();
	}

	private void updateArrows() {
		View content = mContent != null ? mContent : getChildAt(0);
		int contentWidth = content == null ? 0 : content.getWidth();
		int scrollX = getScrollX();
		setArrow(mLeftImage, scrollX > 0);
		setArrow(mRightImage, scrollX + getWidth() < contentWidth);
	}

	private static void setArrow(ImageView arrow, boolean show) {
		if (arrow != null) {
			int visibility = show ? View.VISIBLE : View.INVISIBLE;
			if (arrow.getVisibility() != visibility) {
				arrow.setVisibility(visibility);
			}
		}
	}
}
