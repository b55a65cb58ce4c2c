/*
 * Shows a pull-to-refresh list of rooms fetched from the network for one district, and opens
 * RoomActivity when a room is tapped. onCreate wires the title bar, adapter and item clicks,
 * creates the shared image fetcher, then issues the first room query; onRefresh repeats that
 * query. Tapping a room either passes the stored login's account and session straight to the room
 * screen, or first requests a tourist account and enters as a tourist. A banner header can be
 * inflated, measured once it is laid out, and filled from the first mobile activity returned by a
 * separate query, scaled to the measured width.
 */
package com.live.clm.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.live.clm.R;
import com.live.clm.adapter.RoomInfoAdapter;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.DataManager;
import com.taltato.api.data.SPReinstallClearData;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.data.bitmap.ImageFetcher;
import com.taltato.api.data.model.MobileActivity;
import com.taltato.api.data.model.RoomInfo;
import com.taltato.api.data.model.TouristNumber;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.MobileActivityQuery;
import com.taltato.api.protocol.RoomInfoQuery;
import com.taltato.api.protocol.TouristNumberQuery;
import com.taltato.api.util.CommonUtils;
import com.taltato.api.view.dialog.CustomToast;
import com.taltato.api.view.waterflow.PLA_AdapterView;
import com.taltato.api.view.waterflow.ScaleImageView;
import com.taltato.api.view.waterflow.XListView;
import com.umeng.common.Log;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

