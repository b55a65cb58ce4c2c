/*
 * Drives the home screen, the education channel and the room list under Robolectric against the
 * test server, and checks what each carousel tap, room tap, pull-to-refresh or Back press starts,
 * shows or reports. The helpers locate views by what they actually display: carousel pages by the
 * image bytes they loaded, and rooms by their RoomInfo code. The tests act on those views and then
 * read the next started intent, the toasts, or the events the server recorded. Image loads, room
 * queries and reports finish off the test thread, so results are polled with waitFor rather than
 * read at once.
 */
package com.live.clm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.live.clm.AppTest;
import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.model.RoomInfo;
import com.taltato.api.util.TaltaToUtil;
import com.taltato.api.view.waterflow.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J5 carousel, J27 education channel, J30 room list, J28 exit: the home screen and the room lists. */
public class HomeScreensTest extends AppTest {

	/** A later launch: the splash runs the data sync (J1) and opens the home screen. */
	static MainCLMActivity home() {
		// FIRST_START is committed as false in the preference file before the splash is built, so
		// the splash reads it and takes the later-launch path.
		RuntimeEnvironment.getApplication().getSharedPreferences("clm.preferences", 0).edit().putBoolean("FIRST_START", false).commit();
		// StartAppTest.openHome takes the set-up splash and yields the home activity it opens.
		return StartAppTest.openHome(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
	}

	/** The carousel pages by the image file each one shows once loaded from /img/KlmActivityConfig/. */
	static Map<String, View> pages(MainCLMActivity home) throws Exception {
		ViewPager vp = (ViewPager) home.findViewById(R.id.vp);
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		// Reads the PNG bytes of the five carousel images from the server's file tree; the file
		// names become the keys that the tests use to pick a page.
		for (String f : Arrays.asList("activity_web", "activity_voucher", "activity_edu", "activity_share", "activity_feedback"))
			files.put(f, Files.readAllBytes(Paths.get("stubs/server/img/KlmActivityConfig/" + f + ".png")));
		// The pager must hold exactly one page per image, here five.
		assertEquals(files.size(), vp.getAdapter().getCount());
		Map<String, View> pages = new HashMap<String, View>();
		for (int p = 0; p < files.size(); p++) {
			// Each page is made current without animation, so the pager creates it and its image
			// loader runs.
			vp.setCurrentItem(p, false);
			waitFor(() -> {
				for (int c = 0; c < vp.getChildCount(); c++) {
					View photo = vp.getChildAt(c).findViewById(R.id.room_photo);
					Drawable d = ((ImageView) photo).getDrawable();
					// A shadow bitmap keeps the bytes it was decoded from, so a loaded page is
					// identified by byte equality with a file; a placeholder or non-bitmap
					// drawable gives null and matches no file.
					byte[] b = d instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromBytes() : null;
					for (Map.Entry<String, byte[]> f : files.entrySet())
						if (Arrays.equals(f.getValue(), b))
							pages.put(f.getKey(), photo);
				}
				// The pager also keeps neighbouring pages, so pages can be found ahead of the
				// current one; at p=2 the wait ends once three pages are known, or as soon as all
				// five are.
				return pages.size() > vp.getCurrentItem() || pages.size() == files.size();
			});
		}
		// Each of the five images must have appeared on some page.
		assertEquals(files.keySet(), pages.keySet());
		return pages;
	}

	static String opened(Activity a) {
		// Consumes the next started intent, so a second call sees the following start; null when
		// nothing was started.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void carouselOpensPromotions() throws Exception {
		logIn("10000", "123456");
		MainCLMActivity home = home();
		Map<String, View> pages = pages(home);

		pages.get("activity_web").performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(MobileActivityWebViewActivity.class.getName(), web.getComponent().getClassName());
		// The web banner passes the notice page's address under MobileActivityUri, and the web
		// view screen must load that same address.
		assertEquals(server.getAddress() + "/img/KlmActivityConfig/notice.html", web.getStringExtra("MobileActivityUri"));
		Activity page = Robolectric.buildActivity(MobileActivityWebViewActivity.class, web).setup().get();
		assertEquals(web.getStringExtra("MobileActivityUri"), shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());

		pages.get("activity_feedback").performClick();
		assertEquals(SetFeedbackActivity.class.getName(), opened(home));
		pages.get("activity_edu").performClick();
		assertEquals(EducationActivity.class.getName(), opened(home));
		pages.get("activity_voucher").performClick();
		// Voucher and share start their screen asynchronously; peek waits without consuming, and
		// opened then consumes the intent.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(VoucherCenterActivity.class.getName(), opened(home));
		pages.get("activity_share").performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The share intent carries room 8001 and its photo name in the room_<code>.png form.
		assertEquals("8001", share.getStringExtra("room_id"));
		assertEquals("room_8001.png", share.getStringExtra("room_photo_path"));
	}

	static int row(ListView list, String roomCode) {
		// Scans adapter positions including header rows; the instanceof check skips items that are
		// not rooms, and -1 means absent, which serves both waiting and asserting absence.
		for (int p = 0; p < list.getCount(); p++) {
			Object o = list.getItemAtPosition(p);
			if (o instanceof RoomInfo && roomCode.equals(((RoomInfo) o).getRoomCode()))
				return p;
		}
		return -1;
	}

	static void clickRoom(ListView list, String roomCode) throws InterruptedException {
		waitFor(() -> row(list, roomCode) >= 0);
		Thread.sleep(600); // past the fast-double-tap guard
		// Looked up again because the list can change during the sleep.
		int p = row(list, roomCode);
		// getChildAt counts only visible children, so the adapter position is offset by the first
		// visible one; for example, row 5 with first visible position 3 is child 2.
		list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, p);
	}

