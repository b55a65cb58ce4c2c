// Stand-in for the QQ connect SDK (Tencent): sign-in answers with a token and openid made for this run; open-API posts (share) are accepted with a made-up id.
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static final String TAG = "Tencent";
	/** One QQ user per run: the same openid on every sign-in. */
	private static final String RUN_OPENID = UUID.randomUUID().toString().replace("-", "")
			.toUpperCase();
	private static final AtomicInteger COUNTER = new AtomicInteger();
	/** Lifetime of a token, in seconds (90 days, as QQ gives). */
	static final long EXPIRES_IN = 7776000L;

	private final String appId;
	private String accessToken;
	private String openId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** Signs the user in and answers through the caller's listener on the main thread. */
	public void login(Context activity, String scope, final IUiListener listener) {
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", RUN_OPENID);
			response.put("access_token", "qq-" + appId + "-" + COUNTER.incrementAndGet() + "-"
					+ UUID.randomUUID());
			response.put("expires_in", String.valueOf(EXPIRES_IN));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		accessToken = response.optString("access_token");
		openId = RUN_OPENID;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}

	/** The sign-in has already been answered by login; nothing comes back through here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void setAccessToken(String token, String expiresIn) {
		accessToken = token;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/**
	 * Sends an open-API request such as "share/add_share". It needs a token and an openid;
	 * the answer comes on a worker thread, as in the SDK.
	 */
	public void requestAsync(final String graphPath, final Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
					listener.onUnknowException(new IllegalStateException(
							"not signed in to QQ"), state);
					return;
				}
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
					response.put("share_id", graphPath.replace('/', '-') + "-"
							+ COUNTER.incrementAndGet());
				} catch (JSONException e) {
					listener.onUnknowException(e, state);
					return;
				}
				Log.i(TAG, graphPath + " for " + openId + ": " + params);
				listener.onComplete(response, state);
			}
		}.start();
	}
}
