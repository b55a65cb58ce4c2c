// Stand-in for the Tencent XG push SDK's XGPushManager: registration is only noted, no push service.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {

	public static void registerPush(Context context) {
		if (XGPushConfig.debug) {
			Log.d("XGPushManager", "registered (no push service)");
		}
	}
}
