/*
 * Checks a remote update-info XML for a newer client version and, when one exists, offers to
 * download and install a new APK. checkNewVersion limits checks to one every two hours and calls
 * checkVersion on a background thread. checkVersion downloads the XML into the external database
 * directory, parses it with DomXml, stores the first entry in the static versionInfo and returns a
 * status code from 0 to 4. updateVersion turns that code into a dialog or toast. Codes 0 and 1 go
 * to alertInsatllNewApk, whose confirm button starts a second thread that downloads the APK, shows
 * progress in the static progressDialog and then calls installApk. All state is held in static
 * fields, so the download and install steps rely on checkVersion having set versionInfo first.
 */
package com.taltato.api.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.taltato.api.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.DataManager;
import com.taltato.api.data.DomXml;
import com.taltato.api.data.FileManager;
import com.taltato.api.data.model.VersionInfo;
import com.taltato.api.net.HttpDownLoad;
import com.taltato.api.view.dialog.CustomToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateUtil {
	// 下载时使用的缓冲区大小
		private static final int REC_BUFF = 1024 * 100;
	/**
	 * Set only by checkVersion after a successful parse. alertInsatllNewApk and downloadApk read
	 * it without a null check.
	 */
	private static VersionInfo versionInfo = null;
	/**
	 * Holds 2 when the client is already current; otherwise it holds the parsed release type.
	 */
	private static int checkReslut = 0;
	/**
	 * Equal to REC_BUFF (102400 bytes). It sizes the read buffer in checkVersion.
	 */
	private static int bufferSize = REC_BUFF;
	public static final String APK_NAME = "miku_live.apk";
	private static FileManager fileManager;
	private static String filePath;
	private static File updateInfoFile;
	private static String fileName;
	private static String updateUrl;
	private static FileOutputStream fos;
	private static InputStream netInputStream;
	private static FileInputStream fis;
	
	public static void checkNewVersion(final Context context){
		Long lastCheckTime = TaltaToUtil.getLongValueFromPref(context, TaltaToUtil.PREF_CHECK_UPDATE_TIME);
		Long currentTime = System.currentTimeMillis();
		// Integer division gives whole hours since the last check. For example, 7,300,000 ms
		// becomes 7300 s and then 2 hours, so the check runs; 7,100,000 ms becomes 1 hour, so it
		// is skipped.
		Long diff = (currentTime - lastCheckTime)/1000/3600;
		if(diff >= 2){
			new Thread(){
				public void run() {
					int result = checkVersion(context);
					// Only a new version (0 or 1) produces any UI on this path; codes 2 to 4 are
					// silent here.
					if (result == 0 || 1 == result ) {
						// The Looper lets updateVersion build dialogs and toasts on this worker
						// thread. loop() then blocks and keeps the thread alive.
						Looper.prepare();
						updateVersion(context,result);
						Looper.loop();
					}
				};
			}.start();
			// The timestamp is saved as soon as the thread starts, not after success, so a failed
			// check still delays the next one by two hours.
			TaltaToUtil.saveLongValueToPref(context,TaltaToUtil.PREF_CHECK_UPDATE_TIME, currentTime);
		}
	}
	/**
	 * 
	 * 功能描述：版本检查
	 * 
	 * @param ctx
	 * @return
	 */
	public static int checkVersion(Context ctx) {

		// Return codes: 3 means no network; 4 means download, length or parse failure; 2 means the
		// client is current; any other value is the parsed release type.
		if(!TaltaToUtil.isNetworkAvailable(ctx)){
			return 3;
		}
		
		int clientVersion = TaltaToUtil.getVersionCode(ctx);
		
		fileManager = CLMApplication.clmApplication.getFileManager();
		filePath = fileManager.getExternalDatabase().getAbsolutePath();
		
		fileName = "android_live_update_info.xml";
		updateUrl = DataManager.VERSIONINFOSITE + "/" + fileName;
		updateInfoFile = new File(filePath + "/" + fileName);
		// Deleting the old file means the append-mode stream below starts empty. startLength is
		// then 0, and the Range header always asks for bytes=0-.
		if(updateInfoFile.exists()){
			updateInfoFile.delete();
		}
		HttpGet hget = new HttpGet(updateUrl);
		HttpResponse response = null;
		HttpEntity entity = null;
		File file = null;
		long mediaLength = 0;
		File fileTxtTemp = null;
		long kbTotlRead = 0;
		long oldlength = 0;
		long startLength = 0;
		int statusCode = 0;
		String[] fileNameSplits = fileName.split("\\.");

		file = new File(filePath + "/" + fileName);
		// The .tmp marker is deleted only when the bytes read equal the expected length, so it
		// remains after a short download.
		fileTxtTemp = new File(filePath + "/" + fileNameSplits[0] + ".tmp");
		if (!fileTxtTemp.exists()) {
			try {
				fileTxtTemp.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			fos = new FileOutputStream(file, true);
			fis = new FileInputStream(file);
			// available() on a fresh FileInputStream is used as the file's current length.
			startLength = fis.available();
				// Continue from a point in
				// the file
				kbTotlRead = startLength;
				hget.addHeader("Range", "bytes=" + startLength + "-");
			HttpClient httpclient = new DefaultHttpClient();
			// execute the GET
			response = httpclient.execute(hget);
			Log.d("1", "statusCode= " + response.getStatusLine().getStatusCode());
			statusCode = response.getStatusLine().getStatusCode();
			// A status other than 200, 206 or 404 does not return. It falls through to parsing
			// whatever file is on disk.
			if (statusCode == 206 || statusCode == 200) {
				entity = response.getEntity();
				// getContentLength() is negative when the length is unknown. With startLength 0
				// this gives mediaLength below 1 and return code 4.
				mediaLength = startLength + entity.getContentLength();
				Log.d("1", "mediaLength=" + mediaLength);
				if (mediaLength <= 0) {
					return 4;
				}

				netInputStream = entity.getContent();

				byte[] buf = new byte[bufferSize];
				long readlength = 0;
				if (netInputStream != null) {
					while ((readlength = netInputStream.read(buf)) != -1) {
						if (readlength > 0) {
							fos.write(buf, 0, (int) readlength);
							kbTotlRead += readlength;
						}

						// Integer percentage. For example, 51,200 of 204,800 bytes gives 25.
						int pro = (int) (kbTotlRead * 100 / mediaLength);
						if (pro > 2) {
							if (kbTotlRead - oldlength > bufferSize) {
								oldlength = kbTotlRead;
							}
						}
					}
					if (kbTotlRead == mediaLength) {
						fileTxtTemp.delete();
					}
				}
			} else if (statusCode == 404)
			// 文件未找到
			{
				Log.d("1", "找不到对应文件");
				return 4;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 4;
		} finally {
			Log.d("1", "finally close");
			// Runs on every path, including the early returns of 4, so the shared streams are
			// closed before parsing.
			close();
		}
		DomXml domXml = new DomXml();
		List<VersionInfo> versionInfoList = domXml.getVersionInfosFromXml(filePath, fileName, ctx.getApplicationContext());
		if(versionInfoList.size() == 0){
			return 4;
		}
		VersionInfo versionInfo = versionInfoList.get(0);
		UpdateUtil.versionInfo = versionInfo;
		System.out.println("1-->" + clientVersion + ";" + "2-->" + versionInfo.getVersionCode());
		// versionCode is parsed with Integer.valueOf, so a non-numeric value throws
		// NumberFormatException, which is not caught in this method.
		if (clientVersion >= Integer.valueOf(versionInfo.getVersionCode())) {
			// 当前使用的已是最新版本
				
			checkReslut = 2;
		}else{
			// 0 或 1:发现新版本
			checkReslut = Integer.valueOf(versionInfo.getReleaseType());
		}
		return checkReslut;
	}
	
	/**
	 * 
	 * 功能描述：关闭流
	 * 
	 */
	private static void close() {
		// The three streams are closed in order. An IOException from one skips closing the ones
		// after it.
		try {
			if (fis != null) {
				fis.close();
			}

			if (fos != null) {
				fos.close();
			}

			if (netInputStream != null) {
				netInputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run on a thread with a prepared Looper because it shows dialogs. Codes outside 0 to 4
	 * do nothing.
	 */
	public static void updateVersion(final Context ctx,int status){
		switch(status){
		case 0:
			alertInsatllNewApk(ctx, 0);
			break;
		case 1:
			alertInsatllNewApk(ctx, 1);
			break;
		case 2:
			TaltaToUtil.showDialog(ctx, R.string.dialog_title_tip, "您当前使用的已是最新版本.");
			break;
		case 3:
			CustomToast.showToast(ctx, "网络不给力，无法为您提供服务！", 1000);
			break;
		case 4:
			TaltaToUtil.showDialog(ctx, R.string.dialog_title_tip, "版本检测时发生异常，请稍候再尝试.");
			break;
		}
	}
	
	
	/**
	 * Maps the result of downloadApk(ctx): 1 installs the APK, 2 and 3 show errors, and 0 or 4
	 * show nothing.
	 */
	private static void installApk(Context ctx,int downloadStatus){
		switch(downloadStatus){
		case 1:
			//注意：使用的安装包名为:miku_live.apk
			installApk(ctx, getApkTempPath() + "/" + UpdateUtil.APK_NAME);
			break;
		case 2:
			TaltaToUtil.showDialog(ctx, R.string.dialog_title_tip, "SDCard设备不存在或不允许写入，请检查后再尝试版本更新.");
			break;
		case 3:
			TaltaToUtil.showDialog(ctx, R.string.dialog_title_tip, "更新失败，请稍候尝试.");
			break;
		case 4:
			break;
		}
	}
	
	static ProgressDialog progressDialog;
	
	/**
	 * Returns 1 on success, 2 when external storage is not mounted, and 3 when the download does
	 * not finish.
	 */
	static int downloadApk(Context ctx){
		int downloadStatus = 0;
		if(UpdateUtil.isSDCardExistAndReadable()){
			boolean downloaded = downloadApk(ctx,DataManager.VERSIONINFOSITE + "/" +UpdateUtil.versionInfo.getUpdateUrl(), UpdateUtil.APK_NAME,getApkTempPath());
			if(!downloaded){
				downloadStatus = 3;
			}else{
				downloadStatus = 1;
			}
		}else{
			downloadStatus = 2;
		}
		return downloadStatus;
	}
	
	/**
	 * 验证SD卡是否存在并且可以读 / 写
	 * 
	 * @return
	 */
	private static boolean isSDCardExistAndReadable() {
		// True only for MEDIA_MOUNTED, the read/write state. Read-only media counts as
		// unavailable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 功能描述:下载新版本
	 * @param context
	 * @param pageUrl 页面url
	 * @param apkName 新版本名
	 * @param apkPath 目标文件下载存储目录
	 */
	private static boolean downloadApk(Context context,String pageUrl,String apkName,String apkPath){
		System.out.println("pageUrl：" + pageUrl);
		// Set only when the whole file has arrived; a failed or short download leaves it false.
		final boolean[] finished = {false};
		// run() is called directly, so the download happens on the calling thread. The callbacks
		// write to progressDialog, which must already exist.
		HttpDownLoad httpDownLoad = new HttpDownLoad(context,apkName, apkPath, pageUrl, 
				new HttpDownLoad.HttpRespProgressCallBack() {

		@Override
		public void downRefresh(Context context, File file, int downper) {
			progressDialog.setProgress(downper);
		}

		@Override
		public void downFilished(Context context, File file) {
			progressDialog.setProgress(100);
			finished[0] = true;
		}

		@Override
		public void bufferReady(Context context, File file) {
			
		}

		@Override
		public void error(int event) {
			
		}
				});
		httpDownLoad.run();
		// Reflects only a downFilished callback delivered before run() returns. The one-element
		// array lets the anonymous callback set it.
		return finished[0];
	}
	
	private static void installApk(Context ctx,String apkPath){
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// A file URI with the package-archive MIME type makes ACTION_VIEW open the system
		// installer. FLAG_ACTIVITY_NEW_TASK allows ctx to be a non-Activity context.
		Uri uri = Uri.fromFile(new File(apkPath));
		intent.setDataAndType(uri, "application/vnd.android.package-archive"); 
		ctx.startActivity(intent);
	}
	
	
	private static void alertInsatllNewApk(final Context ctx,int updateType){
		String alertMsg = String.format("检测到新版本:%s\n发布日期:%s\n更新内容:%s\n\n确定下载安装最新版客户端？",
				versionInfo.getVersionName(),versionInfo.getReleaseDate(),versionInfo.getUpdateContent());
		new AlertDialog.Builder(ctx)
		.setTitle("版本更新").setMessage(alertMsg)
		.setPositiveButton(R.string.btn_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
						// Created and shown before the download thread starts because the download
						// callbacks call setProgress on it.
						progressDialog = new ProgressDialog(ctx);
						// 设置进度条风格，风格为长形
						progressDialog.setMessage("正在下载新版本，请稍候");
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setMax(100);
						progressDialog.setProgress(0);
						// 设置ProgressDialog 的进度条是否不明确 false
						progressDialog.setIndeterminate(false);
						progressDialog.show();
						new Thread() {
							public void run() {

								int downloadStatus = downloadApk(ctx);
								System.out
										.println("下载状态：" + downloadStatus);
								// The Looper lets installApk show its failure dialogs from this
								// thread. The progress dialog is dismissed before any install or
								// error UI appears.
								Looper.prepare();
								progressDialog.dismiss();
								installApk(ctx,downloadStatus);
								Looper.loop();
							};
						}.start();
					}
				})
		.setNeutralButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				}).create().show();
	}
	
	
	/**
	 * Same directory as checkVersion's filePath, so the XML and the APK share one location.
	 */
	private static String getApkTempPath(){
		fileManager = CLMApplication.clmApplication.getFileManager();
		return fileManager.getExternalDatabase().getAbsolutePath();
	}

}
