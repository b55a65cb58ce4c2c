package com.live.clm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.live.clm.activity.LoginActivity;
import com.taltato.api.application.CLMApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/**
 * Base of the job tests: a fresh replacement server on a free port, its address saved as the
 * app's "current_address", and the library started again so that every site URL points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		server = new BackendServer();
		server.start(0);
		CLMApplication.clmApplication.getSpReinstallNotClearData().setStringValue("current_address", server.getAddress());
		new CLMApplication().onCreate(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (network replies arrive on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A tap as a user makes it: screens ignore a second tap on the same view within 500 ms (real time). */
	public static void tap(View v) {
		try {
			Thread.sleep(550);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		v.performClick();
	}

	/** Logs in through LoginActivity's own form, as a user does. */
	public static Activity logIn(String accountId, String pwd) {
		final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_for_miku_id)).setText(accountId);
		((EditText) login.findViewById(R.id.login_for_miku_pwd)).setText(pwd);
		tap(login.findViewById(R.id.login_for_miku));
		waitFor(() -> login.isFinishing());
		return login;
	}
}
