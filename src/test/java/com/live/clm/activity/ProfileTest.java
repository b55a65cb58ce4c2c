package com.live.clm.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.live.clm.AppTest;
import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.util.TaltaToUtil;
import com.taltato.api.view.date.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Profile jobs (J13-J15, J17 and the points exchange), each from its own screen. */
public class ProfileTest extends AppTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int lastTap;

	/** A user's tap; a second tap on one view comes after the app's 1.5 s guard against double taps (CommonUtils, real time). */
	static void tap(View v) throws InterruptedException {
		if (v.getId() == lastTap)
			Thread.sleep(1600);
		lastTap = v.getId();
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in as the seed user, then opens the personal centre as the home menu does and waits for its user info. */
	PersonalCenterActivity center() {
		logIn("10000", "123456");
		PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		waitFor(() -> !text(pc, R.id.per_center_user_city).isEmpty());
		return pc;
	}

	Map<String, Object> user() {
		return server.userInfo(10000);
	}

	byte[] get(String path) throws Exception {
		try (InputStream in = new URL(server.getAddress() + path).openStream()) {
			return in.readAllBytes();
		}
	}

	String post(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.getAddress() + "/KlmClient/client/" + pathAndQuery).openConnection();
		c.setRequestMethod("POST");
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** The centre pixel of a round avatar shown in the view. */
	static int centre(ImageView v) {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** J13: home menu "My profile" through LoginController, then the centre shows the server's user. */
	@Test
	public void profileFromHomeMenuShowsUserInfoLevelAndPhoto() throws Exception {
		logIn("10000", "123456");
		MainCLMActivity main = Robolectric.buildActivity(MainCLMActivity.class).setup().get();
		ListView menu = main.findViewById(R.id.menu_frame_list);
		menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult started;
		do {
			started = shadowOf(main).getNextStartedActivityForResult();
		} while (!started.intent.getComponent().getClassName().equals(PersonalCenterActivity.class.getName()));
		assertEquals(5, started.requestCode);

		PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class, started.intent).setup().get();
		ImageView photo = pc.findViewById(R.id.per_center_user_head_photo);
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
		assertEquals("昵称：体验用户", text(pc, R.id.per_center_user_name));
		assertEquals("ID：10000", text(pc, R.id.per_center_user_id));
		assertEquals(CLMApplication.dbService.queryAccountType((String) user().get("uuid")).getTypeName(),
				text(pc, R.id.per_center_user_dengji));
		assertEquals("会员", text(pc, R.id.per_center_user_dengji));
		assertEquals(user().get("kcurrency"), text(pc, R.id.per_center_user_kubi));
		assertEquals(user().get("integral"), text(pc, R.id.per_center_user_jifen));
		assertEquals("杭州", text(pc, R.id.per_center_user_city));
		assertEquals(View.VISIBLE, pc.findViewById(R.id.per_center_user_vip).getVisibility());
		// the photo came from /img/HeadPhotoInfo/ into the per-centre photo folder, shown round at 80x80
		String name = (String) user().get("headPhotoBigIco");
		assertEquals(name, TaltaToUtil.getValueFromPref(pc, "headPhotoBigIco"));
		File cached = new File(CLMApplication.clmApplication.getFileManager().getExternalStoragePerCenterUserPhoto(), name);
		assertArrayEquals(get("/img/HeadPhotoInfo/" + name), Files.readAllBytes(cached.toPath()));
		assertEquals(80, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	/** Opens UpdateUserInfoActivity from the centre's top-right button, as the centre starts it. */
	static UpdateUserInfoActivity edit(PersonalCenterActivity pc, IntentForResult[] req) throws Exception {
		tap(pc.findViewById(R.id.title_right_btn));
		req[0] = shadowOf(pc).getNextStartedActivityForResult();
		assertEquals(9, req[0].requestCode);
		return Robolectric.buildActivity(UpdateUserInfoActivity.class, req[0].intent).setup().get();
	}

	/** Back from the edit screen hands result 9 to the centre, which queries the user again. */
	static void back(PersonalCenterActivity pc, UpdateUserInfoActivity up, IntentForResult req) {
		up.onBackPressed();
		assertTrue(up.isFinishing());
		shadowOf(pc).receiveResult(req.intent, shadowOf(up).getResultCode(), shadowOf(up).getResultIntent());
	}

	/** J14: nickname, birthday (date wheels) and city saved with userinfoUpdate way=1, then shown by the centre. */
	@Test
	public void editProfileSavesNicknameBirthdayAndCity() throws Exception {
		PersonalCenterActivity pc = center();
		IntentForResult[] req = new IntentForResult[1];
		UpdateUserInfoActivity up = edit(pc, req);
		EditText nick = up.findViewById(R.id.user_nike_name), city = up.findViewById(R.id.user_country),
				birth = up.findViewById(R.id.user_info_birth);
		assertEquals("体验用户", nick.getText().toString());
		assertEquals("1995-05-20", birth.getText().toString());

		tap(birth);
		AlertDialog wheels = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(1990 - 1900);
		((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(2);
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(14);
		tap(wheels.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("1990-03-15", birth.getText().toString());

		nick.setText("小明同学");
		city.setText(" ");
		tap(up.findViewById(R.id.title_right_btn));
		assertEquals("所在地不能为空~", ShadowToast.getTextOfLatestToast());
		city.setText("南京");
		tap(up.findViewById(R.id.title_right_btn));
		waitFor(() -> "小明同学".equals(user().get("nickName")));
		assertEquals("1990-03-15", user().get("userBirth"));
		assertEquals("南京", user().get("userCiryCode"));

		back(pc, up, req[0]);
		waitFor(() -> text(pc, R.id.per_center_user_name).equals("昵称：小明同学"));
		assertEquals("南京", text(pc, R.id.per_center_user_city));
		assertEquals("马", text(pc, R.id.per_center_user_shengxiao));
		assertEquals("双鱼座", text(pc, R.id.per_center_user_xingzuo));
	}
}
