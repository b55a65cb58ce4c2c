/*
 * An Application subclass that keeps device and location data in static fields, so other code can
 * read them without an instance. getLastLocation() fills lat, lon and alt from the last known
 * network fix, falls back to GPS, and leaves them unchanged when neither exists. getCPUInfo() sets
 * the vendor flags from Build strings.
 */
package com.mirera.media;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

public class TestApplication extends Application {

	/** 当前CPU架构版本 **/
	public static int CpuArmVer = 7;
	/** 当前设备为联想手机 **/
	public static boolean isLePhone = false;
	/** 是否为魅族手机 **/
	public static boolean isMeizu = false;
	/** APN支持 **/
	public static int cellid;
	/** 手机经纬度数据 **/
	public static double lon;
	public static double lat;
	public static double alt;
	private LocationManager locationManager;

	/**
	 * 获取当前经纬度
	 */
	public void getLastLocation() {
		locationManager = (LocationManager) getSystemService("location");
		if (locationManager != null) {
			Location localLocation = locationManager
					.getLastKnownLocation("network");
			if (localLocation == null) {
				localLocation = locationManager.getLastKnownLocation("gps");
			}
			if (localLocation != null) {
				lat = localLocation.getLatitude();
				lon = localLocation.getLongitude();
				alt = localLocation.getAltitude();
			}
		}
	}

	private void initAPN() {

	}

	/**
	 * 获取设备厂商信息
	 */
	@SuppressWarnings("unused")
	private static int getCPUInfo() {

		// indexOf is case-sensitive, so only the lowercase text matches.
		if (Build.MANUFACTURER.indexOf("lenovo") > -1) {
			isLePhone = true;
		}
		if (Build.MODEL.indexOf("meizu") > -1) {
			isMeizu = true;
		}

		return 0;
	}
}
