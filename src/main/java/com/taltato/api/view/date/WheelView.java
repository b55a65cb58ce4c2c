/*
 * Scroll position is kept as currentItem plus a pixel offset. Touch drags and Scroller steps both
 * go through moveBy, which turns a pixel delta into a new current item and a leftover offset. A
 * fling runs the Scroller through computeScroll until it stops, then justify starts a second,
 * short scroll that snaps to the nearest item; the justifying flag tells the two phases apart.
 * Listeners only hear from changeCurrentItem, so every path that changes the item, including
 * setCurrentItem and setAdapter, notifies them.
 */
package com.taltato.api.view.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel that shows the items of a {@link WheelAdapter} with the current item in the
 * middle. Dragging and flinging move the items; when the wheel stops it snaps to the nearest item.
 * Every change of the current item is reported to the {@link OnWheelChangedListener}s.
 */
public class WheelView extends View {

	private static final int CENTER_LINE_COLOR = 0xFF3A8CDD;
	private static final int TEXT_COLOR = 0xFF111111;

	private WheelAdapter adapter;
	private int currentItem;
	/**
	 * Rows used for the measured height; onDraw also draws visibleItems / 2 + 1 rows on each side
	 * of the centre.
	 */
	private int visibleItems = 5;
	private boolean cyclic;
	private String label;

	/** How far, in pixels, the items are drawn below their rest position. */
	private float offset;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	/**
	 * Scroller reports Y measured from the start of its current run, so this is reset to 0 before
	 * each run and lets computeScroll hand moveBy only the change since the last frame.
	 */
	private int lastScrollerY;
	/**
	 * True while the Scroller runs a snap rather than a fling.
	 */
	private boolean justifying;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	/**
	 * In pixels per second, the unit onTouchEvent asks the VelocityTracker for.
	 */
	private final int minFlingVelocity;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		textPaint.setColor(TEXT_COLOR);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources()
				.getDisplayMetrics()));
		linePaint.setColor(CENTER_LINE_COLOR);
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		setBackgroundColor(Color.WHITE);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		offset = 0;
		int count = getItemsCount();
		// currentItem is kept across adapters unless it falls off the end, e.g. item 30 with a new
		// 28-item adapter becomes 27.
		if (currentItem >= count) {
			setCurrentItem(Math.max(0, count - 1));
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** Text drawn after the current item, e.g. "年". */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/** Item text size in pixels. */
	public void setTextSize(int size) {
		textPaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Selects an item; out-of-range indexes wrap on a cyclic wheel and are clamped otherwise. */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// Double modulo keeps negatives in range: with 12 items, -1 becomes 11 and 13 becomes
			// 1.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Stops a running fling or snap, which would otherwise move the wheel away from the chosen
		// item.
		scroller.forceFinished(true);
		offset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// Iterates a copy, so a listener may add listeners while being notified.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		// At least 1 so that moveBy and onDraw never divide by zero.
		return Math.max(1, (int) (Math.max(textPaint.getFontSpacing(), textPaint.getTextSize()) * 1.8f));
	}

	/**
	 * Moves the items by dy pixels (positive moves them down, towards earlier items). Returns
	 * false when a non-cyclic wheel is stopped by its first or last item.
	 */
	private boolean moveBy(float dy) {
		int count = getItemsCount();
		if (count == 0) {
			return false;
		}
		float h = getItemHeight();
		// Distance in pixels from item 0 to the point at the centre. Example: h 60, item 3, offset
		// 0, dy 40 gives 140; nearest is round(2.33) = 2 and offset becomes 120 - 140 = -20, so
		// item 2 sits 20 pixels above the centre.
		float position = currentItem * h - offset - dy;
		boolean free = true;
		if (cyclic) {
			float total = count * h;
			// Near the wrap point position can round up to count, hence nearest % count below.
			position = ((position % total) + total) % total;
		} else if (position < 0 || position > (count - 1) * h) {
			position = Math.max(0, Math.min(position, (count - 1) * h));
			free = false;
		}
		int nearest = Math.round(position / h);
		// Leaves offset within half an item height of 0.
		offset = nearest * h - position;
		changeCurrentItem(nearest % count);
		return free;
	}

	/** Snaps the wheel to the nearest item. */
	private void justify() {
		justifying = true;
		lastScrollerY = 0;
		// Under one pixel there is nothing to animate.
		if (Math.abs(offset) < 1) {
			offset = 0;
			justifying = false;
		} else {
			// The scroll adds up to -offset, which moveBy turns back into a position on the item
			// itself.
			scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		boolean free = moveBy(y - lastScrollerY);
		lastScrollerY = y;
		// A fling that hits the end of a non-cyclic wheel stops at once. A snap is not stopped,
		// since it always moves towards a valid item.
		if (!free && !justifying) {
			scroller.forceFinished(true);
		}
		// A finished fling is followed by a snap. A finished snap clears the rounding remainder
		// left by the integer Scroller.
		if (scroller.isFinished()) {
			if (justifying) {
				justifying = false;
				offset = 0;
			} else {
				justify();
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			justifying = false;
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moveBy(event.getY() - lastTouchY);
			lastTouchY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				lastScrollerY = 0;
				// Bounds this wide leave no practical limit; moveBy stops the ends instead.
				scroller.fling(0, 0, 0, velocity, 0, 0, -1000000, 1000000);
				invalidate();
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
		// Reserves at least two digit widths, the label twice over, and twice the text size as
		// margin.
		float textWidth = textPaint.measureText("0") * maxLength;
		if (label != null) {
			textWidth += textPaint.measureText(label) * 2;
		}
		int width = (int) textWidth + getPaddingLeft() + getPaddingRight()
				+ (int) textPaint.getTextSize() * 2;
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int h = getItemHeight();
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
		canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
		if (count == 0) {
			return;
		}
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		// Shifts the baseline so that the text is centred on y.
		float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
		// One extra row on each side draws items as they slide in; with 5 visible rows, i runs
		// from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * h + offset;
			float distance = Math.min(1f, Math.abs(y - centerY) / (h * (half + 0.5f)));
			// Alpha falls from 255 at the centre to 51 at h * (half + 0.5) pixels away and beyond.
			textPaint.setAlpha((int) (255 * (1f - distance * 0.8f)));
			canvas.drawText(text, centerX, y + baselineShift, textPaint);
		}
		// The paint is shared, so alpha is restored before the label is drawn opaque.
		textPaint.setAlpha(255);
		if (label != null) {
			String current = adapter.getItem(currentItem);
			float textWidth = current == null ? 0 : textPaint.measureText(current);
			textPaint.setTextAlign(Paint.Align.LEFT);
			// Left-aligned just right of the current item's text, a quarter of the text size away.
			canvas.drawText(label, centerX + textWidth / 2f + textPaint.getTextSize() / 4f, centerY
					+ baselineShift, textPaint);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}
	}
}
