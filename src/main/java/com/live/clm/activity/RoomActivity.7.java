package com.live.clm.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mirera.room.MeRoom;
import com.mirera.room.STRU_CL_CRS_BREAKEGG_RS;
import com.mirera.room.UserInfoAccountType;
import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.data.model.GoodsInfo;
import com.taltato.api.data.model.GoodsTypeInfo;
import com.taltato.api.data.model.QueryTimeActivity;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.TimeActivityQuery;
import com.taltato.api.util.TaltaToUtil;
import com.taltato.api.view.layout.ResizeLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/********** 房间内的声音、视频、文字聊天等交互 **************/
@SuppressLint("HandlerLeak")
public class RoomActivity extends BaseActivity implements MeRoom.OnRoomEventListener, View.OnClickListener,
		SurfaceHolder.Callback {
	protected static final String tag = RoomActivity.class.getName();
	private Context context = RoomActivity.this;
	private String giftGoodsCode;
	private TimerTask hideBarTimerTask;
	ResizeLayout layout;
	private SPReinstallNotClearData spManager;
	
	// 送礼物用的组件
	private PopupWindow popupWindowGift;
	private Button zengsongButton;
	private int giftNumber;
	// 礼物
	private GridItemAdapter gridItemAdapter;
	private List<GoodsTypeInfo> goodsTypeInfolList;
	private List<GoodsInfo> goodsInfolList;
	private GridView mGvDisplay;
	// 抽奖用的组件
	private ImageView getEggImage;
	private AnimationDrawable animationDrawable;
	private int breakEggRes;
	private TextView breakEggRsText;
	// 赠送给谁
	private long sendGiftUserId = 0;
	String kubiCounts = "0";
	private String sessionId = "";
	/**
	 * A TreeMap keeps user ids ascending, and the default gift recipient relies on that order.
	 */
	private TreeMap<Long, UserInfoAccountType> userListHashMap = new TreeMap<Long, UserInfoAccountType>();
	//视频或音频是否已在播放
	private boolean videoOrAudioIsPlaying = false;
	//主播ID
	private long roomSpeakerId;
	//砸金蛋计时的起始时间
	long startMili=System.currentTimeMillis();
	//获取金蛋结果
	private String breakEggResRs = "砸到0酷币";
	//声音组件
	private boolean shouldPlayBeep = true;
	MediaPlayer mediaPlayer = new MediaPlayer();
	//延时Timer, 隐藏top和bottom bar
	Timer timer;
	//代币查询接口
	private QueryTimeActivity timeActivity;
	private TimeActivityQuery timeActivityQuery;
	// 优惠券面板
	private PopupWindow popupWindowVoucherPanel;
	private boolean firstIntoRoomAct=true;
	private long userId;
	
	// 下拉选择框，礼物数量选择
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	}

	/**
	 * The voucher panel is closed first, so only one bottom popup shows at a time.
	 */
	private void showSendGiftBar(View v, long givenGiftId) {
		if(popupWindowVoucherPanel!=null){
			popupWindowVoucherPanel.dismiss();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.miku_room_gift_panel, null);

		TextView giftKubi = (TextView) view.findViewById(R.id.gift_kubi);
		Button giftChongzhiBtn = (Button) view.findViewById(R.id.gift_chongzhi_btn);
		Button sendGift = (Button) view.findViewById(R.id.send_gift);
		giftChongzhiBtn.setOnClickListener(this);
		sendGift.setOnClickListener(this);

		Spinner nubmerSpinner = (Spinner) view.findViewById(R.id.nubmer_spinner);
		zengsongButton = (Button) view.findViewById(R.id.zengsong_spinner);
		// 未指定赠送对象时，优先主播，其次列表中第一个非自己的用户
		sendGiftUserId = givenGiftId;
		// The recipient is chosen in this order: the given id, then the speaker, then the lowest
		// user id in the list that is not our own, and 0 if nothing fits.
		if(givenGiftId == 0){
			if(roomSpeakerId == 0){
				if(userListHashMap.size() > 0 ){
					// firstKey() returns a Long, which is unboxed here, so ids are compared by
					// value.
					if(userListHashMap.firstKey() != userId){
						sendGiftUserId = userListHashMap.firstKey();
					}else{
						Iterator<Long> keyIterator = userListHashMap.keySet().iterator(); 
						// This skips our own entry, which is the first key. The list is known to
						// be non-empty, so next() is safe.
						keyIterator.next();
						if(keyIterator.hasNext()){
							sendGiftUserId = keyIterator.next();
						}else{
							sendGiftUserId = 0;	
						}
					}
				}else{
					sendGiftUserId = 0;	
				}
			}else{
				sendGiftUserId = roomSpeakerId;	
			}
		}
		// 0 means no recipient, and the button then shows a single space instead of a name.
		if(sendGiftUserId == 0){
			zengsongButton.setText(" ");
		}else{
			zengsongButton.setText(getUserNameByUserId(sendGiftUserId));
		}
		zengsongButton.setOnClickListener(this);
		// This starts at 1, matching the first spinner entry, until another count is picked.
		giftNumber = 1 ;
		// The goods code stays empty until a grid item is tapped.
		giftGoodsCode = "";
		final String[] number = {"数量1个", "数量10个", "数量20个", "数量38个", "数量66个", "数量88个","数量99个", "数量168个","数量438个","数量520个","数量666个","数量888个","数量999个","数量1314个","数量3344个" };
		// 新建一个ArrayAdapter,作用是绑定字符串数组到下拉列表
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.miku_my_spinner, number);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		nubmerSpinner.setAdapter(adapter);
		nubmerSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		nubmerSpinner.setVisibility(View.VISIBLE);
		// A Spinner holds one item listener, so this one replaces the SpinnerSelectedListener set
		// just above.
		nubmerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The count is parsed from the label, so "数量38个" gives 38. Every entry must keep
				// the 数量…个 form, or Integer.valueOf throws NumberFormatException.
				giftNumber = Integer.valueOf(number[position].replace("数量", "").replace("个", "").trim());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		giftKubi.setText(kubiCounts + "酷币");
		
		// Any failure while building the goods grid is swallowed, so the popup still opens. For
		// example, with no goods types, get(0) throws and the grid is left without an adapter.
		try {
			mGvDisplay = (GridView) view.findViewById(R.id.emotionbar_gv_display);
			mGvDisplay.setNumColumns(3);
			RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.emotionbar_rg_inner);
			mGvDisplay.setSelector(new ColorDrawable(0));
			RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.gift_face_relatve);
			relativeLayout.setBackgroundColor(Color.rgb(25, 25, 25));
			goodsTypeInfolList = CLMApplication.clmApplication.getDbService().queryGoodsType();
			final RadioButton Btn[] = new RadioButton[goodsTypeInfolList.size()];
			for (int i = 0; i < goodsTypeInfolList.size(); i++) {
				Btn[i] = new RadioButton(this);
				// Ids 2000+i give each button its own id inside the RadioGroup, which the group
				// needs to track the checked button.
				Btn[i].setId(2000 + i);
				Btn[i].setButtonDrawable(android.R.color.transparent);
				Btn[i].setBackgroundResource(R.drawable.miku_selector_goods_type_btn);
				// The first type is checked so the selection matches the goods loaded for index 0
				// below.
				Btn[0].setChecked(true);
				Btn[i].setPadding(5, 5, 5, 5);
				Btn[i].setTextColor(0xffffffff);
				Btn[i].setTextSize(14);
				Btn[i].setGravity(Gravity.CENTER);
				Btn[i].setText(goodsTypeInfolList.get(i).getGoodsTypename());
				LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				radioGroup.addView(Btn[i], btParams);
			}
			goodsInfolList = CLMApplication.clmApplication.getDbService().queryGoods(goodsTypeInfolList.get(0).getUuid().trim());
			gridItemAdapter = new GridItemAdapter(context, goodsInfolList, mGvDisplay);
			mGvDisplay.setAdapter(gridItemAdapter);

			for (int i = 0; i < Btn.length; i++) {
				Btn[i].setTag(i);
				Btn[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int tag = (Integer) v.getTag();
						// The tag holds the type index. goodsInfolList is reassigned so that later
						// grid clicks read the goods of the type now shown.
						goodsInfolList = CLMApplication.clmApplication.getDbService().queryGoods(goodsTypeInfolList.get(tag).getUuid().trim());
						gridItemAdapter.notifyDataSetChanged();
						gridItemAdapter = new GridItemAdapter(context, goodsInfolList , mGvDisplay);
						mGvDisplay.setAdapter(gridItemAdapter);
					}
				});
			}
			mGvDisplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					gridItemAdapter.setSelectItem(position);
					gridItemAdapter.notifyDataSetInvalidated();
					// position indexes the list of the type now displayed, not the first one
					// loaded.
					giftGoodsCode = goodsInfolList.get(position).getGoodsCode() ;
				}
			});
		} catch (Exception e) {
		}
		
		popupWindowGift = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindowGift.setOutsideTouchable(true);
		popupWindowGift.setTouchable(true);
		popupWindowGift.setFocusable(true);
		// A background drawable is set because older platform versions only dismiss a popup on
		// outside touch or the back key when it has one.
		popupWindowGift.setBackgroundDrawable(new ColorDrawable());
		popupWindowGift.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindowGift.dismiss();
				}
				// Returning false lets the popup go on with its normal touch handling after an
				// outside dismiss.
				return false;
			}
		});
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindowGift.dismiss();
					result = true;
				}
				return result;
			}
		});
		// The content view must be focusable in touch mode, or the back-key listener above gets no
		// key events.
		view.setFocusableInTouchMode(true);
		popupWindowGift.setAnimationStyle(R.style.miku_PopupAnimation);
		popupWindowGift.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	
	//对userlist 列表进行排序
	private void sortUserList(TreeMap<Long, UserInfoAccountType> userListMap) {
		//将TreeMap的值转换为List
		List<Map.Entry<Long, UserInfoAccountType>> list = new ArrayList<Map.Entry<Long, UserInfoAccountType>>(userListMap.entrySet());
		//按照账号类型的showOrder字段对List进行排序
		Collections.sort(list, new Comparator<Map.Entry<Long, UserInfoAccountType>>() {
			@Override
			public int compare(Map.Entry<Long, UserInfoAccountType> s1, Map.Entry<Long, UserInfoAccountType> s2) {
				// Entries are ordered by ascending showOrder. Collections.sort is stable, so ties
				// keep the TreeMap's ascending user-id order.
				return (s1.getValue().accountType.getShowOrder() > s2.getValue().accountType.getShowOrder() ? 1 : (s1.getValue().accountType
						.getShowOrder() < s2.getValue().accountType.getShowOrder() ? -1 : 0));
			}
		});
	}
	
	public void startConnection(int type) {
		 queryUserInfo(String.valueOf(userId), sessionId, type);
	}
	
	//隐藏休息室标题和工具条
	private void startHideBarTask() {
		// A TimerTask cannot be scheduled twice, so each call builds a new one.
		hideBarTimerTask = new TimerTask() {
			@Override
			public void run() {
				hideBar();
			}
		};
		try {
			// The bars are hidden 3000 ms later. An unset or cancelled timer throws here, and the
			// exception is only logged.
			timer.schedule(hideBarTimerTask, 3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	
	@Override
	public void onFirstAudioShow() {
		videoOrAudioIsPlaying = true;
	}
	
	@Override
	public void getEgg(int goodsNumber) {
		// startMili is set when the activity object is created, so the logged time counts from
		// then, not from the egg request.
		long endMili = System.currentTimeMillis();
		Log.i("RoomAcitivity","金蛋出來了,数量："+goodsNumber);
		getEggImage.setVisibility(View.VISIBLE);
		breakEggRsText.setText("");
		addPic();
		Log.i("RoomAcitivity","总耗时为："+(endMili-startMili)+"毫秒，"+goodsNumber);
	}
	
	//砸金蛋动画
	private void addPic() {
		animationDrawable = new AnimationDrawable();
		// Frames miku_egg_1 to miku_egg_9 are looked up by name, giving 9 × 120 ms = 1080 ms of
		// one-shot animation. A missing frame yields id 0, and getDrawable then throws.
		for (int i = 1; i <= 9; i++) {
			int id = getResources().getIdentifier("miku_egg_"+i, "drawable", "com.live.clm");
			animationDrawable.addFrame(getResources().getDrawable(id), 120);
		}
		animationDrawable.setOneShot(true);// 播放一次
		getEggImage.setImageDrawable(animationDrawable);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(1000);
		getEggImage.startAnimation(alphaAnimation);
	}
	
	@Override
	public void breakEggRs(STRU_CL_CRS_BREAKEGG_RS breakEggResult) {
		Log.i("RoomAcitivity", "调金蛋结果");
		breakEggRes = breakEggResult.miResult;
		Log.i("RoomAcitivity", "砸蛋结果:" + breakEggResult.miResult + ",本次砸蛋获得的酷币数:" + breakEggResult.miGotCumoney);
		// Only result 1 updates the text. Any other result keeps the last text, which starts as
		// "砸到0酷币".
		if( breakEggRes == 1){
			breakEggResRs = "砸到" + breakEggResult.miGotCumoney + "酷币";
		}
	}
	
	private void shouldPlayBeep(){
		AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Silent and vibrate modes both turn the beep off. This method never sets it back to true.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			shouldPlayBeep = false;
		}
	}
	
	//聊天消息声音或手机通知
	private void showPrivateChatSoundOrNotificationShow(){
		// In the background a notification is shown only if that preference is on. In the
		// foreground a beep plays only if the sound preference is on and the ringer allows it.
		if(!isRunningForeground()){ 
			boolean priNotification = TaltaToUtil.getBooleanValueFromPref(context, "pri_chat_notification");
			if(priNotification){
				notificationShow();
			}
		}else{
			boolean priSound = TaltaToUtil.getBooleanValueFromPref(context, "pri_chat_sound");
			if(priSound && shouldPlayBeep){
				// The player is null when loading the beep failed.
				if(mediaPlayer != null){
					mediaPlayer.start();
				}
			}
		}
	}
	
	private void mediaPlayerInit() {
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Rewinding on completion lets the next start() play the beep from the beginning.
				mp.seekTo(0);
			}
		});
	}
	
	private MediaPlayer prepareDataSource(){
		AssetFileDescriptor file = context.getResources().openRawResourceFd(
				R.raw.beep);
		try {
			mediaPlayer.setDataSource(file.getFileDescriptor(),
					file.getStartOffset(), file.getLength());
			file.close();
			mediaPlayer.prepare();
		} catch (IOException ioe) {
			// On failure the player is dropped, and callers check for null before using it.
			mediaPlayer = null;
		}
		return mediaPlayer;
	}
	/**
	 * A single fixed id makes each new chat notification replace the last one instead of stacking.
	 */
	private int Notification_ID_BASE = 110; 
    private NotificationManager notificationManager;
    private void notificationShow() {///消息通知栏  
        //定义通知栏展现的内容信息  
        int icon = R.drawable.miku_clm_logo;    
        CharSequence tickerText = "有人对你说话了"; 
        long when = System.currentTimeMillis();  
        Notification notification = new Notification(icon, tickerText, when);  
        //定义下拉通知栏时要展现的内容信息  
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notification.defaults = Notification.DEFAULT_SOUND;
        // Assigning flags replaces any earlier flags. Auto-cancel removes the notification when it
        // is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        
        //用户点击通知之后启动RoomActivity
        Intent notificationIntent = new Intent(this, RoomActivity.class);  
        PendingIntent contentItent = PendingIntent.getActivity(this, 0, notificationIntent, 0);   
        notification.setLatestEventInfo(this, "e秀温馨提示", "有人在e秀对您说话了，快去看看哦~", contentItent);  
        //用notificationManager的notify方法通知用户生成标题栏消息通知  
        notificationManager.notify(Notification_ID_BASE, notification);  
    }  
	
	//判断app 在前台还是后台
	public boolean isRunningForeground() {
		String PackageName = getPackageName(this);
		String TopActivityName = getTopActivityName(this);
		Log.e(tag, "packageName=" + PackageName + ",topActivityClassName=" + TopActivityName);
		boolean isRunningForeground = true;
		// The app counts as foreground when the top activity's class name starts with our package
		// name. For example, com.live.clm and com.live.clm.activity.RoomActivity give foreground.
		if (PackageName != null && TopActivityName != null && TopActivityName.startsWith(PackageName)) {
			Log.e(tag, "---> 前台运行");
			isRunningForeground = true;
		} else {
			Log.e(tag, "---> 后台运行");
			isRunningForeground = false;
		}
		return isRunningForeground;
	}
	
	public String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos != null) {
			ComponentName f = runningTaskInfos.get(0).topActivity;
			topActivityClassName = f.getClassName();
		}
		return topActivityClassName;
	}
	
	public String getPackageName(Context context) {
		String packageName = context.getPackageName();
		return packageName;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			// The voucher query runs on every focus gain until the panel's image or close button
			// clears this flag.
			if(firstIntoRoomAct){
				//活动主题
				boolean isTalkAndGift = TaltaToUtil.getBooleanValueFromPref(context, "newTasktalkandgift");
				if(isTalkAndGift){
					// 主题： 体验留言、送礼双活动
				if(spManager.getCurrentLoginInfo() == null){	
					 queryTimeActivity("");
				}else{
					 queryTimeActivity(spManager.getCurrentLoginInfo().getAccountid());
				}
				}
			}
		}
		
	}
	
	//查询代币活动
	private void queryTimeActivity(String accountId){
		timeActivityQuery = new TimeActivityQuery();
		// An empty id, used when nobody is logged in, sends the query without an account
		// parameter.
		if (!"".equals(accountId)) {
			timeActivityQuery.addParam("accountid=" + accountId);
		}
		CLMApplication.clmApplication.getNetworkService().commonRequest(context,timeActivityQuery,
				new RespCallBack() {
					@Override
					public void receiveData(byte[] recvData) {
						// The request object is replaced by the parsed response, and UI changes
						// are posted to the main thread.
						timeActivityQuery = new TimeActivityQuery(recvData);
						timeActivity = timeActivityQuery.getQueryTimeActivity();
						// A null result code is ignored, and so is any code other than success or
						// failure.
						if(timeActivity.getResultCode() != null){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if( timeActivity.getResultCode().equals("success")){
										showVoucherPanel(getApplicationContext());
									}else if(timeActivity.getResultCode().equals("failure")){
										if(popupWindowVoucherPanel!=null && popupWindowVoucherPanel.isShowing()){
											popupWindowVoucherPanel.dismiss();
										}
									}
								}
							});
						}
					}

					@Override
					public void error(int errorNo) {
					}
				});
	}
	
	//优惠券面板
	private void showVoucherPanel(Context context){

		View view = LayoutInflater.from(context).inflate(R.layout.miku_voucher_room_panel, null);
		ImageView voucherPanelImageView = (ImageView) view.findViewById(R.id.voucher_panel_imageview);
		Button voucherPanelCancle = (Button) view.findViewById(R.id.voucher_panel_close_btn);
		
		popupWindowVoucherPanel = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindowVoucherPanel.showAtLocation(findViewById(R.id.root_ll), Gravity.BOTTOM, 0, 0);
		voucherPanelImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both panel buttons clear the flag so later focus changes do not query again.
				firstIntoRoomAct=false;
				popupWindowVoucherPanel.dismiss();
				LoginController.login(RoomActivity.this, 7);
			}
		});
		
		voucherPanelCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				firstIntoRoomAct=false;
				popupWindowVoucherPanel.dismiss();
			}
		});
		
	}
}
