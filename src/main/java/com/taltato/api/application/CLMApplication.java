/*
 * Holds the app-wide services and builds them in order. onCreate keeps the application context and
 * publishes this instance in the static clmApplication field. It then creates the network service,
 * and initData builds the preference stores, file manager, database, time map and DataManager.
 * checkVersion compares the installed version code with the stored one and, on upgrade, clears
 * caches and rebuilds everything through initData. The exception handler, smiley parser and
 * background task manager come last, so Task objects created before onCreate returns capture a
 * null manager.
 */
package com.taltato.api.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.taltato.api.data.DBService;
import com.taltato.api.data.DataManager;
import com.taltato.api.data.FileManager;
import com.taltato.api.data.SPReinstallClearData;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.net.NetworkService;

import java.util.HashMap;
import java.util.Map;

public class CLMApplication {
	private SPReinstallClearData spReinstallClearData;
	private SPReinstallNotClearData sPReinstallNotClearData;
	public static FileManager fileManager;
	public static final boolean isDebug = true;
	public static DBService dbService;
	public static DataManager dataManager;
	private NetworkService networkService;
	public static BackGroundTaskManager backGroundTaskManager;
	public static CLMApplication clmApplication;
	/**
	 * Created empty by initData, so an upgrade rebuild also replaces it with a new empty map.
	 */
	public static Map<String, Long> timeMap;
	public Context applicationContext;

	public SPReinstallClearData getSpReinstallClearData() {
		return spReinstallClearData;
	}

	public SPReinstallNotClearData getSpReinstallNotClearData() {
		return sPReinstallNotClearData;
	}

	public FileManager getFileManager() {
		return fileManager;
	}

	public DBService getDbService() {
		return dbService;
	}

	public DataManager getDataManager() {
		return dataManager;
	}

	public NetworkService getNetworkService() {
		return networkService;
	}

	public static Map<String, Long> getTimeMap() {
		return timeMap;
	}

	public static void setTimeMap(Map<String, Long> timeMap) {
		CLMApplication.timeMap = timeMap;
	}

	public void onCreate(Context appContext) {
		applicationContext = appContext.getApplicationContext();
		// Published before the services exist, so code that reaches clmApplication during init
		// sees null getters.
		clmApplication = this;
		// Must precede initData, which hands it to the DataManager.
		networkService = new NetworkService();
		initData();
		checkVersion();
		new MyUnCatchExceptionHandler(applicationContext, MyUnCatchExceptionHandler.MODE_LOG_AND_SAVE);
		SmileyParser.init(applicationContext);
		// Task reads this static in its field initializer, so tasks must be constructed after this
		// line.
		backGroundTaskManager = new BackGroundTaskManager();
	}

	/**
	 * DataManager is built last because it takes the database, file manager and network service
	 * created above. On upgrade this runs a second time and replaces every object it creates,
	 * static ones included.
	 */
	private void initData() {
		sPReinstallNotClearData = new SPReinstallNotClearData();
		sPReinstallNotClearData.init(applicationContext);
		spReinstallClearData = new SPReinstallClearData(applicationContext);

		fileManager = new FileManager();
		fileManager.init(applicationContext);
		dbService = new DBService(applicationContext);
		dbService.init();
		timeMap = new HashMap<String, Long>();
		dataManager = new DataManager(dbService, fileManager, networkService);

	}

	private void checkVersion() {
		PackageManager packageManager = applicationContext.getPackageManager();
		try {
			PackageInfo pinfo = packageManager.getPackageInfo(
					applicationContext.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			// 版本码
			int versionCode = pinfo.versionCode;
			// For example, installed 12 against stored 11 triggers the cleanup below; an equal or
			// lower code changes nothing.
			int lastVersionCode = sPReinstallNotClearData.getIntValue("version_code");
			Log.d("ClmApplication", "lastVersionCode= " + lastVersionCode);
			if (versionCode > lastVersionCode) {
				// 版本升级时触发清理逻辑,本地缓存文件数据清理
				fileManager.clearCacheOnReInstall();
				spReinstallClearData.clearAll();
				// Kept in the store that clearAll above does not touch, so the next start sees the
				// new code and skips cleanup.
				sPReinstallNotClearData.setIntValue("version_code", versionCode);
				// Rebuilds the stores and managers after the clear, giving DataManager a freshly
				// created database service.
				initData();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, no cleanup or version update takes place.
			e.printStackTrace();
		}
	}

	public void releseSrouce() {
		// Only the database is closed; the other services stay referenced.
		dbService.closeDatabase();
	}
}
