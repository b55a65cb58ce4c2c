package com.live.clm.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirera.room.MeRoom;
import com.mirera.room.UserInfoAccountType;
import com.live.clm.R;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.util.CommonUtils;
import com.taltato.api.util.TaltaToUtil;
import com.taltato.api.view.dialog.CustomToast;
import com.taltato.api.view.layout.ResizeLayout;
import java.io.UnsupportedEncodingException;
import java.util.TimerTask;
import java.util.TreeMap;

@SuppressLint("HandlerLeak")
public class RoomActivity extends BaseActivity implements MeRoom.OnRoomEventListener, View.OnClickListener,SurfaceHolder.Callback{
	protected static final String tag = RoomActivity.class.getName();
	private Context context=this;
	
	private SPReinstallNotClearData spManager;

	private ViewPager vPager;
	private LinearLayout faceBar;
	private ImageButton rightBtn;

	private String roomId;
	private String giftGoodsCode;
	private long dstUserID = 0;

	private TextView tvInfo;

	private Button isQiaoqiaoImageView ;
	private boolean hidingBar = false;
	private boolean isOut = false;

	String kubiCounts="0";

	private View roomMenu;


 	private InputMethodManager inputManager; 

	/** 房间对象 */
	private MeRoom mRoom = null;
	private String UUID;
	/**昵称*/
	private String nikeName="";
	/**是否存在主播上麦*/
	private boolean noAnchor=false;
	/**主播ID*/
	private long roomSpeakerId;

	private ImageButton forcus;
	private long sendGiftUserId=0;
	private TextView tvMessageInfo;
	private RelativeLayout newTaskshareandfoucusPanel;
	private EditText editMessage;
	private Button sendMessage;
	private int giftNumber;

	//温馨提示
	private PopupWindow popupWindow;
	private PopupWindow popupWindowGift;
	private PopupWindow popupWindowFace;
	private PopupWindow popupWindowTouristLogin;
	private PopupWindow popupWindowVIPLogin;
	private PopupWindow popupWindowVoucherPanel;
	private AlertDialog reportDialog;
	private TimerTask hideBarTimerTask;
	private String roomPhotoPath;
	private AlertDialog alertDialogExit;
	private AlertDialog alertDialogUserlist;
	private long userId;
	private String sessionId="";
	private Boolean isTourist;

	private String uuidTempTourist;
	private Button roomRefreshBtn;

	/**
	 * 全体房间人员列表对象
	 */
	private TreeMap<Long, UserInfoAccountType> userListHashMap = new TreeMap<Long, UserInfoAccountType>();
	private UserInfoAccountType userInfoAccountType;
	private AnimationDrawable animationDrawable;
	private boolean naviBarIsShowing=true;
	private boolean isForbidden=false;
	int duration=0;
	private String uuidMemberTourist;
	private TextView breakEggRsText;
	
	ResizeLayout layout;
	