	/** What RoomActivity reads from its intent, as MainCLMActivity and EducationActivity pass it. */
	void assertRoomIntent(Intent i, String roomCode) {
		assertEquals(RoomActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(roomCode, i.getStringExtra("room_num"));
		assertEquals(roomCode, i.getStringExtra("room_id"));
		assertEquals("room_" + roomCode + ".png", i.getStringExtra("room_photo_path"));
		assertEquals("127.0.0.1", i.getStringExtra("room_ip"));
		assertEquals(8118, i.getIntExtra("room_port", -1));
		assertTrue(i.getBooleanExtra("is_tourist", false));
		// The account id in the intent must be a server account of type temp_tourist, matching
		// is_tourist.
		assertEquals("temp_tourist", server.userInfo(Integer.parseInt(i.getStringExtra("accountid"))).get("typeCode"));
	}

	@Test
	public void educationChannelListsTeachingRoomsAndEntersOne() throws Exception {
		MainCLMActivity home = home();
		pages(home).get("activity_edu").performClick();
		Intent edu = shadowOf(home).getNextStartedActivity();
		EducationActivity a = Robolectric.buildActivity(EducationActivity.class, edu).setup().get();
		ListView list = (ListView) a.findViewById(R.id.room_list);
		clickRoom(list, "9002");
		// The education list holds 9002 but not 8001, which the other room lists show.
		assertEquals(-1, row(list, "8001"));
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertRoomIntent(shadowOf(a).getNextStartedActivity(), "9002");
	}

	@Test
	public void roomListListsAllRoomsAndEntersOneAsTourist() throws Exception {
		// RoomInfoAdapter draws with the home screen's image fetcher.
		Robolectric.buildActivity(MainCLMActivity.class).setup();
		RoomListActivity a = Robolectric.buildActivity(RoomListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.room_info_list);
		waitFor(() -> row(list, "8001") >= 0 && row(list, "9001") >= 0);
		// Entry waits for UpdateData's database check, which downloads the database here.
		waitFor(() -> !CLMApplication.clmApplication.getSpReinstallClearData().getStringValue("fileVersionFileName_DB").isEmpty());
		clickRoom(list, "8003");
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertRoomIntent(shadowOf(a).getNextStartedActivity(), "8003");
	}

	@Test
	public void doubleBackReportsExitAndEndsProcess() {
		MainCLMActivity home = Robolectric.buildActivity(MainCLMActivity.class).setup().get();
		// outId is later sent by the exit report as outLoginid, so the test waits for it to be
		// set.
		waitFor(() -> home.outId != null);
		View guide = home.findViewById(R.id.new_task_enter_room_panel);
		assertEquals(View.VISIBLE, guide.getVisibility());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back); // first Back closes the room guide
		assertEquals(View.GONE, guide.getVisibility());
		// Closing the guide stores newEnterRoom as true.
		assertTrue(TaltaToUtil.getBooleanValueFromPref(home, "newEnterRoom"));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(home.getString(R.string.miku_alert_exitsys), ShadowToast.getTextOfLatestToast());
		// The second Back only shows the exit hint; the process is still alive.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The third Back ends the process, and the kill is awaited rather than checked at once.
		waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(home.isFinishing());
		List<Map<String, String>> s = server.events("appSession");
		// Exactly two appSession events; the later one has loginType 2 and the home screen's
		// outId.
		assertEquals(2, s.size());
		assertEquals("2", s.get(1).get("loginType"));
		assertEquals(home.outId, s.get(1).get("outLoginid"));
	}

