package com.taltato.api.view.date;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Year / month / day picker made of three {@link WheelView}s.
 * <p>
 * The wheels are the first three WheelViews found in the given view, in layout order (year,
 * month, day). When the view holds fewer than three, the missing wheels are created and added to
 * it side by side (the view must then be a ViewGroup).
 */
public class WheelMain {

	private static final int START_YEAR = 1900;

	/** Screen height in pixels; the wheel text size is derived from it. */
	public int screenheight;

	private final View view;
	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;
	private int endYear;

	public WheelMain(View view) {
		this.view = view;
	}

	/**
	 * Shows the wheels at the given date; month is 0-based as in {@link Calendar#MONTH}.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		findOrCreateWheels();
		endYear = Math.max(Calendar.getInstance().get(Calendar.YEAR), year);
		year = Math.max(START_YEAR, year);

		wvYear.setAdapter(new NumericWheelAdapter(START_YEAR, endYear, "%04d"));
		wvYear.setCyclic(false);
		wvYear.setLabel("年");
		wvYear.setCurrentItem(year - START_YEAR);

		wvMonth.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wvMonth.setCyclic(true);
		wvMonth.setLabel("月");
		wvMonth.setCurrentItem(month);

		wvDay.setCyclic(true);
		wvDay.setLabel("日");
		updateDays();
		wvDay.setCurrentItem(day - 1);

		if (screenheight > 0) {
			int textSize = (screenheight / 100) * 3;
			wvYear.setTextSize(textSize);
			wvMonth.setTextSize(textSize);
			wvDay.setTextSize(textSize);
		}
	}

	/** The chosen date as yyyy-MM-dd, e.g. "1990-01-05". */
	public String getTime() {
		return String.format(Locale.US, "%04d-%02d-%02d", wvYear.getCurrentItem() + START_YEAR,
				wvMonth.getCurrentItem() + 1, wvDay.getCurrentItem() + 1);
	}

	/** Fits the day wheel to the number of days in the chosen month. */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(wvYear.getCurrentItem() + START_YEAR, wvMonth.getCurrentItem(), 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int current = wvDay.getCurrentItem();
		wvDay.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
		wvDay.setCurrentItem(Math.min(current, days - 1));
	}

	private void findOrCreateWheels() {
		if (wvYear != null) {
			return;
		}
		List<WheelView> wheels = new ArrayList<WheelView>();
		collectWheels(view, wheels);
		if (wheels.size() < 3) {
			LinearLayout row = new LinearLayout(view.getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			while (wheels.size() < 3) {
				WheelView wheel = new WheelView(view.getContext());
				row.addView(wheel, new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, wheels.size() == 0 ? 1.4f : 1f));
				wheels.add(wheel);
			}
			((ViewGroup) view).addView(row, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		wvYear = wheels.get(0);
		wvMonth = wheels.get(1);
		wvDay = wheels.get(2);
		OnWheelChangedListener daysFollow = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wvYear.addChangingListener(daysFollow);
		wvMonth.addChangingListener(daysFollow);
	}

	private static void collectWheels(View v, List<WheelView> wheels) {
		if (v instanceof WheelView) {
			wheels.add((WheelView) v);
		} else if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectWheels(group.getChildAt(i), wheels);
			}
		}
	}

	/** Numbers from min to max, formatted with a String.format pattern. */
	private static class NumericWheelAdapter implements WheelAdapter {
		private final int min;
		private final int max;
		private final String format;

		NumericWheelAdapter(int min, int max, String format) {
			this.min = min;
			this.max = max;
			this.format = format;
		}

		public int getItemsCount() {
			return max - min + 1;
		}

		public String getItem(int index) {
			return index >= 0 && index < getItemsCount() ? String.format(Locale.US, format, min + index) : null;
		}

		public int getMaximumLength() {
			return String.format(Locale.US, format, max).length();
		}
	}
}
