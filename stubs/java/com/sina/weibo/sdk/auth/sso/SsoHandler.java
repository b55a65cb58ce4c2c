// Stand-in for the Sina Weibo SDK's SSO sign-in (SsoHandler): answers the caller's listener with a token and uid made for this run.
package com.sina.weibo.sdk.auth.sso;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class SsoHandler {

	/** One Sina Weibo user per run: the same uid on every sign-in. */
	private static final String RUN_UID = String.valueOf(
			1000000000L + (UUID.randomUUID().getLeastSignificantBits() & 0x7fffffffL));
	private static final AtomicInteger COUNTER = new AtomicInteger();
	/** Lifetime of a token, in seconds. */
	static final long EXPIRES_IN = 157679999L;

	private final WeiboAuth weiboAuth;

	public SsoHandler(Context activity, WeiboAuth weiboAuth) {
		this.weiboAuth = weiboAuth;
	}

	/** Signs in and answers through the caller's listener on the main thread. */
	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("uid", RUN_UID);
		values.putString("access_token", "sina-" + weiboAuth.getAppKey() + "-"
				+ COUNTER.incrementAndGet() + "-" + UUID.randomUUID());
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** The sign-in has already been answered by authorize; nothing comes back through here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
