/*
 * Holds the telephony carrier content URIs and fixed APN setting arrays as shared constants. The
 * static helpers take a Context but do not read it: getAPN returns null, findAPN and addAPN return
 * 0, and SetAPN does nothing.
 */
package com.mirera.media;

import android.content.Context;
import android.net.Uri;

public class APNUtils {

	public static final Uri APN_URI = Uri.parse("content://telephony/carriers");
	public static final Uri CURRENT_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	public static final String[] CMNET = { "cmnet", "460", "02" };
	public static final String[] THREEGNET = { "3gnet", "460", "01" };
	public static final String[] UNINET = { "uninet", "460", "01" };
	public static final String[] CTNET = { "ctnet", "460", "03", "10.0.0.200",
			"80", "card", "card" };

	public static String[] getAPN(Context context) {
		return null;
	}

	public static int findAPN(Context context, final String[] apn_info) {
		return 0;
	}

	public static int addAPN(Context context, String[] apn_info) {
		return 0;
	}

	public static void SetAPN(int apn_id, Context context) {

	}
}
