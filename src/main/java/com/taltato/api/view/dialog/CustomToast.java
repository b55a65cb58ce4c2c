package com.taltato.api.view.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * One toast for the whole app, shown for a given number of milliseconds. A new message replaces
 * the one on screen instead of queueing behind it. Safe to call from any thread.
 */
public class CustomToast {

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static Toast toast;

	private static final Runnable hide = new Runnable() {
		public void run() {
			if (toast != null) {
				toast.cancel();
				toast = null;
			}
		}
	};

	public static void showToast(final Context context, final String text, final int duration) {
		if (context == null) {
			return;
		}
		final Context appContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show(appContext, text, duration);
		} else {
			handler.post(new Runnable() {
				public void run() {
					show(appContext, text, duration);
				}
			});
		}
	}

	private static void show(Context context, String text, int duration) {
		handler.removeCallbacks(hide);
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, text,
				duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
		handler.postDelayed(hide, Math.max(duration, 0));
	}
}
