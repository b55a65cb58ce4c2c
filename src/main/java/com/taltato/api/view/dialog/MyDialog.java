/*
 * A borderless, untitled dialog that shows either a text message or a single image and closes
 * itself. show() starts a background thread running mThread, which posts FLAG_DISMISS to mHandler;
 * the handler runs dismiss() on the thread whose looper it was created with. dismiss() clears
 * flag, which ends that thread's loop.
 */
package com.taltato.api.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltato.api.R;

public class MyDialog extends Dialog {

	private TextView dialogInfo;
	private ImageView dialogImageView;

	private int FLAG_DISMISS = 0x001;
	private boolean flag = true;

	/**
	 * Loops every 2000 ms posting FLAG_DISMISS, so a shown dialog closes itself about two seconds
	 * after show(). It keeps looping until dismiss() sets flag to false.
	 * Each show() runs it on a new thread, since a thread starts only once.
	 */
	private Runnable mThread = new Runnable() {
		public void run() {
			while (flag) {
				try {
					Thread.sleep(2000);
					// 发送消息
					Message msg = mHandler.obtainMessage();
					msg.what = FLAG_DISMISS;
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the dialog;
	 * the worker thread only sends messages, and the actual dismiss runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == FLAG_DISMISS) {
				MyDialog.this.dismiss();
			}

		}
	};

	public MyDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = this.getWindow();
		window.setContentView(R.layout.dialog_view_info);

		WindowManager.LayoutParams lp = window.getAttributes();
		// A dim amount of zero leaves the screen behind the dialog undarkened.
		lp.dimAmount = 0;

		// Colour value 0 is fully transparent, so only the inflated layout is drawn.
		window.setBackgroundDrawable(new ColorDrawable(0));

		dialogInfo = (TextView) window.findViewById(R.id.dialog_info);
		dialogImageView = (ImageView) window.findViewById(R.id.dialog_erji);

	}

	/**
	 * content is a string resource id, resolved by TextView.setText(int).
	 */
	public MyDialog(Context context, int content) {
		this(context);
		dialogInfo.setText(content);
	}

	/**
	 * Image-only form: the text view is hidden and resID is shown as the image view's background.
	 */
	public MyDialog(Context context, int resID, int type) {
		this(context);
		dialogInfo.setVisibility(View.GONE);
		dialogImageView.setVisibility(View.VISIBLE);
		dialogImageView.setBackgroundResource(resID);
	}

	public MyDialog(Context context, String content) {
		this(context);
		dialogInfo.setText(content);
	}

	@Override
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must be reset here because an earlier dismiss() left it false; otherwise the new thread
		// would find flag false on its first check and exit at once, and the dialog would stay
		// open.
		flag = true;
		new Thread(mThread).start();
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		flag = false;
	}

	public void setContent(String dialogMessage) {
		dialogInfo.setText(dialogMessage);
	}

}
