// Stand-in for the Tencent Weibo SDK's web sign-in page (Authorize): signs in at once through the registered listener and closes.
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.weibo.sdk.android.component.sso.AuthHelper;

public class Authorize extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AuthHelper.answerWebSignIn();
		finish();
	}
}
