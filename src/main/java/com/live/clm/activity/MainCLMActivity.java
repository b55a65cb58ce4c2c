/*
 * Runs the home screen: a sliding side menu, a pull-to-refresh list of rooms, a header carousel of
 * promotional activities read from a local table, a newbie-task popup and a login/logout button.
 * Each server exchange builds a protocol object, passes it to the application's network service
 * with a RespCallBack, and moves UI work back onto the main thread with runOnUiThread. The current
 * login info in spReinstallNotClearData is the shared state: it decides tourist versus account
 * entry into rooms and is re-read in onActivityResult to keep loginStatus, the button image and
 * the user name in step. onStart and onStop start and stop a 3-second carousel timer. A two-press
 * back sequence sends a logout record and then ends the process.
 */
package com.live.clm.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.live.clm.R;
import com.live.clm.adapter.MenuAdapter;
import com.live.clm.adapter.NewbieTaskAdapter;
import com.live.clm.adapter.RoomInfoAdapter;
import com.live.clm.pojo.NewTask;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.DataManager;
import com.taltato.api.data.FileManager;
import com.taltato.api.data.SPReinstallClearData;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.data.bitmap.ImageFetcher;
import com.taltato.api.data.model.MobileActivity;
import com.taltato.api.data.model.RoomInfo;
import com.taltato.api.data.model.TouristNumber;
import com.taltato.api.data.model.UserInfo;
import com.taltato.api.net.HttpDownLoad;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.ClientTaskExtend;
import com.taltato.api.protocol.InAndOut;
import com.taltato.api.protocol.McodeTaskQuery;
import com.taltato.api.protocol.MobileActivityQuery;
import com.taltato.api.protocol.OEMClick;
import com.taltato.api.protocol.OEMIdQuery;
import com.taltato.api.protocol.RoomInfoQuery;
import com.taltato.api.protocol.TouristNumberQuery;
import com.taltato.api.protocol.UserInfoQuery;
import com.taltato.api.util.CommonUtils;
import com.taltato.api.util.TaltaToUtil;
import com.taltato.api.util.PhotoUtils;
import com.taltato.api.view.dialog.CustomToast;
import com.taltato.api.view.slidingmenu.SlidingMenu;
import com.taltato.api.view.waterflow.PLA_AbsListView;
import com.taltato.api.view.waterflow.PLA_AdapterView;
import com.taltato.api.view.waterflow.ScaleImageView;
import com.taltato.api.view.waterflow.XListView;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the click listener for the menu button, the login button and the newbie-task icon, and
 * as the XListView listener, so pull-to-refresh arrives in onRefresh.
 */
