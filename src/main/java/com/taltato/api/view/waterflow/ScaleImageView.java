package com.taltato.api.view.waterflow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that keeps the aspect ratio of its picture: its height follows its width. The
 * ratio comes from {@link #setImageWidth(int)} / {@link #setImageHeight(int)} (the picture's size,
 * known before it is loaded), or else from the drawable shown.
 */
public class ScaleImageView extends ImageView {

	private int imageWidth;
	private int imageHeight;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int width) {
		imageWidth = width;
		requestLayout();
	}

	public void setImageHeight(int height) {
		imageHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int ratioWidth = imageWidth;
		int ratioHeight = imageHeight;
		Drawable drawable = getDrawable();
		if ((ratioWidth <= 0 || ratioHeight <= 0) && drawable != null) {
			ratioWidth = drawable.getIntrinsicWidth();
			ratioHeight = drawable.getIntrinsicHeight();
		}
		if (ratioWidth <= 0 || ratioHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? ratioWidth
				: MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
			width = Math.min(width, Math.max(ratioWidth, getSuggestedMinimumWidth()));
		}
		int height = (int) ((long) width * ratioHeight / ratioWidth);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}
}
