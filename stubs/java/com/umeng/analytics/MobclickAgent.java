// Stand-in for the Umeng analytics SDK (MobclickAgent): keeps the settings, sends nothing anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	static boolean autoLocation;
	static long sessionContinueMillis = 30000;
	static int reportPolicy;
	static boolean catchErrors;

	public static void setAutoLocation(boolean enabled) {
		autoLocation = enabled;
	}

	public static void setSessionContinueMillis(long millis) {
		sessionContinueMillis = millis;
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
		reportPolicy = policy;
	}

	/** The real agent collects crashes for its server; there is none here, so it is only noted. */
	public static void onError(Context context) {
		catchErrors = true;
		Log.i(TAG, "crash collection on (no analytics server)");
	}
}
