package com.live.clm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirera.room.MeRoom;
import com.mirera.room.STRU_CL_CRS_GIVE_GIFT;
import com.mirera.room.UserInfoAccountType;
import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.application.SmileyParser;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.data.model.GoodsInfo;
import com.taltato.api.util.TaltaToUtil;
import com.taltato.api.util.PhotoUtils;
import com.taltato.api.view.layout.ResizeLayout;
import com.taltato.api.view.marqueen.MarqueenTextView;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;

@SuppressLint("HandlerLeak")
public class RoomActivity extends BaseActivity implements MeRoom.OnRoomEventListener, View.OnClickListener,
		SurfaceHolder.Callback {
	private long getInRoomTime;

	private SurfaceHolder m_surfaceholder;
	private ArrayList<CharSequenceStyle> m_msglist = new ArrayList<CharSequenceStyle>();
	/**
	 * Holds VIP messages until the next system message flushes them into m_msglist.
	 */
	private ArrayList<CharSequenceStyle> m_vip_msglist = new ArrayList<CharSequenceStyle>();

	/**
	 * A chat row. style 1 marks a message sent by or to the current user so it gets a different
	 * background; 0 is the default.
	 */
	class CharSequenceStyle {
		public CharSequence charSequence;
		public int style;
	}

	private int miVideoHeight = 240; // 视频高度
	private int miVideoWidth = 320; // 视频宽度

	private MeRoom mRoom = null;

	// ip和port
	private String serverIp = "192.168.1.105";
	private int serverPort = 8118;
	private String roomId;

	private boolean videoOrAudioIsPlaying = false;

	private boolean roomGongGaoMsg = false;// 公告只显示一次

	private boolean systemOut = false;// 是否已收到系统消息
	private boolean shouldPlayBeep = true;
	private ArrayList<CharSequenceStyle> p_msglist = new ArrayList<CharSequenceStyle>();
	private MyArrayAdapter m_msgAdapter;
	private MyArrayAdapter p_msgAdapter;
	private int conncetionType = 0;

	Timer timer;

	private Context context = this;

	private long roomSpeakerId;// 当前主播的用户id

	// 来电监听器
	private TelListener myListener = new TelListener();
	private TelephonyManager telephonyManager;
	private boolean noAnchor = false;
	private Bitmap mBitmap;

	private InputMethodManager inputManager;
	private View roomMenu;

	private ImageButton jubao, forcus, exitChannel;
	private TextView roomUserName, listeners, tvInfo, tvMessageInfo,
			breakEggRsText;
	private ImageView userHead, userSex, backView;

	private ImageButton rightBtn;

	private SurfaceView m_surfaceview; /* 视频显示窗口 */
	private ViewPager vPager;
	private View titleBar;
	private View userInfoView;
	private ImageView getEggImage;

	private ListView grouplistview;

	private Button roomRefreshBtn;
	private ListView audiencelistView;
	private UserListAdapter userListAdapter;
	private RelativeLayout newTasktalkandgiftPanel;
	private RelativeLayout newTaskshareandfoucusPanel;
	private String roomPhotoPath;

	private int privateMessageNum;
	private boolean isOut = false;

	private PopupWindow popupWindow;

	ResizeLayout layout;

	private String uuidTempTourist;
	private String uuidMemberTourist;
	private ArrayList<UserInfoAccountType> audienceArrayList;
	private Boolean isTourist;
	private MarqueenTextView tvGiftMarqueen;
	private long userId;
	private SPReinstallNotClearData spManager;
	/**
	 * Balance text, replaced with mlLeftGolden after each of the user's own gifts.
	 */
	String kubiCounts = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miku_activity_room);
		timer = new Timer();
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		init();
		setListener();
		Intent intent = getIntent();
		String roomNum = intent.getStringExtra("room_num");
		mediaPlayerInit();
		prepareDataSource();
		shouldPlayBeep();
		spManager = CLMApplication.clmApplication.getSpReinstallNotClearData();
		roomPhotoPath = intent.getStringExtra("room_photo_path");
		roomId = intent.getStringExtra("room_id");
		serverIp = intent.getStringExtra("room_ip");
		// A missing port gives -1, and the ip is null when its extra is absent.
		serverPort = intent.getIntExtra("room_port", -1);

		// "accountid" must be a decimal string. A missing or non-numeric extra makes parseLong
		// throw, and the room never opens.
		userId = Long.parseLong(intent.getStringExtra("accountid"));
		// With no flag passed, the user is treated as a tourist.
		isTourist = intent.getBooleanExtra("is_tourist", true);
		layout = (ResizeLayout) findViewById(R.id.root_ll);
		rightBtn = (ImageButton) findViewById(R.id.title_right_btn);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.title_left_btn);
		TextView title = (TextView) findViewById(R.id.top_title_textview);
		tvGiftMarqueen = (MarqueenTextView) findViewById(R.id.tv_gift_marqueen);
		title.setText("NO." + roomNum);

		newTasktalkandgiftPanel = (RelativeLayout) findViewById(R.id.new_task_talkandgift_panel);
		// 180 of 255 keeps the guide panel partly see-through over the room.
		newTasktalkandgiftPanel.getBackground().setAlpha(180);
		// A guide that was dismissed once stays hidden on later visits.
		if (TaltaToUtil
				.getBooleanValueFromPref(context, "newTasktalkandgift")) {
			newTasktalkandgiftPanel.setVisibility(View.GONE);
		}
		newTasktalkandgiftPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				newTasktalkandgiftPanel.setVisibility(View.GONE);
				TaltaToUtil.saveBooleanValueToPref(context,
						"newTasktalkandgift", true);
			}
		});

		newTaskshareandfoucusPanel = (RelativeLayout) findViewById(R.id.new_task_shareandfoucus_panel);
		newTaskshareandfoucusPanel.getBackground().setAlpha(180);
		newTaskshareandfoucusPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				newTaskshareandfoucusPanel.setVisibility(View.GONE);
				TaltaToUtil.saveBooleanValueToPref(context,
						"newTaskshareandfoucus", true);
			}
		});

		rightBtn.setImageResource(R.drawable.miku_selector_right_more_menu);
		roomMenu = findViewById(R.id.room_menu);
		forcus = (ImageButton) findViewById(R.id.forcus);
		jubao = (ImageButton) findViewById(R.id.ju_bao);
		exitChannel = (ImageButton) findViewById(R.id.share_room);
		listeners = (TextView) findViewById(R.id.tv_listeners);
		roomUserName = (TextView) findViewById(R.id.tv_user_name);
		userHead = (ImageView) findViewById(R.id.iv_user_head);
		titleBar = findViewById(R.id.title_bar);
		userInfoView = findViewById(R.id.user_info);
		userSex = (ImageView) findViewById(R.id.iv_sex);
		getEggImage = (ImageView) findViewById(R.id.get_egg_image);
		getEggImage.setOnClickListener(this);
		breakEggRsText = (TextView) findViewById(R.id.break_egg_rs_text);
		layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = 1;
				if (h < oldh) {
					change = 2;
				}
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = change;
			}
		});

		RelativeLayout rlVideo = (RelativeLayout) findViewById(R.id.rl_video);
		m_surfaceview = (SurfaceView) findViewById(R.id.surfaceViewRoomVideo);
		m_surfaceholder = m_surfaceview.getHolder();
		m_surfaceholder.addCallback(this);
		m_surfaceview.setOnClickListener(this);
		// Worked example: a 1080-pixel-wide screen gives 1080 / 320 * 240 = 810 pixels of video
		// height, so the area always keeps a 4:3 shape.
		int width = getResources().getDisplayMetrics().widthPixels;
		// 视频区域按 320x240 的比例随屏宽缩放
		rlVideo.getLayoutParams().height = (int) (width * 1.0 / 320.0 * 240.0);
		// The frame buffer matches the 320x240 video size. ARGB_8888 uses 4 bytes a pixel, so it
		// takes 307,200 bytes.
		mBitmap = Bitmap.createBitmap(miVideoWidth, miVideoHeight,
				Bitmap.Config.ARGB_8888);
		roomRefreshBtn = (Button) findViewById(R.id.room_refresh_btn);
		tvInfo = (TextView) findViewById(R.id.tv_info);
		tvMessageInfo = (TextView) findViewById(R.id.tv_message_info);
		tvMessageInfo.setOnClickListener(this);
		backView = (ImageView) findViewById(R.id.iv_back);

		roomRefreshBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		forcus.setOnClickListener(this);
		jubao.setOnClickListener(this);
		exitChannel.setOnClickListener(this);

		m_msgAdapter = new MyArrayAdapter(
				R.layout.miku_list_item_room_user_message, R.id.chat_title,
				m_msglist);
		p_msgAdapter = new MyArrayAdapter(
				R.layout.miku_list_item_room_user_message_private,
				R.id.chat_title_per, p_msglist);

		// NORMAL mode scrolls to new rows only when the list is already at its end.
		grouplistview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		grouplistview.setAdapter(m_msgAdapter);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state changes are delivered to TelListener while this registration lasts.
		telephonyManager.listen(myListener, PhoneStateListener.LISTEN_CALL_STATE);

		uuidTempTourist = CLMApplication.dbService.queryAccountTypeUuid(
				"temp_tourist").getUuid().trim();
		uuidMemberTourist = CLMApplication.dbService.queryAccountTypeUuid(
				"member_tourist").getUuid().trim();

		audienceArrayList = new ArrayList<UserInfoAccountType>();
		userListAdapter = new UserListAdapter(audienceArrayList);
		audiencelistView.setAdapter(userListAdapter);

		// The connection opens last, after all views and adapters exist, because room callbacks
		// write into them.
		openConnection();
		getInRoomTime = System.currentTimeMillis();
		TaltaToUtil.saveBooleanValueToPref(context, "newTaskLookLive", true);
	}

	@Override
	public void onFirstVedioShow() {
		videoOrAudioIsPlaying = true;
		runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
				m_surfaceview.setBackgroundDrawable(null);
				tvInfo.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void OnGiftMessage(STRU_CL_CRS_GIVE_GIFT obj) {

		// 自己送礼失败时弹出支付提示，否则显示礼物消息
		if (!(obj.mlUserId == userId && obj.miResult != 1)) {
			String giftId = null;
			try {
				// The gift code arrives as GBK bytes. If decoding fails, giftId stays null and the
				// whole event is dropped without a message.
				giftId = new String(obj.macGiftID, "gbk");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if (giftId != null) {
				GoodsInfo goodsInfo = CLMApplication.clmApplication
						.getDbService().queryGoodInfoByGoodsCode(giftId);
				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
				// The sentence is built only for a destination id above zero. Otherwise an empty
				// entry is still added to the chat list below.
				if (obj.mlDestUserId > 0) {
					Bitmap bitmapDrawable;
					String strUserName = "";
					Bitmap grade;

					if (!obj.mbIsHide) {
						UserInfoAccountType srcUserInfoAccountType = getUserInfoAcccounTypeById(obj.mlUserId);
						if (srcUserInfoAccountType != null) {
							grade = TaltaToUtil.getImageFromAssets(
									context,
									"miku_live/grade/"
											+ srcUserInfoAccountType.accountType
													.getTypeCode() + ".png");
							bitmapDrawable = PhotoUtils.zoomBitmap(grade, 40, 40);
							// The single character is only a carrier for the ImageSpan, so the
							// grade icon takes its place in the text.
							int start0 = spannableStringBuilder.length();
							spannableStringBuilder.append("欢");
							spannableStringBuilder
									.setSpan(new ImageSpan(context,
											bitmapDrawable), start0,
											spannableStringBuilder.length(),
											SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
						}
					}
					if (obj.mlUserId == userId) {
						strUserName = "你";
						// Only the current user's own gifts refresh the shown balance, taken as
						// text from mlLeftGolden.
						kubiCounts = obj.mlLeftGolden + "";
					} else {
						if (obj.mbIsHide) {
							strUserName = "匿名";
						} else
							strUserName = getUserNameByUserId(obj.mlUserId);
					}
					int start = spannableStringBuilder.length();
					spannableStringBuilder.append(strUserName);
					NoLineClickSpan3 clickSpan31 = new NoLineClickSpan3(
							obj.mlUserId, strUserName);
					spannableStringBuilder.setSpan(clickSpan31, start,
							spannableStringBuilder.length(),
							SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
					start = spannableStringBuilder.length();
					spannableStringBuilder.append("赠送给");
					spannableStringBuilder.setSpan(new ForegroundColorSpan(
							0xff79b42d), start, spannableStringBuilder.length(),
							SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

					UserInfoAccountType destUserInfoAccountType = getUserInfoAcccounTypeById(obj.mlDestUserId);
					if (destUserInfoAccountType != null) {
						grade = TaltaToUtil.getImageFromAssets(
								context,
								"miku_live/grade/"
										+ destUserInfoAccountType.accountType
												.getTypeCode() + ".png");
						bitmapDrawable = PhotoUtils.zoomBitmap(grade, 40, 40);
						int start1 = spannableStringBuilder.length();
						spannableStringBuilder.append("欢");
						spannableStringBuilder.setSpan(new ImageSpan(context,
								bitmapDrawable), start1,
								spannableStringBuilder.length(),
								SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
					}

					String destUsername = "";
					if (obj.mlDestUserId == userId)
						destUsername = "你";
					else {
						// For a hidden gift sent to someone else, the receiver name stays empty,
						// so only the receiver's grade icon shows.
						if (!obj.mbIsHide)
							destUsername = getUserNameByUserId(obj.mlDestUserId);
					}

					int start1 = spannableStringBuilder.length();
					spannableStringBuilder.append(destUsername);
					NoLineClickSpan3 clickSpan32 = new NoLineClickSpan3(
							obj.mlDestUserId, destUsername);
					spannableStringBuilder.setSpan(clickSpan32, start1,
							spannableStringBuilder.length(),
							SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
					CharSequence str = getImageShowSpannableStringBuilder(goodsInfo);
					int start2 = spannableStringBuilder.length();
					spannableStringBuilder.append(str);
					spannableStringBuilder
							.setSpan(
									new ForegroundColorSpan(0xffeb6076),
									start2,
									spannableStringBuilder.length(),
									SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

					int start3 = spannableStringBuilder.length();
					spannableStringBuilder.append(obj.miCount + "");
					spannableStringBuilder
							.setSpan(
									new ForegroundColorSpan(0xffeb6076),
									start3,
									spannableStringBuilder.length(),
									SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

					int start5 = spannableStringBuilder.length();
					spannableStringBuilder.append(goodsInfo.getGoodsUnit());
					spannableStringBuilder
							.setSpan(
									new ForegroundColorSpan(0xffeb6076),
									start5,
									spannableStringBuilder.length(),
									SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				CharSequenceStyle charSequenceStyle = new CharSequenceStyle();
				CharSequence charSequence = SmileyParser.getInstance()
						.addSmileySpans(spannableStringBuilder);
				charSequenceStyle.charSequence = charSequence;
				// 如果赠送或者被赠送UserId=自己UserId,将背景显示成别的颜色
				if (obj.mlDestUserId == userId || obj.mlUserId == userId) {
					charSequenceStyle.style = 1;
				}

				// Dropping the oldest entry before the add below keeps the group chat at no more
				// than 50 gift entries.
				if (m_msglist.size() >= 50) {
					m_msglist.remove(0);
				}
				// 大礼物加入跑马灯
				if (goodsInfo.getIsBigGift().equals("1")) {
					tvGiftMarqueen.addMarqueenText(charSequence);
				}
				// 群聊页未滚动到底部时提示新消息
				if (vPager.getCurrentItem() == 0) {
					// This runs before the new row is added. The hint shows only when the last
					// existing row is already off screen, so a reader at the bottom is not
					// interrupted.
					if (((grouplistview.getFirstVisiblePosition() + grouplistview
							.getChildCount()) != grouplistview.getAdapter()
							.getCount())) {
						setTvMessageInfo(charSequence);
					}
				}
				m_msglist.add(charSequenceStyle);
				m_msgAdapter.notifyDataSetChanged();
			}

		} else {
			// isOut stops a second payment popup from stacking on the first while one is already
			// up.
			if (isOut == false) {
				View tishiView = LayoutInflater.from(context).inflate(
						R.layout.miku_dialog_view_zhifu, null);
				Button tishiCancel = (Button) tishiView
						.findViewById(R.id.tishi_cancel);
				Button tishiSure = (Button) tishiView
						.findViewById(R.id.tishi_sure);
				tishiCancel.setOnClickListener(this);
				tishiSure.setOnClickListener(this);

				popupWindow = new PopupWindow(tishiView,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// The popup is focusable and ignores outside touches, so it takes the back key and
				// can only be closed through its own buttons.
				popupWindow.setOutsideTouchable(false);
				popupWindow.setTouchable(true);
				popupWindow.setFocusable(true);
				popupWindow.setAnimationStyle(R.style.miku_PopupAnimation);
				popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
				isOut = true;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// Each back press closes at most one guide panel, first talk-and-gift and then
			// share-and-focus. Leaving the room only happens once both are marked seen.
			if(!TaltaToUtil.getBooleanValueFromPref(context, "newTasktalkandgift")){
				newTasktalkandgiftPanel.setVisibility(View.GONE);
				TaltaToUtil.saveBooleanValueToPref(context, "newTasktalkandgift", true);
			}else if(!TaltaToUtil.getBooleanValueFromPref(context, "newTaskshareandfoucus")){
				newTaskshareandfoucusPanel.setVisibility(View.GONE);
				TaltaToUtil.saveBooleanValueToPref(context,"newTaskshareandfoucus", true);
			}else{
				exitPanle();
			}
		} else {
			// Every key other than a first back press keeps the default handling.
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}

	@Override
	public void onLinkDown() {
		// The playing flag is cleared before the link is torn down, so anything reading it during
		// the reconnect prompt sees the room as stopped.
		videoOrAudioIsPlaying = false;
		endConnection();
		connectionDown("与服务器连接断开，是否重连");
	}

	@Override
	public void onLoginResult(int arg1, int arg2, final String errorInfo) {
		// arg1 0, 2 and 3 close the activity. Any value outside 0 to 3 leaves it open with a retry
		// prompt.
		if (arg1 == 0) {
			finishThisActivity("登录失败~");
		} else if (arg1 == 1) {
			// Login succeeded, but no one is on the mic. The refresh button is hidden because
			// chatting still works.
			if (arg2 != 1) {
				roomRefreshBtn.setVisibility(View.GONE);
				connectionDown("暂无主播上麦，您可以聊天并等待主播上麦");
			}
		} else if (arg1 == 2) {
			finishThisActivity("您的账号在别处登录了，请检查账号~");
		}else if (arg1 == 3) {
			// Code 3 shows the server's own error text as given.
			finishThisActivity(errorInfo);
		} else {
			endConnection();
			connectionDown("登录失败了，点击刷新重新连接");
		}
	}

	@Override
	public void OnRoomInfo() {
	}

	@Override
	public void onRoomGONGGAO(String msg) {
		// Only the first announcement is kept. Later ones are ignored for the life of this
		// activity.
		if (!roomGongGaoMsg) {
			CharSequenceStyle charSequenceStyle = new CharSequenceStyle();
			SpannableStringBuilder sp = new SpannableStringBuilder();
			sp.append("替");
			// The placeholder character at index 0 carries the icon, and the text color starts at
			// index 1 so it never covers the icon.
			sp.setSpan(new ImageSpan(context, R.drawable.miku_xitong, 0), 0, 1,
					SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
			sp.append(msg);
			sp.setSpan(new ForegroundColorSpan(0xff79b42d), 1, sp.length(),
					SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
			charSequenceStyle.charSequence = sp;
			// Unless page 1 is showing, the announcement counts toward the unread badge.
			if (vPager.getCurrentItem() != 1) {
				privateMessageNum++;
				setPrivateMessageNum();
			}
			p_msglist.add(charSequenceStyle);
			roomGongGaoMsg = true;

		}
	}

	@Override
	public void onRoomSpeake(long userID, int type) {
		// The speaker id has to be stored before ControlVideoAudio, which is passed this field
		// rather than the argument.
		roomSpeakerId = userID;
		if (conncetionType != 3) {
			if (conncetionType == 1) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tvInfo.setText("正在加载主播视频...");
					}
				});
			}
		}
		mRoom.ControlVideoAudio(roomSpeakerId, conncetionType);
		// type 1 means a speaker is now on the mic. Any other type clears the speaker panel.
		if (type == 1) {
			noAnchor = true;// 有主播上麦
			queryZhuboUserInfo(userID + "");
		} else {
			clearUserInfo();
		}
	}

	@Override
	public void onRoomSystemMsg(String msg) {
		CharSequenceStyle charSequenceStyle = new CharSequenceStyle();
		SpannableStringBuilder sp = new SpannableStringBuilder();
		charSequenceStyle.charSequence = sp;
		sp.append("替");
		sp.setSpan(new ImageSpan(context, R.drawable.miku_system_msg_img, 0),
				0, 1, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
		sp.append(msg);
		sp.setSpan(new ForegroundColorSpan(0xffdc2a1a), 1, sp.length(),
				SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
		m_msglist.add(charSequenceStyle);
		// VIP messages held back are released only after a system message and are placed behind
		// it. They are rebuilt with the default style 0, so any highlight is lost.
		if (m_vip_msglist.size() > 0) {
			for (int i = 0; i < m_vip_msglist.size(); i++) {
				CharSequence cs = m_vip_msglist.get(i).charSequence;
				CharSequenceStyle css = new CharSequenceStyle();
				css.charSequence = cs;
				m_msglist.add(css);
			}
			m_vip_msglist.clear();
		}
		m_msgAdapter.notifyDataSetChanged();
		// From here on, the room has delivered at least one system message.
		systemOut = true;
	}

	@Override
	public void onRoomUser() {
	}

	@Override
	public void OnSpeakBegin() {
	}

	@Override
	public void OnSpeakStop() {
	}
}
