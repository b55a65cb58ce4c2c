/*
 * Home screen listing rooms: onCreate sets up an XListView with a header and starts two queries,
 * mobile activities for the header banner and rooms for the list. It also runs UpdateData, whose
 * success callback is the only thing that enables entering rooms. Tapping a room while entry is
 * enabled requests a tourist account, and the reply leads to intoRoom, which starts RoomActivity.
 * Pull-to-refresh repeats only the room query, and load-more is disabled. The banner is sized from
 * the header width measured in a one-time layout listener, and tapping it opens the activity's URL
 * in a browser.
 */
package com.live.clm.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.live.clm.R;
import com.live.clm.adapter.RoomInfoAdapter;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.DataManager;
import com.taltato.api.data.bitmap.ImageFetcher;
import com.taltato.api.data.model.MobileActivity;
import com.taltato.api.data.model.RoomInfo;
import com.taltato.api.data.model.TouristNumber;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.MobileActivityQuery;
import com.taltato.api.protocol.RoomInfoQuery;
import com.taltato.api.protocol.TouristNumberQuery;
import com.taltato.api.view.dialog.CustomToast;
import com.taltato.api.view.waterflow.PLA_AdapterView;
import com.taltato.api.view.waterflow.ScaleImageView;
import com.taltato.api.view.waterflow.XListView;

import java.util.List;

/**
 * <p>
 * 房间列表页面（主界面从此进入各个房间）
 */