public class MainCLMActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	public static final String LOG_TAG = "MainCLMActivity";
	protected static final String tag = MainCLMActivity.class.getName();
	/**
	 * Static flag read only in onResume. When it is true, the next resume finishes this activity
	 * and kills the whole process.
	 */
	public static boolean iskilled = false;
	/**
	 * Holds the activity itself so that anonymous listeners and network callbacks can reach it
	 * without qualifying this.
	 */
	private Context context = this;
	private ImageButton slidingMenuBtn;
	private ListView menuListView = null;
	private SlidingMenu menu;// 声明自定义 SlidingMenu 对象
	private List<Map<String, Object>> mData;
	/**
	 * Mirrors whether login info existed at the last check. onClick uses it to choose between a
	 * local logout and starting a login, so it must be updated together with the button
	 * background.
	 */
	private boolean loginStatus;// 点击设置中的登录状态
	private Button loginButton;
	private TextView userNameTextView;
	private View headerView;
	private XListView listView;

	private RoomInfoAdapter roomInfoAdapter;
	private ProgressDialog progressDialog = null;// 加载视图
	/**
	 * Becomes true on the first back press that is not used to hide the hint panel. While it is
	 * true, the next back press performs the exit; the timer task resets it after 2 seconds.
	 */
	private static Boolean isExit = false; // 退出标识符，默认为false
	/**
	 * Set true by the timer task once it has run. Afterwards onKeyDown never schedules the task
	 * again, because a java.util.Timer rejects a TimerTask that was already scheduled.
	 */
	private static Boolean hasTask = false;
	private ImageView newbieTaskImage;
	private ImageView newbieTaskFinishImage;
	private PopupWindow popupWindowNewbieTaskPanel;
	private RelativeLayout newTaskEnterRoomPanel;

	/**
	 * Login record id returned by sendInRequest and sent back with the logout record on exit. It
	 * stays null until that response arrives.
	 */
	protected String outId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.miku_activity_home);
		// Turns on the update library's own logging.
		com.umeng.common.Log.LOG = true;
		// Publishes this instance through the static mainCLMActivity field, which is assigned only
		// here.
		mainCLMActivity = this;

		// initSldingMenu attaches the menu layout to the window. initMenuListView looks up
		// menu_frame_list through this activity, so it has to run afterwards.
		initSldingMenu();
		initMenuListView();

		newTaskEnterRoomPanel = (RelativeLayout) findViewById(R.id.new_task_enter_room_panel);
		// An alpha of 180 out of 255 leaves the hint panel about 70% opaque, so the room list
		// stays faintly visible underneath.
		newTaskEnterRoomPanel.getBackground().setAlpha(180);
		// The "newEnterRoom" pref is written true when the user taps the panel, enters a room or
		// presses back while the panel is showing. Once it is true, the hint is never shown again.
		if (TaltaToUtil.getBooleanValueFromPref(context, "newEnterRoom")) {
			newTaskEnterRoomPanel.setVisibility(View.GONE);
		}
		newTaskEnterRoomPanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				newTaskEnterRoomPanel.setVisibility(View.GONE);
				TaltaToUtil.saveBooleanValueToPref(context, "newEnterRoom", true);
			}
		});
		newbieTaskFinishImage = (ImageView) findViewById(R.id.newbie_task_finish_image);
		newbieTaskImage = (ImageView) findViewById(R.id.newbie_task_image);
		newbieTaskImage.setOnClickListener(this);
		// Asynchronous; the newbie icon and popup appear later, only if the server reports status
		// 1.
		queryMcodeTaskAction();
		// The fetcher must exist before initHeaderView, because loadImage uses the static
		// mImageFetcher for every carousel page.
		mImageFetcher = new ImageFetcher(this, 240);
		mImageFetcher.setLoadingImage(R.drawable.miku_live_bg);
		mImageFetcher.setExitTasksEarly(false);
		// Carousel entries come from the local database table, not the network, and must be loaded
		// before initHeaderView walks the list.
		mobileActivitieslList = CLMApplication.clmApplication.getDataManager()
				.queryLocalMobileActivity("mobile_activity_table");

		loginButton = (Button) findViewById(R.id.login_out);
		loginButton.setOnClickListener(this);
		userNameTextView = (TextView) findViewById(R.id.user_name);

		spReinstallNotClearData = CLMApplication.clmApplication.getSpReinstallNotClearData();
		spReinstallClearData = CLMApplication.clmApplication.getSpReinstallClearData();
		// With no stored login, the screen starts as a tourist. Otherwise the nickname arrives
		// later from queryUserInfo and replaces the label.
		if (spReinstallNotClearData.getCurrentLoginInfo() == null) {
			userNameTextView.setText("游客");
			loginButton.setBackgroundResource(R.drawable.miku_selector_set_login);
			loginStatus = false;
		} else {
			queryUserInfo(spReinstallNotClearData.getCurrentLoginInfo().getAccountid());
			loginButton.setBackgroundResource(R.drawable.miku_selector_set_login_out);
			loginStatus = true;
		}

		loginButton.setOnClickListener(this);
		listView = (XListView) findViewById(R.id.room_list);

		// Runs after listView is assigned, because it adds the carousel header to that list. The
		// header is added before the adapter is set.
		initHeaderView();

		roomInfoAdapter = new RoomInfoAdapter(this, listView);
		listView.setAdapter(roomInfoAdapter);
		// Pull-up loading is turned off, which is why onLoadMore is empty.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition counts the header row too, so the null check skips clicks that
				// don't resolve to a RoomInfo. The chosen room is also kept in the roomInfo field.
				roomInfo = (RoomInfo) parent.getItemAtPosition(position);
				if (roomInfo != null) {
					// Ignores the second tap of a fast double tap, so one tap starts only one room
					// activity.
					if (!CommonUtils.isFastDoubleClick()) {
						startRoomActivity(roomInfo);
					}
				}
			}
		});
		// First load of the room list. Later loads come through onRefresh, which calls the same
		// method.
		queryRoomInfo();

		// Any exception from the startup update check is printed and swallowed, so the rest of
		// onCreate still runs.
		try {
			UmengUpdateAgent.update(this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// requestOemId answers asynchronously. The two requests that follow read the "oemid" pref
		// at once, so they send the value stored before this call's reply.
		requestOemId();
		sendOemRequset();
		sendInRequest();
	}
	/**
	 * Sends a record with loginType=1, the stored oemid and the device MAC address. The id in the
	 * reply is kept in outId for the logout record sent on exit. On error, outId keeps its
	 * previous value.
	 */
	private void sendInRequest() {
		InAndOut inAndOut=new InAndOut();
		inAndOut.addParam("oemid="+spReinstallNotClearData.getIntValue("oemid"));
		inAndOut.addParam("loginType=1");
		inAndOut.addParam("mac="+CommonUtils.getMacAddress(this));
		CLMApplication.clmApplication.getNetworkService().commonRequest(context, inAndOut, new RespCallBack() {
			
			@Override
			public void receiveData(byte[] data) {
				InAndOut inAndOut=new InAndOut(data);
				outId = inAndOut.getOutLoginId();
			}
			
			@Override
			public void error(int errorNo) {
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads the channel code from the manifest meta-data and asks the server for the matching
	 * numeric id. It stores that id in the "oemid" pref, or 0 if the request fails.
	 */
	private void requestOemId() {
		OEMIdQuery oemIdQuery = new OEMIdQuery();
		String oemName = (String) CommonUtils.getAndroidManifestMetaData("UMENG_CHANNEL");
		oemIdQuery.addParam("oemCode=" + oemName);
		CLMApplication.clmApplication.getNetworkService()
				.queryListRequest(context, oemIdQuery, new RespCallBack() {

					@Override
					public void receiveData(byte[] data) {
						OEMIdQuery oemIdQuery = new OEMIdQuery(data);
						spReinstallNotClearData.setIntValue("oemid", oemIdQuery.getOemid());
					}

					@Override
					public void error(int errorNo) {
						spReinstallNotClearData.setIntValue("oemid", 0);
					}
				});
	}

	/**
	 * Asks whether this device, identified by its MAC address, still has the "NewTask" reward to
	 * claim. Status 1 shows the icon and opens the panel. Any other status marks all six
	 * newbie-task prefs complete, so later panels list every task as done.
	 */
	private void queryMcodeTaskAction() {
		McodeTaskQuery mcodeTaskQuery = new McodeTaskQuery();
		mcodeTaskQuery.addParam("mcode=" + CommonUtils.getMacAddress(context));
		mcodeTaskQuery.addParam("taskCode=NewTask");
		CLMApplication.clmApplication.getNetworkService()
				.commonRequest(context, mcodeTaskQuery, new RespCallBack() {

					@Override
					public void receiveData(byte[] data) {
						McodeTaskQuery mcodeTaskQuery = new McodeTaskQuery(data);
						if (mcodeTaskQuery.getRetStatus() == 1) {
							// 1表示还没有领取奖励，显示新手任务操作图标
							MainCLMActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									newbieTaskImage.setVisibility(View.VISIBLE);
									// If showing the popup throws, the exception is printed and
									// the icon stays visible, so the user can still open the panel
									// by tapping it.
									try {
										showNewbieTaskPanel();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} else {
							TaltaToUtil.saveBooleanValueToPref(context, "newTaskLogin", true);
							TaltaToUtil.saveBooleanValueToPref(context, "newTaskLookLive", true);
							TaltaToUtil.saveBooleanValueToPref(context, "newTaskTalkWithMM", true);
							TaltaToUtil.saveBooleanValueToPref(context, "newTaskSendGift", true);
							TaltaToUtil.saveBooleanValueToPref(context, "newTaskAttention", true);
							TaltaToUtil.saveBooleanValueToPref(context, "newTaskShare", true);
						}
					}

					@Override
					public void error(int errorNo) {

					}
				});
	}

	/**
	 * Reports the stored oemid to the server. Both the reply and any error are ignored.
	 */
	private void sendOemRequset() {
		OEMClick oemClick = new OEMClick();
		oemClick.addParam("oemid=" + spReinstallNotClearData.getIntValue("oemid"));
		CLMApplication.clmApplication.getNetworkService()
				.commonRequest(context, oemClick, new RespCallBack() {

					@Override
					public void receiveData(byte[] data) {

					}

					@Override
					public void error(int errorNo) {

					}
				});
	}

	/** 进入房间界面 */
	protected void startRoomActivity(RoomInfo roomInfo) {
		// A logged-in user enters the room at once with their account and session. A tourist first
		// needs a tourist account from the server, so intoRoom then runs later, inside that
		// callback.
		if (spReinstallNotClearData.getCurrentLoginInfo() != null) {
			intoRoom(roomInfo, spReinstallNotClearData.getCurrentLoginInfo().getAccountid(), false,
					spReinstallNotClearData.getCurrentLoginInfo().getSessionid());

		} else {
			queryTouristNumber(roomInfo);
		}
		// The enter-room hint is hidden and marked as seen even on the tourist path, before the
		// tourist account has arrived.
		newTaskEnterRoomPanel.setVisibility(View.GONE);
		TaltaToUtil.saveBooleanValueToPref(context, "newEnterRoom", true);
	}

	/**
	 * 查询用户信息
	 * 
	 * @param userId
	 *            用户ID
	 */
	private void queryUserInfo(String userId) {
		// Looks up the account and shows its nickname. A null reply, a reply without user info, or
		// an error leaves the label unchanged; the missing-user case is only logged.
		UserInfoQuery userInfoQuery = new UserInfoQuery();
		userInfoQuery.addParam("accountid=" + userId);
		CLMApplication.clmApplication.getNetworkService().queryListRequest(this, userInfoQuery,
				new RespCallBack() {

					@Override
					public void receiveData(byte[] data) {
						if (data != null) {
							UserInfoQuery userInfoQuery = new UserInfoQuery(data);
							final UserInfo userInfo = userInfoQuery.getUserInfo();
							if (userInfo == null) {
								Log.e(tag, "获取用户信息失败！");
							} else {
								MainCLMActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										userNameTextView.setText(userInfo.getNickName());
									}
								});
							}
						}
					}

					@Override
					public void error(int errorNo) {

					}
				});
	}

	/**
	 * 查询游客信息
	 * 
	 * @param roomInfo
	 *            房间信息
	 */
	private void queryTouristNumber(final RoomInfo roomInfo) {

		// Requests a throwaway tourist account with no parameters. On success it calls intoRoom
		// with isTourist true and an empty session id. A null reply or a missing account is only
		// logged, so no room opens.
		TouristNumberQuery touristNumberQuery = new TouristNumberQuery();
		CLMApplication.clmApplication.getNetworkService().commonRequest(context,
				touristNumberQuery, new RespCallBack() {

					@Override
					public void receiveData(byte[] data) {
						if (data != null) {
							TouristNumberQuery touristNumberQuery = new TouristNumberQuery(data);
							TouristNumber touristNumber = touristNumberQuery.gettouristNumber();
							if (touristNumber == null) {
								Log.e(tag, "获取用户信息失败！");
							} else {
								// The StringBuilder turns the account id into a String whatever
								// its declared type is.
								intoRoom(roomInfo,
										new StringBuilder().append(touristNumber.getAccountid())
												.toString(), true, "");
							}
						}
					}

					@Override
					public void error(int errorNo) {

					}
				});
	}

	/**
	 * 进入房间
	 * 
	 * @param roomInfo
	 *            房间信息
	 * @param accountid
	 *            用户ID
	 * @param sessionid
	 *            登录返回的sessionid
	 * @param isTourist
	 *            是否游客
	 */
	private void intoRoom(RoomInfo roomInfo, String accountid, Boolean isTourist, String sessionid) {

		// Packs the room's name, code, address and port, the account and the tourist flag into
		// extras. RoomActivity starts with request code 3, so on return case 3 of onActivityResult
		// re-reads the login state.
		Log.i(tag,
				"RoomInfo--》房间名：" + roomInfo.getRoomName() + "，房间ID：" + roomInfo.getRoomCode()
						+ "，房间IP：" + roomInfo.getIp() + "，房间端口：" + roomInfo.getPort()
						+ "，是否游客：" + isTourist);
		Intent intent = new Intent();

		intent.putExtra("room_name", roomInfo.getRoomName());
		intent.putExtra("room_num", roomInfo.getRoomCode());
		intent.putExtra("room_ip", roomInfo.getIp());
		intent.putExtra("room_port", roomInfo.getPort());
		intent.putExtra("accountid", accountid);
		intent.putExtra("is_tourist", isTourist);
		// room_photo_path and room_id are trimmed. The room code is also sent untrimmed as
		// room_num.
		intent.putExtra("room_photo_path", roomInfo.getRoomPhotoPath().trim());
		intent.putExtra("room_id", roomInfo.getRoomCode().trim());

		intent.setClass(context, RoomActivity.class);
		startActivityForResult(intent, 3);
		overridePendingTransition(R.anim.miku_slide_in_left, R.anim.miku_slide_out_right);

	}

	/**
	 * Downloads the activity's image file. When the download finishes, it reads the file back from
	 * the external room-photo folder under the activity's image name, scales it to the given width
	 * and height, and puts it into the view. Progress, buffer and error events are ignored.
	 */
	private void getPhotoImage(final MobileActivity mobileActivity, final ImageView imageView,
			final int width, final int height) {
		CLMApplication.dataManager.getActivityPhoto(context, mobileActivity,
				new HttpDownLoad.HttpRespProgressCallBack() {

					@Override
					public void downRefresh(Context context, File f, int downper) {

					}

					@Override
					public void downFilished(Context context, File f) {
						String picPathLocal = new StringBuilder(fileManager
								.getExternalRoomPhoto().getAbsolutePath())
								.append("/" + mobileActivity.getImageUrl()).toString();
						Bitmap bitmap = PhotoUtils.zoomBitmap(getLoacalBitmap(picPathLocal), width,
								height);
						imageView.setImageBitmap(bitmap);
					}

					@Override
					public void bufferReady(Context context, File f) {

					}

					@Override
					public void error(int event) {

					}
				});
	}

	/**
	 * Decodes a file path into a Bitmap. It returns null when the file is missing or cannot be
	 * decoded.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static MainCLMActivity mainCLMActivity;

	/** 初始化头部信息 */
	private void initHeaderView() {
		// The header is the full screen width in pixels by a fixed 360 pixels. Each local activity
		// gets one pager page and one dot, built in the same order, so page index i and dot i
		// always match.
		headerView = LayoutInflater.from(this).inflate(R.layout.miku_view_home_header, null);

		headerViewWidth = TaltaToUtil.getWidthPixels(context);
		headerViewHeight = 360;

		headerView.setLayoutParams(new PLA_AbsListView.LayoutParams(headerViewWidth,
				headerViewHeight));

		viewPager = (ViewPager) headerView.findViewById(R.id.vp);
		final RadioGroup radioGroup = (RadioGroup) headerView.findViewById(R.id.dotGroupButton);
		// 将头部信息图片添加进listview
		listView.addHeaderView(headerView);
		// 实例化集合对象，准备给他添加视图，添加轮播图像
		relativeLayoutViews = new ArrayList<RelativeLayout>();
		// Every iteration reassigns the mobileActivity field. The click listener therefore
		// receives its own copy of the reference, so each page opens its own activity rather than
		// the last one.
		for (int i = 0; i < mobileActivitieslList.size(); i++) {
			mobileActivity = mobileActivitieslList.get(i);

			RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
					R.layout.miku_home_moble_activity_head, null);

			final ScaleImageView headPhoto = (ScaleImageView) relativeLayout
					.findViewById(R.id.room_photo);
			// 这个尺寸大小试试的实际情况来定哦
			headPhoto.setImageWidth(headerViewWidth);
			headPhoto.setImageHeight(headerViewHeight);
			loadImage(mobileActivity, headPhoto);

			headPhoto.setOnClickListener(new clickPicOnClickListener(mobileActivity));

			relativeLayoutViews.add(relativeLayout);

			// 创建轮播小点
			RadioButton dotButton = new RadioButton(this);
			// Dot ids equal their page index, so check(0) selects the first page's dot. Repeating
			// it in each iteration keeps the first dot selected.
			dotButton.setId(i);
			dotButton.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.WRAP_CONTENT));
			dotButton.setPadding(1, 1, 1, 1);
			// 去掉单选按钮的圆心
			dotButton.setButtonDrawable(android.R.color.transparent);
			// 设置轮播小点样式
			dotButton.setBackgroundResource(R.drawable.miku_dot_bg);
			// Each dot is added at 16 by 16 pixels. With exactly one activity, the dot row is
			// hidden but keeps its space (INVISIBLE, not GONE).
			radioGroup.addView(dotButton, 16, 16);
			radioGroup.check(0);
			if (mobileActivitieslList.size() == 1) {
				radioGroup.setVisibility(View.INVISIBLE);
			}
		}
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key object, so identity
				// comparison is enough here.
				return view == object;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(relativeLayoutViews.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(relativeLayoutViews.get(position));
				return relativeLayoutViews.get(position);
			}

			@Override
			public int getCount() {
				// Counts the activity list, which has one entry per page built above, as long as
				// the list is not replaced afterwards.
				return mobileActivitieslList.size();
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int arg0) {
				((RadioButton) radioGroup.getChildAt(arg0)).setChecked(true);
			}
		});

	}

	@Override
	public void onClick(View v) {
		// A second tap in quick succession on the same view is ignored.
		if (!CommonUtils.isViewFastDoubelClicked(v)) {

			int id = v.getId();
			if (id == R.id.title_left_btn) {
				menu.showMenu();
			} else if (id == R.id.login_out) { // 设置页面点击登录时做处理
				// Logout is local only: the stored login info is cleared and the UI returns to the
				// tourist state, with no server call.
				if (loginStatus) {
					userNameTextView.setText("游客");
					spReinstallNotClearData.clearAllLoginInfo();
					loginButton.setBackgroundResource(R.drawable.miku_selector_set_login);
					loginStatus = false;
				} else {
					// 登录时做判断
					LoginController.login(MainCLMActivity.this, 1);
				}
			} else if (id == R.id.newbie_task_image) {
				// 弹出新手任务界面
				showNewbieTaskPanel();
			}

		}
	}

	/**
	 * Builds a new popup each time it is called. Task rows come from the six newbie-task prefs.
	 * Only when all six are true does the reward button replace the start button.
	 */
	private void showNewbieTaskPanel() {
		View view = LayoutInflater.from(context).inflate(R.layout.miku_newbie_task_panel, null);
		Button newbieStartBtn = (Button) view.findViewById(R.id.newbie_panel_start_btn);
		Button newGetRewardsbieBtn = (Button) view.findViewById(R.id.newbie_panel_get_rewards_btn);
		Button newbieCloseBtn = (Button) view.findViewById(R.id.newbie_panel_close_btn);
		ListView listView = (ListView) view.findViewById(R.id.newbie_task_list);
		List<NewTask> mData = getNewbieTaskData();
		NewbieTaskAdapter adapter = new NewbieTaskAdapter(context, mData);
		listView.setAdapter(adapter);

		// The non-short-circuit & reads all six prefs; the result equals a plain && chain.
		if (TaltaToUtil.getBooleanValueFromPref(context, "newTaskLogin")
				& TaltaToUtil.getBooleanValueFromPref(context, "newTaskLookLive")
				& TaltaToUtil.getBooleanValueFromPref(context, "newTaskTalkWithMM")
				& TaltaToUtil.getBooleanValueFromPref(context, "newTaskSendGift")
				& TaltaToUtil.getBooleanValueFromPref(context, "newTaskAttention")
				& TaltaToUtil.getBooleanValueFromPref(context, "newTaskShare")) {
			newGetRewardsbieBtn.setVisibility(View.VISIBLE);
			newbieStartBtn.setVisibility(View.GONE);
		}
		newGetRewardsbieBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 点击马上领奖励按钮, 读取是否登陆，去掉新手任务图标，显示领取成功
				if (spReinstallNotClearData.getCurrentLoginInfo() == null) {
					if (popupWindowNewbieTaskPanel != null) {
						popupWindowNewbieTaskPanel.dismiss();
					}
					LoginController.login(MainCLMActivity.this, 8);
				} else {
					getClientTaskExtend(spReinstallNotClearData.getCurrentLoginInfo().getAccountid());
				}
			}
		});
		newbieStartBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// popupWindowNewbieTaskPanel is assigned below, before the popup is shown, so it
				// is never null when this button can be tapped.
				popupWindowNewbieTaskPanel.dismiss();
				if (TaltaToUtil.getBooleanValueFromPref(context, "newEnterRoom")) {
					newTaskEnterRoomPanel.setVisibility(View.GONE);
				}
				if (spReinstallNotClearData.getCurrentLoginInfo() == null) {
					LoginController.login(MainCLMActivity.this, 1);
				}
			}
		});
		newbieCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindowNewbieTaskPanel.dismiss();

			}
		});
		// A full-screen popup, so the panel's own layout decides where the visible content sits.
		popupWindowNewbieTaskPanel = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置posponWindow外面可获得光标
		popupWindowNewbieTaskPanel.setOutsideTouchable(true);
		popupWindowNewbieTaskPanel.setTouchable(true);

		// 如果是true窗口才会结束掉否则就不会结束掉  
		popupWindowNewbieTaskPanel.setFocusable(true);
		// Giving the PopupWindow a background drawable is what lets outside touches and the back
		// key dismiss it on older platform versions.
		popupWindowNewbieTaskPanel.setBackgroundDrawable(new ColorDrawable());
		popupWindowNewbieTaskPanel.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dismisses on an outside touch and returns false in every case, so the popup
				// still handles the event normally.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindowNewbieTaskPanel.dismiss();
					return false;
				}
				return false;
			}
		});
		// 自己实现View的监听
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindowNewbieTaskPanel.dismiss();
					handled = true;
				}
				return handled;
			}
		});

		// The content view needs touch-mode focusability to receive the key events handled above.
		view.setFocusableInTouchMode(true);  
		// The popup is anchored at the centre of the root view found through N_480x800_Normal.
		popupWindowNewbieTaskPanel.showAtLocation((View) MainCLMActivity.this.findViewById(R.id.N_480x800_Normal),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Claims the "NewTask" reward for this account and device. The reply is parsed with
	 * McodeTaskQuery. Status -1 (already claimed) hides the icon and shows a toast. Status 1 hides
	 * the icon and shows the finish image for 2 seconds. Status 0 shows a retry toast. Any other
	 * status, and any error, changes nothing.
	 */
	private void getClientTaskExtend(String userId) {
		ClientTaskExtend clientTaskExtend = new ClientTaskExtend();
		clientTaskExtend.addParam("accountid=" + userId);
		clientTaskExtend.addParam("mcode=" + CommonUtils.getMacAddress(context));
		clientTaskExtend.addParam("taskCode=NewTask");
		CLMApplication.clmApplication.getNetworkService().commonRequest(context, clientTaskExtend,
				new RespCallBack() {

					@Override
					public void receiveData(byte[] data) {
						final McodeTaskQuery mcodeTaskQuery = new McodeTaskQuery(data);
						MainCLMActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mcodeTaskQuery.getRetStatus() == -1) {
									if (popupWindowNewbieTaskPanel != null) {
										popupWindowNewbieTaskPanel.dismiss();
									}
									newbieTaskImage.setVisibility(View.GONE);
									CustomToast.showToast(context, "您已领取新手任务奖励~", 2000);
								} else if (mcodeTaskQuery.getRetStatus() == 1) {
									if (popupWindowNewbieTaskPanel != null) {
										popupWindowNewbieTaskPanel.dismiss();
									}
									newbieTaskImage.setVisibility(View.GONE);
									newbieTaskFinishImage.setVisibility(View.VISIBLE);
									MyThread myThread = new MyThread();
									myThread.start();
								} else if (mcodeTaskQuery.getRetStatus() == 0) {
									CustomToast.showToast(context, "领取新手任务奖励失败，请重新领取~", 2000);
								}
							}
						});

					}

					@Override
					public void error(int errorNo) {
					}
				});
	}

	/**
	 * Set once in initHeaderView and read again by queryMobileActivity when it sizes the header
	 * image.
	 */
	private int headerViewWidth;
	private int headerViewHeight;
	/**
	 * Carousel pages in page order. The pager adapter and ScrollTask's wrap-around both index into
	 * this list.
	 */
	private List<RelativeLayout> relativeLayoutViews;
	/**
	 * Besides holding the carousel, it serves as ScrollTask's lock object.
	 */
	private ViewPager viewPager;
	private List<MobileActivity> mobileActivitieslList;
	private RoomInfo roomInfo;
	/**
	 * Holds the current login info and the "oemid" value. Every login-state check in this class
	 * reads it.
	 */
	private SPReinstallNotClearData spReinstallNotClearData;
	/**
	 * Holds the room list's last refresh time.
	 */
	private SPReinstallClearData spReinstallClearData;

	/**
	 * setTouchModeAbove is called twice; the later call with TOUCHMODE_MARGIN is the one in effect.
	 */
	private void initSldingMenu() {
		// 配置 SlidingMenu
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT); // 设置菜单的弹出方向
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN); // 设置触摸滑动范围
		menu.setShadowWidthRes(R.dimen.miku_shadow_width);
		menu.setShadowDrawable(R.drawable.miku_shadow);
		menu.setBehindOffsetRes(R.dimen.miku_slidingmenu_offset); // 设置menu的留白大小
		menu.setFadeDegree(0.35f);
		// Adds the menu to this activity's window. The menu layout set next becomes part of the
		// window, which lets findViewById reach its views.
		menu.attachToActivity(this, 0);
		menu.setMenu(R.layout.miku_menu_frame); // 设置左侧页面布局
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		// The title bar's left button opens the menu through onClick.
		slidingMenuBtn = (ImageButton) findViewById(R.id.title_left_btn);
		slidingMenuBtn.setOnClickListener(this);
	}

	/**
	 * The menu's row order must match the miku_menu_title array. Rows 0–2 check the network and
	 * start login with codes 7, 4 and 2, whose onActivityResult cases open the voucher centre, the
	 * daily tasks and the personal centre. Row 4 runs the manual update check; the other rows open
	 * their screens directly.
	 */
	private void initMenuListView() {
		menuListView = (ListView) findViewById(R.id.menu_frame_list);
		mData = getData();
		MenuAdapter adapter = new MenuAdapter(context, mData);
		menuListView.setAdapter(adapter);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					if (!TaltaToUtil.isNetworkAvailable(context)) {
						CustomToast.showToast(context, "网络断开，请检查后重试哦~", 1000);
					} else {
						// 点击设置中的点返利时候再做判断
						LoginController.login(MainCLMActivity.this, 7);
					}
				} else if (position == 1) {
					if (!TaltaToUtil.isNetworkAvailable(context)) {
						CustomToast.showToast(context, "网络断开，请检查后重试哦~", 1000);
					} else {
						// 点击设置中的点每日任务时候再做判断
						LoginController.login(MainCLMActivity.this, 4);
					}
				} else if (position == 2) {
					// 点击设置中的个人中心主页再做判断
					if (!TaltaToUtil.isNetworkAvailable(context)) {
						CustomToast.showToast(context, "网络断开，请检查后重试哦~", 1000);
					} else {
						LoginController.login(MainCLMActivity.this, 2);
					}
				} else if (position == 3) {
					Intent intent = new Intent();
					intent.setClass(context, SetFeedbackActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.miku_slide_in_left,
							R.anim.miku_slide_out_right);
				} else if (position == 4) {
					try {
						if (!TaltaToUtil.isNetworkAvailable(context)) {
							CustomToast.showToast(context, "网络断开，请检查后重试哦~", 1000);
						} else {
							appUpdate();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (position == 5) {
					Intent intent = new Intent();
					intent.setClass(context, SettingActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.miku_slide_in_left,
							R.anim.miku_slide_out_right);
				} else if (position == 6) {
					Intent intent = new Intent();
					intent.setClass(context, SetAboutActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.miku_slide_in_left,
							R.anim.miku_slide_out_right);
				} else if (position == 7) {
					Intent intent = new Intent();
					intent.setClass(context, AppRecommendActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.miku_slide_in_left,
							R.anim.miku_slide_out_right);
				}
			}
		});
	}

	/** 版本更新结果回调 */
	UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			switch (updateStatus) {
			case 0: // has update
				Log.i("--->", "callback result");
				// The dialog is opened here by hand because appUpdate turns the library's
				// automatic popup off.
				UmengUpdateAgent.showUpdateDialog(context, updateInfo);
				break;
			case 1: // has no update
				CustomToast.showToast(context, "没有更新", 1000);
				break;
			case 2: // none wifi
				CustomToast.showToast(context, "没有wifi连接， 只在wifi下更新", 1000);
				break;
			case 3: // time out
				CustomToast.showToast(context, "连接超时，请稍候重试！", 1000);
				break;
			case 4: // downloading
				CustomToast.showToast(context, "正在下载更新...", 1000);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs a user-requested update check: it checks on any network, turns the automatic popup off,
	 * routes results to updateListener and installs empty download and dialog listeners.
	 * forceUpdate then checks at once. onStop undoes these settings.
	 */
	private void appUpdate() {
		UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi下也检查更新
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(updateListener);
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

			@Override
			public void OnDownloadStart() {

			}

			@Override
			public void OnDownloadUpdate(int arg0) {

			}

			@Override
			public void OnDownloadEnd(int result, String file) {
			}
		});
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

			@Override
			public void onClick(int status) {
				// Every dialog button status falls to default and returns, so button choices are
				// left to the update library.
				switch (status) {
				default:
					return;
				}
			}
		});
		UmengUpdateAgent.forceUpdate(context);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each case re-reads the stored login, because the child screen may have logged in or out.
		// Cases 3 and 5 also reset the tourist state on logout. The other cases act only when a
		// login now exists, then refresh the user and open the follow-up screen for that code.
		switch (requestCode) {
		case 1:
			if (spReinstallNotClearData.getCurrentLoginInfo() != null) {
				queryUserInfo(spReinstallNotClearData.getCurrentLoginInfo().getAccountid());
				loginButton.setBackgroundResource(R.drawable.miku_selector_set_login_out);
				loginStatus = true;
			}
			break;
		case 2:
			if (spReinstallNotClearData.getCurrentLoginInfo() != null) {
				queryUserInfo(spReinstallNotClearData.getCurrentLoginInfo().getAccountid());
				loginButton.setBackgroundResource(R.drawable.miku_selector_set_login_out);
				loginStatus = true;
				Intent intent = new Intent();
				intent.setClass(this, PersonalCenterActivity.class);

				Bundle bundle = new Bundle();
				bundle.putInt("currentItem", 1);
				intent.putExtra("perBundle", bundle);
				// The personal centre opens with request code 5 and a bundle selecting item 1. On
				// return, case 5 syncs the login state again.
				startActivityForResult(intent, 5);
				overridePendingTransition(R.anim.miku_slide_in_left, R.anim.miku_slide_out_right);
			}
			break;
		case 3:
			if (spReinstallNotClearData.getCurrentLoginInfo() == null) {
				userNameTextView.setText("游客");
				loginButton.setBackgroundResource(R.drawable.miku_selector_set_login);
				loginStatus = false;
			} else {
				queryUserInfo(spReinstallNotClearData.getCurrentLoginInfo().getAccountid());
				loginButton.setBackgroundResource(R.drawable.miku_selector_set_login_out);
				loginStatus = true;
			}
			break;
		case 4:
			if (spReinstallNotClearData.getCurrentLoginInfo() != null) {
				queryUserInfo(spReinstallNotClearData.getCurrentLoginInfo().getAccountid());
				loginButton.setBackgroundResource(R.drawable.miku_selector_set_login_out);
				loginStatus = true;
				Intent i = new Intent();
				i.setClass(context, DailyTasksActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.miku_slide_in_left, R.anim.miku_slide_out_right);
			}
			break;
		case 5:
			if (spReinstallNotClearData.getCurrentLoginInfo() == null) {
				userNameTextView.setText("游客");
				loginButton.setBackgroundResource(R.drawable.miku_selector_set_login);
				loginStatus = false;
			} else {
				queryUserInfo(spReinstallNotClearData.getCurrentLoginInfo().getAccountid());
				loginButton.setBackgroundResource(R.drawable.miku_selector_set_login_out);
				loginStatus = true;
			}
			break;
		case 6:
			if (spReinstallNotClearData.getCurrentLoginInfo() != null) {
				queryUserInfo(spReinstallNotClearData.getCurrentLoginInfo().getAccountid());
				loginButton.setBackgroundResource(R.drawable.miku_selector_set_login_out);
				loginStatus = true;
				// Sharing uses the first room in the list, so it needs a loaded, non-empty list.
				// Otherwise only a toast appears.
				if (roomInfoList == null || roomInfoList.size() == 0) {
					CustomToast.showToast(context, "暂无房间列表", 1000);
					break;
				}
				Intent i = new Intent();
				i.setClass(context, ShareActivity.class);
				i.putExtra("room_photo_path", roomInfoList.get(0).getRoomPhotoPath());
				i.putExtra("room_id", roomInfoList.get(0).getRoomCode());
				startActivity(i);
				overridePendingTransition(R.anim.miku_slide_in_left, R.anim.miku_slide_out_right);
			}
			break;
		case 7:
			if (spReinstallNotClearData.getCurrentLoginInfo() != null) {
				queryUserInfo(spReinstallNotClearData.getCurrentLoginInfo().getAccountid());
				loginButton.setBackgroundResource(R.drawable.miku_selector_set_login_out);
				loginStatus = true;
				Intent intent = new Intent();
				intent.setClass(context, VoucherCenterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.miku_slide_in_left, R.anim.miku_slide_out_right);
			}
			break;
		case 8:
			if (spReinstallNotClearData.getCurrentLoginInfo() != null) {
				queryUserInfo(spReinstallNotClearData.getCurrentLoginInfo().getAccountid());
				loginButton.setBackgroundResource(R.drawable.miku_selector_set_login_out);
				loginStatus = true;
				getClientTaskExtend(spReinstallNotClearData.getCurrentLoginInfo().getAccountid());
			}
			break;
		default:
			break;
		}
	}

	// 设置slidingmenu中item
	@SuppressLint("Recycle")
	private List<Map<String, Object>> getData() {
		// Pairs each title with the drawable at the same index under keys "title" and "img". The
		// image array must therefore have at least as many entries as the title array.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String[] titleArr = getResources().getStringArray(R.array.miku_menu_title); // 获取数组资源
		TypedArray images = getResources().obtainTypedArray(R.array.miku_menu_img); // 获取数组图片资源

		for (int i = 0; i < titleArr.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", titleArr[i]);
			Drawable d = images.getDrawable(i); // 调用的是 TypedArray 的 getDrawable
			map.put("img", d);
			list.add(map);
		}
		return list;
	}

	// 新手任务列表数据
	private List<NewTask> getNewbieTaskData() {
		// Task index i maps to a fixed pref key: 0 login, 1 watch, 2 chat, 3 gift, 4 follow, 5
		// share. Titles beyond index 5 get no pref read, so their finished flag keeps NewTask's
		// default.
		List<NewTask> list = new ArrayList<NewTask>();
		String[] titleArr = getResources().getStringArray(R.array.miku_newbil_task_text); // 获取数组资源
		for (int i = 0; i < titleArr.length; i++) {
			NewTask newTask = new NewTask();
			newTask.setTaskName(titleArr[i].toString());
			if (i == 0) {
				newTask.setTaskIsFinnish(TaltaToUtil.getBooleanValueFromPref(context, "newTaskLogin"));
			} else if (i == 1) {
				newTask.setTaskIsFinnish(TaltaToUtil.getBooleanValueFromPref(context,
						"newTaskLookLive"));
			} else if (i == 2) {
				newTask.setTaskIsFinnish(TaltaToUtil.getBooleanValueFromPref(context,
						"newTaskTalkWithMM"));
			} else if (i == 3) {
				newTask.setTaskIsFinnish(TaltaToUtil
						.getBooleanValueFromPref(context, "newTaskSendGift"));
			} else if (i == 4) {
				newTask.setTaskIsFinnish(TaltaToUtil.getBooleanValueFromPref(context,
						"newTaskAttention"));
			} else if (i == 5) {
				newTask.setTaskIsFinnish(TaltaToUtil.getBooleanValueFromPref(context, "newTaskShare"));
			}
			list.add(newTask);
		}
		return list;
	}

	// 房间
	private RoomInfoQuery roomInfoQuery;
	private List<RoomInfo> roomInfoList;
	private MobileActivityQuery mobileActivityQuery;
	private MobileActivity mobileActivity;
	public static ImageFetcher mImageFetcher;

	/** 请求房间列表 */
	private void queryRoomInfo() {
		// Requests the room list with fixed parameters. Pull-to-refresh and the first load both
		// come through here.
		roomInfoQuery = new RoomInfoQuery();
		roomInfoQuery.addParam("roomDistrictID=13");
		roomInfoQuery.addParam("isMobileAndroid=1");
		CLMApplication.clmApplication.getNetworkService().queryListRequest(context, roomInfoQuery,
				new RespCallBack() {

					@Override
					public void receiveData(byte[] data) {
						// The header shows the previous refresh time, and only then is the current
						// time stored. For example, refreshes at 10:00 and 10:05 make the 10:05
						// pull show 10:00.
						long lastRefreshTime = spReinstallClearData
								.getLongValue("room_list_refresh_time");
						listView.setRefreshTime(lastRefreshTime);
						spReinstallClearData.saveLongValue("room_list_refresh_time",
								System.currentTimeMillis());
						if (data != null) {
							roomInfoQuery = new RoomInfoQuery(data);
							roomInfoList = roomInfoQuery.getRoomInfoList();
							// An empty or missing list shows a toast and ends the refresh, and the
							// adapter keeps its previous rooms.
							if (roomInfoList == null || roomInfoList.size() == 0) {
								runOnUiThread(new Runnable() {
									public void run() {
										CustomToast.showToast(MainCLMActivity.this, "暂无房间列表",
												1000);
										listView.stopRefresh();
									}
								});

							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										roomInfoAdapter.setRoomInfoList(roomInfoList);
										roomInfoAdapter.notifyDataSetChanged();
										listView.stopRefresh();
									}
								});
							}
						} else {
							// A null reply only ends the refresh indicator; the adapter keeps its
							// rooms.
							listView.stopRefresh();
						}

					}

					@Override
					public void error(int errorNo) {
						// On a network error only the refresh indicator ends, and the list keeps
						// what it had.
						runOnUiThread(new Runnable() {
							public void run() {
								listView.stopRefresh();
							}
						});

					}
				});
	}

	/**
	 * The image key is DataManager.ROOMMOBILACTIVITY, a slash and the activity's image name; an
	 * image named "a.png" becomes ROOMMOBILACTIVITY + "/a.png". The shared fetcher loads it into
	 * the view with its loading image as placeholder.
	 */
	private void loadImage(final MobileActivity mobileActivity, ImageView imageView) {
		String action = new StringBuilder().append(DataManager.ROOMMOBILACTIVITY).append("/")
				.append(mobileActivity.getImageUrl()).toString();
		Log.i(tag, "action=" + action);
		mImageFetcher.loadImage(action, imageView);
	}

	/**
	 * Click handler for one carousel page. openWay "1" opens the trimmed url in
	 * MobileActivityWebViewActivity. openWay "2" switches on the action code. Any other value does
	 * nothing.
	 */
	class clickPicOnClickListener implements View.OnClickListener {

		MobileActivity mobileActivity = new MobileActivity();

		clickPicOnClickListener(MobileActivity mobileActivity) {
			this.mobileActivity = mobileActivity;
		}

		@Override
		public void onClick(View v) {
			String openWay = mobileActivity.getOpenWay();
			if (openWay.equals("1")) {
				Intent intent = new Intent();
				intent.putExtra("MobileActivityUri", mobileActivity.getUrl().trim());
				intent.setClass(context, MobileActivityWebViewActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.miku_slide_in_left, R.anim.miku_slide_out_right);
			} else if (openWay.equals("2")) {
				if (mobileActivity.getActioncode().equals("FeedbackCode")) {
					Intent intent = new Intent();
					intent.setClass(context, SetFeedbackActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.miku_slide_in_left,
							R.anim.miku_slide_out_right);
				} else if (mobileActivity.getActioncode().equals("EduColumnCode")) {
					Intent intent = new Intent();
					intent.setClass(context, EducationActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.miku_slide_in_left,
							R.anim.miku_slide_out_right);
				} else if (mobileActivity.getActioncode().equals("ShareInfoCode")) {
					// Share and voucher actions do nothing when offline. When online, they start
					// login with codes 6 and 7, whose onActivityResult cases open the share and
					// voucher screens.
					if (TaltaToUtil.isNetworkAvailable(context)) {
						LoginController.login(MainCLMActivity.this, 6);
					}
				} else if (mobileActivity.getActioncode().equals("VoucherCode")) {
					if (TaltaToUtil.isNetworkAvailable(context)) {
						LoginController.login(MainCLMActivity.this, 7);
					}
				}

			}

		}

	}

	/**
	 * Created in onStart and shut down in onStop, so it exists only while the activity is visible.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	@Override
	public void onResume() {
		super.onResume();

		// Lets something outside this screen request a full exit: the next resume finishes the
		// activity and kills the process.
		if (iskilled == true) {
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Index of the carousel page to show next. ScrollTask writes it on the executor thread and the
	 * handler reads it on the main thread.
	 */
	private int currentItem = 0;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};

	/**
	 * Advances the page index cyclically; with three pages it goes 0→1→2→0. It then posts to the
	 * handler, because ViewPager may only be changed from the main thread. At least one page is
	 * needed, since the modulo divides by the page count.
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			synchronized (viewPager) {
				currentItem = (currentItem + 1) % relativeLayoutViews.size();

				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * Pull-up loading is disabled in onCreate, so this method is never needed.
	 */
	@Override
	public void onLoadMore() {
	}

	/**
	 * Taken from the application when the activity is constructed, before onCreate runs.
	 */
	FileManager fileManager = CLMApplication.clmApplication.getFileManager();

	/**
	 * Fetches activities from the server, replaces the carousel list and puts the first entry into
	 * the header's room_photo view. A null or empty list leaves the header unchanged, and errors
	 * are ignored.
	 */
	public void queryMobileActivity() {
		mobileActivityQuery = new MobileActivityQuery();
		CLMApplication.clmApplication.getNetworkService().queryListRequest(context,
				mobileActivityQuery, new RespCallBack() {

					@Override
					public void receiveData(byte[] data) {
						mobileActivityQuery = new MobileActivityQuery(data);
						mobileActivitieslList = mobileActivityQuery.getMobileActivityList();
						if (mobileActivitieslList != null && mobileActivitieslList.size() != 0) {
							mobileActivity = mobileActivitieslList.get(0);
							runOnUiThread(new Runnable() {
								public void run() {
									final ScaleImageView headPhoto = (ScaleImageView) headerView
											.findViewById(R.id.room_photo);
									// Fits a 640×380 image to the header width. At a width of 480,
									// the height becomes 380/640×480 = 285. At a width of 720,
									// which is not narrower than 640, the image keeps 640×380.
									float pictureW = 640.0f;
									float pictureH = 380.0f;
									float headPhotoH;
									float headPhotoW;
									if (pictureW > headerViewWidth) {
										headPhotoH = pictureH / pictureW * headerViewWidth;
										headPhotoW = headerViewWidth;
									} else {
										headPhotoH = pictureH;
										headPhotoW = pictureW;
									}
									headPhoto.setImageWidth((int) headPhotoW);
									headPhoto.setImageHeight((int) headPhotoH);
									loadImage(mobileActivity, headPhoto);

									headPhoto.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											String openWay = mobileActivity.getOpenWay();
											if (openWay.equals("1")) {
												Intent it = new Intent(Intent.ACTION_VIEW,
														Uri.parse(mobileActivity.getUrl()));
												// Names the stock browser component explicitly, so
												// the link opens only when that component exists on
												// the device.
												it.setClassName("com.android.browser",
														"com.android.browser.BrowserActivity");
												startActivity(it);
												overridePendingTransition(
														R.anim.miku_slide_in_left,
														R.anim.miku_slide_out_right);
											} else if (openWay.equals("2")) {
												Intent intent = new Intent();
												intent.setClass(context, EducationActivity.class);
												startActivity(intent);
												overridePendingTransition(
														R.anim.miku_slide_in_left,
														R.anim.miku_slide_out_right);
											}
										}
									});
								}
							});
						}
					}

					@Override
					public void error(int errorNo) {
					}
				});
	}

	@Override
	protected void onStart() {
		// A new executor is made on every start, because the one shut down in onStop cannot be
		// reused. The first advance comes after 1 second, then every 3 seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 每隔3秒钟切换一张图片
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3, TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// 当Activity不可见的时候停止切换
		super.onStop();
		// Stops the carousel while hidden and resets the update agent to automatic popups with no
		// listeners, undoing appUpdate's settings.
		scheduledExecutorService.shutdown();
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.setDownloadListener(null);
		UmengUpdateAgent.setDialogListener(null);
	}

	// 复写onKeyDown方法,监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the enter-room hint is unseen, the first back press only hides it. Later, one
		// press arms exit for 2 seconds with a toast. A second press within that time clears the
		// notice prefs, sends a loginType=2 record with outId, and finishes and kills the process
		// once that request succeeds or fails.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				if (!TaltaToUtil.getBooleanValueFromPref(context, "newEnterRoom")) {
					newTaskEnterRoomPanel.setVisibility(View.GONE);
					TaltaToUtil.saveBooleanValueToPref(context, "newEnterRoom", true);
				} else {
					isExit = true; // 准备退出
					Toast.makeText(this, R.string.miku_alert_exitsys, Toast.LENGTH_SHORT).show();
					if (!hasTask) {
						tExit.schedule(task, 2000);
					}
				}
			} else {
				TaltaToUtil.deleteValueToPref(context, "notice_account");
				TaltaToUtil.deleteValueToPref(context, "is_read_notice");
				TaltaToUtil.deleteValueToPref(context, "is_has_notice");
				InAndOut inAndOut=new InAndOut();
				inAndOut.addParam("loginType=2");
				inAndOut.addParam("loginid="+outId);
				CLMApplication.clmApplication.getNetworkService().commonRequest(context, inAndOut, new RespCallBack() {
					
					@Override
					public void receiveData(byte[] data) {
						finish();
						android.os.Process.killProcess(android.os.Process.myPid()); // 彻底销毁程序
					}
					
					@Override
					public void error(int errorNo) {
						finish();
						android.os.Process.killProcess(android.os.Process.myPid()); // 彻底销毁程序
					}
				});
			}
		} else {
			// Keys other than back get the default handling and its result.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Runs the exit-reset task on its own background thread.
	 */
	Timer tExit = new Timer();
	/**
	 * Fires 2 seconds after the first back press, cancelling the pending exit. It also marks
	 * itself as used so it is not scheduled again.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false; // 取消退出
			hasTask = true; // 标记已经在计时,防止重新计时

		}
	};
	
	@Override
	public void onRefresh() {
		queryRoomInfo();
	}

	/**
	 * Keeps the reward-finished image on screen for 2 seconds, then hides it on the UI thread. If
	 * the sleep is interrupted, the image stays visible.
	 */
	public class MyThread extends Thread {
		@Override
		public void run() {
			try {
				Thread.sleep(2000);
				MainCLMActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						newbieTaskFinishImage.setVisibility(View.GONE);

					}
				});
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
