// Stand-in for the Tencent Weibo SDK's SSO sign-in (AuthHelper): answers the registered listener with a token and openid made for this run.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class AuthHelper {

	/** One Tencent Weibo user per run: the same openid on every sign-in. */
	private static final String RUN_OPENID = UUID.randomUUID().toString().replace("-", "");
	private static final AtomicInteger COUNTER = new AtomicInteger();
	/** Lifetime of a token, in seconds. */
	static final long EXPIRES_IN = 604800L;

	private static long appKey;
	private static OnAuthListener listener;

	public static void register(Context context, long key, String appSecret,
			OnAuthListener authListener) {
		appKey = key;
		listener = authListener;
	}

	/** Signs in and answers the registered listener on the main thread. */
	public static void auth(Context context, String name) {
		if (listener == null) {
			throw new IllegalStateException("AuthHelper.register was not called");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				answerWebSignIn();
			}
		});
	}

	/** Gives the registered listener a new token; the web sign-in page (Authorize) ends here too. */
	public static void answerWebSignIn() {
		OnAuthListener authListener = listener;
		if (authListener == null) {
			return;
		}
		WeiboToken token = new WeiboToken();
		token.openID = RUN_OPENID;
		token.accessToken = "txwb-" + appKey + "-" + COUNTER.incrementAndGet() + "-"
				+ UUID.randomUUID();
		token.expiresIn = EXPIRES_IN;
		authListener.onAuthPassed("weibo-" + RUN_OPENID.substring(0, 8), token);
	}
}
