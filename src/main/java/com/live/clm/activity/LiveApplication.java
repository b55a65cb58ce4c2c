/*
 * Creates the shared CLMApplication and initializes it with the application context when this
 * Application is created.
 */
package com.live.clm.activity;

import android.app.Application;

import com.taltato.api.application.CLMApplication;

public class LiveApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		CLMApplication clmApplication = new CLMApplication();
		clmApplication.onCreate(getApplicationContext());
	}
}
