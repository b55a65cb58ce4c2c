/*
 * Keeps three kinds of downloaded server content current by comparing a remote file name against
 * the last installed one saved in preferences. Each kind has a query method that asks the network
 * service for a version record and, when the names differ, a download method that fetches the
 * archive on a new thread. That method then unzips the archive into its directory, records the new
 * name, deletes the archive and reports to the UpdateListener. update() starts only the database
 * check, and the fileManager, context and listener fields are shared by every path.
 */
package com.live.clm.activity;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.DataManager;
import com.taltato.api.data.FileManager;
import com.taltato.api.data.model.DBInfo;
import com.taltato.api.net.HttpDownLoad;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.DBInfoQuery;
import com.taltato.api.util.TaltaToUtil;

import java.io.File;

public class UpdateData {

	/**
	 * Supplies the target directories for the database, gift and face archives, and is read again
	 * inside each download callback.
	 */
	private FileManager fileManager;
	private Context context;
	private UpdateListener updateListener;

	public UpdateData(Context context, UpdateListener updateListener) {
		super();
		this.fileManager = CLMApplication.clmApplication.getFileManager();
		this.context = context;
		this.updateListener = updateListener;
	}
	/**
	 * Receives exactly one outcome per check in every path that reaches a callback; the caller
	 * decides what to do next.
	 */
	public interface UpdateListener {

		public void updateSuccess();

		public void updateFailed();
	}
	public void update(){
		queryDBInfo();
	}
	/**
	 * Builds a path without touching the filesystem: it does not check existence or delete
	 * anything. For filePath "a" and fileName "b" it returns <root>/mmikulive/a/b, where <root> is
	 * external storage when a card exists, else the app cache directory.
	 */
	public File checkIsDelete(String filePath, String fileName) {
		String path = "";
		if (TaltaToUtil.existSDCard()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			path = context.getCacheDir().getAbsolutePath();
		}
		return new File(path + File.separator + "mmikulive"
				+ File.separator + filePath + File.separator + fileName);
	}

	//=========================检查数据库更新=====================================
	private void queryDBInfo(){
		// 数据库版本查询
		DBInfoQuery dbInfoQuery = new DBInfoQuery();
		// This fileCode selects which version record the server returns; the gift and face queries
		// differ from this one only by this code and by the preference key they compare against.
		dbInfoQuery.addParam("FileVersion.fileCode=sqliteClmFile");
		CLMApplication.clmApplication.getNetworkService().commonRequestDB(context, dbInfoQuery,
				new RespCallBack() {

					@Override
					public void receiveData(final byte[] data) {
						// With null data neither listener method is called, so the caller hears
						// nothing from this check.
						if (data != null) {
							DBInfoQuery dbInfoQuery = new DBInfoQuery(data);
							final DBInfo dbInfo = dbInfoQuery.getdbInfo();
							// This key is written only after a successful unzip in downLoadDB, so
							// it names the last archive that was fully extracted.
							String localDBInfo = CLMApplication.clmApplication
									.getSpReinstallClearData()
									.getStringValue("fileVersionFileName_DB");
							String remoteDBInfo = dbInfo
									.getFileVersionFileName().trim();
							// The test is plain string inequality, not an ordering, so any change
							// triggers a download. For example, a stored "db_v3.zip" against a
							// remote "db_v4.zip" downloads, and so would a change back to an older
							// name.
							if (!remoteDBInfo.equals(localDBInfo)) {
								Log.i("WelcomeActivity.class", "需要下载数据库！");
								downLoadDB(dbInfo);
							} else {
								Log.i("WelcomeActivity.class", "不需要下载数据库");
								updateListener.updateSuccess();
							}

						}
					}

					@Override
					public void error(int errorNo) {
						updateListener.updateFailed();

					}
				});
	}

