package com.live.clm.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirera.room.MeRoom;
import com.mirera.room.UserInfoAccountType;
import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.FileManager;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.data.model.AccountType;
import com.taltato.api.data.model.Attention;
import com.taltato.api.data.model.GoodsInfo;
import com.taltato.api.data.model.UserInfo;
import com.taltato.api.net.HttpDownLoad;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.AttentionQuery;
import com.taltato.api.protocol.StayInRoom30sec;
import com.taltato.api.util.CommonUtils;
import com.taltato.api.util.TaltaToUtil;
import com.taltato.api.util.PhotoUtils;
import com.taltato.api.view.dialog.CustomToast;
import com.taltato.api.view.layout.ResizeLayout;
import com.taltato.api.view.list.refresh.SyncHorizontalScrollView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TreeMap;

@SuppressLint("HandlerLeak")
public class RoomActivity extends BaseActivity implements MeRoom.OnRoomEventListener, View.OnClickListener, SurfaceHolder.Callback{

    private TextView tvInfo;
    private AlertDialog alertDialogExit;
    private View titleBar;
    private View userInfoView;
    private LayoutInflater mInflater;
    private ImageButton rightBtn;
    private MainAdapter mainAdapter;
    private RadioGroup tab_content;
    private ViewPager vPager;
    private List<View> listViews = new ArrayList<View>();
    private View view1,view2,view3;
    private ListView grouplistview,privatelistview,audiencelistView;
    private ImageView main_iv_left,main_iv_right;
    protected int grouplistFirstItem,privatelistFirstItem;
    protected int audiencelistFirstItem;
    protected int audiencelistFirstItemTop;
    protected int grouplistFirstItemTop, privatelistFirstItemTop;
    private Context context = this;
    // 隐藏栏标志;
    private boolean hidingBar = false;
    private Button sendFlowerGroup,pinLunGroup;
    private Button sendFlowerPrivate,pinLunPrivate;
    private SyncHorizontalScrollView mhsv ;
    private RelativeLayout rl_scroll;
    private RefreshUiThread refreshUiThread;
    ResizeLayout layout;
    private MeRoom mRoom = null;
    private TelephonyManager telephonyManager;
    private TelListener myListener = new TelListener();
    private ImageView getEggImage;
    private RadioButton groupButton,privateButton,audienceButton;
    //设置标签页布局
    private List<RadioButton> rb_pages = new ArrayList<RadioButton>();
    private String[] rb_pageStr = {"", "", ""};

    /**
     * Keyed by user id, so iteration runs in ascending id order.
     */
    private TreeMap<Long,UserInfoAccountType> userListHashMap = new TreeMap<Long,UserInfoAccountType>();

      // 底下的购票面板
    private PopupWindow popupWindowVoucherPanel;
    private long startplayTime;
    private TextView listeners;
    private AttentionQuery attentionQuery;
    private List<Attention> attentionList;
    private long roomSpeakerId;
    private ImageButton forcus;
    private View roomMenu;
    private ImageView backView;
    private Button roomRefreshBtn;
    private String uuidTempTourist;
    private long getInRoomTime;
    private String headPhotoId;
    private TextView roomUserName;
    private SPReinstallNotClearData spManager;
    private ImageView userHead;
    private long userId;
    private String userName;
    private String userPass;


    private UserInfoAccountType userInfoAccountType;

