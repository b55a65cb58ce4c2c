/*
 * About screen: it shows this package's versionName, a dot and its versionCode followed by "版"
 * (for example "1.2.15版"), and the left title button or the back key closes it with a slide
 * animation.
 */
package com.live.clm.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.live.clm.R;

/**
 * <p>
 * 设置 关于 界面
 */
public class SetAboutActivity extends BaseActivity {

	private Context context = this;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private TextView topTitleTextview;
	private TextView versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miku_set_about_default);

		leftButton = (ImageButton) findViewById(R.id.title_left_btn);
		topTitleTextview = (TextView) findViewById(R.id.top_title_textview);
		topTitleTextview.setText(R.string.miku_text_top_title_menu_set_about);
		rightButton = (ImageButton) findViewById(R.id.title_right_btn);
		// The right button is hidden, so its background is never visible.
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setBackgroundResource(R.drawable.miku_selector_paylist_btn);
		versionName = (TextView) findViewById(R.id.version_name);
		try {
			// The package info is looked up twice, once for each part. If the lookup throws, the
			// exception is only printed and the layout's default text stays.
			versionName.setText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "."
					+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "版");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.miku_slide_in_right, R.anim.miku_slide_out_left);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count of 0 makes holding back finish the screen only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			overridePendingTransition(R.anim.miku_slide_in_right, R.anim.miku_slide_out_left);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
