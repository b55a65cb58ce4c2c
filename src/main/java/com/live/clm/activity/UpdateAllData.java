/*
 * Runs a fixed chain of network steps and reports the outcome to an UpdateAllListener. update()
 * asks for the current database file name. If that name differs from the one saved in preferences,
 * the archive is downloaded and unzipped into the external database folder, and the new name is
 * saved. The chain then refetches the mobile activity list, replaces the table contents, and calls
 * updateSuccess after a one-second pause. Error callbacks, an invalid file name and a failed unzip
 * call updateFailed and stop the chain.
 */
package com.live.clm.activity;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.DataManager;
import com.taltato.api.data.FileManager;
import com.taltato.api.data.model.DBInfo;
import com.taltato.api.data.model.MobileActivity;
import com.taltato.api.net.HttpDownLoad;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.DBInfoQuery;
import com.taltato.api.protocol.MobileActivityQuery;
import com.taltato.api.util.TaltaToUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class UpdateAllData {
	private Context context;
	/**
	 * Taken from the application when the object is built, so the application must already be set
	 * up.
	 */
	private FileManager fileManager = CLMApplication.clmApplication.getFileManager();
	private UpdateAllListener updateAllListener;
	
	public interface UpdateAllListener{
		void updateSuccess();
		void updateFailed();
	}
	
	public UpdateAllData(Context context,UpdateAllListener updateAllListener){
		this.context = context;
		this.updateAllListener = updateAllListener;
	}
	
	public void update(){
		queryDBInfo();
	}
	
	MobileActivityQuery mobileActivityQuery;
	
	/**
	 * 返回 mmikulive 目录下指定文件
	 */
	public File checkIsDelete(String filePath,String fileName){
		String rootPath=null;
		// The root is external storage when TaltaToUtil.existSDCard() is true, otherwise the app
		// cache directory. Example: img and a.png give <root>/mmikulive/img/a.png. Nothing on disk
		// is checked or removed.
		if(TaltaToUtil.existSDCard()){
			rootPath=Environment.getExternalStorageDirectory().getAbsolutePath();
		}else{
			rootPath=context.getCacheDir().getAbsolutePath();
		}
		return new File(rootPath+File.separator+"mmikulive"+File.separator+filePath+File.separator+fileName);
	}
	
	
	
	
	private void queryDBInfo(){
		DBInfoQuery dbInfoQuery = new DBInfoQuery();
		dbInfoQuery.addParam("FileVersion.fileCode=sqliteClmFile");
		CLMApplication.clmApplication.getNetworkService().commonRequestDB(context, dbInfoQuery, new RespCallBack() {
			@Override
			public void receiveData(byte[] data) {
				if(data!=null){
					DBInfoQuery dbInfoQuery = new DBInfoQuery(data);
					DBInfo dbInfo = dbInfoQuery.getdbInfo();
					String lastVersion = CLMApplication.clmApplication.getSpReinstallClearData().getStringValue("fileVersionFileName_DB");
					String currentVersion = dbInfo.getFileVersionFileName().trim();
					
					// The name saved by the last successful install acts as the version; any
					// difference triggers a download, including when no name is stored yet, since
					// equals(null) is false.
					if(!currentVersion.equals(lastVersion)){
						Log.i("WelcomeActivity.class", "需要下载数据库！");
						downLoadDB(dbInfo);
					}else{
						Log.i("WelcomeActivity.class", "不需要下载数据库");
						queryMobileActivity("mobile_activity_table");
					}
				}
			}
			@Override
			public void error(int errorNo) {
				updateAllListener.updateFailed();
				
			}
		});
	}
	
	/**
	 * 下载数据库
	 */
	private void downLoadDB(final DBInfo dbInfo) {
		final String dbName =dbInfo.getFileVersionFileName();
		final String path = fileManager.getExternalDatabase().getAbsolutePath();
		// The server-supplied name is checked before it is used as a file under the database
		// folder.
		if(!isInsideFolder(new File(path), dbName)){
			Log.i("WelcomeActivity.class", "数据库文件名无效：" + dbName);
			updateAllListener.updateFailed();
			return;
		}
		String dbUrl = DataManager.DBINFOSITE+"/"+dbName;
		final File f = new File(path + "/"+ "miku_live.db");
		boolean exists = f.exists();
		
		final HttpDownLoad mDownLoadThread = new HttpDownLoad(
				context, dbName, path, dbUrl,
				new HttpDownLoad.HttpRespProgressCallBack() {
					@Override
					public void downRefresh(Context context, File f,
							int downper) {
					}

					@Override
					public void downFilished(Context context, File f) {
						try {
							Log.i("WelcomeActivity.class", "数据库文件下载并解压成功！");
							TaltaToUtil.unzip(fileManager.getExternalDatabase().getAbsolutePath() + "/" + f.getName(), fileManager.getExternalDatabase().getAbsolutePath());
						} catch (Exception e) {
							e.printStackTrace();
							// not installed: the next sync downloads this version again
							f.delete();
							updateAllListener.updateFailed();
							return;
						}
						// The name is saved only after the unzip succeeds, so the next queryDBInfo
						// sees equal names and skips the download.
						CLMApplication.clmApplication.getSpReinstallClearData().saveStringValue("fileVersionFileName_DB", dbInfo.getFileVersionFileName());
						f.delete();
						queryMobileActivity("mobile_activity_table");
					}

					@Override
					public void bufferReady(Context context, File f) {

					}
					@Override
					public void error(int event) {
						updateAllListener.updateFailed();
						
					}
				});
		// HttpDownLoad runs as a Runnable on a new thread; the rest of the chain continues from
		// its callbacks.
		new Thread(mDownLoadThread).start();
	}

	/**
	 * Resolves both paths canonically and requires the target to lie strictly under base. Example:
	 * base /sd/db with a.zip gives /sd/db/a.zip, which is accepted. ../x resolves to /sd/x and is
	 * refused. ../dbx/a is also refused because the separator is added to the prefix. Null or
	 * empty names and an IOException return false.
	 */
	private static boolean isInsideFolder(File base, String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = new File(base, name).getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	

	/**
	 * 查询机型活动并写入数据库表
	 * @param dbName 表名
	 */
	private void queryMobileActivity(final String dbName){
		mobileActivityQuery = new MobileActivityQuery();
		mobileActivityQuery.addParam("appType=1");
		CLMApplication.clmApplication.getNetworkService().queryListRequest(context, mobileActivityQuery, new RespCallBack() {
			@Override
			public void receiveData(byte[] data) {
				// The table is cleared before parsing, and each entry is then inserted once, so
				// afterwards it holds only this response's entries.
				CLMApplication.clmApplication.getDbService().clearMobileActivityTable(dbName);
				MobileActivityQuery mobileActivityQuery = new MobileActivityQuery(data);
				List<MobileActivity> mobileActivityList = mobileActivityQuery.getMobileActivityList();
				for(int i=0;i<mobileActivityList.size();i++){
					CLMApplication.clmApplication.getDbService().insertMobileActivity(
							mobileActivityList.get(i), dbName);
				}
				Log.i("WelcomeActivity.class", "机型活动更新完毕！");
				MyThread myThread = new MyThread();
				myThread.start();
			}
			
			@Override
			public void error(int errorNo) {
				updateAllListener.updateFailed();
				
			}
		});
	}
	
	/**
	 * Delays updateSuccess by one second on its own thread; if the sleep is interrupted, the
	 * listener is not called.
	 */
	public class MyThread extends Thread{
		@Override  
	    public void run() {  
	        try {
	        	Log.i("WelcomeActivity.class", "开始延时1s！");
				sleep(1000);
				updateAllListener.updateSuccess();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	     }  
	}
	
}
