package com.taltato.api.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * General helpers: the app's simple preferences (file "clm.preferences"), files and zips,
 * dialogs and toasts, network state, and a few formatters.
 */
public class TaltaToUtil {

	private static final String TAG = "TaltaToUtil";
	private static final String PREF_NAME = "clm.preferences";

	/** Time of the first start or of the last cache clean-up (long, ms). */
	public static final String PREF_CHECK_TIME = "pref_check_time";

	/** Time of the last check for a new version (long, ms). */
	public static final String PREF_CHECK_UPDATE_TIME = "pref_check_update_time";

	private static final String[] ZODIACS = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊",
			"猴", "鸡", "狗", "猪" };
	private static final String[] CONSTELLATIONS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座",
			"双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
	/** First day of the next sign in each month, January first. */
	private static final int[] CONSTELLATION_EDGE_DAYS = { 20, 19, 21, 20, 21, 22, 23, 23, 23,
			24, 23, 22 };

	// ---------------------------------- preferences ----------------------------------

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void saveValueToPref(Context context, String key, String value) {
		getPref(context).edit().putString(key, value).commit();
	}

	/** The saved string, or "" when there is none. */
	public static String getValueFromPref(Context context, String key) {
		return getPref(context).getString(key, "");
	}

	public static void saveBooleanValueToPref(Context context, String key, boolean value) {
		getPref(context).edit().putBoolean(key, value).commit();
	}

	/** The saved flag, or false when there is none. */
	public static boolean getBooleanValueFromPref(Context context, String key) {
		return getPref(context).getBoolean(key, false);
	}

	public static void saveLongValueToPref(Context context, String key, Long value) {
		getPref(context).edit().putLong(key, value == null ? 0L : value).commit();
	}

	/** The saved number, or 0 when there is none (so "now - saved" is large at first). */
	public static Long getLongValueFromPref(Context context, String key) {
		return getPref(context).getLong(key, 0L);
	}

	public static void deleteValueToPref(Context context, String key) {
		getPref(context).edit().remove(key).commit();
	}

	// ---------------------------------- files ----------------------------------

	public static boolean existSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Writes the stream to dir/fileName (creating dir) and closes the stream.
	 */
	public static void copyFile(InputStream is, String dir, String fileName) throws IOException {
		try {
			File folder = new File(dir);
			if (!folder.isDirectory() && !folder.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			OutputStream os = new FileOutputStream(new File(folder, fileName));
			try {
				copy(is, os);
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}

	/**
	 * Extracts the zip into destDir keeping its folders (the database archive).
	 */
	public static void unzip(String zipFile, String destDir) throws IOException {
		extract(zipFile, destDir, false);
	}

	/**
	 * Extracts the zip into destDir with every file put straight into destDir, whatever folder
	 * it sat in inside the archive (the face and gift image archives, whose files are looked up
	 * by name in that folder).
	 */
	public static void Unzips(String zipFile, String destDir) throws IOException {
		extract(zipFile, destDir, true);
	}

	private static void extract(String zipFile, String destDir, boolean flat) throws IOException {
		File dest = new File(destDir);
		if (!dest.isDirectory() && !dest.mkdirs()) {
			throw new IOException("cannot create " + destDir);
		}
		String destPath = dest.getCanonicalPath() + File.separator;
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				String name = entry.getName();
				if (flat) {
					if (entry.isDirectory()) {
						continue;
					}
					name = name.substring(name.lastIndexOf('/') + 1);
					if (name.length() == 0) {
						continue;
					}
				}
				File out = new File(dest, name);
				// An entry such as "../x" must not be written outside destDir.
				if (!out.getCanonicalPath().startsWith(destPath)) {
					Log.w(TAG, "skipping zip entry outside the folder: " + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				File parent = out.getParentFile();
				if (parent != null && !parent.isDirectory()) {
					parent.mkdirs();
				}
				OutputStream os = new FileOutputStream(out);
				try {
					copy(zis, os);
				} finally {
					os.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		out.flush();
	}

	/** The bitmap of an asset file, or null when it cannot be read. */
	public static Bitmap getImageFromAssets(Context context, String fileName) {
		InputStream is = null;
		try {
			is = context.getAssets().open(fileName);
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			Log.w(TAG, "no asset " + fileName);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}

	// ---------------------------------- device ----------------------------------

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static int getWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// ---------------------------------- dialogs ----------------------------------

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A message box with the title from a string resource and one confirm button.
	 */
	public static void showDialog(Context context, int titleRes, String msg) {
		showDialog(context, context.getString(titleRes), msg, null);
	}

	/**
	 * A message box with one confirm button that runs the listener. It cannot be dismissed any
	 * other way. Without an Activity to show it on, the message is shown as a toast.
	 */
	public static void showDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener listener) {
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			return;
		}
		try {
			new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
					.setCancelable(false).setPositiveButton("确定", listener).show();
		} catch (RuntimeException e) {
			Log.w(TAG, "cannot show dialog: " + e);
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Tells the user there is no network and offers the Wi-Fi settings.
	 */
	public static void showNetworkSettingWifiDialog(final Context context) {
		String msg = "当前网络不可用，请设置网络";
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(context).setTitle("网络提示").setMessage(msg)
				.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						} catch (RuntimeException e) {
							context.startActivity(new Intent(Settings.ACTION_SETTINGS));
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	// ---------------------------------- text ----------------------------------

	/** How many whitespace characters the text holds. */
	public static int spaceCount(String text) {
		if (text == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (Character.isWhitespace(text.charAt(i))) {
				count++;
			}
		}
		return count;
	}

	/**
	 * A duration in ms as HH:mm:ss, e.g. 3723000 gives "01:02:03".
	 */
	public static String formatMillSec224hour(int millSec) {
		int seconds = Math.max(millSec, 0) / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60,
				seconds % 60);
	}

	/**
	 * The number with at most intDigits integer digits and exactly fractionDigits decimals, no
	 * grouping; e.g. (100.0, 50, 0) gives "100" and (2.5, 50, 2) gives "2.50".
	 */
	public static String padDoubleLeft(Double value, int intDigits, int fractionDigits) {
		if (value == null) {
			return "";
		}
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setGroupingUsed(false);
		nf.setMaximumIntegerDigits(intDigits);
		nf.setMinimumFractionDigits(fractionDigits);
		nf.setMaximumFractionDigits(fractionDigits);
		return nf.format(value);
	}

	/**
	 * Parses a birth date "yyyy-MM-dd" (or "yyyy-M-d"); null when it cannot be read.
	 */
	public static Date date2Zodica1(String date) {
		if (date == null) {
			return null;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			format.setLenient(false);
			return format.parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The Chinese zodiac animal (生肖) of the date's year, counted by calendar year; "" for null.
	 */
	public static String date2Zodica(Date date) {
		if (date == null) {
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int index = (calendar.get(Calendar.YEAR) - 4) % 12;
		return ZODIACS[index < 0 ? index + 12 : index];
	}

	/**
	 * The star sign (星座) of the date; "" for null.
	 */
	public static String date2Constellation(Date date) {
		if (date == null) {
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return day < CONSTELLATION_EDGE_DAYS[month] ? CONSTELLATIONS[month]
				: CONSTELLATIONS[month + 1];
	}
}
