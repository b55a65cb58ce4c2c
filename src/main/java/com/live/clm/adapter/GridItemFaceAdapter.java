/*
 * Shows a grid of face images, each read from the external face-image folder by its trimmed file
 * name; when that file is missing, getView queues a background HTTP download of it from
 * DataManager.FACEINFOSITE. initDownModel pairs each FacePhotoInfo with a DownloadModel at the
 * same index. A MyProgressListener stores the download progress in its model and posts
 * ADAPTER_CHANGED through myHandler. That makes notifyDataSetChanged run on the handler's thread,
 * so getView reads the file again once it exists.
 */
package com.live.clm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.DataManager;
import com.taltato.api.data.FileManager;
import com.taltato.api.data.model.FacePhotoInfo;
import com.taltato.api.net.HttpDownLoad;
import com.taltato.api.net.HttpDownloadTask;
import com.taltato.api.util.TaltaToUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GridItemFaceAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must be non-null when initDownModel runs, because it calls size() on this list without a
	 * check.
	 */
	private List<FacePhotoInfo> facePhotoInfoList;
	private LayoutInflater inflater;
	private GridView gridView;

	String faceName;
	String faceUrl;
	String path;
	/**
	 * Parallel to facePhotoInfoList index by index; getView looks up downloadModels.get(position),
	 * so both lists must be rebuilt together, as setGridItemList does.
	 */
	private List<DownloadModel> downloadModels;

	/**
	 * Message codes passed to sendMsg and switched on in myHandler.
	 */
	private final static int ADAPTER_CHANGED = 4;
	private final static int NO_NETWORK = 3;
	private final static int ADD_TO_DOWNLOAD_LIST = 5;

	/**
	 * Counts how many downloads this adapter has started; it is only logged.
	 */
	private int index = 0;
	
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADAPTER_CHANGED:
				GridItemFaceAdapter.this.notifyDataSetChanged();
				break;
			case NO_NETWORK:
				TaltaToUtil.showNetworkSettingWifiDialog(context);
				break;
			}

			super.handleMessage(msg);
		}
	};

	public GridItemFaceAdapter(Context context,
			List<FacePhotoInfo> facePhotoInfoList, GridView gridView) {
		this.context = context;
		this.facePhotoInfoList = facePhotoInfoList;
		this.inflater = LayoutInflater.from(context);
		initDownModel();

	}

	/**
	 * 初始化下载Model信息
	 */
	public void initDownModel() {
		// Starts a fresh list on each call, so old models and their progress are dropped.
		downloadModels = new ArrayList<DownloadModel>();
		Log.i("GridItemFaceAdapter", facePhotoInfoList.size() + "");
		for (int i = 0; i < facePhotoInfoList.size(); i++) {
			DownloadModel downloadModel = new DownloadModel();
			downloadModels.add(downloadModel);
			downloadModel.facePhotoInfo = facePhotoInfoList.get(i);
			// faceName and path are overwritten on every pass, so after the loop they hold the
			// last entry's values; startDownloadFaceThread sets them again before using them.
			faceName = facePhotoInfoList.get(i).getFaceImage().trim();
			// 初始化下载保存文件路径
			FileManager fileManager = CLMApplication.clmApplication
					.getFileManager();
			path = fileManager.getExternalFaceImage().getAbsolutePath();
		}
	}

	public GridView getGridView() {
		return gridView;
	}

	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}

	public void setGridItemList(List<FacePhotoInfo> facePhotoInfoList) {
		this.facePhotoInfoList = facePhotoInfoList;
		initDownModel();
	}

	@Override
	public int getCount() {
		return facePhotoInfoList != null ? facePhotoInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return facePhotoInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates only when no view is recycled; otherwise it reuses the ImageView stored in the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.miku_room_gift_face_ad, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.gift_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DownloadModel downloadModel = downloadModels.get(position);

		FileManager fileManager = CLMApplication.clmApplication
				.getFileManager();
		Bitmap giftBitmap = null;
		try {
			// The file is the folder path plus "/" plus the trimmed image name, the same folder
			// and name given to HttpDownLoad, so a finished download is found here on the next
			// redraw.
			File f = new File(fileManager.getExternalFaceImage()
					.getAbsolutePath()
					+ "/"
					+ downloadModel.facePhotoInfo.getFaceImage().trim());
			// When the file is absent, giftBitmap stays null and a download is queued.
			if (f.exists()) {
				FileInputStream fis = new FileInputStream(f);
				giftBitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			} else {
				// 启动下载
				startDownloadFaceThread(downloadModel);
			}
		} catch (IOException e) {

		}

		// A null bitmap clears whatever image the recycled view showed before.
		holder.image.setImageBitmap(giftBitmap);
		
		return convertView;
	}

	private void startDownloadFaceThread(DownloadModel downloadModel) {
		index++;

		faceName = downloadModel.facePhotoInfo.getFaceImage().trim();
		path = CLMApplication.clmApplication.getFileManager()
				.getExternalFaceImage().getAbsolutePath();
		// The URL ends with the same trimmed name as the saved file, e.g. name " a.png " gives
		// ".../a.png" remotely and "<folder>/a.png" locally.
		faceUrl = DataManager.FACEINFOSITE
				+ "/"
				+ downloadModel.facePhotoInfo.getFaceImage().trim();

		HttpDownLoad mDownLoadThread = new HttpDownLoad(context, faceName,
				path, faceUrl, null);
		// 0x100000 is 1,048,576 bytes, a 1 MiB buffer.
		mDownLoadThread.setBufferSize(0x100000);
		mDownLoadThread.setRunning(true);
		HttpDownloadTask httpDownloadTask = new HttpDownloadTask();
		httpDownloadTask.setHttpDownloadRunnable(mDownLoadThread);
		// 添加进度监听
		httpDownloadTask
				.setProgressListener(new MyProgressListener(downloadModel));

		// The task is submitted under faceName as its key.
		CLMApplication.backGroundTaskManager.executeTask(faceName,
				httpDownloadTask);

		Log.d("times", "index=" + index);
	}

	/**
	 * Builds a new Message with only what set; it may be called from any thread, and handling
	 * happens on myHandler's Looper.
	 */
	public void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		myHandler.sendMessage(msg);
	}

	static class ViewHolder {
		public ImageView image;
	}

	/**
	 * Per-item download state; downloadPersent holds the last percent reported by its listener.
	 */
	class DownloadModel {
		int downloadPersent;
		FacePhotoInfo facePhotoInfo;
		byte status;
		public MyProgressListener progressListener;
	}

	class MyProgressListener implements HttpDownLoad.ProgressListener {

		DownloadModel downloadModel;
		private int lastPersent;

		public MyProgressListener(DownloadModel downloadModel) {
			this.downloadModel = downloadModel;
			// Links the model back to this listener.
			this.downloadModel.progressListener = this;
		}

		/**
		 * Refreshes the grid at 100 and whenever progress has risen more than 5 points since the
		 * last refresh, e.g. from 0: 3 no, 6 yes (lastPersent 6), 11 no, 12 yes; at 100 with
		 * lastPersent below 95 two refresh messages are sent.
		 */
		public void onProgress(int persent) {
			downloadModel.downloadPersent = persent;
			if (persent == 100) {
				// 下载完成
				sendMsg(ADAPTER_CHANGED);
			}
			if ((persent - lastPersent) > 5) {
				lastPersent = persent;
				sendMsg(ADAPTER_CHANGED);
			}
		}
	}
}
