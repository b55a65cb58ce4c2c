// Stand-in for the QQ connect SDK's IRequestListener (the answer of an open-API request).
package com.tencent.tauth;

import org.json.JSONObject;

public interface IRequestListener {

	void onComplete(JSONObject response, Object state);

	void onUnknowException(Exception e, Object state);
}
