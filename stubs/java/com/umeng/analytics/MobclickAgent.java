// Stand-in for the Umeng analytics SDK (MobclickAgent): ignores the settings and sends nothing anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void setAutoLocation(boolean enabled) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
	}

	/** The real agent collects crashes for its server; there is none here, so it is only noted. */
	public static void onError(Context context) {
		Log.i(TAG, "crash collection on (no analytics server)");
	}
}
