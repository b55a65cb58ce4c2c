/*
 * Opens each home-menu screen by tapping its position in the menu list, builds the screen from the
 * intent that the tap started, and checks the screen's views, the stored preferences, the log
 * output or the server's recorded events. The shared helpers cover menu navigation, reading a
 * view's background resource and tapping a recommended app's dialog button. The login report test
 * polls the server's online events for up to 45 s instead of waiting on the app.
 */
package com.live.clm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.live.clm.AppTest;
import com.live.clm.R;
import com.taltato.api.util.TaltaToUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The home menu's screens (J22-J26) and the 30 s report after a login (J29). */
public class MenuScreensTest extends AppTest {

	/** Taps a home menu entry and opens the screen it starts. */
	static <T extends Activity> T menu(MainCLMActivity home, int position, Class<T> screen) {
		ListView menu = (ListView) home.findViewById(R.id.menu_frame_list);
		// Positions used: 3 feedback, 4 update check, 5 settings, 6 about, 7 recommended apps.
		menu.performItemClick(menu.getChildAt(position), position, position);
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// The screen is built from the very intent that the menu started, so it sees the same
		// extras.
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	static MainCLMActivity home() {
		return Robolectric.buildActivity(MainCLMActivity.class).setup().get();
	}

	@Test
	public void feedbackIsStoredOnServer() {
		Activity a = menu(home(), 3, SetFeedbackActivity.class);
		EditText content = (EditText) a.findViewById(R.id.feedback_content), contact = (EditText) a.findViewById(R.id.feedback_lianxi);
		View send = a.findViewById(R.id.feedback_commit);
		send.performClick();
		// Empty content is refused with a toast before anything else is checked.
		assertEquals("请输入反馈内容~", ShadowToast.getTextOfLatestToast());
		content.setText("画面有点卡");
		contact.setText("13800000000");
		send.performClick(); // nobody logged in: the login screen, nothing sent
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// After logging in, the same field values are sent.
		logIn("10000", "123456");
		send.performClick();
		waitFor(() -> "感谢您的宝贵建议~".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, String>> q = server.events("question");
		assertEquals(1, q.size());
		assertEquals("10000", q.get(0).get("qUserid"));
		assertEquals("13800000000", q.get(0).get("contactWay"));
		// The stored content is the typed text after a prefix ending in a version label and "1-".
		assertTrue(q.get(0).get("questionContent"), q.get(0).get("questionContent").endsWith("版本号：1-画面有点卡"));
		// A successful send clears both fields.
		assertEquals("", content.getText().toString());
		assertEquals("", contact.getText().toString());
	}

	static int background(Activity a, int id) {
		// Gives the drawable resource a background was created from, so a toggle's state reads as
		// a resource id.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void settingsTogglesAreSavedAndReadBack() {
		MainCLMActivity home = home();
		Activity a = menu(home, 5, SettingActivity.class);
		assertEquals(R.drawable.miku_wifi_close, background(a, R.id.wifi_toggle_btn));
		a.findViewById(R.id.wifi_toggle_btn).performClick();
		a.findViewById(R.id.private_chat_sound_btn).performClick();
		// Each toggle tap stores its preference as true.
		assertTrue(TaltaToUtil.getBooleanValueFromPref(a, "use_wifi"));
		assertTrue(TaltaToUtil.getBooleanValueFromPref(a, "pri_chat_sound"));
		// A fresh settings screen must read the states back from preferences.
		Activity again = menu(home, 5, SettingActivity.class);
		assertEquals(R.drawable.miku_wifi_open, background(again, R.id.wifi_toggle_btn));
		assertEquals(R.drawable.miku_wifi_open, background(again, R.id.private_chat_sound_btn));
		// The untouched notification toggle stays closed.
		assertEquals(R.drawable.miku_wifi_close, background(again, R.id.private_chat_notification_btn));
	}

	@Test
	public void aboutShowsManifestVersion() throws Exception {
		Activity a = menu(home(), 6, SetAboutActivity.class);
		// Reads the versionName from the package manager to compare with the label the screen
		// shows.
		PackageInfo p = a.getPackageManager().getPackageInfo(a.getPackageName(), 0);
		assertEquals("1.0", p.versionName);
		assertEquals("1.0.1版", ((TextView) a.findViewById(R.id.version_name)).getText().toString());
	}

	@Test
	public void updateCheckAtStartAndFromMenuFindsNoUpdate() {
		MainCLMActivity home = home();
		// The first update-agent log entry, written when the home screen starts, has
		// autoPopup=true.
		assertTrue(ShadowLog.getLogsForTag("UmengUpdateAgent").get(0).msg.contains("autoPopup=true"));
		ListView menu = (ListView) home.findViewById(R.id.menu_frame_list);
		menu.performItemClick(menu.getChildAt(4), 4, 4);
		waitFor(() -> "没有更新".equals(ShadowToast.getTextOfLatestToast()));
		// The manual check from the menu logs onlyWifi=false and autoPopup=false.
		assertTrue(ShadowLog.getLogsForTag("UmengUpdateAgent").get(1).msg.contains("onlyWifi=false, autoPopup=false"));
	}

	/** Taps a recommended app and the dialog's button; answers the intent it starts. */
	static Intent openApp(Activity a, GridView grid, int position, String label) {
		grid.performItemClick(grid.getChildAt(position), position, position);
		Dialog d = ShadowDialog.getLatestDialog();
		Button b = (Button) d.findViewById(R.id.app_download);
		// The button's label tells open from download; clicking it starts the intent, which is
		// then consumed and returned.
		assertEquals(label, b.getText().toString());
		b.performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void recommendedAppsOpenOrDownload() throws Exception {
		ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(settings); // an installed app with a launcher entry
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		// The launcher filter makes the installed app launchable.
		pm.addIntentFilterForActivity(settings, f);
		Activity a = menu(home(), 7, AppRecommendActivity.class);
		GridView grid = (GridView) a.findViewById(R.id.app_display);
		byte[] icon = Files.readAllBytes(Paths.get("stubs/server/img/ProductSpreadConfig/app_settings.png"));
		waitFor(() -> {
			// Waits for two grid items and for the first icon to be decoded from the expected
			// bytes.
			Object d = grid.getChildCount() == 2 ? ((ImageView) grid.getChildAt(0).findViewById(R.id.app_pic)).getDrawable() : null;
			return d instanceof BitmapDrawable && Arrays.equals(icon, shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromBytes());
		});
		assertEquals("系统设置", ((TextView) grid.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
		// An installed, launchable app opens its launcher component.
		assertEquals(settings, openApp(a, grid, 0, "打开应用").getComponent());
		Intent download = openApp(a, grid, 1, "进入下载");
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The app that is not installed gets a VIEW intent for its download page.
		assertEquals(server.getAddress() + "/img/ProductSpreadConfig/download.html?app=musicbox", download.getDataString());
	}

	/** A recommended app installed without a launcher entry can't be opened: it is offered for download. */
	@Test
	public void recommendedAppWithoutLauncherIsOfferedForDownload() throws Exception {
		PackageInfo musicbox = new PackageInfo();
		musicbox.packageName = "com.example.musicbox";
		musicbox.applicationInfo = new ApplicationInfo();
		musicbox.applicationInfo.packageName = musicbox.packageName;
		// The package is installed with no launcher activity, so it cannot be launched.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(musicbox);
		Activity a = menu(home(), 7, AppRecommendActivity.class);
		GridView grid = (GridView) a.findViewById(R.id.app_display);
		waitFor(() -> grid.getChildCount() == 2);
		Intent download = openApp(a, grid, 1, "进入下载");
		assertEquals(server.getAddress() + "/img/ProductSpreadConfig/download.html?app=musicbox", download.getDataString());
	}

	@Test
	public void loginIsReportedAfter30Seconds() throws Exception {
		Thread.sleep(1000); // reports queued by earlier tests' logins all fall before the one awaited here
		// The due time is truncated to whole seconds plus 30; for example, a login at 10:00:05.7
		// makes 10:00:35 due, and reports stamped at or after it count.
		LocalDateTime due = LocalDateTime.now().withNano(0).plusSeconds(30);
		logIn("10000", "123456");
		// Polls every 200 ms for up to 45 s; the last matching event seen is kept.
		long end = System.currentTimeMillis() + 45000;
		Map<String, String> report = null;
		while (report == null && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			for (Map<String, String> e : server.events("online"))
				if (!LocalDateTime.parse(e.get("time"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).isBefore(due))
					report = e;
		}
		assertNotNull("no report 30 s after the login", report);
		assertEquals("10000", report.get("accountid"));
		// The report counts 30 online seconds for the account, with way 1.
		assertEquals("30", report.get("onlinesecond"));
		assertEquals("1", report.get("way"));
	}
}
