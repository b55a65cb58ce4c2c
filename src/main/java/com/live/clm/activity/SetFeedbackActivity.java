/*
 * Collects a feedback text and a second required field, checks that both are non-blank, then
 * builds and sends a Feedback request from a background thread. onCreate wires the title bar, the
 * two EditTexts and the submit button. The title-bar back button and the hardware back key both
 * finish the screen with the same slide animation. On a response, the form is cleared on the UI
 * thread.
 */
package com.live.clm.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.net.RespCallBack;
import com.taltato.api.protocol.Feedback;
import com.taltato.api.view.dialog.CustomToast;

public class SetFeedbackActivity extends BaseActivity {
	
	/**
	 * Set when the activity object is built, so it is the activity itself; it is used for toasts
	 * and the package lookup, including inside the worker thread.
	 */
	private Context context = this;
	
	private ImageButton leftButton;
	private ImageButton rightButton;
	private TextView topTitleTextview;
	private Button submmitButton =null;
	private EditText userSuggestEditText =null;
	private EditText feedbackLianxiEditText =null;
	
	private SPReinstallNotClearData spManager;
	private Feedback feedback;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miku_set_feedback);
		
		spManager = CLMApplication.clmApplication.getSpReinstallNotClearData();
		
		leftButton = (ImageButton)this.findViewById(R.id.title_left_btn);
		topTitleTextview = (TextView)this.findViewById(R.id.top_title_textview);
		topTitleTextview.setText(R.string.miku_text_top_title_menu_set_feedback);
		
		feedbackLianxiEditText = (EditText)this.findViewById(R.id.feedback_lianxi);
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetFeedbackActivity.this.finish();
				SetFeedbackActivity.this.overridePendingTransition(R.anim.miku_slide_in_right, R.anim.miku_slide_out_left);
			}
		});
		userSuggestEditText = (EditText)this.findViewById(R.id.feedback_content);
		
		rightButton = (ImageButton)this.findViewById(R.id.title_right_btn);
		// INVISIBLE hides the unused title-bar button but keeps its space, so the title stays
		// where the layout puts it.
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setBackgroundResource(R.drawable.miku_selector_paylist_btn);
		
		submmitButton = (Button)this.findViewById(R.id.feedback_commit);
		submmitButton.setOnClickListener(new SubmitButtonOnclickListener());
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first press is handled here; repeats from a held key (repeat count above zero)
		// and other keys go to the default handler.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			this.finish();
			this.overridePendingTransition(R.anim.miku_slide_in_right, R.anim.miku_slide_out_left);
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	
	
	
	class SubmitButtonOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			
			// Both values are trimmed, so input made only of spaces counts as empty and shows the
			// matching toast instead of sending a request.
			final String content =  userSuggestEditText.getText().toString().trim();
			final String lianxi =  feedbackLianxiEditText.getText().toString().trim();
			if("".equals(content)){
				CustomToast.showToast(context, "请输入反馈内容~", 1000);
			}else if("".equals(lianxi)){
				CustomToast.showToast(context, "请输入联系方式~", 1000);
			}else{
				// The request is built and sent off the UI thread; the success callback touches
				// views only through runOnUiThread.
				new Thread(){
					@Override
					public void run() {
						//在此处初始化数据集
						final Feedback feedback = new Feedback();
						feedback.addParam("questionTitle="+"意见标题");
						try {
							// The user's text gets device details in front. Example: model X1, SDK
							// 19, release 4.4, versionCode 12 and text slow give
							// 机型：X1，SDK：19，系统：4.4，版本号：12-slow. If the package lookup throws, the
							// trace is printed and no questionContent parameter is added.
							feedback.addParam("questionContent="+"机型："+ Build.MODEL +"，SDK："+Build.VERSION.SDK+"，系统："+Build.VERSION.RELEASE+"，版本号："+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode+"-"+content);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						
						// Without stored login info, LoginController.login is called with 1000 and
						// nothing is sent; the typed text stays in the fields.
						if(spManager.getCurrentLoginInfo() == null){
							LoginController.login(SetFeedbackActivity.this, 1000);
						}else{
							feedback.addParam("qUserid="+spManager.getCurrentLoginInfo().getAccountid());
							feedback.addParam("contactWay="+lianxi);
							feedback.addParam("questionType="+"2");
							feedback.addParam("platformtype="+"2");
							feedback.addParam("devicetype="+"2");
							
							CLMApplication.clmApplication.getNetworkService().commonRequest(SetFeedbackActivity.this, feedback, new RespCallBack() {
								@Override
								public void receiveData(byte[] data) {
									runOnUiThread(new Runnable(){
										@Override
										public void run() {
											// The fields are cleared only after data arrives, so a
											// request that ends in error leaves the text in place
											// for another try.
											userSuggestEditText.setText("");
											feedbackLianxiEditText.setText("");
											CustomToast.showToast(context, "感谢您的宝贵建议~", 1000);
										}
										
									});
								}
								
								@Override
								public void error(int errorNo) {
									
								}
							});
						}
					}
				}.start();
			}
		}
	}

	
}