	/**
	 * The server file name serves three purposes: the URL suffix under DBINFOSITE, the local file
	 * name and, after success, the stored version marker.
	 */
	private void downLoadDB(final DBInfo dbInfo) {
		String fileName = dbInfo.getFileVersionFileName();
		String dir = fileManager.getExternalDatabase().getAbsolutePath();
		String siteUrl = DataManager.DBINFOSITE + "/" + fileName;

		File f = new File(dir + "/" + "miku_live.db");

		if (f.exists()) {

		}
		// Only builds the downloader; nothing is fetched until it is wrapped in a Thread and
		// started below.
		HttpDownLoad mDownLoadThread = new HttpDownLoad(context, fileName, dir,
				siteUrl, new HttpDownLoad.HttpRespProgressCallBack() {

					@Override
					public void downFilished(Context context, File f) {

						try {

							Log.i("WelcomeActivity.class", "数据库文件下载并解压成功！");
							// The archive path is rebuilt from f's name inside the database
							// directory, and its contents are extracted into that same directory.
							TaltaToUtil.unzip(fileManager
									.getExternalDatabase().getAbsolutePath()
									+ "/" + f.getName(), fileManager
									.getExternalDatabase().getAbsolutePath());
						} catch (Exception e) {
							e.printStackTrace();
							// not installed: the next check downloads this version again
							f.delete();
							updateListener.updateFailed();
							return;
						}
						// The marker is saved only after extraction returns, so the next check
						// retries this version if any step before it fails.
						CLMApplication.clmApplication
								.getSpReinstallClearData()
								.saveStringValue("fileVersionFileName_DB",
										dbInfo.getFileVersionFileName());
						// Only the archive is removed; the extracted files stay in place.
						f.delete();
						updateListener.updateSuccess();
					}

					@Override
					public void bufferReady(Context context, File f) {

					}

					@Override
					public void error(int event) {
						// A download error leaves the stored marker unchanged, so the next check
						// requests the same version again.
						updateListener.updateFailed();

					}

					@Override
					public void downRefresh(Context context, File f, int downper) {

					}
				});
		new Thread(mDownLoadThread).start();
	}

	//=========================检查礼物更新=====================================
	private void queryDoodsInfo() {

		// 礼物版本查询
		DBInfoQuery dbInfoQuery = new DBInfoQuery();
		// The gift archive is tracked under its own preference key, so its version is independent
		// of the database and face versions.
		dbInfoQuery.addParam("FileVersion.fileCode=GoodsInfomobile_zip");
		CLMApplication.clmApplication.getNetworkService().commonRequestDB(context, dbInfoQuery,
				new RespCallBack() {

					@Override
					public void receiveData(final byte[] data) {
						if (data != null) {
							DBInfoQuery dbInfoQuery = new DBInfoQuery(data);
							final DBInfo dbInfo = dbInfoQuery.getdbInfo();
							String localDBInfo = CLMApplication.clmApplication
									.getSpReinstallClearData()
									.getStringValue("fileVersionFileName_GoodsInfo");
							String remoteDBInfo = dbInfo
									.getFileVersionFileName().trim();
							if (!remoteDBInfo.equals(localDBInfo)) {
								Log.i("WelcomeActivity.class", "下载礼物");
								downLoadDoodsInfo(dbInfo);
							} else {
								Log.i("WelcomeActivity.class", "不需要下载礼物");
								updateListener.updateSuccess();
							}

						}
					}

					@Override
					public void error(int errorNo) {
						updateListener.updateFailed();

					}
				});
	}

