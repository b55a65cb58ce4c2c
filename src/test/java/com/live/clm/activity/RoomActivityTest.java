package com.live.clm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.live.clm.AppTest;
import com.live.clm.R;
import com.live.clm.adapter.GridItemFaceAdapter;
import com.mirera.room.STRU_CL_CRS_MESSAGE_ID;
import com.mirera.room.STRU_CL_CRS_USER_LIST;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.DBService;
import com.taltato.api.data.FileManager;
import com.taltato.api.data.model.FacePhotoInfo;
import com.taltato.api.data.model.GoodsInfo;
import com.taltato.api.data.model.RoomInfo;
import com.taltato.api.util.TaltaToUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The live room (RoomActivity) entered from the room lists, with the native stand-in
 * stubs/native/hello-jni.c as its room server. One fixed config: the library binds to one sandbox.
 */
@Config(sdk = 35)
public class RoomActivityTest extends AppTest {
	@Before
	public void beepSound() {
		// The room prepares its private-message beep (res/raw) with MediaPlayer.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/** Taps a room's row in a list screen and opens the room with the intent the screen starts. */
	static RoomActivity enter(Class<? extends Activity> screen, String roomCode) {
		Activity list = Robolectric.buildActivity(screen).setup().get();
		ListView rooms = list.findViewById(R.id.room_list);
		int[] at = {-1};
		waitFor(() -> {
			for (int i = 0; i < rooms.getCount(); i++)
				if (rooms.getItemAtPosition(i) instanceof RoomInfo && roomCode.equals(((RoomInfo) rooms.getItemAtPosition(i)).getRoomCode()))
					at[0] = i;
			return at[0] >= 0;
		});
		act(() -> rooms.performItemClick(null, at[0], 0));
		waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(RoomActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(RoomActivity.class, intent).setup().get();
	}

	private static long lastTap;

	/** A tap, over half a second after the previous one (the app drops faster double taps). */
	static void act(Runnable click) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		long wait = lastTap + 550 - System.currentTimeMillis();
		try {
			Thread.sleep(Math.max(wait, 0));
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		lastTap = System.currentTimeMillis();
		click.run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void tap(View v) {
		act(v::performClick);
	}

	static View popup(int id) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p.getContentView().findViewById(id) : null;
	}

	/** The rows a list shows, as text. */
	static String shown(ListView list) {
		StringBuilder b = new StringBuilder();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			b.append(text(a.getView(i, null, list))).append('\n');
		return b.toString();
	}

	static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			b.append(text(((ViewGroup) v).getChildAt(i))).append(' ');
		return b.toString();
	}

	/** The chat list of a pager page, found by a button on that page. */
	static ListView page(Activity room, int buttonId) {
		return ((View) room.findViewById(buttonId).getParent().getParent()).findViewById(R.id.listView1);
	}

	@Test
	public void memberEntersChatsGiftsFollowsReportsAndLeaves() {
		logIn("10000", "123456");
		RoomActivity room = enter(MainCLMActivity.class, "8001");
		// The user list: the member and the stand-in host, counted on the audience tab.
		RadioGroup tabs = room.findViewById(R.id.tab_content);
		waitFor(() -> "2".equals(((TextView) tabs.getChildAt(2)).getText().toString()));
		tap(tabs.getChildAt(2));
		ListView audience = room.findViewById(R.id.lv_user_list);
		String users = shown(audience);
		assertTrue(users, users.contains("ID:10000") && users.contains("ID:10001"));

		// A public message.
		ListView group = page(room, R.id.pin_lun_group), priv = page(room, R.id.pin_lun_private);
		tap(room.findViewById(R.id.pin_lun_group));
		((EditText) popup(R.id.edit_message)).setText("大家好");
		tap(popup(R.id.send_message));
		waitFor(() -> shown(group).contains("大家好"));

		// A message to the host, chosen from the user list: shown on the private page too.
		tap(room.findViewById(R.id.pin_lun_group));
		tap(popup(R.id.userListSpinner));
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView choices = chooser.getWindow().findViewById(R.id.user_list);
		assertTrue(shown(choices).contains("主播小雪"));
		act(() -> choices.performItemClick(null, 1, 1));
		((EditText) popup(R.id.edit_message)).setText("主播好");
		tap(popup(R.id.send_message));
		waitFor(() -> shown(group).contains("主播好"));
		tap(tabs.getChildAt(1));
		assertTrue(shown(priv).contains("主播好"));

		// A gift to the host (none chosen: refused), then the balance read again from the server.
		tap(room.findViewById(R.id.send_flower_group));
		tap(popup(R.id.send_gift));
		assertEquals("请选择要赠送的礼物！", ShadowToast.getTextOfLatestToast());
		tap(room.findViewById(R.id.send_flower_group));
		GridView goods = (GridView) popup(R.id.emotionbar_gv_display);
		act(() -> goods.performItemClick(null, 0, 0));
		tap(popup(R.id.send_gift));
		assertTrue(shown(group).contains("你赠送给"));
		String coins = (String) server.userInfo(10000).get("kcurrency");
		waitFor(() -> {
			tap(room.findViewById(R.id.send_flower_group));
			return (coins + "酷币").equals(((TextView) popup(R.id.gift_kubi)).getText().toString());
		});
		// The gift to the host brought an egg to break.
		View egg = room.findViewById(R.id.get_egg_image);
		assertEquals(View.VISIBLE, egg.getVisibility());
		tap(egg);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("砸到1酷币", ((TextView) room.findViewById(R.id.break_egg_rs_text)).getText().toString());
		// Recharge opens the voucher centre with that balance.
		tap(popup(R.id.gift_chongzhi_btn));
		Intent voucher = shadowOf(room).getNextStartedActivity();
		assertEquals(VoucherCenterActivity.class.getName(), voucher.getComponent().getClassName());
		assertEquals(coins, voucher.getStringExtra("kubi"));

		// Follow the host on the mic, and unfollow.
		tap(room.findViewById(R.id.title_right_btn));
		tap(room.findViewById(R.id.forcus));
		waitFor(() -> server.isFollowing(10000, 10001));
		tap(room.findViewById(R.id.forcus));
		waitFor(() -> !server.isFollowing(10000, 10001));

		// Report the room.
		tap(room.findViewById(R.id.ju_bao));
		AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
		tap(report.findViewById(R.id.action_image_report_1));
		waitFor(() -> server.events("question").size() == 1);
		assertEquals("10000", server.events("question").get(0).get("qUserid"));

		// Share opens ShareActivity with the room.
		tap(room.findViewById(R.id.title_right_btn));
		tap(room.findViewById(R.id.share_room));
		Intent share = shadowOf(room).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("8001", share.getStringExtra("room_id"));

		// An empty message is refused.
		tap(room.findViewById(R.id.pin_lun_group));
		tap(popup(R.id.send_message));
		assertEquals("没有内容或内容太多!", ShadowToast.getTextOfLatestToast());

		// Leave: the stay report reaches the server.
		tap(room.findViewById(R.id.title_left_btn));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.loginout_id_ok));
		assertTrue(room.isFinishing());
		waitFor(() -> server.events("roomStay").size() == 1);
		assertNotNull(server.events("roomStay").get(0).get("inRoomTimes"));
	}

	@Test
	public void touristFromEducationListIsAskedToLogInAndReconnectsAsMember() {
		Robolectric.buildActivity(MainCLMActivity.class).setup(); // the education list opens from home
		RoomActivity room = enter(EducationActivity.class, "9001");
		assertEquals("NO.9001", ((TextView) room.findViewById(R.id.top_title_textview)).getText().toString());
		assertTrue(room.getIntent().getBooleanExtra("is_tourist", false));
		String tourist = room.getIntent().getStringExtra("accountid");
		assertNotNull(server.userInfo(Integer.parseInt(tourist)));
		RadioGroup tabs = room.findViewById(R.id.tab_content);
		waitFor(() -> "2".equals(((TextView) tabs.getChildAt(2)).getText().toString()));

		// Chatting asks a tourist to log in instead.
		tap(room.findViewById(R.id.pin_lun_group));
		assertNull(popup(R.id.edit_message));
		tap(popup(R.id.tourist_login));
		Intent login = shadowOf(room).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		// Logged in, the room connects again as the member, who may chat.
		logIn("10000", "123456");
		shadowOf(room).receiveResult(login, LoginController.RESULT_LOGGED_IN, new Intent());
		tap(tabs.getChildAt(2));
		ListView audience = room.findViewById(R.id.lv_user_list);
		waitFor(() -> shown(audience).contains("ID:10000"));
		tap(room.findViewById(R.id.pin_lun_group));
		assertNotNull(popup(R.id.edit_message));
		room.finishThisActivity(""); // releases the room (its audio thread)
	}

	@Test
	public void faceFromDatabaseShowsAsImageAndHostsWhisperNotifiesOrBeeps() throws Exception {
		logIn("10000", "123456");
		RoomActivity room = enter(MainCLMActivity.class, "8001");
		RadioGroup tabs = room.findViewById(R.id.tab_content);
		waitFor(() -> "2".equals(((TextView) tabs.getChildAt(2)).getText().toString()));
		// The face grid fetches the first face's image from the faces site; picking it writes its code.
		tap(room.findViewById(R.id.pin_lun_group));
		tap(popup(R.id.btn_face_pinglun));
		GridView faces = (GridView) popup(R.id.emotionbar_gv_display);
		File image = new File(CLMApplication.clmApplication.getFileManager().getExternalFaceImage(), "wx.png");
		waitFor(() -> image.length() > 0);
		act(() -> faces.performItemClick(null, 0, 0));
		assertEquals("/wx/", ((EditText) popup(R.id.edit_message)).getText().toString());
		tap(popup(R.id.send_message));
		// The chat line shows that face as an image over its code.
		ListView group = page(room, R.id.pin_lun_group);
		ListAdapter rows = group.getAdapter();
		waitFor(() -> rows.getCount() > 0);
		TextView line = ((View) rows.getView(rows.getCount() - 1, null, group)).findViewById(R.id.chat_title);
		Spanned chat = (Spanned) line.getText();
		int at = chat.toString().indexOf("/wx/");
		assertTrue(chat.toString(), at >= 0);
		boolean face = false;
		for (ImageSpan s : chat.getSpans(at, at + 4, ImageSpan.class))
			face |= chat.getSpanStart(s) == at && chat.getSpanEnd(s) == at + 4;
		assertTrue(face);

		// A whisper from the host, as the room server relays it (the stand-in only echoes the user's own),
		// with the group page showing: another app on top gets the notification, the room on top the beep.
		TaltaToUtil.saveBooleanValueToPref(room, "pri_chat_notification", true);
		TaltaToUtil.saveBooleanValueToPref(room, "pri_chat_sound", true);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf(room.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(top));
		STRU_CL_CRS_MESSAGE_ID whisper = new STRU_CL_CRS_MESSAGE_ID();
		whisper.mbPrivate = true;
		whisper.mlUserId = 10001;
		whisper.mlDestUserId = 10000;
		whisper.macText = "<FONT>在吗</FONT>".getBytes("gbk");
		room.OnTextMessage(whisper);
		NotificationManager notes = room.getSystemService(NotificationManager.class);
		assertEquals("有人对你说话了", shadowOf(notes).getAllNotifications().get(0).tickerText.toString());
		assertFalse(room.mediaPlayer.isPlaying());
		top.topActivity = room.getComponentName();
		room.OnTextMessage(whisper);
		assertTrue(room.mediaPlayer.isPlaying());
		assertEquals(1, shadowOf(notes).size());
		room.finishThisActivity("");
	}

	/** How many of this process's open file descriptors point at the file. */
	static int openFds(File file) {
		int n = 0;
		try {
			String path = file.getCanonicalPath();
			for (File fd : new File("/proc/self/fd").listFiles())
				try {
					n += Files.readSymbolicLink(fd.toPath()).toString().equals(path) ? 1 : 0;
				} catch (IOException e) {
					// closed meanwhile
				}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return n;
	}

	@Test
	public void facesAndGiftGridsTakeALongerListAndCloseTheImagesTheyShow() {
		logIn("10000", "123456");
		RoomActivity room = enter(MainCLMActivity.class, "8001");
		RadioGroup tabs = room.findViewById(R.id.tab_content);
		waitFor(() -> "2".equals(((TextView) tabs.getChildAt(2)).getText().toString()));
		FileManager files = CLMApplication.clmApplication.getFileManager();

		// The face grid given its list twice over binds every cell, the fetched first face among them.
		tap(room.findViewById(R.id.pin_lun_group));
		tap(popup(R.id.btn_face_pinglun));
		GridView faceGrid = (GridView) popup(R.id.emotionbar_gv_display);
		GridItemFaceAdapter faces = (GridItemFaceAdapter) faceGrid.getAdapter();
		File face = new File(files.getExternalFaceImage(), "wx.png");
		waitFor(() -> face.length() > 0 && openFds(face) == 0);
		List<FacePhotoInfo> moreFaces = new ArrayList<FacePhotoInfo>();
		for (int i = 0; i < 2 * faces.getCount(); i++)
			moreFaces.add((FacePhotoInfo) faces.getItem(i % faces.getCount()));
		faces.setGridItemList(moreFaces);
		for (int i = 0; i < faces.getCount(); i++)
			faces.getView(i, null, faceGrid);
		assertEquals(0, openFds(face));

		// The same for the gift grid.
		tap(room.findViewById(R.id.send_flower_group));
		GridView giftGrid = (GridView) popup(R.id.emotionbar_gv_display);
		RoomActivity.GridItemAdapter gifts = (RoomActivity.GridItemAdapter) giftGrid.getAdapter();
		GoodsInfo first = (GoodsInfo) gifts.getItem(0);
		File gift = new File(files.getExternalGiftImage(), first.getMobileGoodsDispayPhoto().trim());
		gifts.getView(0, null, giftGrid);
		waitFor(() -> gift.length() > 0 && openFds(gift) == 0);
		List<GoodsInfo> moreGifts = new ArrayList<GoodsInfo>();
		for (int i = 0; i < 2 * gifts.getCount(); i++)
			moreGifts.add((GoodsInfo) gifts.getItem(i % gifts.getCount()));
		gifts.setGoodInfoList(moreGifts);
		for (int i = 0; i < gifts.getCount(); i++)
			assertEquals(moreGifts.get(i).getGoodsName(), text(gifts.getView(i, null, giftGrid).findViewById(R.id.gift_name)));
		assertEquals(0, openFds(gift));
		room.finishThisActivity("");
	}

	@Test
	public void facesAfterOneShownByNameAndADateKeepTheirImagesInPlace() throws Exception {
		logIn("10000", "123456");
		RoomActivity room = enter(MainCLMActivity.class, "8001");
		RadioGroup tabs = room.findViewById(R.id.tab_content);
		waitFor(() -> "2".equals(((TextView) tabs.getChildAt(2)).getText().toString()));

		// A face whose image does not decode (a broken download) shows as its name, here longer than its code.
		FileManager files = CLMApplication.clmApplication.getFileManager();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(files.getExternalDatabase(), DBService.DATABASE_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("insert into FacePhotoInfo values (?, ?, ?, ?, ?, ?, ?)",
				new Object[] {"hh", "哈哈大笑", "/hh/", "hh.gif", "hh.png", "face_general", "1"});
		db.close();
		files.getExternalFaceImage().mkdirs();
		Files.write(new File(files.getExternalFaceImage(), "hh.png").toPath(), new byte[] {1, 2, 3});
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no bitmap from such bytes
		Files.copy(new File("stubs/server/img/FacePhotoInfo/wx.png").toPath(), new File(files.getExternalFaceImage(), "wx.png").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		STRU_CL_CRS_MESSAGE_ID msg = new STRU_CL_CRS_MESSAGE_ID();
		msg.mlUserId = 10001;
		msg.macText = "<FONT>/hh/ 12/25/2026 /wx/</FONT>".getBytes("gbk");
		room.OnTextMessage(msg);
		ListView group = page(room, R.id.pin_lun_group);
		ListAdapter rows = group.getAdapter();
		TextView line = ((View) rows.getView(rows.getCount() - 1, null, group)).findViewById(R.id.chat_title);
		Spanned chat = (Spanned) line.getText();
		int body = chat.toString().indexOf("/哈哈大笑/ 12/25/2026 /wx/"), at = chat.toString().indexOf("/wx/");
		assertTrue(chat.toString(), body >= 0);
		int images = 0;
		for (ImageSpan s : chat.getSpans(body, chat.length(), ImageSpan.class)) {
			assertEquals(at, chat.getSpanStart(s));
			assertEquals(at + 4, chat.getSpanEnd(s));
			images++;
		}
		assertEquals(1, images);
		room.finishThisActivity("");
	}

	@Test
	public void audienceListEmptiedWhileItScrollsComesToRest() {
		logIn("10000", "123456");
		RoomActivity room = enter(MainCLMActivity.class, "8001");
		RadioGroup tabs = room.findViewById(R.id.tab_content);
		waitFor(() -> "2".equals(((TextView) tabs.getChildAt(2)).getText().toString()));
		tap(tabs.getChildAt(2));
		ListView audience = room.findViewById(R.id.lv_user_list);
		waitFor(() -> audience.getChildCount() == 2);
		// The list is moving when the room server reports both users gone.
		audience.smoothScrollBy(100, 1000);
		for (long id : new long[] {10001, 10000}) {
			STRU_CL_CRS_USER_LIST gone = new STRU_CL_CRS_USER_LIST();
			gone.mlUserId = id;
			room.OnUserList(gone);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, audience.getChildCount());
		assertEquals("", ((TextView) tabs.getChildAt(2)).getText().toString());
		room.finishThisActivity("");
	}

	@Test
	public void audioOnlyRoomTimesAgainAfterReconnectingAndItsTimerEndsOnLeaving() throws Exception {
		// Video on Wi-Fi only, on Robolectric's mobile network: the room plays audio and shows its time.
		TaltaToUtil.saveBooleanValueToPref(RuntimeEnvironment.getApplication(), "use_wifi", true);
		logIn("10000", "123456");
		RoomActivity room = enter(MainCLMActivity.class, "8001");
		TextView info = room.findViewById(R.id.tv_info);
		waitFor(() -> info.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
		Thread timer = null;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof RoomActivity.RefreshUiThread && t.isAlive())
				timer = t;
		Thread refresh = timer;

		// The link drops and the time stops; a tap on refresh connects again and the time runs again.
		room.onLinkDown();
		waitFor(() -> refresh.getState() == Thread.State.WAITING);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(info.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
		tap(room.findViewById(R.id.room_refresh_btn));
		waitFor(() -> info.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

		// Leaving while the time is stopped ends the thread.
		room.onLinkDown();
		waitFor(() -> refresh.getState() == Thread.State.WAITING);
		room.finishThisActivity("");
		refresh.join(5000);
		assertFalse(refresh.isAlive());
	}

	@Test
	public void voucherPanelShowsOnceHoweverOftenTheRoomRegainsFocus() throws Exception {
		logIn("10000", "123456");
		RoomActivity room = enter(MainCLMActivity.class, "8001");
		TaltaToUtil.saveBooleanValueToPref(room, "newTasktalkandgift", true);
		ShadowWindowManagerImpl windows = Shadow.extract(room.getWindowManager());
		List<View> panels = new ArrayList<View>();
		room.onWindowFocusChanged(true);
		room.onWindowFocusChanged(true);
		waitFor(() -> {
			panels.clear();
			for (View v : windows.getViews())
				if (v.findViewById(R.id.voucher_panel_close_btn) != null)
					panels.add(v);
			return panels.size() > 0;
		});
		// Both replies are in.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		tap(panels.get(0).findViewById(R.id.voucher_panel_close_btn));
		for (View v : windows.getViews())
			assertNull(v.findViewById(R.id.voucher_panel_close_btn));
		room.finishThisActivity("");
	}
}
