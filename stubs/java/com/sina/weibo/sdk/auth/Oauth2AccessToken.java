// Stand-in for the Sina Weibo SDK's Oauth2AccessToken.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private final String token;
	/** 0: no expiry known (the caller checked it), else the end of the token's life in ms. */
	private long expiresTime;

	/** expiresIn: lifetime in seconds from now; empty or "0" when not known. */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token == null ? "" : token;
		if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		}
	}

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		if (values == null) {
			return null;
		}
		return new Oauth2AccessToken(values.getString("access_token"),
				values.getString("expires_in"));
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token)
				&& (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
	}
}
