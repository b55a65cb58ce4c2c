// Stand-in for the Tencent Weibo SDK's AccountModel (the signed-in account a call is made for).
package com.tencent.weibo.sdk.android.api;

public class AccountModel {

	private final String accessToken;

	public AccountModel(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
