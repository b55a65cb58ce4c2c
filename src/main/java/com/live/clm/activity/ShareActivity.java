/*
 * Lets a logged-in user share a room's photo and promotional text to QQ Zone, Tencent Weibo, Sina
 * Weibo, WeChat or SMS. onCreate reads the room photo path and room id from the launching intent.
 * It shows the photo, downloads a local copy of it, and fills the editable comment field with
 * share text fetched from the server. Each of the three social targets is either toggled, when a
 * stored login exists, or sent through its SDK authorization, whose result reaches
 * requestServerUserInfo to store the login and light the icon. The title's right button posts to
 * every lit target, records statistics, then calls queryClientTask, whose callbacks close the
 * activity with a success toast; SMS reaches the same path through onActivityResult.
 */
package com.live.clm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.live.clm.R;
import com.live.clm.thirdlib.Share;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.DataManager;
import com.taltato.api.data.FileManager;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.data.bitmap.ImageFetcher;
import com.taltato.api.data.model.ClientTask;
import com.taltato.api.data.model.LoginInfo;
import com.taltato.api.data.model.RoomShare;
import com.taltato.api.net.HttpDownLoad;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.AddShareStatisic;
import com.taltato.api.protocol.ClientTaskQuery;
import com.taltato.api.protocol.RoomShareQuery;
import com.taltato.api.protocol.UpdateTaskStatus;
import com.taltato.api.protocol.UserQQLogin;
import com.taltato.api.util.CommonUtils;
import com.taltato.api.util.TaltaToUtil;
import com.taltato.api.view.dialog.CustomToast;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

	private EditText eTcomment;
	private ImageView shareImage;
	/**
	 * Which targets are lit. They are set from stored logins in onCreate, flipped in onClick, set
	 * after a successful login, and read by the right button and shareToThreePart.
	 */
	private boolean qqIsCheck, tentWeiboIsCheck, sinaWeiboIsCheck;
	private RoomShare roomShare;
	private RoomShareQuery roomShareQuery;
	private IWXAPI weixinApi;
	private String content, title;
	private Context context = this;
	private ImageView qqImageView;
	/**
	 * picUrl is the remote photo URL built in loadImageAsync and used for QQ Zone and Tencent
	 * Weibo. videoUrl comes from the first server share entry, so it stays null until
	 * queryRoomShare succeeds.
	 */
	private String picUrl, videoUrl;
	/**
	 * Static and replaced on every onCreate; loadImageAsync needs it to be built first.
	 */
	public static ImageFetcher mImageFetcher;
	public static ShareActivity mainShareActivity;
	private ImageView txWeiboImageView;
	private ImageView sinaWeiboImageView;
	private ImageView wXFriendsImageView;
	private ImageView smsImageView;
	private ImageButton rightButton, leftButton;
	private SPReinstallNotClearData spManager;
	private FileManager fileManager;
	/**
	 * picPathLocal is only assigned when the photo download finishes; Sina and WeChat sharing pass
	 * this path.
	 */
	private String roomPhotoPath, picPathLocal, roomId;
	private List<RoomShare> roomSharelList;
	private String userId;
	private String tag = ShareActivity.class.getName();
	private AddShareStatisic addShareStatisic;
	private List<ClientTask> clientTaskList;
	private ClientTask clientTask;
	private ClientTaskQuery clientTaskQuery;
	private TextView commentNumbertTextView, topTitleTextview;
	/**
	 * Current comment length, kept in step by the text watcher and compared with the 120 limit in
	 * shareToThreePart.
	 */
	private int num;
	/**
	 * Read from preferences in onCreate and substituted for the #yqm# marker in the server's share
	 * content.
	 */
	private String invitationCode = "";
	private PopupWindow popupWindow;

	/**
	 * Codes sent as shareType to the statistics request, one per target; SMS uses 5.
	 */
	private int SHARE_TO_TENCENT_QQ = 1;
	private int SHARE_TO_SAIN_WEIBO = 2;
	private int SHARE_TO_TENCENT_WEIBO = 3;
	private int SHARE_TO_TENCENT_WEIXIN = 4;
	private int SHARE_TO_TENCENT_SMS = 5;
	/**
	 * Read by the task-query and task-update callbacks; when true they finish the activity and
	 * store the newTaskShare flag.
	 */
	private Boolean shareBySMS = true;// 是否通过短信进行分享

	// 新浪微博
	/** 显示认证后的信息，如 AccessToken */
	private Oauth2AccessToken mAccessToken;

	/** 新浪微博 SSO 授权 */
	private SsoHandler sinaWeiboSsoHandler;

	/** 构建授权方式 */
	private WeiboAuth mWeiboAuth;

	// 腾讯qq空间
	private Tencent mTencentQQ;
	/**
	 * Permission scope passed to the QQ login call.
	 */
	private static final String SCOPE = "add_share,add_pic_t,get_info，get_simple_userinfo,list_album,upload_pic,add_album";

	/********************************************* Share **********************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miku_activity_share);
		// Assumes a current login is stored; its account id becomes userId, sent with statistics
		// and task queries.
		spManager = CLMApplication.clmApplication.getSpReinstallNotClearData();
		fileManager = CLMApplication.clmApplication.getFileManager();
		userId = spManager.getCurrentLoginInfo().getAccountid();
		// Must run before any view field below is touched, since the fields are only assigned in
		// init.
		init();// 初始化组件
		topTitleTextview.setText("分享");
		rightButton.setVisibility(View.VISIBLE);// 显示右上按钮
		Intent intent = getIntent();
		roomPhotoPath = intent.getStringExtra("room_photo_path");
		roomId = intent.getStringExtra("room_id");

		title = "e秀分享";
		// The fetcher has to exist before loadImageAsync uses it on the next lines.
		mImageFetcher = new ImageFetcher(context, 100);
		mImageFetcher.setExitTasksEarly(false);
		loadImageAsync(roomPhotoPath, shareImage);
		// Starts the download whose completion sets picPathLocal; until then the local path is
		// null.
		getPhotoImage(roomPhotoPath);
		// 获取分享内容
		queryRoomShare(roomId);
		invitationCode = TaltaToUtil.getValueFromPref(context, "invitationCode");
		num = eTcomment.getText().length();
		// The counter reads "length/limit", e.g. "0/120" for an empty field.
		commentNumbertTextView.setText(String.format("%1$s/%2$s", num, 120));
		eTcomment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Over 120 characters, the span from one before the selection start to the
				// selection end is deleted. Typing the 121st character at the end leaves both at
				// 121, so [120,121) is removed. setTextKeepState keeps the cursor where it was.
				int nSelStart = eTcomment.getSelectionStart();
				int nSelEnd = eTcomment.getSelectionEnd();
				boolean nOverMaxLength = s.length() > 120;
				if (nOverMaxLength) {
					s.delete(nSelStart - 1, nSelEnd);
					eTcomment.setTextKeepState(s);
				}
				// Refreshes the counter and num after any trim so both show the final length.
				commentNumbertTextView.setText(String.format("%1$s/%2$s",
						eTcomment.getText().length(), 120));
				num = eTcomment.getText().length();
			}
		});
		// 设置按钮选中状态图标，及轮询
		if (spManager.getTxQQLoginInfo() != null) {
			qqImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.miku_share_zone_a));
			qqIsCheck = true;
		}
		if (spManager.getTxWeiBoLoginInfo() != null) {
			txWeiboImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.miku_share_tent_a));
			tentWeiboIsCheck = true;
		}
		if (spManager.getSinaBoLoginInfo() != null) {
			sinaWeiboImageView.setImageDrawable(getResources().getDrawable(
					R.drawable.miku_share_sina_a));
			sinaWeiboIsCheck = true;
		}
		// The WeChat API is only created when the client is installed; the WeChat popup is only
		// opened after the same check.
		if (checkWXisInstalled()) {
			weixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID",
					false);
			weixinApi.registerApp("YOUR_WEIXIN_APP_ID");
		}
		// Every clickable view, including the popup's buttons added later, is routed to the single
		// onClick handler.
		qqImageView.setOnClickListener(this);
		txWeiboImageView.setOnClickListener(this);
		sinaWeiboImageView.setOnClickListener(this);
		wXFriendsImageView.setOnClickListener(this);
		smsImageView.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
	}

	/**
	 * 初始化组件
	 */
	private void init() {
		shareImage = (ImageView) findViewById(R.id.share_image);
		eTcomment = (EditText) findViewById(R.id.comment);

		qqImageView = (ImageView) findViewById(R.id.find_friend_through_tencent_qq);
		txWeiboImageView = (ImageView) findViewById(R.id.find_friend_through_tencent_weibo);
		sinaWeiboImageView = (ImageView) findViewById(R.id.find_friend_through_sina_weibo);
		wXFriendsImageView = (ImageView) findViewById(R.id.find_friend_through_tencent_weixin);
		smsImageView = (ImageView) findViewById(R.id.find_friend_through_sms);
		leftButton = (ImageButton) findViewById(R.id.title_left_btn);
		topTitleTextview = (TextView) findViewById(R.id.top_title_textview);
		commentNumbertTextView = (TextView) findViewById(R.id.comment_number);
		rightButton = (ImageButton) findViewById(R.id.title_right_btn);
		rightButton.setBackgroundResource(R.drawable.miku_selector_top_right_btn);
	}

	/**
	 * 根据指定路径，加载图片到imageView
	 */
	private void loadImageAsync(String ropmPhotoPath, ImageView imageView) {
		// The URL is the room info site plus the relative path, e.g. a path "a.jpg" gives
		// ROOMINFOSITE + "/a.jpg". It is also kept in picUrl for the shares that take a URL.
		picUrl = DataManager.ROOMINFOSITE + "/" + ropmPhotoPath;
		mImageFetcher.loadImage(picUrl, imageView);
	}

	/**
	 * 获取房间照片
	 * 
	 * @param roomPhotoPath
	 */
	private void getPhotoImage(final String roomPhotoPath) {
		// 下载房间照片，完成后记录本地路径
		CLMApplication.dataManager.getRoomPhoto(context, roomPhotoPath,
				new HttpDownLoad.HttpRespProgressCallBack() {

					@Override
					public void error(int what) {

					}

					@Override
					public void downRefresh(Context context, File file,
							int percentage) {
					}

					@Override
					public void downFilished(Context context, File file) {
						// The local path is built from the external room photo folder plus the
						// same relative path, not from the file argument. Errors leave it unset.
						picPathLocal = fileManager.getExternalRoomPhoto()
								.getAbsolutePath() + "/" + roomPhotoPath;
					}

					@Override
					public void bufferReady(Context context, File file) {

					}
				});
	}

	/**
	 * 获取分享内容
	 * 
	 * @param roomId
	 */
	public void queryRoomShare(String roomId) {
		roomShareQuery = new RoomShareQuery();
		// The only parameter sent is systemType=1.
		roomShareQuery.addParam("systemType=1");
		CLMApplication.clmApplication.getNetworkService().queryListRequest(
				context, roomShareQuery, new RespCallBack() {
					@Override
					public void receiveData(byte[] response) {
						roomShareQuery = new RoomShareQuery(response);
						roomSharelList = roomShareQuery.getRoomSharesList();
						// An empty or missing list returns early, leaving the comment field and
						// videoUrl as they were.
						if ((roomSharelList == null)
								|| (roomSharelList.size() == 0)) {
							return;
						}
						// Only the first share entry is used.
						roomShare = roomSharelList.get(0);
						// The response arrives off the UI thread, so views are updated through
						// runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								videoUrl = roomShare.getRoomUrl();
								// The marker in the share content is replaced by the invitation
								// code, and the result is formatted into the app introduction
								// string resource.
								eTcomment.setText(context.getString(
										R.string.miku_text_app_introduce, ""
												+ roomShare.getShareContent()
														.replace("#yqm#",
																invitationCode)));
								// Moves the cursor to the end of the inserted text so the user
								// types after it.
								CharSequence text = eTcomment.getText();
								if (text instanceof Spannable) {
									Spannable spanText = (Spannable) text;
									Selection.setSelection(spanText,
											text.length());
								}
							}
						});
					}

					@Override
					public void error(int errorNo) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Clicks judged too fast by isFastDoubleClick are dropped entirely, for every button.
		if (!CommonUtils.isFastDoubleClick()) {
			int id = v.getId();
			// 腾讯QQ
			if (id == R.id.find_friend_through_tencent_qq) {
				// 若没有授权过，则进行授权，否则轮询分享与不分享
				if (spManager.getTxQQLoginInfo() == null) {
					loginByTencentQQ();
				} else {// 轮询，点击分享/不分享
					// With a stored login, each click flips between the lit (_a) and unlit (_u)
					// icon and its flag.
					if (qqIsCheck) {
						qqImageView.setImageDrawable(getResources()
								.getDrawable(R.drawable.miku_share_zone_u));
						qqIsCheck = false;
					} else {
						qqImageView.setImageDrawable(getResources()
								.getDrawable(R.drawable.miku_share_zone_a));
						qqIsCheck = true;
					}
				}
			}
			// 腾讯微博
			else if (id == R.id.find_friend_through_tencent_weibo) {
				if (spManager.getTxWeiBoLoginInfo() == null) {
					loginByTencentWeibo();
				} else {
					if (tentWeiboIsCheck) {
						txWeiboImageView.setImageDrawable(getResources()
								.getDrawable(R.drawable.miku_share_tent_u));
						tentWeiboIsCheck = false;
					} else {
						txWeiboImageView.setImageDrawable(getResources()
								.getDrawable(R.drawable.miku_share_tent_a));
						tentWeiboIsCheck = true;
					}
				}
			}
			// 新浪微博
			else if (id == R.id.find_friend_through_sina_weibo) {
				if (spManager.getSinaBoLoginInfo() == null) {
					loginBySinaWeibo();
				} else {
					if (sinaWeiboIsCheck) {
						sinaWeiboImageView.setImageDrawable(getResources()
								.getDrawable(R.drawable.miku_share_sina_u));
						sinaWeiboIsCheck = false;
					} else {
						sinaWeiboImageView.setImageDrawable(getResources()
								.getDrawable(R.drawable.miku_share_sina_a));
						sinaWeiboIsCheck = true;
					}
				}
			}
			// 返回
			else if (id == R.id.title_left_btn) {
				finish();
				overridePendingTransition(R.anim.miku_slide_in_right,
						R.anim.miku_slide_out_left);
			}
			// 分享
			else if (id == R.id.title_right_btn) {
				// The network check comes first, then at least one of the three targets must be
				// lit; WeChat and SMS are not part of this path.
				if (!TaltaToUtil.isNetworkAvailable(context)) {
					CustomToast.showToast(context, "网络不给力，无法为您提供服务~", 1000);
				} else if (qqIsCheck || tentWeiboIsCheck || sinaWeiboIsCheck) {
					// Disabled so a second tap cannot post twice. shareToThreePart re-enables it
					// only when the text is too long.
					rightButton.setEnabled(false);
					shareToThreePart();
				} else {
					CustomToast.showToast(context, "请点亮一个进行分享~", 1000);
				}
			}
			// 微信分享
			else if (id == R.id.find_friend_through_tencent_weixin) {
				if (checkWXisInstalled()) {
					openImage(v);
				} else {
					CustomToast.showToast(context, "安装微信才能使用微信分享", 2000);
				}
			}
			// 分享到微信朋友
			else if (id == R.id.btn_share_to_winxin_friend) {
				// These ids belong to the popup built in openImage, so popupWindow is already set
				// when they are clicked.
				popupWindow.dismiss();
				content = eTcomment.getText().toString().trim();
				try {
					// Friend sharing passes title as the title argument; the circle-of-friends
					// call below passes content in that position. Any exception only shows a
					// toast.
					Share.weiXinShare(context, true, weixinApi, content, title,
							picPathLocal, videoUrl);
				} catch (Exception e) {
					CustomToast.showToast(context, "分享到微信朋友失败！", 1000);
				}
			}
			// 分享到微信朋友圈
			else if (id == R.id.btn_share_to_winxin_circle_of_friends) {
				popupWindow.dismiss();
				content = eTcomment.getText().toString().trim();
				try {
					Share.weiXinShare(context, false, weixinApi, content,
							content, picPathLocal, videoUrl);
				} catch (Exception e) {
					CustomToast.showToast(context, "分享到微信朋友圈失败！", 1000);
				}
			}
			// 取消
			else if (id == R.id.btn_to_winxin_cancel) {
				popupWindow.dismiss();
			}
			// 通过短息分享
			else if (id == R.id.find_friend_through_sms) {
				// Sends the trimmed comment text; the result comes back through onActivityResult.
				content = eTcomment.getText().toString().trim();
				shareToSMS(content);
			}
		}
	}

	/**
	 * 判断是否安装微信
	 * 
	 * @return
	 */
	private boolean checkWXisInstalled() {
		boolean isInstalled = false;
		PackageManager pm = getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which leaves
			// isInstalled false.
			pm.getPackageInfo("com.tencent.mm",
					PackageManager.GET_INSTRUMENTATION);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return isInstalled;
	}

	/**
	 * 分享到三方
	 */
	private void shareToThreePart() {
		// Over the limit, shows a toast and re-enables the button; nothing is posted.
		if (num > 120) {
			CustomToast.showToast(context, "分享字数过多~", 1000);
			rightButton.setEnabled(true);
		} else {
			content = eTcomment.getText().toString().trim();
			// 分享到QQ空间
			if (qqIsCheck) {
				// Each lit target posts its share and then records one statistic with its type
				// code.
				Share.qZoneShare(title, content, picUrl, videoUrl);
				addShareStatisic(userId, SHARE_TO_TENCENT_QQ);
			}

			// Sina takes the local file path rather than the URL, and is skipped when that path is
			// the empty string.
			if (sinaWeiboIsCheck && !"".equals(picPathLocal)) {
				Share.sinaWeiboShare(content, picPathLocal, videoUrl);
				addShareStatisic(userId, SHARE_TO_SAIN_WEIBO);
			}

			if (tentWeiboIsCheck) {
				Share.tentWeiboShare(content, picUrl, videoUrl);
				addShareStatisic(userId, SHARE_TO_TENCENT_WEIBO);
			}
			// The button stays disabled while the task query runs; its callbacks close the
			// activity.
			rightButton.setEnabled(false);
			queryClientTask(userId);
		}
	}

	/**
	 * 分享到三方统计
	 */
	private void addShareStatisic(String userId, int shareType) {
		// Fire-and-forget: the response and any error are ignored.
		addShareStatisic = new AddShareStatisic();
		addShareStatisic.addParam("accountid=" + userId);
		addShareStatisic.addParam("shareType=" + shareType);
		CLMApplication.clmApplication.getNetworkService().commonRequest(
				context, addShareStatisic, new RespCallBack() {

					@Override
					public void receiveData(byte[] response) {

					}

					@Override
					public void error(int errorNo) {

					}
				});
	}

	/**
	 * Receive the result from a previous call to
	 * {@link #startActivityForResult(Intent, int)}. This method will be called
	 * when an activity launched via startActivityForResult() exits.
	 * 
	 * @param requestCode
	 *            The integer request code originally supplied to
	 *            startActivityForResult(), allowing you to identify who this
	 *            result came from.
	 * @param resultCode
	 *            The integer result code returned by the child activity through
	 *            its setResult().
	 * @param data
	 *            An Intent, which can return result data to the caller (various
	 *            data can be attached to Intent "extras").
	 **/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both SDK handlers get every result, because this activity starts both the Sina and QQ
		// authorizations.
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		// 新浪回调
		if (sinaWeiboSsoHandler != null) {
			sinaWeiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// qq回调
		if (mTencentQQ != null) {
			mTencentQQ.onActivityResult(requestCode, resultCode, data);
		}
		switch (requestCode) {
		// Matches the request code used in shareToSMS. resultCode is not checked, so any return
		// from the SMS screen counts as a share.
		case 9099:// 短信发送成功
			addShareStatisic(userId, SHARE_TO_TENCENT_SMS);
			queryClientTask(userId);
			Log.i(tag, "短信发送成功！");
			break;
		default:
			break;
		}
	}

	/****************************************************** 新浪 *******************************************************/

	/**
	 * 微博认证授权回调类。SSO 授权时，需要在 onActivityResult 中调用 sinaWeiboSsoHandler
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// A valid session carries token, expiry in seconds and user id in the bundle.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 获得token
				String token = values.getString("access_token");
				// 获得过期时间
				String expires_in = values.getString("expires_in");
				// 获得唯一用户id
				String uid = values.getString("uid");
				// Expiry in seconds becomes an absolute time in milliseconds: expires_in "3600"
				// gives now + 3,600,000.
				long expires_time = System.currentTimeMillis()
						+ Long.parseLong(expires_in) * 1000;
				Log.i("新浪回调接口:", "expires_in:" + expires_in
						+ "uid:" + uid + "expires_time:" + expires_time);
				// loginWay 3 marks Sina for requestServerUserInfo.
				if (isSessionValid(token, expires_time)) {
					// 到自己服务器第三方登陆
					requestServerUserInfo(token, 3,
							expires_in, uid, "");
				}
			} else {
				// An invalid session may carry a code, which is added to the message shown.
				String code = values.getString("code");
				String msg = "登录异常";
				if (!TextUtils.isEmpty(code)) {
					msg = msg + "\nObtained the code: " + code;
				}
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			CustomToast.showToast(getApplicationContext(), "登录取消", 1000);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			e.printStackTrace();
			CustomToast.showToast(getApplicationContext(),
					"登录异常: " + e.getMessage(), 1000);
		}
	}

	/****************************************************** 腾讯QQ ********************************************************/

	/**
	 * 登录授权
	 */
	private void loginByTencentQQ() {
		// A new instance per login is kept in mTencentQQ so onActivityResult can forward results
		// to it.
		mTencentQQ = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		QQLoginUiListener loginUiListener = new QQLoginUiListener();
		mTencentQQ.login(this, SCOPE, loginUiListener);
	}

	/**
	 * QQ Listener
	 */
	private class QQLoginUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			// optString yields an empty string for a missing key, which isSessionValid rejects for
			// the token.
			String token = response.optString("access_token");
			String expires_in = response.optString("expires_in");
			String openid = response.optString("openid");
			// 过期时间以秒为单位，换算为毫秒
			long expires_time = System.currentTimeMillis()
					+ Long.parseLong(expires_in) * 1000;
			// loginWay 2 marks QQ for requestServerUserInfo.
			if (isSessionValid(token, expires_time)) {
				// 上传到自己服务器
				requestServerUserInfo(token, 2, expires_in,
						openid, "");
			}
		}

		@Override
		public void onCancel() {
			CustomToast.showToast(getApplicationContext(), "登录取消", 1000);
		}

		@Override
		public void onError(UiError e) {
			CustomToast.showToast(getApplicationContext(), "登录错误 : 代码:"
					+ e.errorCode + ", 错误信息:" + e.errorMessage + ", 详情:"
					+ e.errorDetail, 1000);
		}

	}

	/****************************************************** 腾讯微博 ****************************************************/

	private void loginByTencentWeibo() {
		// App id and secret come from the manifest meta-data; the id string is parsed to a long.
		long appid = Long.valueOf((String) CommonUtils
				.getAndroidManifestMetaData("TX_WEIBO_APPKEY"));// 应用管理后台申请到的appid
		String app_secket = (String) CommonUtils
				.getAndroidManifestMetaData("TX_WEIBO_SECRET");// 申请到的Appsecret
		auth(appid, app_secket);
	}

	private void loginBySinaWeibo() {

		// 获取SinaSSO实例
		mWeiboAuth = new WeiboAuth(ShareActivity.this, "YOUR_SINA_APP_KEY",
				"http://login.example/ios_html.html",
				"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog," + "invitation_write");
		sinaWeiboSsoHandler = new SsoHandler(ShareActivity.this, mWeiboAuth);
		// 授权，若用户手机上安装的有weibo客户端，那么会跳转到weibo客户端，反之，则会跳转到浏览器进行认证
		sinaWeiboSsoHandler.authorize(new AuthDialogListener());
	}

	/**
	 * 判断Token是否过期
	 * 
	 * @param token
	 * @param expires_time
	 * @return
	 */
	public boolean isSessionValid(final String token, final long expires_time) {
		// Valid when the token is non-empty and the expiry is either 0 or still ahead. Callers
		// pass now plus seconds times 1000, so any positive expires_in passes at once.
		return !TextUtils.isEmpty(token)
				&& (expires_time == 0 || (System.currentTimeMillis() < expires_time));
	}

	/**
	 * 腾讯微博授权，未安装客户端或版本不匹配时打开网页授权页面
	 * 
	 * @param appid
	 *            申请到的appid
	 * @param app_secket
	 *            申请到的app_secket
	 */
	private void auth(long appid, String app_secket) {
		try {
			// The application context is captured for the listener, which outlives this call.
			final Context context = getApplicationContext();
			// The listener is registered before AuthHelper.auth starts the flow. A missing or
			// mismatched client falls back to the Authorize screen.
			AuthHelper.register(this, appid, app_secket, new OnAuthListener() {

				@Override
				public void onWeiBoNotInstalled() {

					Intent i = new Intent(context, Authorize.class);
					startActivity(i);

				}

				@Override
				public void onWeiboVersionMisMatch() {

					Intent i = new Intent(context, Authorize.class);
					startActivity(i);

				}

				@Override
				public void onAuthFail(int result, String err) {

					CustomToast.showToast(context, "登录异常: " + err, 1000);
				}

				@Override
				public void onAuthPassed(String name, WeiboToken token) {
					// loginWay 4 marks Tencent Weibo; the expiry is converted to a string to match
					// the other logins.
					requestServerUserInfo(token.accessToken, 4,
							String.valueOf(token.expiresIn), token.openID, "");
				}
			});
			AuthHelper.auth(this, "");
		} catch (Exception e) {
			// Any failure during registration or auth is only printed; nothing is shown to the
			// user.
			e.printStackTrace();
		}
	}

	/**
	 * 登录请求接口，注意，需要传loginWay参数
	 * 
	 * @param threeid
	 * @param accessToken
	 * @param expiredTime
	 * @param loginWay
	 */
	public void requestServerUserInfo(String accessToken, final int loginWay,
			final String expireTime, String threeId, String picurl) {
		// Skipped once the activity is finishing, so no request outlives the screen.
		if (!isFinishing()) {
			UserQQLogin userQQLogin = new UserQQLogin();

			// Only token, login way and third-party id are sent; expireTime is stored on the
			// returned LoginInfo instead, and picurl is not used.
			userQQLogin.addParam("accessToken=" + accessToken);
			userQQLogin.addParam("loginway=" + loginWay);
			userQQLogin.addParam("threeID=" + threeId);
			CLMApplication.clmApplication.getNetworkService().commonRequest(
					this, userQQLogin, new RespCallBack() {

						@Override
						public void receiveData(final byte[] response) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Parsed on the UI thread because the stored info and icons
									// are updated right after.
									UserQQLogin qqUserQQLogin = new UserQQLogin(
											response);
									final LoginInfo loginInfo = qqUserQQLogin
											.getLoginInfo();
									loginInfo.setExpiredTime(expireTime);// 设置过期时间
									final SPReinstallNotClearData spManager = CLMApplication.clmApplication
											.getSpReinstallNotClearData();
									// 如果当前没有登录信息，就设置本次登录信息为当前登录信息
									if (spManager.getCurrentLoginInfo() == null) {
										spManager
												.saveCurrentLoginInfo(loginInfo);
									}
									// Already on the UI thread here, so this runs at once. It
									// saves the login under the matching key and lights the icon:
									// 2 is QQ, 4 is Tencent Weibo, 3 is Sina.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// 保存信息
											if (loginWay == 2) {
												spManager
														.saveTxQQLoginInfo(loginInfo);
												qqImageView
														.setImageDrawable(getResources()
																.getDrawable(
																		R.drawable.miku_share_zone_a));
												qqIsCheck = true;
											} else if (loginWay == 4) {
												spManager
														.saveTxWeiBoLoginInfo(loginInfo);
												txWeiboImageView
														.setImageDrawable(getResources()
																.getDrawable(
																		R.drawable.miku_share_tent_a));
												tentWeiboIsCheck = true;
											} else if (loginWay == 3) {
												spManager
														.saveSinaWeiBoLoginInfo(loginInfo);
												sinaWeiboImageView
														.setImageDrawable(getResources()
																.getDrawable(
																		R.drawable.miku_share_sina_a));
												sinaWeiboIsCheck = true;
											}
										}
									});
								}
							});
						}

						@Override
						public void error(int errorNo) {

						}
					});
		}
	}

	/**
	 * 微信分享对话框显示
	 * 
	 * @param v
	 */
	private void openImage(View v) {
		// The popup view holds the three WeChat buttons, whose clicks reach onClick by id.
		View view = LayoutInflater.from(context).inflate(
				R.layout.miku_dialog_view_winxin_share2, null);
		LinearLayout friend = (LinearLayout) view
				.findViewById(R.id.btn_share_to_winxin_friend);
		LinearLayout friends = (LinearLayout) view
				.findViewById(R.id.btn_share_to_winxin_circle_of_friends);
		LinearLayout cancel = (LinearLayout) view
				.findViewById(R.id.btn_to_winxin_cancel);
		friend.setOnClickListener(this);
		friends.setOnClickListener(this);
		cancel.setOnClickListener(this);
		popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Outside touches, focus and a background drawable are set together so the popup can take
		// the back key and touches outside it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside dismisses the popup; returning false lets the event carry on.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
				}
				return false;
			}
		});

		// 设置按钮监听
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Back closes only the popup and consumes the key, so the activity stays open.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();

					return true;
				}
				return false;
			}
		});

		// The view must be focusable in touch mode for the key listener above to receive the back
		// key.
		view.setFocusableInTouchMode(true);

		popupWindow.setAnimationStyle(R.style.miku_PopupAnimation);
		// Shown at the bottom of the window that holds the clicked view.
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 短信分享
	 */
	private void shareToSMS(String content) {
		// smsto: with no number leaves the recipient for the user; the comment is prefilled as the
		// message body.
		Uri uri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", content);
		// Request code 9099 is what onActivityResult checks to record the SMS statistic.
		startActivityForResult(intent, 9099);
	}

	/**
	 * 查询分享任务，完成后结束页面
	 */
	private void queryClientTask(String userId) {
		clientTaskQuery = new ClientTaskQuery();
		clientTaskQuery.addParam("accountid=" + userId);
		// Asks for this account's mobileShareTask entry.
		clientTaskQuery.addParam("taskCode=mobileShareTask");
		CLMApplication.clmApplication.getNetworkService()
				.commonRequestWithOutThread(context, clientTaskQuery,
						new RespCallBack() {

							@Override
							public void receiveData(byte[] response) {
								clientTaskQuery = new ClientTaskQuery(response);
								clientTaskList = clientTaskQuery
										.getClientTaskList();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// With no task, the activity finishes with a success toast
										// and stores newTaskShare = true.
										if (clientTaskList == null
												|| clientTaskList.size() == 0) {
											if (shareBySMS) {
												finishThisActivity();
												CustomToast.showToast(context,
														"分享成功！", 1000);
												TaltaToUtil
														.saveBooleanValueToPref(
																context,
																"newTaskShare",
																true);
											}
											Log.i("shareActivity",
													"clientTaskList == null && clientTaskList.size() == 0");
										} else {
											// Only the first task is checked; status "1" triggers
											// an update, and the activity finishes in this branch
											// too.
											clientTask = clientTaskList.get(0);// 获取任务
											// 如果为1进行更新
											if (clientTask.getAccountTaskStaus()
													.equals("1")) {
												updateTaskStatus(clientTask);
											}
											if (shareBySMS) {
												finishThisActivity();
												CustomToast.showToast(context,
														"分享成功！", 1000);
												TaltaToUtil
														.saveBooleanValueToPref(
																context,
																"newTaskShare",
																true);
											}
											Log.i("shareActivity",
													"!clientTask.getAccountTaskStaus().equals(1)");
										}
									}
								});
							}

							@Override
							public void error(int errorNo) {
								// A failed query still reports success and closes the screen,
								// since the posts were already sent.
								finishThisActivity();
								CustomToast.showToast(context, "分享成功！", 1000);
								TaltaToUtil.saveBooleanValueToPref(context,
										"newTaskShare", true);
							}
						});
	}

	/**
	 * 更新任务状态
	 * 
	 * @param clientTask
	 */
	private void updateTaskStatus(ClientTask clientTask) {
		UpdateTaskStatus updateTaskStatus = new UpdateTaskStatus();
		// Identifies the task by its accountTaskId; errors are ignored.
		updateTaskStatus
				.addParam("accountTaskId=" + clientTask.getAccountTaskId());
		CLMApplication.clmApplication
				.getNetworkService()
				.commonRequestWithOutThread(context, updateTaskStatus,
						new RespCallBack() {

							@Override
							public void receiveData(byte[] response) {
								// On success it shows the same finish, toast and flag as
								// queryClientTask, so these can run twice.
								if (shareBySMS) {
									finishThisActivity();
									CustomToast.showToast(context, "分享成功！",
											1000);
									TaltaToUtil.saveBooleanValueToPref(context,
											"newTaskShare", true);
								}
								Log.i("shareActivity", "更新分享任务状态");
							}

							@Override
							public void error(int errorNo) {
							}
						});
	}

	/**
	 * Closes with the same slide animation used by the title's back button; called after sharing
	 * and on the back key.
	 */
	public void finishThisActivity() {
		finish();
		overridePendingTransition(R.anim.miku_slide_in_right,
				R.anim.miku_slide_out_left);
	}
	
	/**
	 * 监听返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, is taken; repeats from a held key go to
		// the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishThisActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
