package com.taltato.api.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 保存的是版本升级（重装）后会被清空的sharedPreference. Sister of SPReinstallNotClearData: it
 * holds the versions of the downloaded data files (fileVersionFileName_DB, _GoodsInfo,
 * _FaceInfo) and the list refresh times. CLMApplication calls clearAll on an upgrade, so every
 * data file is fetched again.
 */
public class SPReinstallClearData {

	private SharedPreferences sharedPreferences;

	public SPReinstallClearData(Context context) {
		sharedPreferences = context.getSharedPreferences("mmikuliveClearSP",
				Context.MODE_PRIVATE);
	}

	/**
	 * 清空所有数据
	 */
	public void clearAll() {
		Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 根据名字获取long型数据，没有时返回-1
	 */
	public long getLongValue(String name) {
		return sharedPreferences.getLong(name, -1);
	}

	/**
	 * 根据名字设置long型数据
	 */
	public void saveLongValue(String name, long data) {
		Editor editor = sharedPreferences.edit();
		editor.putLong(name, data);
		editor.commit();
	}

	/**
	 * 根据名字获取String型的数据，没有时返回空字符串
	 */
	public String getStringValue(String name) {
		return sharedPreferences.getString(name, "");
	}

	/**
	 * 根据名字设置String型数据
	 */
	public void saveStringValue(String name, String data) {
		Editor editor = sharedPreferences.edit();
		editor.putString(name, data);
		editor.commit();
	}
}
