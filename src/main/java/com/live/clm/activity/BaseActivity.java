package com.live.clm.activity;

import android.app.Activity;

/**
 * Superclass of every screen.
 */
public class BaseActivity extends Activity {

	/**
	 * Used by LoginController when somebody is already logged in: the screen goes on as if
	 * LoginActivity had just returned its login result for requestCode.
	 */
	void onLoginChecked(int requestCode) {
		onActivityResult(requestCode, LoginController.RESULT_LOGGED_IN, null);
	}
}
