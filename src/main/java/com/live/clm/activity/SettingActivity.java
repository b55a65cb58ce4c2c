/*
 * Shows three on/off switches whose states live in preferences under the keys use_wifi,
 * pri_chat_sound and pri_chat_notification. onCreate reads each key and sets the open icon where
 * it is true, then registers the activity as the click listener for the switches and the back
 * button. Each click reads the stored value again, flips it and swaps the icon, so the preference
 * and not the icon is the source of truth.
 */
package com.live.clm.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.live.clm.R;
import com.taltato.api.util.CommonUtils;
import com.taltato.api.util.TaltaToUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

	private Context context = this;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private TextView topTitleTextview;
	
	private ImageView wifiImageView;
    private ImageView privateChatSoundImageView;
    private ImageView privateChatNotificationImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miku_setting);

		leftButton = (ImageButton)this.findViewById(R.id.title_left_btn);
		topTitleTextview = (TextView)this.findViewById(R.id.top_title_textview);
		topTitleTextview.setText(R.string.miku_text_top_title_menu_set);
		
		rightButton = (ImageButton)this.findViewById(R.id.title_right_btn);
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setBackgroundResource(R.drawable.miku_selector_paylist_btn);

		
		leftButton.setOnClickListener(this);
		
		wifiImageView = (ImageView)this.findViewById(R.id.wifi_toggle_btn);
		// Only a true value changes the icon here; for false the image keeps whatever background
		// the layout gives it.
		if(TaltaToUtil.getBooleanValueFromPref(context, "use_wifi")){
			wifiImageView.setBackgroundResource(R.drawable.miku_wifi_open);
		}
		
		privateChatSoundImageView = (ImageView)this.findViewById(R.id.private_chat_sound_btn);
        if(TaltaToUtil.getBooleanValueFromPref(context, "pri_chat_sound")){
        	privateChatSoundImageView.setBackgroundResource(R.drawable.miku_wifi_open);
		}
        
        privateChatNotificationImageView = (ImageView)this.findViewById(R.id.private_chat_notification_btn);
        if(TaltaToUtil.getBooleanValueFromPref(context, "pri_chat_notification")){
        	privateChatNotificationImageView.setBackgroundResource(R.drawable.miku_wifi_open);
		}
        
        wifiImageView.setOnClickListener(this);
        privateChatSoundImageView.setOnClickListener(this);
        privateChatNotificationImageView.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		// Clicks for which CommonUtils.isViewFastDoubelClicked returns true are ignored entirely,
		// the back button included.
		if(!CommonUtils.isViewFastDoubelClicked(v)){
			switch (v.getId()) {
			case R.id.title_left_btn:
				this.finish();
				this.overridePendingTransition(R.anim.miku_slide_in_right, R.anim.miku_slide_out_left);
				break;
			case R.id.wifi_toggle_btn:
				// A stored true becomes false with the close icon; anything else becomes true with
				// the open icon. Example: use_wifi true, one tap gives miku_wifi_close and false,
				// a second tap gives miku_wifi_open and true again.
				if(TaltaToUtil.getBooleanValueFromPref(context, "use_wifi")){
					wifiImageView.setBackgroundResource(R.drawable.miku_wifi_close);
					TaltaToUtil.saveBooleanValueToPref(context, "use_wifi", false);
				}else{
					wifiImageView.setBackgroundResource(R.drawable.miku_wifi_open);
					TaltaToUtil.saveBooleanValueToPref(context, "use_wifi", true);
				}
				break;
			// Same toggle for pri_chat_sound; it reuses the wifi open and close drawables.
			case R.id.private_chat_sound_btn:
				if(TaltaToUtil.getBooleanValueFromPref(context, "pri_chat_sound")){
					privateChatSoundImageView.setBackgroundResource(R.drawable.miku_wifi_close);
					TaltaToUtil.saveBooleanValueToPref(context, "pri_chat_sound", false);
				}else{
					privateChatSoundImageView.setBackgroundResource(R.drawable.miku_wifi_open);
					TaltaToUtil.saveBooleanValueToPref(context, "pri_chat_sound", true);
				}
				break;
			// Same toggle for pri_chat_notification, with the same drawables.
			case R.id.private_chat_notification_btn:
				if(TaltaToUtil.getBooleanValueFromPref(context, "pri_chat_notification")){
					privateChatNotificationImageView.setBackgroundResource(R.drawable.miku_wifi_close);
					TaltaToUtil.saveBooleanValueToPref(context, "pri_chat_notification", false);
				}else{
					privateChatNotificationImageView.setBackgroundResource(R.drawable.miku_wifi_open);
					TaltaToUtil.saveBooleanValueToPref(context, "pri_chat_notification", true);
				}
				break;
			}
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back press finishes with the slide animation; key repeats and other keys
		// go to the default handler.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			this.finish();
			this.overridePendingTransition(R.anim.miku_slide_in_right, R.anim.miku_slide_out_left);
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
