/*
 * Refreshes a local table of per-device activity records from the server and reports to a
 * listener. update() requests the list; on a response, the table is emptied, every returned record
 * is inserted, and a separate thread waits two seconds before calling updateSuccess. A network
 * error calls updateFailed and leaves the table untouched.
 */
package com.live.clm.activity;

import android.content.Context;
import android.util.Log;

import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.FileManager;
import com.taltato.api.data.model.MobileActivity;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.MobileActivityQuery;

import java.util.List;

public class UpdateMobileActivityData {

	private FileManager fileManager;
	private Context context;
	private UpdateMobileActivityListener updateMobileActivityListener;
	/**
	 * Holds only the request object; the response is parsed into a local variable of the same name
	 * that shadows this field.
	 */
	MobileActivityQuery mobileActivityQuery;
	public UpdateMobileActivityData(Context context,
			UpdateMobileActivityListener updateMobileActivityListener) {
		super();
		this.fileManager = CLMApplication.clmApplication.getFileManager();
		this.context = context;
		this.updateMobileActivityListener = updateMobileActivityListener;
	}
	public interface UpdateMobileActivityListener {

		public void updateSuccess();

		public void updateFailed();
	}
	public void update(){
		// The same table name is passed to the database service for both the clear and the
		// inserts.
		queryMobileActivity("mobile_activity_table");
	}
	//=========================检查机型活动更新=====================================

	private void queryMobileActivity(final String dbName) {

		mobileActivityQuery = new MobileActivityQuery();
		CLMApplication.clmApplication.getNetworkService().queryListRequest(context,
				mobileActivityQuery, new RespCallBack() {

					@Override
					public void receiveData(byte[] data) {
						// The table is cleared before the response is parsed, so it ends up
						// holding only the server's current list, with no merging of old rows.
						CLMApplication.clmApplication.getDbService()
								.clearMobileActivityTable(dbName);

						MobileActivityQuery mobileActivityQuery = new MobileActivityQuery(
								data);
						List<MobileActivity> mobileActivityList = mobileActivityQuery
								.getMobileActivityList();
						for (int i = 0; i < mobileActivityList.size(); i++) {
							CLMApplication.clmApplication
									.getDbService()
									.insertMobileActivity(
											mobileActivityList.get(i),
											dbName);
						}
						
						Log.i("WelcomeActivity.class", "机型活动更新完毕！");
						// The success report is delayed on a new thread instead of being made
						// here.
						MyThread myThread = new MyThread();
						myThread.start(); // 启动新线程

					}

					@Override
					public void error(int errorNo) {
						updateMobileActivityListener.updateFailed();
					}
				});

	}
	
	/**
	 * As an inner class, it reads the listener of the UpdateMobileActivityData instance that
	 * created it.
	 */
	public class MyThread extends Thread {

		@Override
		public void run() {
			// 延时2秒后通知更新成功
			try {
				Log.i("WelcomeActivity.class", "开始延时2s！");
				Thread.sleep(2000); // 休眠2秒
				// If the sleep is interrupted, this line is skipped and neither listener method is
				// called.
				updateMobileActivityListener.updateSuccess();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

}
