// Stand-in for the Tencent Weibo SDK's WeiboAPI: a post with a picture link is accepted with a made-up id when signed in.
package com.tencent.weibo.sdk.android.api;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.concurrent.atomic.AtomicInteger;

public class WeiboAPI {

	private static final AtomicInteger COUNTER = new AtomicInteger();
	private final AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	/** Posts content with the picture at picUrl; the answer comes on a worker thread. */
	public void addPicUrl(final String content, final String picUrl, final HttpCallback callback) {
		new Thread() {
			@Override
			public void run() {
				if (account == null || TextUtils.isEmpty(account.getAccessToken())) {
					callback.onResult(new IllegalStateException("not signed in to Tencent Weibo"));
				} else if (TextUtils.isEmpty(content)) {
					callback.onResult(new IllegalArgumentException("empty content"));
				} else {
					Log.i("WeiboAPI", "t/add_pic_url: " + content + " " + picUrl);
					callback.onResult("{\"ret\":0,\"data\":{\"id\":\"" + COUNTER.incrementAndGet()
							+ "\"}}");
				}
			}
		}.start();
	}
}