	long startMili=System.currentTimeMillis();
	/**
	 * Waits 3 s off the UI thread, then stops the egg animation, clears the result text and hides
	 * the egg image on the UI thread. If interrupted, that reset never runs.
	 */
	public class MyThread extends Thread{
		@Override
		public void run() {
			try {
				Thread.sleep(3*1000);
				runOnUiThread(new Runnable() {
					public void run() {
						animationDrawable.stop();
				    	breakEggRsText.setText("");
				    	getEggImage.setVisibility(View.GONE);
					}
				});
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Read only when the delayed runnable fires, so it shows whatever value is held at that
	 * moment.
	 */
	private String breakEggResRs="砸到0酷币";

	/**
	 * 画面跳转页返回参数接收
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Return from LoginController.login(this,1): reconnect as a guest when there is no login
		// info, otherwise as a member. Third-party logins use mode 0 and others mode 1.
		case 1:
			endConnection();
			if(popupWindowTouristLogin != null){
				popupWindowTouristLogin.dismiss();
			}

			if (spManager.getCurrentLoginInfo() == null) {
				isTourist = true;
				openConnection();
			} else {
				isTourist = false;
				// The account id must be numeric, or Long.valueOf throws.
				userId=Long.valueOf(spManager.getCurrentLoginInfo().getAccountid());
				sessionId=spManager.getCurrentLoginInfo().getSessionid();
				if(spManager.getCurrentLoginInfo().isThreeLogin()){
					startConnection(0);
				}else{
					startConnection(1);
				}
			}
			break;
		// Return from the voucher center started with request 2; refresh the coin count.
		case 2:
			userId=Long.valueOf(spManager.getCurrentLoginInfo().getAccountid());
			querykubiCounts(userId+"");
			break;
		// Opens the voucher center again with request 8 when logged in.
		case 7:

			if(popupWindowVoucherPanel != null){
				popupWindowVoucherPanel.dismiss();
			}

			if (spManager.getCurrentLoginInfo() != null) {
				Intent intent = new Intent();
				intent.putExtra("chongzhi_kubi", "1");
				intent.setClass(context, VoucherCenterActivity.class);
				startActivityForResult(intent, 8);
				overridePendingTransition(R.anim.miku_slide_in_left, R.anim.miku_slide_out_right);
			}
			break;
		// Return from request 8; this relies on login info being present, since no null check is
		// made.
		case 8:
			endConnection();

				isTourist = false;
				userId=Long.valueOf(spManager.getCurrentLoginInfo().getAccountid());
				sessionId=spManager.getCurrentLoginInfo().getSessionid();
				if(spManager.getCurrentLoginInfo().isThreeLogin()){
					startConnection(0);
				}else{
					startConnection(1);
				}

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// A tap that comes too soon after the previous one is ignored entirely.
		if(!CommonUtils.isFastDoubleClick()){
			int id = v.getId();
			if (id == R.id.send_message) {
				if(isForbidden){
					CustomToast.showToast(context, "您已经被禁止发言！", 1000);
				}else{
					// Sends when the target is everyone (dstUserID 0) or the chosen user is still
					// in userListHashMap; otherwise the message is dropped with a toast.
					if(!(dstUserID != 0 && !userListHashMap.containsKey(dstUserID))){
						sendMessage(dstUserID, editMessage.getText().toString(), isQiaoqiaoImageView.isSelected());
						userInfoAccountType=null;
					}else{
						CustomToast.showToast(context, "您要聊天的用户已经离开本房间！", 1000);
					}

				}
			} else if (id == R.id.send_gift) {

				// Only an empty code is rejected here; a null code passes this check.
				if ("".equals(giftGoodsCode)) {
					CustomToast.showToast(context, "请选择要赠送的礼物！", 1000);
				} else {
					// The receiver must still be in the room list; the early return also skips
					// closing the gift popup and refreshing the coin count.
					if(userListHashMap.containsKey(sendGiftUserId)){
						if (mRoom != null) {
							try {
								vPager.setCurrentItem(0);
								// The view pager goes back to its first page first. The nickname
								// is sent as GBK bytes; if GBK is unsupported the gift is not sent
								// and the error is only logged.
								mRoom.SendGift(sendGiftUserId, nikeName.getBytes("GBK"), giftGoodsCode, giftNumber);
								//领取任务：发一个礼物
								TaltaToUtil.saveBooleanValueToPref(context, "newTaskSendGift", true);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							userInfoAccountType=null;
						}
					}else{
						CustomToast.showToast(context, "您要赠送的用户已经离开本房间！", 1000);
						return;
					}
				}
				// Runs after a send attempt, and also when mRoom is null, so the popup closes
				// either way.
				userInfoAccountType=null;
				popupWindowGift.dismiss();
				//送完礼物更新酷币
				querykubiCounts(userId+"");
			} else if (id == R.id.tv_message_info) {
				tvMessageInfo.setVisibility(View.GONE);
			} else if (id == R.id.is_qiaoqiao) {
				// Whispering needs a specific target; dstUserID 0 means everyone.
				if(dstUserID != 0){
					// UUID must be set before this click arrives, since equals is called on it.
					// This kind of guest gets the VIP panel instead of the whisper toggle.
					if(UUID.equals(uuidMemberTourist)){
						popupWindowFace.dismiss();
						inputManager.hideSoftInputFromWindow(isQiaoqiaoImageView.getWindowToken(), 0);
						outVIPLoginPanle(v);
					}else{
						if(isQiaoqiaoImageView.isSelected()){
							isQiaoqiaoImageView.setSelected(false);
						}else{
							isQiaoqiaoImageView.setSelected(true);
						}
					}
				}else{
					popupWindowFace.dismiss();
					inputManager.hideSoftInputFromWindow(isQiaoqiaoImageView.getWindowToken(), 0);
					CustomToast.showToast(context, "不能对大家使用悄悄话！", 1000);
				}

			} else if (id == R.id.send_flower_group) {
				if(isTourist){
					outLoginPanle(v);
				}else{
					userInfoAccountType=null;
					showSendGiftBar(v, sendGiftUserId);
				}
			} else if (id == R.id.send_flower_private) {
				if(isTourist){
					outLoginPanle(v);
				}else{
					userInfoAccountType=null;
					showSendGiftBar(v, sendGiftUserId);
				}
			} else if (id == R.id.room_refresh_btn) {
				// The old connection is closed before a new one is opened.
				endConnection();
				roomRefreshBtn.setVisibility(View.GONE);
				openConnection();
			} else if (id == R.id.btn_face_pinglun) {
				inputManager.hideSoftInputFromWindow(editMessage.getWindowToken(), 0);
				faceBar.setVisibility(View.VISIBLE);
			} else if (id == R.id.edit_message) {
				faceBar.setVisibility(View.GONE);
				inputManager.showSoftInputFromInputMethod(editMessage.getWindowToken(), 0);
			} else if (id == R.id.userListSpinner) {
				bindUser(v,1);
			} else if (id == R.id.zengsong_spinner) {
				bindUser(v,0);
			} else if (id == R.id.pin_lun_group) {
				if(isTourist){
					outLoginPanle(v);
				}else{
					showMessageBar(v);
				}
			} else if (id == R.id.pin_lun_private) {
				if(isTourist){
					outLoginPanle(v);
				}else{
					showMessageBar(v);
				}
			} else if (id == R.id.close_this_uesr) {
				alertDialogUserlist.cancel();
			} else if (id == R.id.title_left_btn) {
				exitPanle();
			} else if (id == R.id.forcus) {
				if(!TaltaToUtil.isNetworkAvailable(context)){
					CustomToast.showToast(context, "网络断开，请检查后重试哦~", 1000);
				}else{
					// The temporary guest must log in before following.
					if(UUID.equals(uuidTempTourist)){
						outLoginPanle(v);
					}else if(noAnchor){
						// Following works only while an anchor is on the mic; the timeout callback
						// clears noAnchor.
						hideBar();
						queryAttentInfo(roomSpeakerId);
						attention();
					}else{					
						CustomToast.showToast(context, "没有主播上麦，不能关注哦~", 1000);
					}
				}					
			} else if (id == R.id.ju_bao) {
				if(spManager.getCurrentLoginInfo() == null){
					LoginController.login(this,1);
				}else{
					LayoutInflater inflater= LayoutInflater.from(this);
					View reportView= inflater.inflate(R.layout.miku_dialog_view_report, null);
					final TextView reRecord_1= (TextView)reportView.findViewById(R.id.action_image_report_1);
					reRecord_1.setOnClickListener(new reportOnClickListener(getString(R.string.miku_text_action_image_report_1)));
					AlertDialog.Builder builder = new AlertDialog.Builder(this)
							.setTitle("举报原因")
							.setView(reportView)
							.setNegativeButton(R.string.miku_btn_cacenl, null);
					builder.setCancelable(false);
					reportDialog = builder.create();
					reportDialog.show();
				}
				rightBtn.setSelected(false);
				roomMenu.setVisibility(View.GONE);
			} else if (id == R.id.share_room) {
				hideBar();
				if(!TaltaToUtil.isNetworkAvailable(context)){
					CustomToast.showToast(context, "网络断开，请检查后重试哦~", 1000);
				}else{
					// The temporary guest must log in before sharing.
					if(UUID.equals(uuidTempTourist)){
						outLoginPanle(v);
					}else{
						Intent intent1 = new Intent();
						intent1.putExtra("room_photo_path", roomPhotoPath);
						intent1.putExtra("room_id", roomId);
						intent1.setClass(context, ShareActivity.class);
						startActivity(intent1);
						overridePendingTransition(R.anim.miku_slide_in_left, R.anim.miku_slide_out_right);
					}
				}
				rightBtn.setSelected(false);
				roomMenu.setVisibility(View.GONE);
			} else if (id == R.id.gift_chongzhi_btn) {
				if(popupWindowGift != null && popupWindowGift.isShowing()){
					popupWindowGift.dismiss();
				}
				isOut = false;
				Intent intent = new Intent();
				intent.putExtra("chongzhi_kubi", "1");
				intent.putExtra("kubi", kubiCounts);
				intent.setClass(context, VoucherCenterActivity.class);
				startActivityForResult(intent, 2);
				overridePendingTransition(R.anim.miku_slide_in_left, R.anim.miku_slide_out_right);
			} else if (id == R.id.tishi_cancel) {
				popupWindow.dismiss();
				isOut = false;
			} else if (id == R.id.tishi_sure) {

				popupWindow.dismiss();
				isOut = false;
				Intent i = new Intent();
				i.putExtra("chongzhi_kubi", "1");
				i.putExtra("kubi", kubiCounts);
				i.setClass(context, VoucherCenterActivity.class);
				startActivityForResult(i, 2);
				overridePendingTransition(R.anim.miku_slide_in_left, R.anim.miku_slide_out_right);
			} else if (id == R.id.tourist_login) {
				LoginController.login(this,1);
			} else if (id == R.id.tourist_cancle) {
				popupWindowTouristLogin.dismiss();
			} else if (id == R.id.vip_login) {
				popupWindowVIPLogin.dismiss();
				Intent ii = new Intent();
				ii.putExtra("chongzhi_kubi", "2");
				ii.putExtra("kubi", kubiCounts);
				ii.setClass(context, VoucherCenterActivity.class);
				startActivity(ii);
				overridePendingTransition(R.anim.miku_slide_in_left, R.anim.miku_slide_out_right);

			} else if (id == R.id.vip_cancle) {
				popupWindowVIPLogin.dismiss();
			} else if (id == R.id.loginout_id_ok) {
				finishThisActivity("您已退出房间，常来哦~");
			} else if (id == R.id.loginout_id_cancel) {
				alertDialogExit.cancel();
			} else if (id == R.id.title_right_btn) {
				// The new-task panel keeps showing until the "newTaskshareandfoucus" preference is
				// set.
				if(!TaltaToUtil.getBooleanValueFromPref(context, "newTaskshareandfoucus")){
					newTaskshareandfoucusPanel.setVisibility(View.VISIBLE);
				}
				attention();
				// hidingBar true means the menu is open. Closing it restarts the auto-hide timer;
				// opening it cancels the timer.
				if(hidingBar){
					roomMenu.setVisibility(View.GONE);
					hidingBar = false;
					startHideBarTask();
				}else {
					roomMenu.setVisibility(View.VISIBLE);
					hidingBar = true;
					if(hideBarTimerTask != null){
						hideBarTimerTask.cancel();
					}
				}
			} else if (id == R.id.surfaceViewRoomVideo) {
				// Tapping the video toggles the navigation bar and restarts the hide timer when
				// the bar is shown.
				if(naviBarIsShowing ){
					if(hideBarTimerTask != null){
						hideBarTimerTask.cancel();
					}
					hideBar();
				}else{
					cancelHideBarTask();
					startHideBarTask();
				}
			} else if (id == R.id.get_egg_image) {
				if(!TaltaToUtil.isNetworkAvailable(context)){
					CustomToast.showToast(context, "网络断开，请检查后重试哦~", 1000);
				}else{
					if (mRoom != null) {
						try {
							// Marks when this egg break started, then refreshes the coin count
							// before asking the room to break the egg.
							startMili=System.currentTimeMillis();
							querykubiCounts(userId + "");
							mRoom.BreakEgg();
						} catch (Exception e) {
						}
						runOnUiThread(new Runnable() {
							public void run() {
								duration = 0;//设置duration为0 如果不设置的话，会积累下面for语句中的第循环的值就变了
								animationDrawable.start();
								//动画播放完的时长
								for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
									duration = duration + animationDrawable.getDuration(i);
								}
								
								// Created inside the UI runnable, so it posts back to the main
								// thread. Example: 10 frames of 100 ms give a 1000 ms delay before
								// the result text appears.
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									public void run() {
										Log.i(tag, "砸到酷币：" + breakEggResRs);
										breakEggRsText.setText(breakEggResRs);
										MyThread myThread = new MyThread();
										myThread.start();
									}
								}, duration);
							}
						});
					}else{
						CustomToast.showToast(context, "与房间断开，请检查刷新哦~", 1000);
					}
				}
			}
		}

	}
	
	/** 
     * 连接超时
     */
	@Override
	public void onConnectionTimeout() {
		// Room callbacks touch views, so they are posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Also blocks the follow button until an anchor is back on the mic.
				noAnchor=false;
				tvInfo.setVisibility(View.VISIBLE);
				roomRefreshBtn.setVisibility(View.GONE);
				tvInfo.setText("暂无主播上麦，您可以聊天并等待主播上麦");
			}
		});
	}

	/** 没有获取到视频流 */
	@Override
	public void onConnectMainBoardVideoTimeout() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvInfo.setVisibility(View.VISIBLE);
				roomRefreshBtn.setVisibility(View.GONE);
				tvInfo.setText("主播没有开启视频，您可以聊天并等待主播开启视频");
			}
		});
	}

}
