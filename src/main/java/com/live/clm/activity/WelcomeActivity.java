/*
 * Shows the launch screen and picks the way into the app. On the first run, tracked by FIRST_START
 * in "clm.preferences", it shows a three-page guide and saves the current time as the cache-check
 * time. It also asks the launcher for a home-screen shortcut, and the data sync starts only when
 * the third page is reached. On later runs it shows the splash image and starts the sync at once.
 * Sync results and the guide's last button both reach MainCLMActivity through inRoomActivity.
 * Without a network, a popup offers Wi-Fi settings, whose result re-checks the network, or exit,
 * which kills the process.
 */
package com.live.clm.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.util.CommonUtils;
import com.taltato.api.util.TaltaToUtil;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.testin.commplatform.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout wec_re;

	private ImageView imageView;
	RelativeLayout relativeLayout;
	private RelativeLayout viewPager_relat, reLayout;
	private LinearLayout jiaZaiLinearLayout;

	private ImageView imageView1, imageView2, imageView3;
	private Button button1, button2, button3;
	private ViewPager viewPager;
	/**
	 * Page indicator dots; index i marks page i, so the list must hold exactly three entries to
	 * match MyAdapter.getCount.
	 */
	private List<View> dots;
	/**
	 * The three inflated guide pages, filled by createShortcut before initViewPager, and read by
	 * position in MyAdapter.
	 */
	private List<RelativeLayout> relativeLayoutViews;

	private Context context = this;

	private PopupWindow popupWindow;
	private int currentItem = 0; // 当前图片的索引号

	/**
	 * Read from preferences in createShortcut, where it decides between the guide and the splash
	 * path.
	 */
	private boolean firstStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miku_welcome);
		// Testin 错误捕获
		TestinAgent.onError(context);
		/**
		 * 监听方式二：用户如果不需要设置初始化数据的监听，直接调用下面代码即可
		 */
		TestinAgent.postBaseData(context);

		// open the location service switch
		MobclickAgent.setAutoLocation(true);
		// set the session continue millis
		MobclickAgent.setSessionContinueMillis(60000);
		MobclickAgent.setDefaultReportPolicy(context, 1);
		// enable to collect crash informations
		MobclickAgent.onError(this);

		// 关闭调试功能
		XGPushConfig.enableDebug(this, false);
		XGPushManager.registerPush(this);
		wec_re = (RelativeLayout) findViewById(R.id.wec_re);
		imageView = (ImageView) findViewById(R.id.welcome_pic);
		// The "sogou" channel value in the manifest meta-data selects a different splash image.
		String channel = (String) CommonUtils.getAndroidManifestMetaData("UMENG_CHANNEL");
		if (channel.equals("sogou"))
			imageView.setBackgroundResource(R.drawable.miku_welcome_sogo);
		else
			imageView.setBackgroundResource(R.drawable.miku_welcome);

		relativeLayout = (RelativeLayout) findViewById(R.id.welcome_relativeLayout);
		viewPager_relat = (RelativeLayout) findViewById(R.id.viewPager_relat);
		jiaZaiLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_jiazai);

		// The list must exist before createShortcut, which fills it and switches between the guide
		// and splash containers found above.
		relativeLayoutViews = new ArrayList<RelativeLayout>();
		// 创建快捷方式
		createShortcut();
		// With a network, only the loading bar is shown, because the sync (if any) is started in
		// createShortcut. Without one, the popup opens through popupHandler 1000 ms later.
		if (TaltaToUtil.isNetworkAvailable(context)) {
			jiaZaiLinearLayout.setVisibility(View.VISIBLE);
		} else {
			// 创建一个显示网络差的Dialog
			popupHandler.sendEmptyMessageDelayed(0, 1000);
		}
		// These three preferences are reset to true on every launch, overwriting any earlier
		// choice.
		TaltaToUtil.saveBooleanValueToPref(context, "pri_chat_notification", true);
		TaltaToUtil.saveBooleanValueToPref(context, "pri_chat_sound", true);
		TaltaToUtil.saveBooleanValueToPref(context, "use_wifi", true);
	}

	/**
	 * 打开页面的handler
	 */
	private Handler popupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 0 is handled; it opens the no-network popup.
			switch (msg.what) {
			case 0:
				openImage();
				break;
			}
		}
	};

	private void openImage() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.miku_dialog_net_poor, null);
		LinearLayout wifi_set_bg = (LinearLayout) view
				.findViewById(R.id.wifi_set_bg);
		// Drawable alpha runs from 0 to 255, so 100 makes the background about 39% opaque.
		wifi_set_bg.getBackground().setAlpha(100);

		Button bt1 = (Button) view.findViewById(R.id.net_id_ok);
		Button bt2 = (Button) view.findViewById(R.id.net_id_cancel);

		bt1.setOnClickListener(WelcomeActivity.this);
		bt2.setOnClickListener(WelcomeActivity.this);

		popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(view);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.miku_PopupAnimation);
		// Back on the popup exits the whole process, not just the popup. setFocusableInTouchMode
		// below lets the view take key events.
		view.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 退出程序
					popupWindow.dismiss();
					finish();
					Process.killProcess(Process.myPid());
					return true;
				}
				return false;
			}
		});
		view.setFocusableInTouchMode(true);
		popupWindow.showAtLocation(
				(View) WelcomeActivity.this.findViewById(R.id.wec_re), Gravity.BOTTOM,
				0, 0);
	}

	/**
	 * 返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The popup is dismissed first if it is showing, then the process is killed.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			finish();
			// 退出程序
			Process.killProcess(Process.myPid());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Code 1 returns from the Wi-Fi settings opened in onClick. If the network is now up, the
		// sync starts; otherwise the popup reopens, so the user loops until connected or exits.
		case 1:
			// 判断是否已经打开网络,
			if (TaltaToUtil.isNetworkAvailable(context)) {
				popupWindow.dismiss();
				jiaZaiLinearLayout.setVisibility(View.VISIBLE);
				UpdateAllData updateDate = new UpdateAllData(this, updateListener);
		    	updateDate.update();
			} else {
				openImage();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Wires the pager to MyAdapter and MyPageChangeListener; it must run after relativeLayoutViews
	 * holds all three pages.
	 */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.gift_view_pager);
		// 设置dots
		dots = new ArrayList<View>();
		dots.add(findViewById(R.id.v_dot0));
		dots.add(findViewById(R.id.v_dot1));
		dots.add(findViewById(R.id.v_dot2));

		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * 创建快捷方式，默认第一次运行程序时会创建
	 */
	private void createShortcut() {
		SharedPreferences setting = getSharedPreferences("clm.preferences",
				Activity.MODE_PRIVATE);
		// Defaults to true, so a fresh install counts as a first run.
		firstStart = setting.getBoolean("FIRST_START", true);

		if (firstStart) {

			viewPager_relat.setVisibility(View.VISIBLE);
			relativeLayout.setVisibility(View.GONE);

			// Builds the three pages from one layout. Only the third gets a click listener and
			// shows its own welcome_relativeLayout. The local relativeLayout here hides the field
			// of the same name.
			for (int i = 0; i < 3; i++) {
				RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater
						.from(context).inflate(R.layout.miku_welcome_pic, null);
				if (i == 0) {
					imageView1 = (ImageView) relativeLayout
							.findViewById(R.id.item_img);
					imageView1.setBackgroundResource(R.drawable.miku_w_1);
					button1 = (Button) relativeLayout
							.findViewById(R.id.item_btn);
					relativeLayoutViews.add(relativeLayout);
				} else if (i == 1) {
					imageView2 = (ImageView) relativeLayout
							.findViewById(R.id.item_img);
					imageView2.setBackgroundResource(R.drawable.miku_w_2);
					button2 = (Button) relativeLayout
							.findViewById(R.id.item_btn);
					relativeLayoutViews.add(relativeLayout);
				} else if (i == 2) {
					imageView3 = (ImageView) relativeLayout
							.findViewById(R.id.item_img);
					imageView3.setBackgroundResource(R.drawable.miku_w_3);
					button3 = (Button) relativeLayout
							.findViewById(R.id.item_btn);
					button3.setOnClickListener(new clickButtonOnClickListener());
					reLayout = (RelativeLayout) relativeLayout
							.findViewById(R.id.welcome_relativeLayout);
					reLayout.setVisibility(View.VISIBLE);
					relativeLayoutViews.add(relativeLayout);
				}
			}

			initViewPager();

			// This stored time is the starting point for clearCache's one-week count.
			Long currentTime = System.currentTimeMillis();
			TaltaToUtil.saveLongValueToPref(context, TaltaToUtil.PREF_CHECK_TIME,
					currentTime);
			System.out.println("第一次保存的时间：" + currentTime);

			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// 快捷方式名称
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.miku_app_name));
			shortcut.putExtra("duplicate", false); // 不允许重复创建
			// The component is the package name plus the local class name; with package
			// com.live.clm and local name activity.WelcomeActivity it becomes
			// com.live.clm.activity.WelcomeActivity.
			ComponentName comp = new ComponentName(context.getPackageName(),
					context.getPackageName() + "."
							+ ((Activity) context).getLocalClassName());
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
			// 指定当前的Activity为快捷方式启动的对象
					new Intent(Intent.ACTION_MAIN).setComponent(comp));
			// 快捷方式图标
			Parcelable iconRes = Intent.ShortcutIconResource.fromContext(
					WelcomeActivity.this, R.drawable.miku_clm_logo);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

			sendBroadcast(shortcut);

			// 记录第一次已经打开了e秀！
			SharedPreferences.Editor editor = setting.edit();
			editor.putBoolean("FIRST_START", false);
			// commit writes synchronously, so the flag is stored before the method goes on.
			editor.commit();
			Log.i("WelcomeActivity.class", "第一次打开e秀！");
		} else {

			viewPager_relat.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.VISIBLE);

			Log.i("WelcomeActivity.class", "不是第一次打开e秀！");

			// Later runs start the sync immediately, whatever the network state.
			UpdateAllData updateDate = new UpdateAllData(this, updateListener);
			updateDate.update();
		}
	}

	/**
	 * Serves the prebuilt pages from relativeLayoutViews; the count is fixed at 3.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// addView throws IllegalStateException if the page still has a parent; the catch lets
			// the same page be returned anyway.
			try {
				((ViewPager) container).addView(
						relativeLayoutViews.get(position), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return relativeLayoutViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key object, so identity comparison is enough.
			return view == object;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved or restored.
			return null;
		}

	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Starts at 0 to match the first page. For example, selecting page 1 resets dot 0 to
		 * normal and focuses dot 1.
		 */
		private int oldPosition = 0;

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int position) {
			currentItem = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.miku_dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.miku_dot_focused);

			oldPosition = position;
			
			// Each arrival on the third page starts a new UpdateAllData sync.
			if (position == 2) {
				UpdateAllData updateDate = new UpdateAllData(WelcomeActivity.this.context, updateListener);
				updateDate.update();
			}
		}

	}

	/**
	 * 监听数据更新
	 */
	UpdateAllData.UpdateAllListener updateListener = new UpdateAllData.UpdateAllListener() {
		public void updateSuccess() {
			// The database is opened before leaving, so MainCLMActivity starts with it open.
			CLMApplication.clmApplication.getDbService().openDatabase();
			inRoomActivity();
		}

		public void updateFailed() {
			// the sync is not needed to go on: the home screen runs on the data already here
			inRoomActivity();

		}
	};

	/**
	 * 监听页面按钮
	 */
	class clickButtonOnClickListener implements View.OnClickListener {
		public void onClick(View view) {
			
			inRoomActivity();// 进入界面的事件
		}

	}

	private void inRoomActivity() {
		if (isFinishing()) // the guide's button and the sync both lead here: the home screen opens once
			return;
		Intent intent = new Intent();
		intent.setClass(WelcomeActivity.this, MainCLMActivity.class);
		// REORDER_TO_FRONT brings an existing MainCLMActivity forward instead of stacking a new
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.miku_slide_in_left,
				R.anim.miku_slide_out_right);
	}

	/**
	 * 缓存清理
	 * 
	 * @param context
	 */
	public static void clearCache(final Context context) {
		// 在当前保存的时间与第一次保存或更新后保存的时间相差一周时进行缓存的清理
		Long firstOrUpTime = TaltaToUtil.getLongValueFromPref(context, TaltaToUtil.PREF_CHECK_TIME);
		System.out.println("第一次保存或更新后保存的时间----->" + firstOrUpTime);
		Long cTime = System.currentTimeMillis();
		System.out.println("当前时间----->" + cTime);
		// Elapsed milliseconds are turned into whole hours, and 168 hours is seven days. For
		// example, 604,800,000 ms gives exactly 168 and triggers a clear. The cache is cleared on
		// a new thread, while the new check time is saved at once on the calling thread.
		Long zTime = cTime - firstOrUpTime;
		Long Hour = zTime / 1000 / 3600;
		if (Hour >= 168) {
			new Thread() {
				public void run() {
					System.out.println("清理缓存");
					CLMApplication.clmApplication.getFileManager().clearCache();
				}
			}.start();
			TaltaToUtil.saveLongValueToPref(context,TaltaToUtil.PREF_CHECK_TIME, cTime);
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are ignored. OK opens Wi-Fi settings with request code 1, handled in
		// onActivityResult, and cancel exits the process.
		if (!CommonUtils.isViewFastDoubelClicked(v)) {
			int id = v.getId();
			if (id == R.id.net_id_ok) {
				popupWindow.dismiss();
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivityForResult(intent, 1);
			} else if (id == R.id.net_id_cancel) {
				popupWindow.dismiss();
				finish();// 退出程序
				Process.killProcess(Process.myPid());
			}
		}
	}
}
