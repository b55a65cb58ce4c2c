package com.live.clm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.live.clm.R;
import com.taltato.api.application.CLMApplication;

/**
 * The login gate. A screen that needs a logged-in user calls login(this, requestCode) and does
 * the work in its onActivityResult case for that code. With nobody logged in, LoginActivity is
 * started for a result with that code; otherwise that onActivityResult runs at once.
 */
public class LoginController {

	/** What LoginActivity returns after a successful login. */
	static final int RESULT_LOGGED_IN = 1;

	/**
	 * Somebody is logged in when a current login is saved (SPReinstallNotClearData), as every
	 * caller checks. May be called off the UI thread (SetFeedbackActivity): the work is posted
	 * to it.
	 */
	public static void login(Context context, final int requestCode) {
		final Activity activity = (Activity) context;
		final boolean loggedIn = CLMApplication.clmApplication.getSpReinstallNotClearData()
				.getCurrentLoginInfo() != null;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loggedIn) {
					((BaseActivity) activity).onLoginChecked(requestCode);
				} else {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivityForResult(intent, requestCode);
					activity.overridePendingTransition(R.anim.miku_slide_in_left,
							R.anim.miku_slide_out_right);
				}
			}
		});
	}
}
