// Stand-in for the Testin crash-report SDK (TestinAgent): nothing is sent anywhere.
package com.testin.commplatform;

import android.content.Context;
import android.util.Log;

public class TestinAgent {

	private static final String TAG = "TestinAgent";

	public static void onError(Context context) {
		Log.i(TAG, "crash capture on (no Testin server)");
	}

	public static void postBaseData(Context context) {
		Log.i(TAG, "base data kept local (no Testin server)");
	}
}
