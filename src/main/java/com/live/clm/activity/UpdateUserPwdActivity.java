/*
 * Lets a signed-in user change their password. onCreate reads the UserInfo sent under "USERINFO"
 * and the password saved at login, and onClick checks both fields in a fixed order. When every
 * check passes, updateUserInfo sends the change request. On success the saved login is cleared and
 * LoginController.login runs with request code 1. onActivityResult then reopens
 * PersonalCenterActivity on its second tab if a login has been saved again. The title back button
 * and the back key both hide the soft keyboard before finishing with a slide animation.
 */
package com.live.clm.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.data.model.UserInfo;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.UserinfoUpdate;
import com.taltato.api.util.TaltaToUtil;
import com.taltato.api.util.PassWordUtil;
import com.taltato.api.view.dialog.CustomToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 修改密码
 */
public class UpdateUserPwdActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton leftBtn, rightBtn;
	private ImageView showPwdBtn;
	private EditText oldPwdEditText, newPwdEditText;
	private ProgressDialog progressDialog;
	/**
	 * Password stored with the current login; onClick compares it with PassWordUtil.MD5Encrypt of
	 * the typed old password, so both must be in the same form.
	 */
	private String pwd;
	private Context context = this;
	private SPReinstallNotClearData spManager;

	private String accoutId;
	private UserInfo userInfo;
	/**
	 * True while the new-password field is masked, so the next tap on show_pwd reveals it.
	 */
	private boolean showPwd = true;

	private UserinfoUpdate userinfoUpdate;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miku_update_user_pwd);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		init();
		// getSerializableExtra returns null when the extra is absent, and getAccountId would then
		// throw; the caller must always pass a UserInfo.
		userInfo = (UserInfo) getIntent().getSerializableExtra("USERINFO");

		spManager = CLMApplication.clmApplication.getSpReinstallNotClearData();
		pwd = spManager.getCurrentLoginInfo().getPwd();
		// Concatenating with "" turns the account id into text, e.g. 1024 becomes "1024".
		accoutId = userInfo.getAccountId() + "";
	}

	private void init() {
		((TextView) findViewById(R.id.top_title_textview)).setText("修改密码");

		leftBtn = (ImageButton) findViewById(R.id.title_left_btn);
		rightBtn = (ImageButton) findViewById(R.id.title_right_btn);
		rightBtn.setBackgroundResource(R.drawable.miku_selector_top_right_btn);
		rightBtn.setVisibility(View.VISIBLE);
		oldPwdEditText = (EditText) findViewById(R.id.old_pwd);
		newPwdEditText = (EditText) findViewById(R.id.new_pwd);
		// Only the new-password field has its input type set in code; it starts masked to match
		// showPwd being true.
		newPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		showPwdBtn = (ImageView) findViewById(R.id.show_pwd);

		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		showPwdBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_btn) {// 返回
			// 隐藏输入法
			if (this.getCurrentFocus() != null)
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(this.getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			overridePendingTransition(R.anim.miku_slide_in_right,
					R.anim.miku_slide_out_left);
		} else if (id == R.id.title_right_btn) {
			String oldPwd = oldPwdEditText.getText().toString();
			String newPwd = newPwdEditText.getText().toString();
			// Checks stop at the first failure and show one toast. Both fields must be non-empty,
			// contain no spaces and be 6 to 16 characters long. For example, "abc12" has 5
			// characters and gets the at-least-6 message, while a 17-character entry gets the 6-16
			// message.
			if ("".equals(oldPwd)) {
				CustomToast.showToast(context, "原密码不能为空~", 1000);
			} else if (TaltaToUtil.spaceCount(oldPwd) > 0) {
				CustomToast.showToast(context, "密码不能含有空格哦~", 1000);
			} else if (oldPwd.trim().length() < 6) {
				CustomToast.showToast(context, "请输入至少6位密码~", 1000);
			} else if (oldPwd.length() > 16) {
				CustomToast.showToast(context,
						"密码不符合规范(密码的长度：6-16个长度，不能包含有空格)~", 1000);
			} else if ("".equals(newPwd)) {
				CustomToast.showToast(context, "新密码不能为空~", 1000);
			} else if (TaltaToUtil.spaceCount(newPwd) > 0) {
				CustomToast.showToast(context, "新密码不能含有空格哦~", 1000);
			} else if (newPwd.trim().length() < 6) {
				CustomToast.showToast(context, "请输入至少6位新密码~", 1000);
			} else if (newPwd.length() > 16) {
				CustomToast.showToast(context,
						"新密码不符合规范(新密码的长度：6-16个长度，不能包含有空格)~", 1000);
			} else if (oldPwd.equals(newPwd)) {
				CustomToast.showToast(context, "新密码和原密码相同，请重新设置~", 1000);
				newPwdEditText.setText("");
			} else if (!pwd.equals(PassWordUtil.MD5Encrypt(oldPwd))) {
				CustomToast.showToast(context, "原密码错误~", 1000);
			} else {
				updateUserInfo(accoutId, oldPwd, newPwd);
			}
		} else if (id == R.id.show_pwd) {
			// Switches between the visible and masked password variations, and keeps the icon's
			// selected state in step with what is shown.
			if (showPwd) {
				newPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				showPwdBtn.setSelected(true);
				showPwd = false;
			} else {
				newPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				showPwdBtn.setSelected(false);
				showPwd = true;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is the request code given to LoginController.login after a successful change.
		switch (requestCode) {
		case 1:
			// If no login was saved again, this screen stays open.
			if (spManager.getCurrentLoginInfo() != null) {
				this.finish();
				// The running PersonalCenterActivity is finished and a new one is started with
				// currentItem 1, carried in a Bundle under "perBundle".
				PersonalCenterActivity.instancePersonalCenterActivity.finish();

				Intent intent = new Intent();
				intent.setClass(this, PersonalCenterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("currentItem", 1);
				intent.putExtra("perBundle", bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.miku_slide_in_left,
						R.anim.miku_slide_out_right);
			}
			break;
		default:
			break;
		}

	}

	private void updateUserInfo(String account, String oldPwad, String newPwad) {
		// 显示等待框
		progressDialog = ProgressDialog.show(context, null,getString(R.string.miku_alert_update_user_info_waiting), true, true);
		try {
			userinfoUpdate = new UserinfoUpdate();
			userinfoUpdate.addParam("account=" + account);
			// Double quotes become the full-width quote “, and the result is URL-encoded as UTF-8
			// before hashing. For example, a"b becomes a“b and then a%E2%80%9Cb.
			String oldPwdEscaped = oldPwad.replaceAll("\"", "“");
			String newPwdEscaped = newPwad.replaceAll("\"", "“");
			userinfoUpdate.addParam("password="+ PassWordUtil.MD5Encrypt(URLEncoder.encode(oldPwdEscaped,"UTF-8")));
			userinfoUpdate.addParam("newPwd="+ PassWordUtil.MD5Encrypt(URLEncoder.encode(newPwdEscaped,"UTF-8")));
			userinfoUpdate.addParam("way=2");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		CLMApplication.clmApplication.getNetworkService().commonRequest(context,userinfoUpdate, new RespCallBack() {
					@Override
					public void receiveData(byte[] data) {
						// The reply bytes are not inspected; any receiveData call is treated as
						// success.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								TaltaToUtil.showToast(context,"修改成功,请重新登录！");
								// Clearing the saved login forces a sign-in with the new password,
								// and the result returns through onActivityResult code 1.
								spManager.clearAllLoginInfo();
								LoginController.login(UpdateUserPwdActivity.this,1);
							}
						});
						progressDialog.dismiss();
					}

					@Override
					public void error(int errorNo) {
						// On error only the dialog closes, and the fields keep their text for a
						// retry.
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * 返回键 监听,判断是否打开了键盘。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first press, so a held key does not finish twice.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (this.getCurrentFocus()!=null)
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			overridePendingTransition(R.anim.miku_slide_in_right,R.anim.miku_slide_out_left);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
