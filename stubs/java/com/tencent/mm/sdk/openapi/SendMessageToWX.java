// Stand-in for the old WeChat SDK's SendMessageToWX (a share to a chat or to the timeline, and its answer).
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

	static final int TYPE = 2;

	public static class Req extends BaseReq {
		/** To one chat. */
		public static final int WXSceneSession = 0;
		/** To the circle of friends (timeline). */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		public boolean checkArgs() {
			return message != null && message.mediaObject != null
					&& message.mediaObject.webpageUrl != null
					&& (message.thumbData == null || message.thumbData.length <= 32 * 1024);
		}
	}

	public static class Resp extends BaseResp {
	}
}
