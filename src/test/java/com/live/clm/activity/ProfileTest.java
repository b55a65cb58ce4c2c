package com.live.clm.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Profile jobs (J13-J15, J17 and the points exchange), each from its own screen, checked on the screen and on the replacement server. */
public class ProfileTest extends AppTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int lastTap;

	/** A user's tap; a second tap on one view comes after the app's 1.5 s guard against double taps (CommonUtils, real time). */
	public static void tap(View v) {
		if (v.getId() == lastTap) {
			try {
				Thread.sleep(1600);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		lastTap = v.getId();
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in as the seed user, then opens the personal centre (J13 starts it from the home menu) and waits for its user info. */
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

	/** The avatar the view shows (the app scales it to 80x80), null while it shows the layout's placeholder. */
	static Bitmap shown(ImageView v) {
		Bitmap b = v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
		return b != null && b.getWidth() == 80 && b.getHeight() == 80 ? b : null;
	}

	static File cached(String name) {
		return new File(CLMApplication.clmApplication.getFileManager().getExternalStoragePerCenterUserPhoto(), name);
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
		waitFor(() -> shown(photo) != null);
		assertEquals("昵称：体验用户", text(pc, R.id.per_center_user_name));
		assertEquals("ID：10000", text(pc, R.id.per_center_user_id));
		assertEquals(CLMApplication.dbService.queryAccountType((String) user().get("uuid")).getTypeName(),
				text(pc, R.id.per_center_user_dengji));
		assertEquals("会员", text(pc, R.id.per_center_user_dengji));
		assertEquals(user().get("kcurrency"), text(pc, R.id.per_center_user_kubi));
		assertEquals(user().get("integral"), text(pc, R.id.per_center_user_jifen));
		assertEquals("杭州", text(pc, R.id.per_center_user_city));
		assertEquals(View.VISIBLE, pc.findViewById(R.id.per_center_user_vip).getVisibility());
		// the photo shown came from /img/HeadPhotoInfo/ into the per-centre photo folder
		String name = (String) user().get("headPhotoBigIco");
		assertEquals(name, TaltaToUtil.getValueFromPref(pc, "headPhotoBigIco"));
		assertArrayEquals(get("/img/HeadPhotoInfo/" + name), Files.readAllBytes(cached(name).toPath()));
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

	/** J15: a gallery picture, cropped, uploaded by photoAction; the edit screen and the centre show the new photo. */
	@Test
	public void changeAvatarUploadsCroppedPictureAndShowsIt() throws Exception {
		PersonalCenterActivity pc = center();
		IntentForResult[] req = new IntentForResult[1];
		UpdateUserInfoActivity up = edit(pc, req);
		ImageView photo = up.findViewById(R.id.user_head_photo), centrePhoto = pc.findViewById(R.id.per_center_user_head_photo);
		waitFor(() -> shown(photo) != null && shown(centrePhoto) != null);
		Bitmap before = shown(photo), centreBefore = shown(centrePhoto);

		tap(photo);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tap(popup.getContentView().findViewById(R.id.action_pick));
		IntentForResult pick = shadowOf(up).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// the gallery writes the cropped picture where it was asked to
		Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(up).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());

		waitFor(() -> !"hp10000.png".equals(user().get("headPhotoBigIco")));
		String name = (String) user().get("headPhotoBigIco");
		File sent = new File(CLMApplication.clmApplication.getFileManager().getExternalStoragePerCenterUploadUserPhoto(), "t2.jpg");
		assertArrayEquals(Files.readAllBytes(sent.toPath()), get("/img/HeadPhotoInfo/" + name));
		// re-queried, downloaded from /img/HeadPhotoInfo/ and shown, here and in the centre after Back
		waitFor(() -> shown(photo) != before);
		assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(cached(name).toPath()));
		back(pc, up, req[0]);
		waitFor(() -> shown(centrePhoto) != centreBefore);
		assertEquals(name, TaltaToUtil.getValueFromPref(pc, "headPhotoBigIco"));
	}

	/** The exchange dialog opened from the centre's button. */
	static AlertDialog exchangeDialog(PersonalCenterActivity pc) throws Exception {
		tap(pc.findViewById(R.id.per_center_user_exchange_score));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Points for coins: 30 % of the points by default, exchanged on the server, both balances shown. */
	@Test
	public void exchangePointsForCoins() throws Exception {
		PersonalCenterActivity pc = center();
		AlertDialog dialog = exchangeDialog(pc);
		assertEquals("200", ((TextView) dialog.findViewById(R.id.per_all_score)).getText().toString());
		assertEquals("兑换积分 60", ((TextView) dialog.findViewById(R.id.per_exchance_score)).getText().toString());
		tap(dialog.findViewById(R.id.per_ex_score_btn));
		waitFor(() -> text(pc, R.id.per_center_user_jifen).equals("140"));
		assertEquals("1006", text(pc, R.id.per_center_user_kubi));
		assertEquals("成功兑换6酷币!", ShadowToast.getTextOfLatestToast());
		assertEquals("140", user().get("integral"));
		assertEquals("1006", user().get("kcurrency"));
		assertTrue(!dialog.isShowing());
	}

	/** Under 10 points is refused on the screen; more points than the user still has are refused by the server. */
	@Test
	public void exchangeRefusedBelowTenAndBeyondTheUsersPoints() throws Exception {
		PersonalCenterActivity pc = center();
		AlertDialog dialog = exchangeDialog(pc);
		SeekBar bar = dialog.findViewById(R.id.per_score_seekbar);
		bar.setProgress(4);
		assertEquals("兑换积分：8", ((TextView) dialog.findViewById(R.id.per_exchance_score)).getText().toString());
		tap(dialog.findViewById(R.id.per_ex_score_btn));
		assertEquals("积分兑换不少于10分！", ShadowToast.getTextOfLatestToast());
		assertEquals("200", user().get("integral"));

		// meanwhile 150 of the 200 points shown are spent elsewhere; asking for all 200 is refused
		post("exchangeScoreAction.do?userid=10000&scoreNumber=150");
		bar.setProgress(100);
		tap(dialog.findViewById(R.id.per_ex_score_btn));
		waitFor(() -> !dialog.isShowing());
		waitFor(() -> "兑换失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("50", user().get("integral"));
		assertEquals("1015", user().get("kcurrency"));
		assertEquals("200", text(pc, R.id.per_center_user_jifen));
		assertEquals("1000", text(pc, R.id.per_center_user_kubi));
	}

	/** The server refuses the exchange with no result: the wait ends and the user is told. */
	@Test
	public void exchangeRefusedWithNoResultEndsTheWait() throws Exception {
		PersonalCenterActivity pc = center();
		server.refuse("exchangeScoreAction.do");
		AlertDialog dialog = exchangeDialog(pc);
		tap(dialog.findViewById(R.id.per_ex_score_btn));
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog);
		waitFor(() -> "兑换失败！".equals(ShadowToast.getTextOfLatestToast()) && !wait.isShowing());
		assertEquals("200", text(pc, R.id.per_center_user_jifen));
	}

	/** A gallery that ignores the crop request hands back the picked picture itself: that one is uploaded. */
	@Test
	public void avatarFromAGalleryThatDoesNotCropIsThePickedPicture() throws Exception {
		PersonalCenterActivity pc = center();
		UpdateUserInfoActivity up = edit(pc, new IntentForResult[1]);
		tap(up.findViewById(R.id.user_head_photo));
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.action_pick));
		IntentForResult pick = shadowOf(up).getNextStartedActivityForResult();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(up.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(up).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		waitFor(() -> !"hp10000.png".equals(user().get("headPhotoBigIco")));
		byte[] sent = get("/img/HeadPhotoInfo/" + user().get("headPhotoBigIco"));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(sent, 0, sent.length, size);
		assertEquals(150, size.outWidth); // the picked picture, read at half size
	}

	/** J17: purchase records listed by type; none yet gives the "no records" toast. */
	@Test
	public void purchaseRecordsListedByType() throws Exception {
		PersonalCenterActivity pc = center();
		tap(pc.findViewById(R.id.trans_record_btn));
		TransRecordActivity empty = Robolectric.buildActivity(TransRecordActivity.class, shadowOf(pc).getNextStartedActivity()).setup().get();
		waitFor(() -> "无购买记录~".equals(ShadowToast.getTextOfLatestToast()));
		empty.finish();

		for (String goods : new String[] {"kubi_10", "vip_one_year"}) {
			Matcher m = Pattern.compile("\"billno\":\"(\\d+)\"").matcher(post("billInsertAction.do?accountid=10000&goodsCode=" + goods));
			assertTrue(m.find());
			post("alipayNotifyAction.do?out_trade_no=" + m.group(1) + "&trade_status=TRADE_SUCCESS");
		}
		tap(pc.findViewById(R.id.trans_record_btn));
		TransRecordActivity tr = Robolectric.buildActivity(TransRecordActivity.class, shadowOf(pc).getNextStartedActivity()).setup().get();
		ListView list = tr.findViewById(R.id.trans_record_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View kubi = list.getAdapter().getView(0, null, list), vip = list.getAdapter().getView(1, null, list);
		assertEquals(tr.getString(R.string.miku_trans_record_type_kubi_text, "1000"), ((TextView) kubi.findViewById(R.id.type)).getText().toString());
		assertEquals(tr.getString(R.string.miku_trans_record_money_text, "10"), ((TextView) kubi.findViewById(R.id.consume_money)).getText().toString());
		assertEquals(View.GONE, kubi.findViewById(R.id.vip_name_pwd).getVisibility());
		assertEquals(tr.getString(R.string.miku_trans_record_type_one_text), ((TextView) vip.findViewById(R.id.type)).getText().toString());
		assertTrue(((TextView) vip.findViewById(R.id.vip_name_pwd)).getText().toString().contains("VIP"));
		assertEquals("vip_member", user().get("uuid"));
	}
}
