/*
 * Registration screen: onClick checks the nickname and password, blocks repeat submits with
 * isRegister, URL-encodes the three inputs and passes them to register. register sends a
 * RegisterMikuId request with the nickname, password, fixed source flags, an encoded MAC address
 * and the stored oemid. On a "success" reply it reads the new userid, sends a separate
 * invitation-code request and shows the id and password in a dialog. Closing that dialog returns
 * the id to the caller and finishes the screen. A "failure" reply or a network error clears the
 * flag so the user can try again.
 */
package com.live.clm.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.RegisterMikuId;
import com.taltato.api.protocol.SendUserInvitationCode;
import com.taltato.api.util.CommonUtils;
import com.taltato.api.util.TaltaToUtil;
import com.taltato.api.view.dialog.CustomToast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Points at the activity itself, so callbacks and helpers can pass it as a Context.
	 */
	private Context context = this;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private Button confirm;
	private EditText name;
	private EditText pass;
	private TextView topTitleTextview;
	/**
	 * Replaced on every call to sendUserInvitationCode; nothing reads it back.
	 */
	private SendUserInvitationCode sendUserInvitationCode;
	/**
	 * 防止重复提交
	 */
	private boolean isRegister = false;

	/**
	 * Optional field with no checks; its text is URL-encoded and sent even when empty.
	 */
	private EditText invitationCode;


	// 进度框
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miku_activity_register);
		name = (EditText) findViewById(R.id.register_name);

		// These hints state the limits that onClick enforces: nickname 2 to 16 characters,
		// password 6 to 16, no spaces in either.
		name.setHint("昵称2-16位");
		pass = (EditText) findViewById(R.id.register_pass);
		pass.setHint("密码6-16位");

		confirm = (Button) findViewById(R.id.register_confirm);
		confirm.setOnClickListener(this);
		leftButton = (ImageButton) findViewById(R.id.title_left_btn);
		topTitleTextview = (TextView) findViewById(R.id.top_title_textview);
		topTitleTextview.setText("注册");
		leftButton.setOnClickListener(this);

		rightButton = (ImageButton) findViewById(R.id.title_right_btn);
		rightButton.setImageResource(R.drawable.miku_selector_register_btn);
		// The right title button stays hidden, so onClick only handles the left button and the
		// confirm button.
		rightButton.setVisibility(View.INVISIBLE);

		invitationCode = (EditText) findViewById(R.id.invitation_code);
	}

	@Override
	protected void onDestroy() {
		// progressDialog exists only after register has run, hence the null check; cancelling it
		// here keeps a showing dialog from outliving the activity.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * 注册 *
	 */
	private void register(String strName, final String strPass, final String invitationCode) {
		// strName and strPass arrive already URL-encoded from onClick, so they are appended
		// directly as key=value pairs.
		final RegisterMikuId registerMikuId = new RegisterMikuId();
		registerMikuId.addParam("nicknm=" + strName);
		registerMikuId.addParam("userpwd=" + strPass);
		registerMikuId.addParam("deviceSource=3");
		registerMikuId.addParam("usersource=0");

		String macAddress = CommonUtils.getMacAddress(context);
		// The MAC bytes are Base64-encoded and then URL-encoded, because Base64 output can contain
		// '+', '/' and '=', and with DEFAULT flags a trailing newline.
		registerMikuId.addParam("mac="+ URLEncoder.encode(Base64.encodeToString(macAddress.getBytes(), Base64.DEFAULT)));
		SPReinstallNotClearData data = CLMApplication.clmApplication.getSpReinstallNotClearData();
		// oemid comes from the preference store that survives reinstall.
		registerMikuId.addParam("oemId="+data.getIntValue("oemid"));
		// The dialog is indeterminate and cancelable, but no cancel listener is set, so dismissing
		// it does not stop the request.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.miku_register_waiting), true, true);
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard so it does not cover the progress dialog or a later toast.
		inputMethodManager.hideSoftInputFromWindow(name.getWindowToken(), 0);
		CLMApplication.clmApplication.getNetworkService().commonRequest(RegisterActivity.this, registerMikuId, new RespCallBack() {
			@Override
			public void error(int errorNo) {
                // Clearing the guard lets the next tap on confirm send a new request.
                isRegister = false;
				progressDialog.cancel();
			}

			@Override
			public void receiveData(byte[] data) {
				progressDialog.cancel();

				// This parses the response bytes and shadows the outgoing request object.
				final RegisterMikuId registerMikuId = new RegisterMikuId(data);
				// Only the literal codes "failure" and "success" are acted on; any other code
				// leaves isRegister set, so later taps get the repeat-click toast.
				if ("failure".equals(registerMikuId.getResultCode())) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
                            isRegister = false;
							CustomToast.showToast(RegisterActivity.this, registerMikuId.getResultMsg(), 1000);
						}
					});
				} else if ("success".equals(registerMikuId.getResultCode())) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
                            isRegister = false;

							JSONObject jsonObject;
							try {
								// The result object must be JSON with a "userid" string. If it is
								// missing or malformed, the exception is only printed, so no
								// dialog appears and the screen stays open.
								jsonObject = new JSONObject(registerMikuId.getResultObjec());
								final String userId = jsonObject.getString("userid");
								// 发送邀请码兑换
								sendUserInvitationCode(userId, invitationCode);
								// The password was URL-encoded in onClick, so it is decoded for
								// display. For example "pa&ss" is sent as "pa%26ss" and shown as
								// "pa&ss". A typed straight quote appears as “ because onClick
								// replaced it.
								TaltaToUtil.showDialog(RegisterActivity.this,
										"注册成功",
										"请记住您的e秀ID：" + userId + "，e秀密码：" + URLDecoder.decode(strPass),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent();
												intent.putExtra("userid", userId);
												// The caller receives result code 1 with the new id
												// in the "userid" extra.
												setResult(1, intent);
												finish();
												overridePendingTransition(R.anim.miku_slide_in_right, R.anim.miku_slide_out_left);
											}
										});

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 发送邀请码兑换
	 * @param accountid 账号
	 * @param invitationCode 邀请码
     */
	private void sendUserInvitationCode(String accountid, String invitationCode) {
		// The exchange is fire-and-forget: both callbacks are empty, so a failure stays silent and
		// does not affect the completed registration.
		sendUserInvitationCode = new SendUserInvitationCode();
		sendUserInvitationCode.addParam("accountid=" + accountid);
		String macAddress = CommonUtils.getMacAddress(context);
		sendUserInvitationCode.addParam("mac=" + URLEncoder.encode(Base64.encodeToString(macAddress.getBytes(), Base64.DEFAULT)));
		sendUserInvitationCode.addParam("code=" + invitationCode);
		CLMApplication.clmApplication.getNetworkService().commonRequest(context, sendUserInvitationCode, new RespCallBack() {

			@Override
			public void error(int errorNo) {
			}

			@Override
			public void receiveData(byte[] data) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The left title button and the back key both finish with the same slide animation.
		if (id == R.id.title_left_btn) {// 返回
			this.finish();
			overridePendingTransition(R.anim.miku_slide_in_right, R.anim.miku_slide_out_left);
		} else if (id == R.id.register_confirm) {// 注册
			// The network check comes first, so an offline user sees only the network toast and no
			// validation message.
			if (TaltaToUtil.isNetworkAvailable(context) == false) {
				CustomToast.showToast(RegisterActivity.this, "网络断开，请检查后重试哦~", 1000);
				return;
			}
			String strName = name.getText().toString();
			String strPass = pass.getText().toString();
			String strInvitationCode = invitationCode.getText().toString();

			// getText().toString() does not return null, so in practice this is the empty-name
			// check.
			if (strName != null && !"".equals(strName)) {
				if (TaltaToUtil.spaceCount(strName) > 0) {
                    isRegister = false;
					CustomToast.showToast(context, "用户名不能含有空格哦~", 1000);
					return;
				}
				// Length counts characters of the untrimmed text; for example two Chinese
				// characters pass the 2-character minimum.
				if (strName.length() < 2) {
                    isRegister = false;
					CustomToast.showToast(context, "请输入至少2位用户名~", 1000);
					return;
				}
				if (strName.length() > 16) {
                    isRegister = false;
					CustomToast.showToast(context, "用户名不符合规范(用户名的长度：2-16个长度，不能包含有空格)~", 1000);
					return;
				}
			} else {
                isRegister = false;
				CustomToast.showToast(context, "请输入用户名~", 1000);
				return;
			}
			if (strPass != null && !"".equals(strPass)) {
				if (TaltaToUtil.spaceCount(strPass) > 0) {
                    isRegister = false;
					CustomToast.showToast(context, "密码不能含有空格哦~", 1000);
					return;
				}
				// Lengths are measured after trim(): 5 characters are rejected and 6 to 16 pass.
				if (strPass.trim().length() < 6) {
                    isRegister = false;
					CustomToast.showToast(context, "请输入至少6位密码~", 1000);
					return;
				}
				if (strPass.trim().length() > 16) {
                    isRegister = false;
					CustomToast.showToast(context, "密码不符合规范(密码的长度：6-16个长度，不能包含有空格)~", 1000);
					return;
				}

			} else {
                isRegister = false;
				CustomToast.showToast(context, "请输入密码~", 1000);
				return;
			}

			// The guard is set only after validation passes and is cleared in the callbacks, so a
			// second tap while a request is pending shows a toast instead of sending again.
			if(!isRegister){
				isRegister = true;
			} else {
				CustomToast.showToast(context, "请不要频繁点击！", 1000);
				return;
			}

			try {
				// Straight double quotes become “ and the text is trimmed after validation, so
				// what is sent can differ from what was typed.
				strName = strName.replaceAll("\"", "“").trim();
				strPass = strPass.replaceAll("\"", "“").trim();
				// UTF-8 is a charset every Java runtime must support, so this catch is not
				// expected to run.
				register(URLEncoder.encode(strName, "UTF-8"), URLEncoder.encode(strPass, "UTF-8"), URLEncoder.encode(strInvitationCode, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count of 0 makes holding the back key finish the screen only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			overridePendingTransition(R.anim.miku_slide_in_right, R.anim.miku_slide_out_left);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
