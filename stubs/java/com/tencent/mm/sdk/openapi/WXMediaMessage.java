// Stand-in for the old WeChat SDK's WXMediaMessage (what a share shows).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public String title;
	public String description;
	/** JPEG of the picture shown beside the message, at most 32 KiB. */
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