public class EducationActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	protected static final String tag = EducationActivity.class.getName();
	private Context context = this;// Activity上下文
	private ImageButton leftButton;// 界面左上按钮
	private TextView tarTextView;// 界面标题栏
	private ImageButton rightButton;// 界面右上按钮
	private XListView listView;
	public static final String LOG_TAG = "MainCLMActivity";
	/**
	 * Static reference set to the most recently created instance in onCreate, so other code can
	 * reach this activity.
	 */
	public static EducationActivity mainCLMActivity;
	private RoomInfoAdapter roomInfoAdapter;
	private List<RoomInfo> roomInfoList;
	private RoomInfoQuery roomInfoQuery;
	private ProgressDialog progressDialog = null;
	private RoomInfo roomInfo;// 房间信息
	private SPReinstallNotClearData spReinstallNotClearData;
	private SPReinstallClearData spReinstallClearData;
	private MobileActivity mobileActivity;
	private List<MobileActivity> mobileActivitieslList;
	private MobileActivityQuery mobileActivityQuery;
	private View headerView;
	/**
	 * Filled in on the header's first global layout and 0 until then; queryMobileActivity scales
	 * the banner against the width.
	 */
	private int headerViewHeight;
	private int headerViewWidth;
	/**
	 * Static so other classes can share the fetcher; each onCreate replaces it with a new one.
	 */
	public static ImageFetcher mImageFetcher;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miku_activity_education_home);
		Log.LOG = true;
		mainCLMActivity = this;
		spReinstallNotClearData = CLMApplication.clmApplication
				.getSpReinstallNotClearData();
		spReinstallClearData = CLMApplication.clmApplication
				.getSpReinstallClearData();
		leftButton = (ImageButton) findViewById(R.id.title_left_btn);
		leftButton.setOnClickListener(this);
		tarTextView = (TextView) findViewById(R.id.top_title_textview);
		tarTextView.setText("教育频道");
		rightButton = (ImageButton) findViewById(R.id.title_right_btn);
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setBackgroundResource(R.drawable.miku_selector_paylist_btn);
		listView = (XListView) findViewById(R.id.room_list);

		roomInfoAdapter = new RoomInfoAdapter(this,listView);
		listView.setAdapter(roomInfoAdapter);
		// Only pull-to-refresh is used; loading more is disabled, which matches the empty
		// onLoadMore.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				roomInfo = (RoomInfo) parent.getItemAtPosition(position);
				if (roomInfo != null) {
					// A second tap arriving too soon after the first is dropped, so one gesture
					// cannot start the room screen twice.
					if (CommonUtils.isFastDoubleClick()) {
						return;
					}
					startRoomActivity(view, roomInfo);
				}
			}
		});
		
		// Created in onCreate so that loadImage has a fetcher to use, with the loading placeholder
		// set before any image is requested.
		mImageFetcher = new ImageFetcher(this,240);
		mImageFetcher.setLoadingImage(R.drawable.miku_live_bg);
		mImageFetcher.setExitTasksEarly(false);
		
		queryRoomInfo();
		// 检查更新
		try {
			UmengUpdateAgent.update(this);
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		

	}
	
	private void loadImage(MobileActivity mobileActivity, ImageView image){
		// The image URL joins the base in DataManager.ROOMMOBILACTIVITY and the activity's image
		// path with a slash.
		String URL = DataManager.ROOMMOBILACTIVITY
				+ "/" + mobileActivity.getImageUrl();
		mImageFetcher.loadImage(URL, image);
	}
	
	private void initHeaderView(){
		headerView = LayoutInflater
				.from(this)
				.inflate(R.layout.miku_view_home_header, null);
		// Starts hidden; as a list header it sits above the first room row.
		headerView.setVisibility(View.GONE);
		listView.addHeaderView(headerView);
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// Size is read once at the first layout, then the listener removes itself
						// so later layouts do not overwrite these values.
						headerViewHeight = headerView.getHeight();
						headerViewWidth = headerView.getWidth();
						headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);					
					}
				});
	}

	protected void startRoomActivity(View v, RoomInfo roomInfo) {
		// A non-null stored login means a signed-in user whose account id and session id go to the
		// room directly; otherwise a tourist account is requested first, asynchronously.
		if (spReinstallNotClearData.getCurrentLoginInfo() != null) {
			// 登录直接进房间
			intoRoom(roomInfo, spReinstallNotClearData.getCurrentLoginInfo()
					.getAccountid(), false, spReinstallNotClearData
					.getCurrentLoginInfo().getSessionid());
		} else {
			// 非登录去房间
			queryTouristNumber(v, roomInfo);
		}

	}

	/**
	 * 获取游客账号信息
	 * 
	 * @param v
	 */
	private void queryTouristNumber(final View v, final RoomInfo roomInfo) {// 处理游客的信息
		// Cancelable dialog shown while the tourist request runs; each callback branch cancels it.
		progressDialog = ProgressDialog.show(this, null,
				getString(R.string.miku_alert_room_info_waiting), true, true);
		TouristNumberQuery touristNumberQuery = new TouristNumberQuery();
		CLMApplication.clmApplication.getNetworkService().commonRequest(
				context, touristNumberQuery, new RespCallBack() {

					@Override
					public void receiveData(byte[] data) {
						if (data != null) {
							TouristNumberQuery touristNumberQuery = new TouristNumberQuery(
									data);
							TouristNumber touristNumber = touristNumberQuery
									.gettouristNumber();
							// Without a tourist number the room is not opened and only an error is
							// logged.
							if (touristNumber == null) {
								progressDialog.cancel();
								android.util.Log.e(tag, "获取用户信息失败！");
								return;
							} else {
								progressDialog.cancel();
								// Tourist entry passes the numeric account id as a string, true
								// for is_tourist and an empty session id.
								intoRoom(roomInfo, touristNumber.getAccountid()
										+ "", true, "");
							}

						} else {
							progressDialog.cancel();
						}

					}

					@Override
					public void error(int errorNo) {
						progressDialog.cancel();

					}
				});
	}

	/**
	 * 
	 * @param roomInfo
	 *            房间对象
	 * @param accountid
	 *            用户id
	 * @param istourist
	 *            表示是否是游客
	 * @param sessionid
	 */
	private void intoRoom(RoomInfo roomInfo, String accountid, Boolean istourist,
			String sessionid) {
		// room_num and room_id both carry the room code, the latter trimmed, as is the photo path.
		Intent intent = new Intent();
		intent.putExtra("room_name", roomInfo.getRoomName());
		intent.putExtra("room_num", roomInfo.getRoomCode());
		intent.putExtra("room_ip", roomInfo.getIp());
		intent.putExtra("room_port", roomInfo.getPort());
		intent.putExtra("accountid", accountid);
		intent.putExtra("is_tourist", istourist);
		intent.putExtra("room_photo_path", roomInfo.getRoomPhotoPath().trim());
		intent.putExtra("room_id", roomInfo.getRoomCode().trim());
		intent.setClass(context, RoomActivity.class);
		// Request code 3 identifies this launch if a result comes back.
		startActivityForResult(intent, 3);
		overridePendingTransition(R.anim.miku_slide_in_left,
				R.anim.miku_slide_out_right);
	}

	/** 房间列表查询 */
	private void queryRoomInfo() {
		roomInfoQuery = new RoomInfoQuery();
		// Restricts the room list to one district through this fixed query parameter.
		roomInfoQuery.addParam("roomDistrictID=teachColumn");
		CLMApplication.clmApplication.getNetworkService().queryListRequest(
				context, roomInfoQuery, new RespCallBack() {

					@Override
					public void receiveData(byte[] data) {
						// The time saved by the previous receiveData is shown on the list before
						// the current time is stored, so the list shows when it was last refreshed
						// rather than now.
						long lastRefreshTime = spReinstallClearData
								.getLongValue("room_list_refresh_time");
						listView.setRefreshTime(lastRefreshTime);
						spReinstallClearData.saveLongValue(
								"room_list_refresh_time",
								System.currentTimeMillis());
						if (data != null) {
							roomInfoQuery = new RoomInfoQuery(data);
							roomInfoList = roomInfoQuery.getRoomInfoList();
							// A missing or empty list leaves the adapter's previous rows in place
							// and shows a notice for 1000 ms.
							if (roomInfoList == null
									|| roomInfoList.size() == 0) {
								CustomToast.showToast(EducationActivity.this,
										"暂无房间列表", 1000);
								listView.stopRefresh();
							} else {
								// Adapter updates are posted to the UI thread because the callback
								// thread may not be it.
								runOnUiThread(new Runnable() {
									public void run() {
										roomInfoAdapter
												.setRoomInfoList(roomInfoList);
										roomInfoAdapter.notifyDataSetChanged();
										listView.stopRefresh();
									}
								});
							}
						} else {
							listView.stopRefresh();
						}
					}

					@Override
					public void error(int errorNo) {
						runOnUiThread(new Runnable() {
							public void run() {
								listView.stopRefresh();
							}
						});
					}
				});
		
	}
	@Override
	public void onRefresh() {
		queryRoomInfo();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Resets the update agent's options and clears its listeners each time the screen stops.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.setDownloadListener(null);
		UmengUpdateAgent.setDialogListener(null);
	}

	/** Called when a view has been clicked. */
	@Override
	public void onClick(View v) {
		// Clicks repeated too quickly on the same view are ignored.
		if (!CommonUtils.isViewFastDoubelClicked(v)) {
			switch (v.getId()) {
			// 返回
			case R.id.title_left_btn:
				// Closing here plays the same slide animation as the back key.
				finish();
				overridePendingTransition(R.anim.miku_slide_in_right,
						R.anim.miku_slide_out_left);
				break;
			}
		} else {
			return;
		}

	}

	// 监听Android返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Only the first back event, not auto-repeats, closes the screen; other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.miku_slide_in_right,
					R.anim.miku_slide_out_left);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	public void queryMobileActivity(){
		mobileActivityQuery = new MobileActivityQuery();
		CLMApplication.clmApplication.getNetworkService().queryListRequest(
				context, mobileActivityQuery, new RespCallBack() {

					@Override
					public void receiveData(byte[] data) {
						// Only the first activity in the returned list is shown in the banner.
						mobileActivityQuery = new MobileActivityQuery(data);
						mobileActivitieslList = mobileActivityQuery.getMobileActivityList();
						if (mobileActivitieslList != null
								&& mobileActivitieslList.size() != 0) {
							mobileActivity = mobileActivitieslList.get(0);
							runOnUiThread(new Runnable() {
								public void run() {
									ScaleImageView roomPhoto = (ScaleImageView) headerView.findViewById(R.id.room_photo);
									// Banner base size is 640 by 380; if that is wider than the
									// measured header it is scaled to the header width keeping the
									// ratio, e.g. a 320 wide header gives 380/640 = 0.59375, times
									// 320 = 190, so 320 by 190.
									float width = 640;
									float height = 380;
									if (width > headerViewWidth) {
										float ratio = height / width;
										width = headerViewWidth;
										height = ratio * headerViewWidth;
									}
									roomPhoto.setImageWidth((int)width);
									roomPhoto.setImageHeight((int)height);
									loadImage(mobileActivity,roomPhoto);
								}
							});
						}
					}

					// Errors leave the header as it was.
					@Override
					public void error(int errorNo) {
					}
				});
	}
}
