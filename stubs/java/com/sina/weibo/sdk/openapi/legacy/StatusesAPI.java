// Stand-in for the Sina Weibo SDK's StatusesAPI: a post (with or without a picture file) is accepted with a made-up id when the token is valid.
package com.sina.weibo.sdk.openapi.legacy;

import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class StatusesAPI {

	private static final AtomicInteger COUNTER = new AtomicInteger();
	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** statuses/update: a text post. */
	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, null, listener);
	}

	/** statuses/upload: a post with the picture in file. */
	public void upload(String content, String file, String lat, String lon,
			RequestListener listener) {
		post(content, file, listener);
	}

	private void post(final String content, final String file, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				if (accessToken == null || !accessToken.isSessionValid()) {
					listener.onWeiboException(new WeiboException("invalid access token"));
				} else if (TextUtils.isEmpty(content)) {
					listener.onWeiboException(new WeiboException("empty content"));
				} else if (file != null && !new File(file).isFile()) {
					listener.onWeiboException(new WeiboException("no picture file " + file));
				} else {
					Log.i("StatusesAPI", "status: " + content + (file == null ? "" : " + " + file));
					listener.onComplete("{\"id\":" + COUNTER.incrementAndGet() + "}");
				}
			}
		}.start();
	}
}