	/** A finger pulls the list down from its top and lets go past the refresh header's height. */
	static void pull(View list) {
		// Every event shares time t; the finger goes down at y=10 and moves in 30 px steps from 40
		// to 400 (13 moves), a 390 px drag, before lifting at 400.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** The list's pull header still says it is loading. */
	static boolean refreshing(XListView list) {
		ArrayList<View> hint = new ArrayList<View>();
		// Collects views whose text matches the header's loading text; none found means the
		// refresh has ended.
		list.findViewsWithText(hint, "正在加载...", View.FIND_VIEWS_WITH_TEXT);
		return !hint.isEmpty();
	}

	@Test
	public void pullAfterAnEmptyRoomListShowsTheRoomsAgain() {
		server.listRooms(false);
		MainCLMActivity home = Robolectric.buildActivity(MainCLMActivity.class).setup().get();
		XListView list = home.findViewById(R.id.room_list);
		waitFor(() -> "暂无房间列表".equals(ShadowToast.getTextOfLatestToast()));
		// The views need a size before the touch events can reach the list.
		StartAppTest.layOut(home);
		// A toast count is used because the new toast has the same text as the first one.
		int toasts = ShadowToast.shownToastCount();
		pull(list); // answered empty as well: the refresh ends
		// Right after the pull, the header is in its loading state.
		assertTrue(refreshing(list));
		waitFor(() -> ShadowToast.shownToastCount() > toasts && !refreshing(list));
		assertEquals("暂无房间列表", ShadowToast.getTextOfLatestToast());
		server.listRooms(true);
		pull(list);
		// With rooms listed again, a further pull fills the list.
		waitFor(() -> row(list, "8001") >= 0);
	}

	/** The teaching channel and the room list end a pull that finds no rooms, as the home screen does. */
	@Test
	public void pullToAnEmptyListEndsTheRefreshOnTheOtherRoomLists() {
		server.listRooms(false);
		pullFindsNoRooms(EducationActivity.class, R.id.room_list);
		pullFindsNoRooms(RoomListActivity.class, R.id.room_info_list);
	}

	static void pullFindsNoRooms(Class<? extends Activity> screen, int listId) {
		// The count is taken before the screen is built, so its first no-rooms toast is detected.
		int before = ShadowToast.shownToastCount();
		Activity a = Robolectric.buildActivity(screen).setup().get();
		XListView list = a.findViewById(listId);
		waitFor(() -> ShadowToast.shownToastCount() > before); // the first answer: no rooms
		StartAppTest.layOut(a);
		int toasts = ShadowToast.shownToastCount();
		pull(list);
		assertTrue(refreshing(list));
		waitFor(() -> ShadowToast.shownToastCount() > toasts && !refreshing(list));
		assertEquals("暂无房间列表", ShadowToast.getTextOfLatestToast());
	}

	/** The share banner with no rooms listed says so instead of sharing a room. */
	@Test
	public void shareBannerWithNoRoomsListedSaysSo() throws Exception {
		logIn("10000", "123456");
		MainCLMActivity home = home();
		Map<String, View> pages = pages(home);
		// Rooms are withdrawn only after the carousel has loaded; the pull then empties the list.
		server.listRooms(false);
		StartAppTest.layOut(home);
		int toasts = ShadowToast.shownToastCount();
		pull(home.findViewById(R.id.room_list));
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		pages.get("activity_share").performClick();
		// Two new toasts: one from the pull, one from the share tap.
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals("暂无房间列表", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	/** The room list's header picture opens its page in a browser other than the stock one. */
	@Test
	public void roomListHeaderOpensItsPageWithoutTheStockBrowser() {
		// Registers an activity that handles VIEW intents for http.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(browser);
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataScheme("http");
		pm.addIntentFilterForActivity(browser, f);
		// With checkActivities on, starting an intent that no activity resolves fails, so the
		// header's intent must resolve to the registered activity.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Robolectric.buildActivity(MainCLMActivity.class).setup();
		RoomListActivity a = Robolectric.buildActivity(RoomListActivity.class).setup().get();
		View photo = StartAppTest.layOut(a).findViewById(R.id.room_photo);
		// The header's click listener is attached only once its data has loaded.
		waitFor(photo::hasOnClickListeners);
		photo.performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(server.getAddress() + "/img/KlmActivityConfig/notice.html", page.getDataString());
	}
}
