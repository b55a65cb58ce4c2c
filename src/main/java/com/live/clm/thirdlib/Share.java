package com.live.clm.thirdlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.data.model.LoginInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.sdk.android.api.AccountModel;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

/**
 * Sends a share to QQ Zone, Tencent Weibo, Sina Weibo or WeChat through their SDKs. The weibo and
 * QQ shares are made for the account saved by that platform's sign-in in ShareActivity, and are
 * skipped without it. Their answers are only logged: ShareActivity counts the share itself.
 */
public class Share {

	private static final String TAG = "Share";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	/** Side of the picture shown beside a WeChat message. */
	private static final int THUMB_SIZE = 100;

	private static SPReinstallNotClearData spManager() {
		return CLMApplication.clmApplication.getSpReinstallNotClearData();
	}

	/** The text with the link after it, when there is one. */
	private static String withLink(String content, String url) {
		return url == null ? content : content + " " + url;
	}

	public static void qZoneShare(String title, String content, String picUrl, String videoUrl) {
		LoginInfo login = spManager().getTxQQLoginInfo();
		if (login == null) {
			Log.w(TAG, "QQ Zone share skipped: not signed in to QQ");
			return;
		}
		Tencent tencent = Tencent.createInstance(QQ_APP_ID,
				CLMApplication.clmApplication.applicationContext);
		tencent.setOpenId(login.getOpenid());
		tencent.setAccessToken(login.getAccesstoken(), "0");
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("summary", content);
		params.putString("url", videoUrl);
		params.putString("images", picUrl);
		tencent.requestAsync("share/add_share", params, "POST", new IRequestListener() {

			@Override
			public void onComplete(JSONObject response, Object state) {
				Log.i(TAG, "QQ Zone share: " + response);
			}

			@Override
			public void onUnknowException(Exception e, Object state) {
				Log.w(TAG, "QQ Zone share failed: " + e);
			}
		}, null);
	}

	public static void sinaWeiboShare(String content, String picPathLocal, String videoUrl) {
		LoginInfo login = spManager().getSinaBoLoginInfo();
		if (login == null) {
			Log.w(TAG, "Sina Weibo share skipped: not signed in to Sina Weibo");
			return;
		}
		// The saved login is only returned while it has not expired.
		StatusesAPI statusesAPI = new StatusesAPI(new Oauth2AccessToken(login.getAccesstoken(), ""));
		RequestListener listener = new RequestListener() {

			@Override
			public void onComplete(String response) {
				Log.i(TAG, "Sina Weibo share: " + response);
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Log.w(TAG, "Sina Weibo share failed: " + e.getMessage());
			}
		};
		if (picPathLocal == null) {
			statusesAPI.update(withLink(content, videoUrl), null, null, listener);
		} else {
			statusesAPI.upload(withLink(content, videoUrl), picPathLocal, null, null, listener);
		}
	}

	public static void tentWeiboShare(String content, String picUrl, String videoUrl) {
		LoginInfo login = spManager().getTxWeiBoLoginInfo();
		if (login == null) {
			Log.w(TAG, "Tencent Weibo share skipped: not signed in to Tencent Weibo");
			return;
		}
		new WeiboAPI(new AccountModel(login.getAccesstoken())).addPicUrl(
				withLink(content, videoUrl), picUrl, new HttpCallback() {

					@Override
					public void onResult(Object object) {
						Log.i(TAG, "Tencent Weibo share: " + object);
					}
				});
	}

	/**
	 * Shares the link url to one WeChat chat (toFriend) or to the circle of friends, with the
	 * picture at picPathLocal when it has been downloaded. WeChat answers through the app's
	 * WXEntryActivity. Throws when WeChat refuses the request.
	 */
	public static void weiXinShare(Context context, boolean toFriend, IWXAPI api,
			String description, String title, String picPathLocal, String url) {
		WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
		message.title = title;
		message.description = description;
		message.thumbData = thumb(picPathLocal);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = message;
		req.scene = toFriend ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		if (!api.sendReq(req)) {
			throw new IllegalStateException("WeChat refused the share");
		}
	}

	/** A small JPEG of the picture, or null when there is none. */
	private static byte[] thumb(String picPath) {
		if (picPath == null || !new File(picPath).isFile()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(picPath);
		if (bitmap == null) {
			return null;
		}
		Bitmap small = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		small.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}
}
