/*
 * Resolves the server base address, derives the download folders from it, and serves cached or
 * downloaded images and activity lists to callers through callbacks. The constructor must run
 * first: it reads the stored address and overwrites the shared static site paths that the photo
 * methods build request URLs from. Each photo method maps a name to a file under a FileManager
 * folder, refuses names that resolve outside it, returns a cached file at once, and otherwise
 * downloads, writes and then reports the file. Activity queries go through the injected network
 * service, and their results replace a database table.
 */
package com.taltato.api.data;

import android.content.Context;

import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.model.MobileActivity;
import com.taltato.api.net.HttpDownLoad;
import com.taltato.api.net.NetworkService;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.INetworkPacket;
import com.taltato.api.protocol.MobileActivityQuery;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据管理类
 * */
public class DataManager {
	
	public final static String OUTER_NET_ADDRESS = "http://login.service-one.example";
	
	public final static String OUTER_NET_ADDRESS_NEW = "http://login.service-two.example";
	
	public final static String OUTER_NET_FEI = "http://test.service-one.example";
	
	/**
	 * Static and rewritten by every constructor call, so all instances share the address of the
	 * one built last.
	 */
	public static String CURRENT_ADDRESS ;
	
	public static String HEADPHOTOSITE;
	
	public static String DBINFOSITE;
	
	public static String GOODSINFOSITE;
	
	public static String FACEINFOSITE;
	
	public static String VERSIONINFOSITE;
	
	public static String  ROOMINFOSITE;
	
	public static String  ROOMMOBILACTIVITY;
	
	public static String PRODUCTSPREADCONFIG;
	
	/**
	 * Maps labels to the three fixed addresses; filled once in the constructor.
	 */
	private Map<String, String> addressMap = new HashMap<String, String>();

	private DBService dbService;
	
	
	
	private FileManager fileManager;
	
	private NetworkService netWorkService;
	
	public Map<String, String> getAddressMap() {
		return addressMap;
	}

	public DataManager(DBService dbService, FileManager fileManager, NetworkService netWorkService) {
		super();
		this.dbService = dbService;
		this.fileManager = fileManager;
		this.netWorkService = netWorkService;
		addressMap.put("OUTER_NET_ADDRESS", OUTER_NET_ADDRESS);
		addressMap.put("OUTER_NET_ADDRESS_MEW", OUTER_NET_ADDRESS_NEW);
		addressMap.put("OUTER_NET_FEI", OUTER_NET_FEI);
		
		// An empty stored value falls back to the second address; any other stored value is used
		// as given.
		CURRENT_ADDRESS = CLMApplication.clmApplication.getSpReinstallNotClearData().getStringValue("current_address");
		if("".equals(CURRENT_ADDRESS)){
			CURRENT_ADDRESS = OUTER_NET_ADDRESS_NEW;
		}
		// Each site is the base plus a fixed folder, e.g. base X gives HEADPHOTOSITE = X +
		// "/img/HeadPhotoInfo", and the user photo "a.png" is then requested at X +
		// "/img/HeadPhotoInfo/a.png".
		HEADPHOTOSITE = CURRENT_ADDRESS +"/img/HeadPhotoInfo";
		DBINFOSITE = CURRENT_ADDRESS +"/img/sqliteDir";
		GOODSINFOSITE = CURRENT_ADDRESS +"/img/GoodsInfo";
		FACEINFOSITE = CURRENT_ADDRESS +"/img/FacePhotoInfo";
		VERSIONINFOSITE = CURRENT_ADDRESS +"/img/clmappUpdate" ;
		ROOMINFOSITE= CURRENT_ADDRESS +"/img/RoomInfo";
		ROOMMOBILACTIVITY = CURRENT_ADDRESS +"/img/KlmActivityConfig";
		PRODUCTSPREADCONFIG = CURRENT_ADDRESS+"/img/ProductSpreadConfig";
		
	}

	
	public void getUserPhoto(final Context context, final String infoHeadPhotoBigIco,
			final HttpDownLoad.HttpRespProgressCallBack httpRespProgressCallBack) {
		File	f = new File(fileManager.getExternalStoragePerCenterUserPhoto().getAbsoluteFile() + "/"
						+ infoHeadPhotoBigIco);
		// A name that resolves outside the folder ends the call without reaching either callback
		// method.
		if (!isInsideDir(fileManager.getExternalStoragePerCenterUserPhoto(), f)) {
			return;
		}
		// A cached file is reported at once on the caller's thread and no request is made.
		if(f.exists()){
			httpRespProgressCallBack.downFilished(context, f);
		}else{
			INetworkPacket iNetworkPacket2 = new INetworkPacket();
			String action = HEADPHOTOSITE +"/"+infoHeadPhotoBigIco;
			iNetworkPacket2.setAction(action);
			// The request goes through the application's network service, not the injected
			// netWorkService field.
			CLMApplication.clmApplication.getNetworkService().fileRequest(context, iNetworkPacket2, new RespCallBack() {
				@Override
				public void receiveData(byte[] b) {
					File f = new File(fileManager.getExternalStoragePerCenterUserPhoto().getAbsolutePath() + "/"
							+ infoHeadPhotoBigIco);
					// The bytes are written before downFilished, so the caller receives a file
					// that already holds the download.
					fileManager.writeFile(f, b);
					httpRespProgressCallBack.downFilished(context, f);
				}

				// A failed download reaches the caller's error. The same holds in the other photo
				// methods.
				public void error(int errorNo) {
					httpRespProgressCallBack.error(errorNo);
				}
			});
		}
		
	}

