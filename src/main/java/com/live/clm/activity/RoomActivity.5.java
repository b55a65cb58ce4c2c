package com.live.clm.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirera.room.MeRoom;
import com.mirera.room.STRU_CL_CRS_MESSAGE_ID;
import com.mirera.room.STRU_CL_CRS_USER_LIST;
import com.mirera.room.UserInfoAccountType;
import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.model.AccountType;
import com.taltato.api.data.model.RoomIpAndPort;
import com.taltato.api.data.model.UserInfo;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.AttentionAddOrCancelQuery;
import com.taltato.api.protocol.RoomIpAndPortQuery;
import com.taltato.api.protocol.UserInfoQuery;
import com.taltato.api.util.TaltaToUtil;
import com.taltato.api.util.PhotoUtils;
import com.taltato.api.view.dialog.CustomToast;
import com.taltato.api.view.layout.ResizeLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@SuppressLint("HandlerLeak") public class RoomActivity extends BaseActivity implements
		MeRoom.OnRoomEventListener,View.OnClickListener,SurfaceHolder.Callback {
	private  Context context = this;
	protected static final String tag = RoomActivity.class.getName();

	private String serverIp = "192.168.1.105";
	private int serverPort = 8118;
	ResizeLayout layout;
	private ViewPager vPager;// 页面容器
	private TextView listeners;// 听众数量
	private TextView roomUserName;// 房间用户的名称
	private ImageView userSex;// 用户性别;
	private AlertDialog alertDialogUserlist;// 房间观众列表;
	private PopupWindow popupWindowTouristLogin, popupWindowVIPLogin,
			popupWindowVoucherPanel;
	private String roomId, userName, headPhotoId, userPass, typeCode, UUID;
	private Bitmap mBitmap;
	String kubiCounts = "0";// 酷币
 
	private TreeMap<Long, UserInfoAccountType> userListHashMap = new TreeMap<Long, UserInfoAccountType>();// 普通用户列表HashMap

	class CharSequenceStyle {
		public CharSequence charSequence;
		public int style;
	}

	private ArrayList<CharSequenceStyle> m_msglist = new ArrayList<CharSequenceStyle>(); 				//普通消息
	private ArrayList<CharSequenceStyle> m_vip_msglist = new ArrayList<CharSequenceStyle>(); 			//vip消息
	
	private MyArrayAdapter m_msgAdapter;
 
	private UserInfoAccountType userInfoAccountType;

	private long userId;

	private MeRoom mRoom = null;

	private int privateMessageNum; // 私聊信息数
	private SurfaceHolder m_surfaceholder;
 
	private boolean systemOut = false;

	
	private boolean isForbidden = false; 																	//是否被禁言用户

	@Override
	public void OnUserEnterRoom() {
	
	}

	@Override
	public void OnUserLeaveRoom() {
	}

	@Override
	public void OnUserList(STRU_CL_CRS_USER_LIST obj) {

		// This handler only ever sets the flag. A later list entry for this user with mbForbidden
		// false does not clear it here.
		if (obj.mlUserId == userId && obj.mbForbidden){
			isForbidden = true;
		}
		// A type of 1 adds a user and 0 removes one. A repeat add for a known id changes nothing,
		// so the stored entry and the welcome line are not duplicated.
		if (obj.mlType == 1
				&& userListHashMap.containsKey(obj.mlUserId) == false) {
			UserInfoAccountType userInfoAccountType = new UserInfoAccountType();
			userInfoAccountType.mlRoomId = obj.mlRoomId;
			userInfoAccountType.mlType = obj.mlType;
			userInfoAccountType.mlUserId = obj.mlUserId;
			userInfoAccountType.mszUserGrade = obj.getUserGrade();
			userInfoAccountType.mszUserNikeName = obj.getUserNickName();
			if (userInfoAccountType.mszUserGrade != null) {
				userInfoAccountType.accountType = CLMApplication.clmApplication.getDbService()
						.queryAccountType(userInfoAccountType.mszUserGrade);
			}
			// A missing or unknown grade gets a placeholder AccountType with show order 99. The
			// user is still listed, and later reads of accountType do not hit null.
			if(userInfoAccountType.accountType == null){
				userInfoAccountType.accountType = new AccountType();
				userInfoAccountType.accountType.setShowOrder(99);
			}
			Log.d(tag,"房间ID:"+obj.mlRoomId+",用户ID:"+obj.mlUserId+",用户昵称:"+obj.getUserNickName()+",用户等级UserGrade:"+obj.getUserGrade()+",用户LevelOrder:"+userInfoAccountType.accountType.getLevelOrder());
			userListHashMap.put(obj.mlUserId,
					userInfoAccountType);
			// 等级序号不低于3的用户进入房间时显示欢迎消息
			if(userInfoAccountType.accountType.getLevelOrder() >=3 ) {
				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
				String winTitle;
				int startIndex, endIndex;
				Bitmap drawable = PhotoUtils
						.zoomBitmap(
								TaltaToUtil.getImageFromAssets(context, "miku_live/grade/" + userInfoAccountType.accountType.getTypeCode() + ".png"),
								40, 40);
				/**<等级图标*/
				winTitle = "欢";
				startIndex = 0;
				endIndex = startIndex + winTitle.length();
				spannableStringBuilder.append(winTitle);
				spannableStringBuilder.setSpan(new ImageSpan(context, drawable),
						startIndex, endIndex,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				 
				/**<欢迎*/
				winTitle = "欢迎";
				// Each segment starts where the previous one ended. After the icon at 0..1, "欢迎"
				// takes 1..3, so a two-character type name takes 3..5.
				startIndex = endIndex;
				endIndex = startIndex + winTitle.length();
				spannableStringBuilder.append(winTitle);

				/**<用户类型   样式*/
				winTitle = userInfoAccountType.accountType.getTypeName();
				startIndex = endIndex;
				endIndex = startIndex + winTitle.length();
				spannableStringBuilder.append(winTitle);
				// With EXCLUSIVE_INCLUSIVE, text appended right after a segment takes on that
				// segment's colour.
				spannableStringBuilder.setSpan(new ForegroundColorSpan(
						0xFF4A4A4A), startIndex, endIndex,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				/**<用户昵称   样式*/
				winTitle = userInfoAccountType.mszUserNikeName;
				startIndex = endIndex;
				endIndex = startIndex + winTitle.length();
				spannableStringBuilder.append(winTitle);
				spannableStringBuilder.setSpan(new ForegroundColorSpan(
						0xFF79B42D), startIndex, endIndex,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				/**<进入房间   样式*/
				winTitle = "进入房间";
				startIndex = endIndex;
				endIndex = startIndex + winTitle.length();
				spannableStringBuilder.append(winTitle);
				spannableStringBuilder.setSpan(new ForegroundColorSpan(
						0xFF4A4A4A), startIndex, endIndex,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				CharSequenceStyle m_CharSequence = new CharSequenceStyle();
				m_CharSequence.charSequence = spannableStringBuilder;
				// The welcome line goes to the VIP message list while systemOut is false, and to
				// the normal list otherwise. The adapter is refreshed either way.
				if (!systemOut) {
					m_vip_msglist.add(m_CharSequence);
				} else {
					m_msglist.add(m_CharSequence);
				}
				m_msgAdapter.notifyDataSetChanged();
			}
		} else if (obj.mlType == 0) { // 移除用户
			userListHashMap.remove(obj.mlUserId);
		}

		// The list is re-sorted and message 1 is posted after every event, including ignored
		// repeat adds.
		sortUserList(userListHashMap); // 降序排序HashMap
		myhandler.sendEmptyMessage(1);
	}

	private RoomIpAndPortQuery roomIpAndPortQuery;
	private RoomIpAndPort roomIpAndPort;

	/**
	 * The room connection is only started from a successful reply. On error, or if the reply
	 * throws, no connection is opened at all.
	 */
	private void queryRoomIpAndPort(String roomId) {

		roomIpAndPortQuery = new RoomIpAndPortQuery();
		roomIpAndPortQuery.addParam("roomCode=" + roomId);
		CLMApplication.clmApplication.getNetworkService().commonRequestNew(context,
				roomIpAndPortQuery, new RespCallBack() {
					@Override
					public void receiveData(byte[] data) {
						try {
							roomIpAndPortQuery = new RoomIpAndPortQuery(
									data);
							roomIpAndPort = roomIpAndPortQuery
									.getRoomIpAndPort();
							Log.i(tag,
									"roomIpAndPort-->"
											+ roomIpAndPort
													.getIp()
											+ ":"
											+ roomIpAndPort
													.getPort());
							// The defaults are replaced only when the reply has a non-empty field.
							// A port that is not a number throws NumberFormatException, which the
							// catch below takes, so the connection steps are skipped.
							if (!"".equals(roomIpAndPort.getIp())
									|| !"".equals(roomIpAndPort.getPort())) {
								serverIp = roomIpAndPort.getIp();
								serverPort = Integer
										.valueOf(roomIpAndPort
												.getPort());
							}
							// The connection type is checked and the loading view shown before the
							// connection is started.
							checkConncetionType();
							showOnConnectionView(); // 加载连接动画动画
							startConnection(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void error(int errorNo) {

					}
				});

	}

	public void openConnection() {
		queryRoomIpAndPort(roomId);
	}

	private void outLoginPanle(View v) {

		// Any open voucher panel is closed first, so two bottom panels are never stacked.
		if (popupWindowVoucherPanel != null)
			popupWindowVoucherPanel.dismiss();

		View view = LayoutInflater.from(RoomActivity.this).inflate(
				R.layout.miku_room_tourist_login_panel, null);
		Button touristLogin = (Button) view.findViewById(R.id.tourist_login);
		touristLogin.setOnClickListener(this);

		Button touristCancle = (Button) view.findViewById(R.id.tourist_cancle);
		touristCancle.setOnClickListener(this);

		popupWindowTouristLogin = new PopupWindow(view,
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); // 创建实例
		popupWindowTouristLogin.setOutsideTouchable(true);
		popupWindowTouristLogin.setTouchable(true);
		popupWindowTouristLogin.setFocusable(true);
		// A background drawable is set because PopupWindow relies on one to react to outside
		// touches and the back key.
		popupWindowTouristLogin.setBackgroundDrawable(new ColorDrawable());
		popupWindowTouristLogin
				.setTouchInterceptor(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							popupWindowTouristLogin.dismiss();

						}
						// Returning false lets the popup go on with its own touch handling after
						// the outside-touch dismiss.
						return false;

					}
				});
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindowTouristLogin.dismiss();
					return true;
				}
				return false;
			}
		});
		// The root view must be focusable in touch mode, or the back key listener receives no
		// events.
		view.setFocusableInTouchMode(true);
		popupWindowTouristLogin
				.setAnimationStyle(R.style.miku_PopupAnimation);
		popupWindowTouristLogin.showAtLocation(v, Gravity.BOTTOM, 0, 0);

	}
	

	private void outUserList(List<UserInfoAccountType> userInfoAccountTypelList,View v,int giftOrPing) {
		// 使用AlertDialog显示观众列表
		alertDialogUserlist = new AlertDialog.Builder(RoomActivity.this).create();
		// show() runs before setContentView so the dialog has built its window. The panel layout
		// then replaces the default content.
		alertDialogUserlist.show();
		Window window = alertDialogUserlist.getWindow();

		window.setContentView(R.layout.miku_room_comment_userlist_panl);  
		Button buttonClose = (Button) window.findViewById(R.id.close_this_uesr);
		buttonClose.setOnClickListener(this);
		ListView listUserListView = (ListView) window.findViewById(R.id.user_list);
		UserListTwoAdapter userListTwoAdapter = new UserListTwoAdapter(userInfoAccountTypelList);
		listUserListView.setAdapter(userListTwoAdapter);
		listUserListView.setOnItemClickListener(new UserInfoAccountTypeOnItemClickListener(
				giftOrPing));
	}
	

	private void outVIPLoginPanle(View v) {

		// Same layout and dismiss rules as the tourist login panel.
		if (popupWindowVoucherPanel != null)
			popupWindowVoucherPanel.dismiss();

		View view = LayoutInflater.from(RoomActivity.this).inflate(
				R.layout.miku_room_vip_login_panel, null);
		Button touristLogin = (Button) view.findViewById(R.id.vip_login);
		touristLogin.setOnClickListener(this);
		
		Button touristCancle = (Button) view.findViewById(R.id.vip_cancle);
		touristCancle.setOnClickListener(this);


		popupWindowVIPLogin = new PopupWindow(view,
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); // 创建实例
		popupWindowVIPLogin.setOutsideTouchable(true);
		popupWindowVIPLogin.setTouchable(true);
		popupWindowVIPLogin.setFocusable(true);
		popupWindowVIPLogin.setBackgroundDrawable(new ColorDrawable());
		popupWindowVIPLogin
				.setTouchInterceptor(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							popupWindowVIPLogin.dismiss();

						}
						return false;

					}
				});
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindowVIPLogin.dismiss();
					return true;
				}
				return false;
			}
		});
		view.setFocusableInTouchMode(true);
		popupWindowVIPLogin.setAnimationStyle(R.style.miku_PopupAnimation);
		popupWindowVIPLogin.showAtLocation(v, Gravity.BOTTOM, 0, 0);

	}
	private AttentionAddOrCancelQuery attentionAddOrCancelQuery;

	private void queryAttentInfo(long beAttentionId) {
		// No request is sent when the id is this user's own. Any reply marks the follow task done,
		// and its content is not checked.
		if (userId != beAttentionId) {
			attentionAddOrCancelQuery = new AttentionAddOrCancelQuery();
			attentionAddOrCancelQuery.addParam("attentionId=" + userId);
			attentionAddOrCancelQuery.addParam("beAttentionId="
					+ beAttentionId);
			CLMApplication.clmApplication.getNetworkService().commonRequest(context,
					attentionAddOrCancelQuery, new RespCallBack() {
						@Override
						public void receiveData(byte[] data) {
							TaltaToUtil.saveBooleanValueToPref(context,"newTaskAttention",true);//记录关注任务已完成
						}

						@Override
						public void error(int errorNo) {

						}
					});
		}
	}

	/**
	 * 查询用户酷币数
	 * 
	 */
	private void querykubiCounts(String userId) {
		UserInfoQuery userInfoQuery = new UserInfoQuery();
		userInfoQuery.addParam("accountid=" + userId);
		CLMApplication.clmApplication.getNetworkService().commonRequest(this, userInfoQuery, new RespCallBack() {
			@Override
			public void receiveData(byte[] data) {
				if (data != null) {
					UserInfoQuery userInfoQuery = new UserInfoQuery(data);
					UserInfo userInfo = userInfoQuery.getUserInfo();

					if (userInfo == null) {
						Log.e(tag, "获取用户信息失败！");
					} else {
						// An empty currency value is stored as "0".
						kubiCounts = userInfo.getKcurrency().equals("") ? "0" : userInfo.getKcurrency();
					}
				}
			}
			@Override
			public void error(int errorNo) {
			}

		});
	}

	private void queryUserInfo(String userId, final String sessionid, final int type) {
		UserInfoQuery userInfoQuery = new UserInfoQuery();
		userInfoQuery.addParam("accountid=" + userId);
		// Only type 1 sends the session id, and only type 1 can show the registration bonus toast.
		if(1 == type){
			userInfoQuery.addParam("sessionid=" + sessionid);
		}
		CLMApplication.clmApplication.getNetworkService().commonRequest(this, userInfoQuery, new RespCallBack() {
			@Override
			public void receiveData(byte[] data) {
				if (data != null) {
					UserInfoQuery userInfoQuery = new UserInfoQuery(data);
					UserInfo userInfo = userInfoQuery.getUserInfo();
					if (userInfo == null) {
						Log.e(tag, "获取用户信息失败！");
					} else {
						userName = userInfo.getNickName();
						headPhotoId = userInfo.getHeadPhotouuid();
						userPass = userInfo.getPassword();
						typeCode = userInfo.getTypeCode();
						UUID = userInfo.getUuid();
						// 酷币为空时按0处理
						kubiCounts = userInfo.getKcurrency().equals("") ? "0" : userInfo.getKcurrency();
						String isreg = userInfo.getIsreg();
						if(1 == type && "1".equals(isreg)){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									CustomToast.showToast(context, "2000酷币已送给您，请到“个人中心”查看~",1000);		
								}
							});
				        }
						// A new MeRoom is created and connected only after the user info arrives.
						// login() runs only if Connect returns true.
						mRoom = new MeRoom();
						try {
							// An IOException from setDisplay is only logged, and connecting still
							// goes ahead.
							mRoom.setDisplay(m_surfaceholder, mBitmap,getResources().getDisplayMetrics());
						} catch (IOException e) {
							e.printStackTrace();
						}
						mRoom.setOnCompletedListner(RoomActivity.this);

						if (mRoom.Connect(serverIp, serverPort)) {
							login();
						}
					}
				}
			}

			@Override
			public void error(int errorNo) {
			}
		});
	}

	// 查询主播信息并显示在房间头部
	private void queryZhuboUserInfo(String userId) {
		UserInfoQuery userInfoQuery = new UserInfoQuery();
		userInfoQuery.addParam("accountid=" + userId);
		CLMApplication.clmApplication.getNetworkService().commonRequest(this, userInfoQuery, new RespCallBack() {
			@Override
			public void receiveData(final byte[] data) {
				if (data != null) {
					// View updates are posted to the UI thread, because they touch views.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UserInfoQuery userInfoQuery = new UserInfoQuery(data);
							UserInfo userInfo = userInfoQuery.getUserInfo();
							if (userInfo == null) {
								Log.e(tag, "个人中心-获取主播信息失败！");
							} else {
								roomUserName.setText(userInfo.getNickName());
								listeners.setText(userInfo.getFansCounts());
								// For a sex value other than MAN or WOMAN, the icon is left as it
								// was.
								if (userInfo.getUserSex() == UserInfo.MAN) {
									userSex.setImageResource(R.drawable.miku_space_male_icon);
								} else if (userInfo.getUserSex() == UserInfo.WOMAN) {
									userSex.setImageResource(R.drawable.miku_space_female_ico);
								}
								// The photo is fetched only when the large icon path is neither
								// null nor empty.
								if (userInfo.getHeadPhotoBigIco() != null && !userInfo.getHeadPhotoBigIco().equals("")) {
									getPhotoImage(userInfo);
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

	/**
	 * Each message is built into up to two panes: ssh for the public list and ssbPerivate for the
	 * private list. A pane passed as null to appenOtherData gets nothing.
	 */
	@Override
	public void OnTextMessage(STRU_CL_CRS_MESSAGE_ID msg) {
		try {
			SpannableStringBuilder ssh = new SpannableStringBuilder();
			SpannableStringBuilder ssbPerivate = new SpannableStringBuilder();

			if (msg.mbPrivate) {
				// The unread count grows only while page 1 of the pager is not showing.
				if (vPager.getCurrentItem() != 1) {
					privateMessageNum++;
					setPrivateMessageNum();
				}
				// The prefix is left out when mpReserved is 1.
				if(msg.mpReserved != 1){
					ssbPerivate.append("qiaoqiao");
				}
				appendHeadData(msg.mpReserved, ssbPerivate, msg.mlUserId , msg.mlDestUserId);
				appenOtherData(msg, msg.mlUserId , msg.mlDestUserId , null,
						ssbPerivate);
			} else { // 不是私聊信息
				// Directed messages follow three cases. Received by this user: both panes, counted
				// as unread. Sent by this user: both panes. Between two other users: public pane
				// only. A message whose sender and receiver are both this user matches none of
				// them and is dropped.
				if (msg.mlDestUserId > 0) { // 指定了接收者的消息
					if (msg.mlDestUserId == userId && msg.mlUserId != userId) {
						// 自己接收信息
						if (vPager.getCurrentItem() != 1) {
							privateMessageNum++;
							setPrivateMessageNum();
						}
						appendHeadData(msg.mpReserved, ssh, msg.mlUserId , msg.mlDestUserId);
						appendHeadData(msg.mpReserved, ssbPerivate,
								msg.mlUserId , msg.mlDestUserId);
						appenOtherData(msg, msg.mlUserId , msg.mlDestUserId , ssh,
								ssbPerivate);
					}
					if (msg.mlUserId == userId && msg.mlDestUserId != userId) {
						// 自己发送消息
						appendHeadData(msg.mpReserved, ssh, msg.mlUserId , msg.mlDestUserId);
						appendHeadData(msg.mpReserved, ssbPerivate,
								msg.mlUserId , msg.mlDestUserId);
						appenOtherData(msg, msg.mlUserId , msg.mlDestUserId , ssh,
								ssbPerivate);
					}
					if (msg.mlDestUserId != userId && msg.mlUserId != userId) {
						appendHeadData(msg.mpReserved, ssh, msg.mlUserId , msg.mlDestUserId);
						appenOtherData(msg, msg.mlUserId , msg.mlDestUserId , ssh, null);
					}

					if (msg.mlDestUserId == userId) {
						long mlUserId = msg.mlUserId;
					}
				} else if (msg.mlDestUserId == 0) { // 未指定接收者的消息
					appendHeadData(msg.mpReserved, ssh, msg.mlUserId , msg.mlDestUserId);
					appenOtherData(msg, msg.mlUserId , msg.mlDestUserId , ssh, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void ShowAutoReplay(boolean show) {
		// Does nothing until a room has been created.
		if (mRoom != null) {
			mRoom.ShowAutoReplay(show);
		}
	}
}
