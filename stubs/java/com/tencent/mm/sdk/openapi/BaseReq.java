// Stand-in for the old WeChat SDK's BaseReq (a request from the app to WeChat).
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	/** Names the request; WeChat gives it back in the answer. */
	public String transaction;

	public abstract int getType();

	/** Whether the request is complete enough to be sent. */
	public abstract boolean checkArgs();
}
