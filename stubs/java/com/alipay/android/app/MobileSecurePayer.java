// Stand-in for Alipay's mobile secure payment (MSP) plugin: every payment answers "not paid"; only a test's own call to setPaidForTest(true) makes it pay, notify the order's notify_url as Alipay does, and answer "paid".
package com.alipay.android.app;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class MobileSecurePayer {

	private static final String TAG = "MobileSecurePayer";
	/** resultStatus of a paid order. */
	public static final String STATUS_PAID = "9000";
	/** resultStatus of an order that was not paid. */
	public static final String STATUS_NOT_PAID = "4000";

	private static volatile boolean paidForTest;

	/** For tests only: whether the next payments succeed. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/**
	 * Pays the order described by orderInfo (key="value" pairs joined by &amp;) and answers on
	 * callback with message what and obj "resultStatus={..};memo={..};result={..}".
	 */
	public boolean pay(final String orderInfo, final Handler callback, final int what,
			Activity activity) {
		new Thread() {
			@Override
			public void run() {
				boolean paid = paidForTest && field(orderInfo, "out_trade_no") != null;
				if (paid) {
					notifyMerchant(orderInfo);
				}
				String result = "resultStatus={" + (paid ? STATUS_PAID : STATUS_NOT_PAID)
						+ "};memo={" + (paid ? "" : "订单支付失败") + "};result={" + orderInfo
						+ "&success=\"" + paid + "\"}";
				callback.sendMessage(callback.obtainMessage(what, result));
			}
		}.start();
		return true;
	}

	/** The value of key="value" in orderInfo, or null. */
	static String field(String orderInfo, String key) {
		String mark = key + "=\"";
		int start = orderInfo.indexOf(mark);
		if (start < 0) {
			return null;
		}
		start += mark.length();
		int end = orderInfo.indexOf('"', start);
		return end < 0 ? null : orderInfo.substring(start, end);
	}

	/** Alipay's asynchronous notification of a paid order to the merchant's server. */
	private static void notifyMerchant(String orderInfo) {
		String notifyUrl = field(orderInfo, "notify_url");
		if (notifyUrl == null) {
			return;
		}
		try {
			String body = "out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
					+ "&trade_status=TRADE_SUCCESS&total_fee="
					+ URLEncoder.encode(String.valueOf(field(orderInfo, "total_fee")), "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(notifyUrl).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			Log.i(TAG, "notify " + notifyUrl + ": " + connection.getResponseCode());
			connection.disconnect();
		} catch (Exception e) {
			Log.w(TAG, "notify failed: " + e);
		}
	}
}
