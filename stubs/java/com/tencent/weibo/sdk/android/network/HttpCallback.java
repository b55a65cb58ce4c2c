// Stand-in for the Tencent Weibo SDK's HttpCallback (the answer of an API call).
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {

	/** object: the JSON answer as a String, or the Exception that stopped the call. */
	void onResult(Object object);
}
