package com.live.clm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.live.clm.R;

/**
 * Shows a home carousel promotion: a web page on the intent's "MobileActivityUri". Links open in
 * the same view; Back goes back a page, or closes the screen on the first page.
 */
public class MobileActivityWebViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miku_mobile_activity_webview);
		findViewById(R.id.title_left_btn).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		String uri = getIntent().getStringExtra("MobileActivityUri");
		if (TextUtils.isEmpty(uri)) {
			finishThisActivity();
			return;
		}
		webView.loadUrl(uri);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_btn) {
			finishThisActivity();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finishThisActivity();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishThisActivity() {
		finish();
		overridePendingTransition(R.anim.miku_slide_in_right, R.anim.miku_slide_out_left);
	}
}