	private void downLoadDoodsInfo(final DBInfo dbInfo) {
		String fileName = dbInfo.getFileVersionFileName();
		// Gift archives are downloaded into, and extracted within, the external gift image
		// directory.
		String dir = fileManager.getExternalGiftImage().getAbsolutePath();
		String siteUrl = DataManager.GOODSINFOSITE + "/" + fileName;

		HttpDownLoad mDownLoadThread = new HttpDownLoad(context, fileName, dir,
				siteUrl, new HttpDownLoad.HttpRespProgressCallBack() {

					@Override
					public void downFilished(Context context, File f) {

						try {
							Log.i("WelcomeActivity.class", "礼物图片下载成功！");
							// Extraction here uses Unzips rather than the unzip call used for the
							// database.
							TaltaToUtil.Unzips(fileManager
									.getExternalGiftImage().getAbsolutePath()
									+ "/" + f.getName(), fileManager
									.getExternalGiftImage().getAbsolutePath());
						} catch (Exception e) {
							e.printStackTrace();
							f.delete();
							updateListener.updateFailed();
							return;
						}
						// As with the database, the gift name is recorded only after extraction
						// succeeds.
						CLMApplication.clmApplication
								.getSpReinstallClearData()
								.saveStringValue("fileVersionFileName_GoodsInfo",
										dbInfo.getFileVersionFileName());
						f.delete();
						updateListener.updateSuccess();
					}

					@Override
					public void bufferReady(Context context, File f) {

					}

					@Override
					public void error(int event) {
						updateListener.updateFailed();

					}

					@Override
					public void downRefresh(Context context, File f, int downper) {

					}
				});
		new Thread(mDownLoadThread).start();
	}
	//------------------------检查表情更新----------------------------------------------------
	private void queryFaceInfo() {

		// 表情版本查询
		DBInfoQuery dbInfoQuery = new DBInfoQuery();
		// Selects the face image archive record; the result is compared against
		// fileVersionFileName_FaceInfo.
		dbInfoQuery
				.addParam("FileVersion.fileCode=FacePhotoInfomobile_zip");
		CLMApplication.clmApplication.getNetworkService().commonRequestDB(context, dbInfoQuery,
				new RespCallBack() {

					@Override
					public void receiveData(final byte[] data) {
						if (data != null) {
							DBInfoQuery dbInfoQuery = new DBInfoQuery(data);
							final DBInfo dbInfo = dbInfoQuery.getdbInfo();
							String localDBInfo = CLMApplication.clmApplication
									.getSpReinstallClearData()
									.getStringValue("fileVersionFileName_FaceInfo");
							String remoteDBInfo = dbInfo
									.getFileVersionFileName().trim();
							if (!remoteDBInfo.equals(localDBInfo)) {
								Log.i("WelcomeActivity.class", "下载表情");
								downLoadFaceInfo(dbInfo);
							} else {
								Log.i("WelcomeActivity.class",
										"不需要下载表情，进入程序！");
								updateListener.updateSuccess();
							}
						}
					}

					@Override
					public void error(int errorNo) {
						updateListener.updateFailed();

					}
				});

	}

	private void downLoadFaceInfo(final DBInfo dbInfo) {
		String fileName = dbInfo.getFileVersionFileName();
		String dir = fileManager.getExternalFaceImage().getAbsolutePath();
		String siteUrl = DataManager.FACEINFOSITE + "/" + fileName;

		HttpDownLoad mDownLoadThread = new HttpDownLoad(context, fileName, dir,
				siteUrl, new HttpDownLoad.HttpRespProgressCallBack() {

					@Override
					public void downFilished(Context context, File f) {

						// Unlike the gift and database paths, the save, delete and success report
						// sit inside the try. An exception from any of them also deletes the
						// archive and reports failure.
						try {
							Log.i("WelcomeActivity.class", "表情图片文件下载成功！");
							TaltaToUtil.Unzips(fileManager
									.getExternalFaceImage().getAbsolutePath()
									+ "/" + f.getName(), fileManager
									.getExternalFaceImage().getAbsolutePath());
							Log.i("WelcomeActivity.class", "进入程序！");
							CLMApplication.clmApplication
									.getSpReinstallClearData()
									.saveStringValue("fileVersionFileName_FaceInfo",
											dbInfo.getFileVersionFileName());
							f.delete();
							updateListener.updateSuccess();
						} catch (Exception e) {
							e.printStackTrace();
							f.delete();
							updateListener.updateFailed();
						}
					}

					@Override
					public void bufferReady(Context context, File f) {

					}

					@Override
					public void error(int event) {
						updateListener.updateFailed();

					}

					@Override
					public void downRefresh(Context context, File f, int downper) {

					}
				});
		new Thread(mDownLoadThread).start();
	}
}
