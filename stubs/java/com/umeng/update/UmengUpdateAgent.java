// Stand-in for the Umeng update SDK (UmengUpdateAgent): every check answers that there is no update.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";
	/** UpdateStatus.No of the real SDK. */
	static final int STATUS_NO_UPDATE = 1;

	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** No update is ever offered, so nothing downloads and this listener is never called. */
	public static void setDownloadListener(UmengDownloadListener listener) {
	}

	/** No update dialog ever shows, so this listener is never called. */
	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	public static void update(Context context) {
		check(context);
	}

	public static void forceUpdate(Context context) {
		check(context);
	}

	/**
	 * Nothing is ever newer, so there is no dialog to show (and no download or dialog button
	 * to report).
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		if (response == null || !response.hasUpdate) {
			Log.i(TAG, "no update to show");
		}
	}

	/** Answers "no update" later on the main thread, as the real agent's callback does. */
	private static void check(Context context) {
		final UmengUpdateListener listener = updateListener;
		Log.i(TAG, "update check: no update (onlyWifi=" + updateOnlyWifi + ", autoPopup="
				+ updateAutoPopup + ")");
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse(false));
			}
		});
	}
}
