package com.taltato.api.view.date;

import android.content.Context;

/**
 * Screen size of the device, used to size the date wheels.
 */
public class ScreenInfo {

	private final Context context;

	public ScreenInfo(Context context) {
		this.context = context;
	}

	/** Screen height in pixels. */
	public int getHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
