// Stand-in for the Tencent Weibo SDK's WeiboToken (what a sign-in gives).
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {

	public String accessToken;
	/** Lifetime in seconds. */
	public long expiresIn;
	public String openID;
}