public class RoomListActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Log tag built from the class name.
	 */
	protected static final String tag = RoomListActivity.class.getName();

	private Context context = this;
	/**
	 * Recreated in every onCreate; loadImage uses it to fetch the banner image.
	 */
	public static ImageFetcher mImageFetcher;


	public static final String LOG_TAG = "MainCLMActivity";

	/** 移动活动列表 */
	private List<MobileActivity> mobileActivitieslList;
	/** 首页活动 */
	private MobileActivity mobileActivity;

	// 房间信息
	private List<RoomInfo> roomInfoList;
	// 房间
	private RoomInfo roomInfo;
	/**
	 * Receives the room list through setRoomInfoList on the main thread.
	 */
	private RoomInfoAdapter roomInfoAdapter;
	/**
	 * Holds the outgoing request first and is then replaced by the parsed response.
	 */
	private RoomInfoQuery roomInfoQuery;

	/** 移动活动查询 */
	private MobileActivityQuery mobileActivityQuery;

	private View headerView;
	private XListView listView;

	/**
	 * Zero until the header's first layout pass; the banner sizing in queryMobileActivity reads
	 * the width.
	 */
	private int headerViewHeight;
	private int headerViewWidth;

	/**
	 * Set to the newest instance in onCreate.
	 */
	public static RoomListActivity mainCLMActivity;
	/**
	 * Holds the account id of the last tourist account received, as a string.
	 */
	private String touristNumberId;

	// 是否可以进入房间
	private boolean canGetIntoRoom;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Integer.parseInt(Build.VERSION.SDK);
		setContentView(R.layout.miku_live_room_activity_home);
		mainCLMActivity = this;
		listView = (XListView) findViewById(R.id.room_info_list);
		initHeaderView();
		roomInfoAdapter = new RoomInfoAdapter(this, listView);
		listView.setAdapter(roomInfoAdapter);
		// Load-more is off, which matches the empty onLoadMore.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// The null check skips positions that have no RoomInfo item.
				roomInfo = (RoomInfo) parent.getItemAtPosition(position);
				if (roomInfo != null) {
					// Taps do nothing until UpdateData reports success; if the update fails,
					// entering rooms stays disabled for this instance.
					if(canGetIntoRoom) {
						startRoomActivity(roomInfo);
					}
				}
			}
		});

		mImageFetcher = new ImageFetcher(this, 240);
		// Shown in the banner until the real image loads.
		mImageFetcher.setLoadingImage(R.drawable.miku_live_bg);
		mImageFetcher.setExitTasksEarly(false);

		// 移动活动查询
		queryMobileActivity();

		queryRoomInfo();

		// updateFailed is empty, so canGetIntoRoom stays false unless the update succeeds.
		UpdateData updateData = new UpdateData(this, new UpdateData.UpdateListener() {

			@Override
			public void updateSuccess() {
				canGetIntoRoom = true;
			}

			@Override
			public void updateFailed() {

			}
		});
		updateData.update();
	}

	/**
	 * 开始进入房间 *
	 */
	protected void startRoomActivity(final RoomInfo roomInfo) {
		// Every entry from this list goes through a tourist account.
		queryTouristNumber(roomInfo);
	}

	// 获取游客账号
	private void queryTouristNumber(final RoomInfo roomInfo) {
		TouristNumberQuery touristNumberQuery = new TouristNumberQuery();
		// 通过网络获取信息
		CLMApplication.clmApplication.getNetworkService().commonRequest(context, touristNumberQuery, new RespCallBack() {

			@Override
			public void error(int errorNo) {
			}

			@Override
			public void receiveData(byte[] data) {
				// A null reply, like an error, ends silently, so the tap shows nothing.
				if (data == null) {
					return;
				}
				TouristNumberQuery touristNumberQuery = new TouristNumberQuery(data);
				TouristNumber touristNumber = touristNumberQuery.gettouristNumber();
				if (touristNumber == null) {
					Log.e(tag, "获取用户信息失败！");
				} else {
					// The numeric account id is turned into a string; the room is entered as a
					// tourist with an empty session id.
					touristNumberId = touristNumber.getAccountid() + "";
					intoRoom(roomInfo, touristNumberId + "", true, "");
				}
			}
		});
	}

	/**
	 * 进入房间 *
	 */
	private void intoRoom(RoomInfo roomInfo, String accountid, Boolean isTourist, String sessionid) {
		Intent intent = new Intent();
		intent.putExtra("room_name", roomInfo.getRoomName());
		intent.putExtra("room_num", roomInfo.getRoomCode());
		intent.putExtra("room_ip", roomInfo.getIp());
		intent.putExtra("room_port", roomInfo.getPort());
		intent.putExtra("accountid", accountid);
		intent.putExtra("is_tourist", isTourist);
		// The photo path and room code are trimmed, so room_id may differ from the untrimmed
		// room_num by whitespace.
		intent.putExtra("room_photo_path", roomInfo.getRoomPhotoPath().trim());
		intent.putExtra("room_id", roomInfo.getRoomCode().trim());
		intent.setClass(context, RoomActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.miku_slide_in_left, R.anim.miku_slide_out_right);
	}

	/**
	 * 添加头布局 *
	 */
	private void initHeaderView() {
		// Inflated without a parent and added before onCreate sets the adapter.
		headerView = LayoutInflater.from(this).inflate(R.layout.miku_view_home_header, null);
		listView.addHeaderView(headerView);
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Records the header size after the first layout, then removes the listener so
				// later layouts leave the values unchanged.
				headerViewHeight = headerView.getHeight();
				headerViewWidth = headerView.getWidth();
				// 防止调用多次
				headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * 房间列表查询 *
	 */
	private void queryRoomInfo() {
		roomInfoQuery = new RoomInfoQuery();
		CLMApplication.clmApplication.getNetworkService().queryListRequest(context, roomInfoQuery, new RespCallBack() {

			@Override
			public void error(int errorNo) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						listView.stopRefresh();
					}
				});

			}

			@Override
			public void receiveData(byte[] data) {
				// The time saved by the previous reply is shown, then the current time is stored.
				// This happens on every reply, even one with null data.
				long lastRefreshTime = CLMApplication.clmApplication.getSpReinstallClearData().getLongValue(
						"room_list_refresh_time");
				listView.setRefreshTime(lastRefreshTime);
				CLMApplication.clmApplication.getSpReinstallClearData().saveLongValue("room_list_refresh_time",
						System.currentTimeMillis());
				// Null data ends the refresh animation and keeps the current list.
				if (data == null) {
					listView.stopRefresh();
					return;
				}
				roomInfoQuery = new RoomInfoQuery(data);
				roomInfoList = roomInfoQuery.getRoomInfoList();
				// An empty or missing list shows a toast and keeps the current adapter contents.
				if (roomInfoList == null || roomInfoList.size() == 0) {
					CustomToast.showToast(RoomListActivity.this, "暂无房间列表", 1000);
					listView.stopRefresh();
					return;
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The adapter is updated on the main thread, together with stopping the
						// refresh animation.
						roomInfoAdapter.setRoomInfoList(roomInfoList);
						roomInfoAdapter.notifyDataSetChanged();
						listView.stopRefresh();
					}
				});
			}
		});
	}

	/**
	 * 装载图片 *
	 */
	private void loadImage(MobileActivity mobileActivity, ImageView imageView) {
		// The image URL is DataManager.ROOMMOBILACTIVITY, a slash, then the activity's image path.
		String updUrl = DataManager.ROOMMOBILACTIVITY + "/" + mobileActivity.getImageUrl();
		mImageFetcher.loadImage(updUrl, imageView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count of 0 makes holding back finish the screen only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			overridePendingTransition(R.anim.miku_slide_in_right, R.anim.miku_slide_out_left);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onRefresh() {
		// Refresh re-queries only the rooms; the banner keeps its first result.
		queryRoomInfo();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 移动活动查询 *
	 */
	public void queryMobileActivity() {
		mobileActivityQuery = new MobileActivityQuery();
		// 通过网络获取信息
		CLMApplication.clmApplication.getNetworkService().queryListRequest(context, mobileActivityQuery, new RespCallBack() {

			@Override
			public void error(int errorNo) {
				// 请求失败
			}

			@Override
			public void receiveData(byte[] data) {
				// 成功请求
				mobileActivityQuery = new MobileActivityQuery(data);
				mobileActivitieslList = mobileActivityQuery.getMobileActivityList();
				if (mobileActivitieslList == null || mobileActivitieslList.size() == 0) {
					return;
				}

				// 取第一个首页活动
				mobileActivity = mobileActivitieslList.get(0);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						ScaleImageView headPhoto = (ScaleImageView) headerView.findViewById(R.id.room_photo);
						// 长宽比例一定时根据最大宽度适应
						float width = 640;
						float height = 380;
						// 判断是否超过最大宽度
						if (width > headerViewWidth) {
							height = height / width * headerViewWidth;
							width = headerViewWidth;
						}
						headPhoto.setImageWidth((int) width);
						headPhoto.setImageHeight((int) height);

						// 加载图片
						loadImage(mobileActivity, headPhoto);
						// 点击图片
						headPhoto.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The click reads the mobileActivity field when it fires, so it
								// uses the most recent query result.
								Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(mobileActivity.getUrl()));
								// The stock browser component is named explicitly; without it the
								// system chooses a handler.
								it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
								// If the stock browser cannot be resolved, clearing the component
								// lets the system pick any handler for the URL.
								if (getPackageManager().resolveActivity(it, 0) == null) {
									it.setComponent(null);
								}
								startActivity(it);
							}
						});
					}
				});
			}
		});
	}

}
