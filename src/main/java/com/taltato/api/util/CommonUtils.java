package com.taltato.api.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.taltato.api.application.CLMApplication;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Small helpers: manifest meta-data, the device MAC, and click debouncing.
 */
public class CommonUtils {

	private static final String TAG = "CommonUtils";
	/** The placeholder MAC newer Android versions report to apps. */
	private static final String HIDDEN_MAC = "02:00:00:00:00:00";
	private static final long FAST_CLICK_INTERVAL = 500;

	private static long lastClickTime;
	private static long lastViewClickTime;
	private static int lastClickViewId;

	/**
	 * The &lt;meta-data&gt; value of the application element, as a String (a numeric
	 * android:value arrives as a number and is turned into its text), or null when absent.
	 * Needs CLMApplication to have been created.
	 */
	public static Object getAndroidManifestMetaData(String key) {
		Context context = CLMApplication.clmApplication.applicationContext;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData == null) {
				return null;
			}
			Object value = metaData.get(key);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "package not found", e);
			return null;
		}
	}

	/**
	 * The Wi-Fi MAC address ("aa:bb:cc:dd:ee:ff"). When Android hides it, the address of the
	 * wlan0 interface is tried; when that is not readable either, whatever Android reported (or
	 * "") is returned.
	 */
	public static String getMacAddress(Context context) {
		String mac = null;
		try {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo info = wifiManager.getConnectionInfo();
				if (info != null) {
					mac = info.getMacAddress();
				}
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no permission to read the Wi-Fi MAC");
		}
		if (mac == null || HIDDEN_MAC.equals(mac)) {
			String wlan = getInterfaceMac("wlan0");
			if (wlan != null) {
				mac = wlan;
			}
		}
		return mac == null ? "" : mac;
	}

	private static String getInterfaceMac(String name) {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!name.equalsIgnoreCase(nif.getName())) {
					continue;
				}
				byte[] bytes = nif.getHardwareAddress();
				if (bytes == null || bytes.length == 0) {
					return null;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : bytes) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			Log.w(TAG, "cannot read interface MAC: " + e);
		}
		return null;
	}

	/**
	 * True when called again within 500 ms of the last accepted call, whatever was clicked.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long diff = time - lastClickTime;
		if (diff >= 0 && diff < FAST_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * True when the same view is clicked again within 500 ms of its last accepted click.
	 */
	public static boolean isViewFastDoubelClicked(View v) {
		return isViewFastDoubelClicked(v, FAST_CLICK_INTERVAL);
	}

	/**
	 * True when the same view is clicked again within interval ms of its last accepted click.
	 */
	public static synchronized boolean isViewFastDoubelClicked(View v, long interval) {
		long time = System.currentTimeMillis();
		int id = v == null ? View.NO_ID : v.getId();
		long diff = time - lastViewClickTime;
		if (id == lastClickViewId && diff >= 0 && diff < interval) {
			return true;
		}
		lastClickViewId = id;
		lastViewClickTime = time;
		return false;
	}
}
