/*
 * Runs a sign-in screen that logs a user in either with an account id and password or through the
 * QQ, Tencent Weibo or Sina Weibo SDKs. Each path ends in requestServerUserInfo, which builds a
 * UserQQLogin request, starts a background task and sends the request to the server. When the
 * reply carries an account id, it stores the LoginInfo in SPReinstallNotClearData, fires an
 * invitation-code query and a time-activity query, sets RESULT_LOGGED_IN and finishes. The SDK
 * objects made by the login buttons are kept in fields because onActivityResult forwards results
 * to them. A guide panel is shown until the "newTaskLogins" preference flag is set, and it stays
 * hidden after that.
 */
package com.live.clm.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.live.clm.R;
import com.live.clm.backgroundtask.LoginAndStayInApp30secTask;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.data.model.InvitationCode;
import com.taltato.api.data.model.LoginInfo;
import com.taltato.api.data.model.QueryTimeActivity;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.TimeActivityQuery;
import com.taltato.api.protocol.UserInvitationCode;
import com.taltato.api.protocol.UserQQLogin;
import com.taltato.api.util.CommonUtils;
import com.taltato.api.util.TaltaToUtil;
import com.taltato.api.util.PassWordUtil;
import com.taltato.api.view.dialog.CustomToast;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements OnClickListener {
    /**
     * Holds the activity itself; it is used for preferences and toasts, including inside network
     * callbacks.
     */
    private Context context = this;

    private Button loginForSinaWeibo;
    private Button loginForQQ, loginForTxWeibo;
    private Button mikuLoginBtn;
    private EditText accountIdEditText;
    private EditText pwdEditText;
    private ProgressDialog loginProgress;
    private ImageButton leftButton, rightButton;
    private TextView topTitleTextview;
    
    private RelativeLayout newTaskLoginPanel;
    private ImageView regestYindaoImageView,otherYindaoImageView,loginYindaoImageView;
    private Tencent mTencentQQ;
    /**
     * Permission list passed to Tencent.login when the QQ flow starts.
     */
    private static final String SCOPE = "add_share,add_pic_t,get_info，get_simple_userinfo,list_album,upload_pic,add_album";
    /**
     * These four fields are replaced by the response callbacks of queryUserInvitationCode and
     * queryTimeActivity each time those queries return.
     */
    private QueryTimeActivity timeActivity;
    private TimeActivityQuery timeActivityQuery;
    private UserInvitationCode userInvitationCode;
    private InvitationCode invitationCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.miku_login);
        init();
        // Alpha 180 of 255 makes the panel background about 70% opaque, so the login form shows
        // through it.
        newTaskLoginPanel.getBackground().setAlpha(180);
        // Once any guide image or the back key has set this flag, the panel stays hidden on later
        // visits.
        if(TaltaToUtil.getBooleanValueFromPref(context, "newTaskLogins")){
        	newTaskLoginPanel.setVisibility(View.GONE);
        }
        // Prefills the account id saved after the last successful password login (accountType 1).
        // The numeric input type brings up a number keypad.
        accountIdEditText.setText(TaltaToUtil.getValueFromPref(context, "accountid_login"));
        accountIdEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        
        mikuLoginBtn.setOnClickListener(this);
        
        rightButton.setImageResource(R.drawable.miku_selector_register_btn);
        rightButton.setOnClickListener(this);
        topTitleTextview.setText(R.string.miku_pref_title_login);
        leftButton.setOnClickListener(this);

        loginForQQ.setOnClickListener(this);
        loginForTxWeibo.setOnClickListener(this);
        loginForSinaWeibo.setOnClickListener(this);
        // The dialog is shown by requestServerUserInfo. Because it is cancelable, back dismisses
        // it, but the request still completes and can finish the activity.
        loginProgress = new ProgressDialog(this);
        loginProgress.setMessage("正在为您登陆e秀...");
        loginProgress.setCancelable(true);
        // The codes match requestServerUserInfo's accountType values (2 QQ, 4 Tencent Weibo, 3
        // Sina Weibo). A missing extra gives -1 and leaves the screen waiting for input.
        // performClick goes through onClick, including its double-click guard.
        int loginType = getIntent().getByteExtra("loginType", (byte)-1);
        if (loginType == 2) { // 腾讯qq
            loginForQQ.performClick();
        } else if (loginType == 4) { // 腾讯微博
            loginForTxWeibo.performClick();
        } else if (loginType == 3) { // 新浪微博
            loginForSinaWeibo.performClick();
        }
    }
    /**
     * The SsoHandler is built from this WeiboAuth and is kept so onActivityResult can hand it the
     * authorization result.
     */
    private WeiboAuth mWeiboAuth;
    private SsoHandler sinaWeiboSsoHandler;

    /**
     * Must run before onCreate touches any view, because every view field stays null until these
     * lookups are done.
     */
    private void init() {
    	newTaskLoginPanel = (RelativeLayout)findViewById(R.id.yindao_panel);
    	regestYindaoImageView = (ImageView)findViewById(R.id.regest_yindao_imageView);
    	otherYindaoImageView = (ImageView)findViewById(R.id.other_yindao_imageView);
    	loginYindaoImageView = (ImageView)findViewById(R.id.login_yindao_imageView);
    	
    	regestYindaoImageView.setOnClickListener(this);
    	otherYindaoImageView.setOnClickListener(this);
    	loginYindaoImageView.setOnClickListener(this);
    	
        accountIdEditText = (EditText) findViewById(R.id.login_for_miku_id);
        pwdEditText = (EditText) findViewById(R.id.login_for_miku_pwd);
        mikuLoginBtn = (Button) findViewById(R.id.login_for_miku);

        leftButton = (ImageButton) findViewById(R.id.title_left_btn);
        rightButton = (ImageButton) findViewById(R.id.title_right_btn);

        loginForQQ = (Button) findViewById(R.id.login_for_qq);
        loginForTxWeibo = (Button) findViewById(R.id.login_for_tx_weibo);
        loginForSinaWeibo = (Button) findViewById(R.id.login_for_sina_weibo);
        topTitleTextview = (TextView) findViewById(R.id.top_title_textview);

    }

    @Override
    public void onClick(View v) {
        // Ignores a second tap that lands too soon after the first, so a login request or screen
        // launch is not started twice.
        if (CommonUtils.isViewFastDoubelClicked(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.title_left_btn) {
            finish();
            overridePendingTransition(R.anim.miku_slide_in_right, R.anim.miku_slide_out_left);
        } else if (id == R.id.title_right_btn) {
            Intent intent = new Intent();
            intent.setClass(this, RegisterActivity.class);
            // Request code 1008 is checked in onActivityResult, where resultCode 1 copies the
            // registered user id into the account field.
            startActivityForResult(intent, 1008);
            overridePendingTransition(R.anim.miku_slide_in_left, R.anim.miku_slide_out_right);
        } else if (id == R.id.login_for_qq) {// QQ登录
        	loginByTencentQQ();
        } else if (id == R.id.login_for_tx_weibo) {// 腾讯微博登录
        	loginByTencentWeibo();
        } else if (id == R.id.login_for_sina_weibo) {// 新浪微博登录
        	loginBySinaWeibo();
        } else if (id == R.id.login_for_miku) {
        	String accountId = accountIdEditText.getText().toString();
        	String pwd = pwdEditText.getText().toString();
        	// A blank or whitespace-only entry is rejected. spaceCount also rejects any internal
        	// space, so "12 34" fails even though it is not blank.
        	if("".equals(accountId.trim())){
        		CustomToast.showToast(context, "请输入e秀账号", 1000);
        		return;
        	}else if(TaltaToUtil.spaceCount(accountId) > 0){
        		CustomToast.showToast(context, "e秀账号不能含有空格哦~", 1000);
        		return;
        	}
        	if("".equals(pwd.trim())){
        		CustomToast.showToast(context, "请输入密码", 1000);
        		return;
        	}else if(TaltaToUtil.spaceCount(pwd) > 0){
        		CustomToast.showToast(context, "密码不能含有空格哦~", 1000);
        		return;
        	}
        	// Password login sends accountType 1 with no token or expiry. The password is
        	// MD5-hashed before it is sent, and the account id travels in the openId parameter.
        	requestServerUserInfo("", 1, "", accountId, false, PassWordUtil.MD5Encrypt(pwd));
        } else if (id == R.id.regest_yindao_imageView) {// 注册
        	// onClick already runs on the UI thread, so this Runnable executes at once and then
        	// the register screen opens.
        	runOnUiThread(new Runnable() {
        		@Override
				public void run() {
					newTaskLoginPanel.setVisibility(View.GONE);
					TaltaToUtil.saveBooleanValueToPref(context, "newTaskLogins", true);
				}
			});
            Intent intent = new Intent();
            intent.setClass(this, RegisterActivity.class);
            startActivityForResult(intent, 1008);
            overridePendingTransition(R.anim.miku_slide_in_left, R.anim.miku_slide_out_right);
        } else if (id == R.id.other_yindao_imageView) {// 其它方式
        	runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			newTaskLoginPanel.setVisibility(View.GONE);
        			TaltaToUtil.saveBooleanValueToPref(context, "newTaskLogins", true);
        		}
        	});
        } else if (id == R.id.login_yindao_imageView) {// 登录
        	runOnUiThread(new Runnable() {
        		@Override
				public void run() {
					newTaskLoginPanel.setVisibility(View.GONE);
					TaltaToUtil.saveBooleanValueToPref(context, "newTaskLogins", true);
				}
			});
        }
    }

    private void loginByTencentQQ() {
        // A new Tencent instance is made on each tap and stored in mTencentQQ so onActivityResult
        // can pass results to it.
        mTencentQQ = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        QQLoginUiListener loginUiListener = new QQLoginUiListener();
        mTencentQQ.login(this, SCOPE, loginUiListener);
    }

    private void loginByTencentWeibo() {
        // Reads the app key and secret from manifest meta-data. The key must be a numeric string
        // for Long.valueOf to accept it.
        long appid = Long.valueOf((String) CommonUtils.getAndroidManifestMetaData("TX_WEIBO_APPKEY"));
        String app_secket = (String) CommonUtils.getAndroidManifestMetaData("TX_WEIBO_SECRET");
        auth(appid, app_secket);
    }

    private void loginBySinaWeibo() {
        mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_WEIBO_APP_KEY", "http://login.example/ios_html.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // sinaWeiboSsoHandler must stay set until onActivityResult calls authorizeCallBack, which
        // completes the flow and triggers AuthDialogListener.
        sinaWeiboSsoHandler = new SsoHandler(this, mWeiboAuth);
        sinaWeiboSsoHandler.authorize(new AuthDialogListener());
    }

    /**
     * True when the token is non-empty and either expiresTime is 0 (no expiry) or still in the
     * future. Callers pass now plus expires_in seconds, so with token "abc" and expires_in 3600
     * this returns true.
     */
    public boolean isSessionValid(String token, long expiresTime) {
        return !TextUtils.isEmpty(token) && (expiresTime == 0 || (System.currentTimeMillis() < expiresTime));
    }

    /**
     * 鉴权
     * 
     * @param appid
     * @param app_secket
     */
    private void auth(long appid, String app_secket) {
        try {
            // The application context here shadows the activity field and is only used to build
            // the Authorize intents.
            final Context context = this.getApplicationContext();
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
                	// Failures are dropped here. The progress dialog has not been shown yet, so
                	// there is no UI to reset.
                	return;
                }

                @Override
                public void onAuthPassed(String name, WeiboToken token) {
                	// Tencent Weibo login uses accountType 4; the numeric expiresIn is turned into
                	// a string and openID identifies the user.
                	requestServerUserInfo(token.accessToken, 4, "" + token.expiresIn,
                			token.openID, true, "");
                }
            });
            // auth is called after register so the listener above is in place before any callback
            // arrives.
            AuthHelper.auth(this, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求服务器获取用户信息
     * 
     * @param accessToken
     *            票据
     * @param accountType
     *            帐号类型 (1:e秀 2：qq 3:sina微博 4:微博)
     * @param expireTime
     *            失效期
     * @param openId
     *            每个平台唯一标示
     * @param isThree
     *            是否为第三方登入
     * @param pwd
     *            e秀密码
     */
    public void requestServerUserInfo(String accessToken, final int accountType, final String expireTime,
            final String openId, Boolean isThree, String pwd) {
        // Stops early when the activity is closing, so no dialog is shown on a window that is
        // going away and no request is sent.
        if (isFinishing()) {
            return;
        }
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mikuLoginBtn.setText("登录中...");
                }
            });
            // Failures from showing the dialog are swallowed so the request is still sent.
            loginProgress.show();
        } catch (Exception e) {
        }

        SPReinstallNotClearData spReinstallNotClearData = CLMApplication.clmApplication.getSpReinstallNotClearData();
        UserQQLogin userQQLogin = new UserQQLogin();
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Third-party logins send the SDK token, the platform id and the stored oemid. Password
        // login sends the user id, the hashed password and a fixed deviceSource of 3.
        if (isThree) {// 第三方登入
            userQQLogin.addParam("accessToken=" + accessToken);
            userQQLogin.addParam("loginway=" + accountType);
            userQQLogin.addParam("threeID=" + openId);
            userQQLogin.addParam("oemId=" + spReinstallNotClearData.getIntValue("oemid"));
        } else {// e秀登入
            userQQLogin.addParam("userid=" + openId);
            userQQLogin.addParam("userpwd=" + pwd);
            userQQLogin.addParam("deviceSource=3");
            userQQLogin.addParam("loginway=" + accountType);
        }
        // The Wi-Fi MAC address is added for both login kinds.
        userQQLogin.addParam("mac=" + wifiManager.getConnectionInfo().getMacAddress());
        // 后台登录并停留30秒的任务
        LoginAndStayInApp30secTask stayInRoom30sec = new LoginAndStayInApp30secTask();
        // The background task starts on every call, before the server answers and whatever the
        // outcome.
        CLMApplication.backGroundTaskManager.executeTask("LoginAndStayInApp30secTask", stayInRoom30sec);

        CLMApplication.clmApplication.getNetworkService()
                .commonRequest(LoginActivity.this, userQQLogin, new RespCallBack() {
                    @Override
                    public void receiveData(byte[] data) {
                        UserQQLogin userQQLogin = new UserQQLogin(data);
                        final LoginInfo loginInfo = userQQLogin.getLoginInfo();
                        // A reply without an account id counts as a failed login for every account
                        // type. The password field is cleared and the button text is restored.
                        if (loginInfo.getAccountid() == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pwdEditText.setText("");
                                    mikuLoginBtn.setText("登录");
                                    loginProgress.dismiss();
                                    CustomToast.showToast(context, "e秀账号或密码错误，请重新登录！", 1000);
                                }
                            });
                        } else {
                            // Stores the expiry exactly as the caller passed it, for example
                            // "3600" from an SDK or "" for password login.
                            loginInfo.setExpiredTime(expireTime);
                            // Both follow-up queries run asynchronously. The activity finishes
                            // without waiting for them, and their callbacks only write
                            // preferences.
                            queryUserInvitationCode(loginInfo);
                            queryTimeActivity(loginInfo);
                            SPReinstallNotClearData spManager = CLMApplication.clmApplication.getSpReinstallNotClearData();
                            // The current login is only saved when none is stored, so an existing
                            // current login is kept.
                            if (spManager.getCurrentLoginInfo() == null) {
                                spManager.saveCurrentLoginInfo(loginInfo);
                            }
                            // Each account type has its own stored slot. Only password login also
                            // saves the account id used to prefill the field next time.
                            if (accountType == 2) {// 保存QQ帐号信息
                                spManager.saveTxQQLoginInfo(loginInfo);
                            } else if (accountType == 4) {// 保存TX微博帐号信息
                                spManager.saveTxWeiBoLoginInfo(loginInfo);
                            } else if (accountType == 3) {// 保存新浪微博信息
                                spManager.saveSinaWeiBoLoginInfo(loginInfo);
                            } else if (accountType == 1) {// 保存e秀信息
                                spManager.saveMikuLoginInfo(loginInfo);

                                TaltaToUtil.saveValueToPref(context, "accountid_login", openId);
                            }

                            // The result is set before finish so the calling screen receives
                            // RESULT_LOGGED_IN.
                            setResult(LoginController.RESULT_LOGGED_IN);
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mikuLoginBtn.setText("登录");
                                    }
                                });
                                try {
                                    loginProgress.dismiss();
                                } catch (Exception e) {
                                }

                            }
                            // Writes the "newTaskLogin" key, which is separate from the
                            // "newTaskLogins" key that controls the guide panel.
                            TaltaToUtil.saveBooleanValueToPref(context, "newTaskLogin", true);
                            LoginActivity.this.finish();
                        }
                    }

                    @Override
                    public void error(int errorNo) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mikuLoginBtn.setText("登录");
                            }
                        });
                        loginProgress.dismiss();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to whichever SDK objects have been created, before the register
        // result is handled.
        if (sinaWeiboSsoHandler != null) {
            sinaWeiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (mTencentQQ != null) {
            mTencentQQ.onActivityResult(requestCode, resultCode, data);
        }
        // RegisterActivity returns resultCode 1 with a "userid" extra, which goes into the account
        // field.
        if (requestCode == 1008 && resultCode == 1) {
            String userid = data.getStringExtra("userid");
            accountIdEditText.setText(userid);
        }

    }

    class AuthDialogListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // The parsed token is kept in mAccessToken. Only a valid session continues to the
            // server request.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                String token = values.getString("access_token");
                String expires_in = values.getString("expires_in");
                String uid = values.getString("uid");
                // expires_in is in seconds, so "3600" becomes now plus 3,600,000 ms for the
                // isSessionValid check.
                long expires_time = System.currentTimeMillis() + Long.parseLong(expires_in) * 1000;

                Log.i("新浪回调接口:", "expires_in:" + expires_in + "uid:" + uid + "expires_time:"
                        + expires_time);
                if (isSessionValid(token, expires_time)) {
                    // Sina Weibo login uses accountType 3, and its uid serves as the openId.
                    requestServerUserInfo(token, 3, expires_in, uid, true, "");
                }
            } else {
                // On an invalid session the message adds the returned code when one is present; no
                // server request is made.
                String code = values.getString("code");
                String message = "登录异常";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            CustomToast.showToast(getApplicationContext(), "登录取消", 1000);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            e.printStackTrace();
            CustomToast.showToast(getApplicationContext(), "登录异常: " + e.getMessage(), 1000);
        }
    }

    private Oauth2AccessToken mAccessToken;

    private class QQLoginUiListener implements IUiListener {
        @Override
        public void onComplete(JSONObject response) {
            // Reads the QQ token, lifetime and openid, and turns the lifetime into an absolute
            // millisecond time the same way the Sina listener does.
            String token = response.optString("access_token");
            String expires_in = response.optString("expires_in");
            String openid = response.optString("openid");
            long expires_time = System.currentTimeMillis() + Long.parseLong(expires_in) * 1000;
            if (isSessionValid(token, expires_time)) {
                // QQ login uses accountType 2.
                requestServerUserInfo(token, 2, expires_in, openid, true, "");
            }
        }

        @Override
        public void onError(UiError e) {
            CustomToast.showToast(getApplicationContext(), "登录错误 : 代码:" + e.errorCode + ", 错误信息:" + e.errorMessage
                    + ", 详情:" + e.errorDetail, 1000);
        }

        @Override
        public void onCancel() {
            CustomToast.showToast(getApplicationContext(), "登录取消", 1000);
        }

    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true tells the system the back key was handled here.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) { // 按下的如果是BACK，同时没有重复
			// The first back press while the guide panel flag is unset hides the panel and sets
			// the flag. Later presses close the screen with the slide animation.
			if (!TaltaToUtil.getBooleanValueFromPref(context, "newTaskLogins")) {
				newTaskLoginPanel.setVisibility(View.GONE);
				TaltaToUtil.saveBooleanValueToPref(context, "newTaskLogins", true);
			}else{
				finish();
				overridePendingTransition(R.anim.miku_slide_in_right, R.anim.miku_slide_out_left);
			}
		} else {
			// Any other key, or a repeated back press, goes to the default handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
    /**
     * Requests the invitation code for the logged-in account together with this device's MAC
     * address.
     */
    private void queryUserInvitationCode(LoginInfo loginInfo) {
		userInvitationCode = new UserInvitationCode();
		userInvitationCode.addParam("accountid=" + loginInfo.getAccountid());
		String macAddress = CommonUtils.getMacAddress(context);
		userInvitationCode.addParam("mac=" + macAddress);
		CLMApplication.clmApplication.getNetworkService()
				.commonRequest(context, userInvitationCode, new RespCallBack() {

					@Override
					public void receiveData(byte[] data) {
						userInvitationCode = new UserInvitationCode(data);
						invitationCode = userInvitationCode.getInvitationCode();
						// Saves the code only when it is present and parses to a positive integer.
						// For example, "0" is not saved, so an earlier saved code is kept.
						if (invitationCode.getInvitationCode() != null
								&& Integer.valueOf(invitationCode.getInvitationCode())
										.intValue() > 0) {
							System.out.println("邀请码："
									+ invitationCode.getInvitationCode());
							TaltaToUtil.saveValueToPref(context,
									"invitationCode",
									invitationCode.getInvitationCode());
						}

					}

					@Override
					public void error(int errorNo) {
					}
				});
	}
    
    /** 
	 * 读取活动状态信息
	 * @param loginInfo 
	 */

	private void queryTimeActivity(LoginInfo loginInfo) {
		// Queries the time-activity state for the logged-in account.
		timeActivityQuery = new TimeActivityQuery();
		timeActivityQuery.addParam("accountid=" + loginInfo.getAccountid());
		CLMApplication.clmApplication.getNetworkService()
				.commonRequest(context,timeActivityQuery, new RespCallBack() {
					@Override  
					public void receiveData(byte[] data) {
						timeActivityQuery = new TimeActivityQuery(data);
						timeActivity = timeActivityQuery.getQueryTimeActivity();
						// Only "failure" and "success" are written to "timeActivityQuery". Any
						// other code, or a null one, leaves the previous value unchanged.
						if (timeActivity.getResultCode() != null) {
							if (timeActivity.getResultCode().equals("failure")) {
								TaltaToUtil.saveValueToPref(context,"timeActivityQuery", timeActivity.getResultCode());
							} else if (timeActivity.getResultCode().equals("success")) {
								TaltaToUtil.saveValueToPref(context,"timeActivityQuery", timeActivity.getResultCode());
							}
						}
					}
					
					// Errors are ignored and the stored state stays unchanged.
					@Override
					public void error(int errorNo) {
					}
					
				});
	}
}