    // 查询当前用户是否已关注主播，并据此设置关注按钮
    private void attention() {
        // An id of 0 means no speaker is on the mic. The button is set to the not-followed state
        // without a query.
        if (roomSpeakerId == 0L) {
            forcus.setBackgroundResource(R.drawable.miku_selector_room_menu_forcus);
        } else {
            attentionQuery = new AttentionQuery();
            attentionQuery.addParam("attentionId=" + userId);
            attentionQuery.addParam("beAttentionId=" + roomSpeakerId);
            CLMApplication.clmApplication.getNetworkService().queryListRequest(context, attentionQuery, new RespCallBack() {

                @Override
                public void error(int errorNo) {

                }

                @Override
                public void receiveData(byte[] data) {
                    // Null data and request errors leave the button unchanged.
                    if (data != null) {
                        attentionQuery = new AttentionQuery(data);
                        attentionList = attentionQuery.getAttentionlList();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (attentionList == null) {
                                    forcus.setBackgroundResource(R.drawable.miku_selector_room_menu_forcus);
                                } else if (attentionList.size() == 0) {
                                    forcus.setBackgroundResource(R.drawable.miku_selector_room_menu_forcus);
                                } else if (1 == attentionList.get(0).getMyAttentionState()) {
                                    forcus.setBackgroundResource(R.drawable.miku_selector_room_menu_noforcus);
                                } else if (attentionList.get(0).getMyAttentionState() == 0) {
                                    forcus.setBackgroundResource(R.drawable.miku_selector_room_menu_forcus);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void bindUser(View v, int giftOrPing){
    	Iterator<Long> it = userListHashMap.keySet().iterator();
    	ArrayList<UserInfoAccountType> userInfoAccountTypesList = new ArrayList<UserInfoAccountType>();
    	// With giftOrPing == 1, an "everyone" pseudo-user with id 0 and grade "all" is put first,
    	// ahead of the real users, which follow in ascending id order from the TreeMap.
    	if(giftOrPing == 1) {
    		UserInfoAccountType userInfoAccountType = new UserInfoAccountType();
    		userInfoAccountType.mlUserId = 0l;
    		userInfoAccountType.mszUserGrade = "all";
    		userInfoAccountType.accountType = new AccountType();
    		userInfoAccountType.accountType.setTypeCode("all");
    		userInfoAccountType.mszUserNikeName = "大家";
    		userInfoAccountTypesList.add(userInfoAccountType);
    	}
		while(it.hasNext()) {
			UserInfoAccountType userInfo = userListHashMap.get(it.next());
			// Skips the current user and any entry whose mszUserGrade equals uuidTempTourist.
			// uuidTempTourist must be non-null here or equals() throws.
			if( userInfo.mlUserId != userId && !uuidTempTourist.equals(userInfo.mszUserGrade)) {
				userInfoAccountTypesList.add(userInfo);
			}
		}
    	outUserList(userInfoAccountTypesList, v, giftOrPing);
    }

    private void clearUserInfo() {
        userHead.setImageResource(R.drawable.miku_user);
        roomRefreshBtn.setVisibility(View.GONE);
        // Resets the panel to the no-speaker state with 0 listeners.
        roomUserName.setText("暂时没有主播上麦");
        listeners.setText("0");
    }

    public void connectionDown(String e) {
        checkConncetionType();
    	showOnLinkDownView(e);
    }

    public void endConnection() {
        if(getEggImage != null) {
            getEggImage.setVisibility(View.GONE);
        }
        if( mRoom != null) {
            mRoom.release();
        }
        // Cleared after release, so a repeated call only hides the egg image again.
        mRoom = null;
    }

    private void checkConncetionType() {
    	ConnectivityManager cm =
    	        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo ni = cm.getActiveNetworkInfo();
    	if(ni == null) {
    		tvInfo.setVisibility(View.VISIBLE);
    		tvInfo.setText("当前无网络，请检测~");
    		roomRefreshBtn.setVisibility(View.VISIBLE);
    	} else {
    		// Sets conncetionType to 1 when the use_wifi preference is off, or when it is on and
    		// the active network is Wi-Fi. It sets 3 when use_wifi is on but the network is not
    		// Wi-Fi. With no network the value is left unchanged.
    		if( TaltaToUtil.getBooleanValueFromPref(this, "use_wifi") 
    				&& ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
            	conncetionType = 1;
            } else if( !TaltaToUtil.getBooleanValueFromPref(this, "use_wifi") ) {
            	conncetionType = 1;
            } else {
            	conncetionType = 3;
            }
    	}
    }
    
    /**
     * Stays 0 until checkConncetionType finds an active network.
     */
    private int conncetionType = 0;
    
    private boolean naviBarIsShowing = true;

    // 取消隐藏任务
	private void cancelHideBarTask() {
		runOnUiThread(new Runnable() {
	        public void run() {
	        	roomMenu.setEnabled(true);
	        	// Slides the title bar from one bar-height above back to its place. fillAfter
	        	// keeps the final position once the 500 ms animation ends. TranslateAnimation
	        	// moves only the drawing, not the layout bounds.
	        	TranslateAnimation titleBarAni = new TranslateAnimation(0f, 0f, -titleBar.getHeight(), 0f);
	    		titleBarAni.setDuration(500);
	    		titleBarAni.setFillBefore(true);
	    		titleBarAni.setFillAfter(true);
	    		titleBarAni.setFillEnabled(true);
	    		titleBar.startAnimation(titleBarAni);
	    		
	    		// The user info panel slides up from one panel-height below, the mirror of
	    		// hideBar.
	    		TranslateAnimation userInfoAni = new TranslateAnimation(0f, 0f, userInfoView.getHeight(), 0f);
	    		userInfoAni.setDuration(500);
	    		userInfoAni.setFillBefore(true);
	    		userInfoAni.setFillAfter(true);
	    		userInfoAni.setFillEnabled(true);
	    		userInfoView.startAnimation(userInfoAni);
    			naviBarIsShowing = true;
    			rightBtn.setClickable(true);
	        }
	    });
	}

	// 隐藏底导航条
	protected void hideBar() {
		runOnUiThread(new Runnable() {
	        public void run() {
	        	// roomMenu is disabled as well as hidden. cancelHideBarTask re-enables it but does
	        	// not change its visibility.
	        	roomMenu.setEnabled(false);
	        	roomMenu.setVisibility(View.GONE);
	        	// The reverse of cancelHideBarTask: the title bar moves up by its own height and
	        	// the user info panel moves down by its own. rightBtn stays unclickable while
	        	// hidden.
	        	TranslateAnimation titleBarAni = new TranslateAnimation(0f, 0f, 0f, -titleBar.getHeight());
	    		titleBarAni.setDuration(500);
	    		titleBarAni.setFillBefore(true);
	    		titleBarAni.setFillAfter(true);
	    		titleBarAni.setFillEnabled(true);
	    		titleBar.startAnimation(titleBarAni);
	    		
	    		TranslateAnimation userInfoAni = new TranslateAnimation(0f, 0f, 0f, userInfoView.getHeight());
	    		userInfoAni.setDuration(500);
	    		userInfoAni.setFillBefore(true);
	    		userInfoAni.setFillAfter(true);
	    		userInfoAni.setFillEnabled(true);
	    		userInfoView.startAnimation(userInfoAni);
    			naviBarIsShowing = false;
	        	// Clears the pending-hide flag once the bars have started hiding.
	        	hidingBar = false;
	        	rightBtn.setClickable(false);
	        }
	    });
	}
	 Timer timer;

	/**
	 * 注册登陆，进入主播界面
	 */
	public void login() {
		try {
			WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
			String macAdd = wifiManager.getConnectionInfo().getMacAddress();
			String usermark = getResources().getString(R.string.miku_user_mark);
			Log.e("roomActivity", headPhotoId);
			// userName is sent GBK-encoded. The miku_user_mark string must parse as a long,
			// otherwise Long.valueOf throws, and only the encoding exception is caught. mRoom must
			// be non-null, so this cannot follow endConnection.
			if(mRoom.login(userId, userName.getBytes("gbk"), userPass, macAdd, headPhotoId, Long.valueOf(usermark))) {// 进入
		    	runOnUiThread(new Runnable() {
		    		public void run() {
                        showOnConnectedView();
			    		// startplayTime is set only after a successful login. Hiding the bars is
			    		// scheduled from the UI thread.
			    		startplayTime = System.currentTimeMillis();
			    		backView.setVisibility(View.GONE);
			    		startHideBarTask();
			        }
		    	});
			}
		} catch (UnsupportedEncodingException e1) {
			
			e1.printStackTrace();
		}
	}


	/**
	 * 查找用户名
	 * @param userId 用户 id
	 * @return 用户昵称；查找不到用户信息时返回 userId 的字符串
	 */
	public String getUserNameByUserId(long userId) {
        UserInfoAccountType userObject = userListHashMap.get(userId);
		if( userObject != null) {
			return userObject.mszUserNikeName;
		}
		// Falls back to the numeric id as text when the user is not in the list.
		return String.valueOf(userId);
	}

    public UserInfoAccountType getUserInfoAcccounTypeById(long userId) {
        UserInfoAccountType userObject = userListHashMap.get(userId);
        if( userObject == null) {

            return null;
        }
        return userObject;
    }


	public String getCurrentTime() {
		Date tm = Calendar.getInstance().getTime();
		// Fields are not zero-padded; 9:05:03 gives "[9:5:3]".
		String strTime = new String("[" + tm.getHours() + ":" + tm.getMinutes() + ":" + tm.getSeconds() + "]");
		return strTime;
	}

	// 礼物名称替换为礼物图片；图片不可用时返回礼物名称
	public CharSequence getImageShowSpannableStringBuilder(GoodsInfo goodsInfo) {
		FileManager fileManager = CLMApplication.clmApplication.getFileManager();
		FileInputStream fis = null;
		SpannableStringBuilder builder = new SpannableStringBuilder(goodsInfo.getGoodsName());
		CharSequence sequence = builder;
		try {
			fis = new FileInputStream(fileManager.getExternalGiftImage().getAbsolutePath() + "/"
					+ goodsInfo.getMobileGoodsDispayPhoto().trim());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// If the file was not found, fis is null and decodeStream returns null, so the plain gift
		// name is returned.
		Bitmap giftBitmap = BitmapFactory.decodeStream(fis);
		if (giftBitmap == null) {
			sequence = goodsInfo.getGoodsName();
		} else {
			giftBitmap = PhotoUtils.zoomBitmap(giftBitmap, 50, 50);
			// The span covers the whole gift name, so the 50x50 image is drawn in place of the
			// text. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
			builder.setSpan(new ImageSpan(giftBitmap), 0, builder.length(), 33);
		}
		return sequence;
	}

	// 下载主播头像并显示为圆形
	private void getPhotoImage(final UserInfo userInfo) {
		CLMApplication.dataManager.getUserPhoto(this, userInfo.getHeadPhotoBigIco(), new HttpDownLoad.HttpRespProgressCallBack() {

			@Override
			public void bufferReady(Context context, File f) {

			}

			@Override
			public void downFilished(Context context, File f) {
				FileManager fileManager = CLMApplication.clmApplication.getFileManager();
				String fileName = fileManager.getExternalStoragePerCenterUserPhoto().getAbsolutePath() + "/"
						+ userInfo.getHeadPhotoBigIco();
				// Decoded at 70x70 on the download callback thread. Rounding and display happen on
				// the UI thread. A failed decode keeps the current head image.
				final Bitmap b = PhotoUtils.createScaleBitmapLowQuality(fileName, 70, 70);
				if (b != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							userHead.setImageBitmap(PhotoUtils.toRoundBitmap(b));
						}
					});
				}
			}

			@Override
			public void downRefresh(Context context, File f, int downper) {

			}

			@Override
			public void error(int event) {

			}
		});
	}

	private void exitPanle(){
		alertDialogExit = new AlertDialog.Builder(this)
		.create();
		// The custom layout is set after show(), because AlertDialog installs its own content when
		// it is first shown. Both buttons are handled in this activity's onClick.
		alertDialogExit.show();
		Window window = alertDialogExit.getWindow();
		window.setWindowAnimations(R.style.miku_mystyle);// 修改动画样式
		window.setContentView(R.layout.miku_dialog_room_out);// 设置窗口内容
		Button exitYes = (Button)window.findViewById(R.id.loginout_id_ok);
		exitYes.setOnClickListener(this);
		Button exitCancel = (Button)window.findViewById(R.id.loginout_id_cancel);
		exitCancel.setOnClickListener(this);
	}

	
	public void finishThisActivity(String quikReason) {
		// The stay-time report is sent before the room is released. Result code 3 tells the caller
		// the room was left.
		sendStayInroomTimeRequest();
		if(alertDialogExit != null && alertDialogExit.isShowing()) {
			alertDialogExit.cancel();
		}
		if(popupWindowVoucherPanel != null) {
			popupWindowVoucherPanel.dismiss();
		}
		endConnection();// 退出房间
		// Stops phone-state callbacks; this listener was registered on telephonyManager.
		telephonyManager.listen(myListener, PhoneStateListener.LISTEN_NONE);
		if(timer != null) {
			timer.cancel();
		}
		Intent i = new Intent();
		setResult(3, i);
		// overridePendingTransition must come right after finish() to replace the exit animation.
		finish();
		CustomToast.showToast(context, quikReason, 2000);	
			if(refreshUiThread != null) {
				refreshUiThread.finishThread();
			}
			overridePendingTransition(R.anim.miku_slide_in_right,
					R.anim.miku_slide_out_left);
	}

    private void sendStayInroomTimeRequest(){
    	try{
    		// Whole seconds since getInRoomTime, truncated; 95,400 ms gives 95. Each parameter is
    		// Base64-encoded with DEFAULT flags, which adds a trailing newline, then URL-encoded,
    		// so that newline goes out as %0A. Any exception and any server reply or error are
    		// ignored.
    		int stayInRoomTimeSec = (int) ((System.currentTimeMillis() - getInRoomTime)/1000);

    		StayInRoom30sec stayInRoom30Sec = new StayInRoom30sec();

    		int oemid = spManager.getIntValue("oemid");
    		stayInRoom30Sec.addParam("oemid=" + URLEncoder.encode(android.util.Base64.encodeToString(String.valueOf(oemid).getBytes(), android.util.Base64.DEFAULT)));

			String macAddress = CommonUtils.getMacAddress(context);
			stayInRoom30Sec.addParam("mac=" + URLEncoder.encode(android.util.Base64.encodeToString( macAddress.getBytes(), android.util.Base64.DEFAULT)));
    		stayInRoom30Sec.addParam("inRoomTimes=" + URLEncoder.encode(android.util.Base64.encodeToString(String.valueOf(stayInRoomTimeSec).getBytes(), android.util.Base64.DEFAULT)));

            CLMApplication.clmApplication.getNetworkService().commonRequest(RoomActivity.this, stayInRoom30Sec, new RespCallBack() {

                @Override
                public void receiveData(byte[] data) {

                }

                @Override
                public void error(final int errorNo) {

                }
            });
    	}catch (Exception e){

        }
    }


	private void init() {
		mInflater = LayoutInflater.from(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mhsv = (SyncHorizontalScrollView) findViewById(R.id.mhsv);
		tab_content = (RadioGroup) findViewById(R.id.tab_content);
		main_iv_left = (ImageView) findViewById(R.id.main_iv_left);
		main_iv_right = (ImageView) findViewById(R.id.main_iv_right);
        vPager = (ViewPager) findViewById(R.id.vPager);
		groupButton = (RadioButton) findViewById(R.id.public_radio_btn);
        privateButton = (RadioButton) findViewById(R.id.private_radio_btn);
        audienceButton = (RadioButton) findViewById(R.id.audience_radio_btn);
		mhsv.setSomeParam(rl_scroll, main_iv_left, main_iv_right,this);

		//添加有一个标签的层
		view1 = mInflater.inflate(R.layout.miku_room_group, null);
        view2 = mInflater.inflate(R.layout.miku_room_private, null);
        view3 = mInflater.inflate(R.layout.miku_room_audience, null);
		//获取第一层的ListView
		grouplistview = (ListView) view1.findViewById(R.id.listView1);
		grouplistview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// An empty list has no child 0. Stores the first visible position and the pixel
				// offset of its top edge.
				if (view == null || view.getChildAt(0) == null) {
			        return;
			    }
				grouplistFirstItem = view.getFirstVisiblePosition();
				grouplistFirstItemTop = view.getChildAt(0).getTop();
			}
		});
		
		privatelistview = (ListView) view2.findViewById(R.id.listView1);
		privatelistview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (view == null || view.getChildAt(0) == null) {
			        return;
			    }
				privatelistFirstItem = view.getFirstVisiblePosition();
				privatelistFirstItemTop = view.getChildAt(0).getTop();
			}
		});
		//获取第三层的ListView
		audiencelistView = (ListView) view3.findViewById(R.id.lv_user_list);
		audiencelistView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Position is recorded only when scrolling stops, unlike the other two lists,
				// which record on every scroll event.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {	
					audiencelistFirstItem = view.getFirstVisiblePosition();
			    	audiencelistFirstItemTop = view.getChildAt(0).getTop();
			    }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		sendFlowerGroup = (Button) view1.findViewById(R.id.send_flower_group);
		sendFlowerGroup.setOnClickListener(this);
		pinLunGroup = (Button) view1.findViewById(R.id.pin_lun_group);
		pinLunGroup.setOnClickListener(this);
		sendFlowerPrivate = (Button) view2.findViewById(R.id.send_flower_private);
		sendFlowerPrivate.setOnClickListener(this);
		pinLunPrivate = (Button) view2.findViewById(R.id.pin_lun_private);
		pinLunPrivate.setOnClickListener(this);

        listViews.add(view1);
        listViews.add(view2);
        listViews.add(view3);
		mainAdapter = new MainAdapter(listViews);
		vPager.setAdapter(mainAdapter);
		vPager.setCurrentItem(0);

		initTabContent();
		initTabValue();
	}


	private void initTabContent() {
		// Button ids are set to 0, 1, 2, equal to their page index in listViews, and rb_pages is
		// filled in that same order. This relies on rb_pageStr and listViews both having exactly
		// three entries.
		for (int i = 0; i < rb_pageStr.length; i++) {
			if(i == 0){
				groupButton.setId(i);
				rb_pages.add(groupButton);
			}else if(1 == i){
				privateButton.setId(i);
				rb_pages.add(privateButton);
			}else{
				audienceButton.setId(i);
				rb_pages.add(audienceButton);
			}
		}

	}

	private void initTabValue() {
		tab_content.removeAllViews();
		// Indexes rb_pages by listViews.size(), so initTabContent must run first. Removing all
		// views first keeps a second call from adding the buttons twice.
		for (int i = 0; i < listViews.size(); i++) {
			tab_content.addView(rb_pages.get(i));
		}
	}

}
