// Stand-in for the QQ connect SDK's IUiListener (the answer of a sign-in).
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