	public void getActivityPhoto(final Context context, final MobileActivity mobileActivity,
			final HttpDownLoad.HttpRespProgressCallBack httpRespProgressCallBack) {
		File	f = new File(fileManager.getExternalMobileActivityImage().getAbsoluteFile() + "/"
						+ mobileActivity.getImageUrl());
		if (!isInsideDir(fileManager.getExternalMobileActivityImage(), f)) {
			return;
		}
		if(f.exists()){
			httpRespProgressCallBack.downFilished(context, f);
		}else{
			INetworkPacket iNetworkPacket2 = new INetworkPacket();
			String action = ROOMMOBILACTIVITY +"/"+mobileActivity.getImageUrl();
			iNetworkPacket2.setAction(action);
			CLMApplication.clmApplication.getNetworkService().fileRequest(context, iNetworkPacket2, new RespCallBack() {
				@Override
				public void receiveData(byte[] b) {
					File f = new File(fileManager.getExternalMobileActivityImage().getAbsolutePath() + "/"
							+ mobileActivity.getImageUrl());
					fileManager.writeFile(f, b);
					httpRespProgressCallBack.downFilished(context, f);
				}

				public void error(int errorNo) {
					httpRespProgressCallBack.error(errorNo);
				}
			});
		}
	}

	
	public void getRoomPhoto(final Context context, final String roomPhotoPath,
			final HttpDownLoad.HttpRespProgressCallBack httpRespProgressCallBack) {
		// All work runs on a new thread, so even a cached file is reported off the caller's
		// thread.
		new Thread(new Runnable() {
			public void run() {
				File	f = new File(fileManager.getExternalRoomPhoto().getAbsoluteFile() + "/"
								+ roomPhotoPath);
				if (!isInsideDir(fileManager.getExternalRoomPhoto(), f)) {
					return;
				}
				if(f.exists()){
					httpRespProgressCallBack.downFilished(context, f);
				}else{
					INetworkPacket iNetworkPacket2 = new INetworkPacket();
					String action = ROOMINFOSITE +"/"+roomPhotoPath;
					iNetworkPacket2.setAction(action);
					CLMApplication.clmApplication.getNetworkService().fileRequest(context, iNetworkPacket2, new RespCallBack() {
						@Override
						public void receiveData(byte[] b) {
							File f = new File(fileManager.getExternalRoomPhoto().getAbsolutePath() + "/"
									+ roomPhotoPath);
							fileManager.writeFile(f, b);
							httpRespProgressCallBack.downFilished(context, f);
						}

						public void error(int errorNo) {
							httpRespProgressCallBack.error(errorNo);
						}
					});
				}
			}
		}).start();
		
	}
	
	/**
	 * 向服务器发送数据并监听 
	 * */
	public void queryMobileActivityFormNet(final Context context, final String mobileActivityTableName,final MobileActivityQuery mobileActivityQuery, final QueryCallback<List<MobileActivity>> queryCallback) {
		// A successful response replaces the whole table: it is cleared first, then each parsed
		// activity is inserted in response order.
		netWorkService.queryListRequest(context, mobileActivityQuery, new RespCallBack() {
				@Override
				public void error(int errorNo) {
					queryCallback.error(errorNo);
				}

				@Override
				public void receiveData(byte[] resp) {
					dbService.clearMobileActivityTable(mobileActivityTableName);
					MobileActivityQuery mobileActivityQuery2 = new MobileActivityQuery(resp);
					List<MobileActivity> mobileActivityList2 = mobileActivityQuery2
							.getMobileActivityList();
					for (int i = 0; i < mobileActivityList2.size(); i++) {
						dbService.insertMobileActivity(
								mobileActivityList2.get(i), mobileActivityTableName);
					}
					// An empty response leaves the table empty and reaches queryCallback as an empty list.
					queryCallback.receiveObject(mobileActivityList2);
				}
			});
	
	}
	
	/*
	 * 查询本地数据库中的活动
	 * */
	public List<MobileActivity> queryLocalMobileActivity(String mobileActivityTableName){
		// Reads only the local table and makes no network call.
		return dbService.queryMobileActivity(0, 0,mobileActivityTableName);
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. With dir /d/photos, "p.png" gives
	 * /d/photos/p.png and passes, while "../x" gives /d/x and fails. Adding the separator also
	 * rejects /d/photosX/... and the folder itself; a path that cannot be resolved counts as
	 * outside.
	 */
	private static boolean isInsideDir(File dir, File f) {
		try {
			String base = dir.getCanonicalPath();
			String path = f.getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// 查询回调
	public static interface QueryCallback<T> {
		void error(int errorNo);

		void receiveObject(T t);
	}
}
