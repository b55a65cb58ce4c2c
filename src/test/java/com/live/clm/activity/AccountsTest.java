package com.live.clm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.live.clm.AppTest;
import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.util.PassWordUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts (jobs J6-J9, J16): log in, register, third-party sign-in, log out, change password. */
public class AccountsTest extends AppTest {

	private ActivityController<MainCLMActivity> home;

	/** The home screen; stopped after the test, which ends its carousel timer. */
	MainCLMActivity home() {
		home = Robolectric.buildActivity(MainCLMActivity.class).setup();
		return home.get();
	}

	@After
	public void stopHome() {
		if (home != null)
			home.pause().stop();
	}

	static SharedPreferences sp() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mmikuliveSP", Context.MODE_PRIVATE);
	}

	static SharedPreferences pref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("clm.preferences", Context.MODE_PRIVATE);
	}

	static SPReinstallNotClearData spn() {
		return CLMApplication.clmApplication.getSpReinstallNotClearData();
	}

	static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Starts the screen a gate or button asked for, as the system would. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void loginForm(Activity login, String id, String pwd) {
		type(login, R.id.login_for_miku_id, id);
		type(login, R.id.login_for_miku_pwd, pwd);
		tap(login, R.id.login_for_miku);
	}

	static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** J6: menu item Personal centre -> gate -> login form -> saved login, result 1 -> the screens behind the gate. */
	@Test
	public void logInThroughHomeMenuGate() {
		new UpdateMobileActivityData(RuntimeEnvironment.getApplication(), new UpdateMobileActivityData.UpdateMobileActivityListener() {
			public void updateSuccess() {
			}

			public void updateFailed() {
			}
		}).update(); // the carousel's rows, as the start screen fetches them (J1)
		waitFor(() -> CLMApplication.clmApplication.getDataManager().queryLocalMobileActivity("mobile_activity_table").size() == 5);
		MainCLMActivity main = home();
		ListView menu = main.findViewById(R.id.menu_frame_list);
		menu.performItemClick(null, 2, 2);
		IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2, gate.requestCode);
		final LoginActivity login = open(LoginActivity.class, gate.intent);
		loginForm(login, "10000", "123456");
		waitFor(() -> login.isFinishing() && pref().contains("invitationCode") && pref().contains("timeActivityQuery"));
		assertEquals(1, shadowOf(login).getResultCode());

		String md5 = PassWordUtil.MD5Encrypt("123456");
		assertEquals("e10adc3949ba59abbe56e057f20f883e", md5);
		assertEquals("10000", sp().getString("accountid", null));
		assertEquals(md5, sp().getString("pwd", null));
		assertEquals("10000", sp().getString("miku_accountid", null));
		assertFalse(sp().getBoolean("is_three_login", true));
		assertEquals(Integer.valueOf(10000), server.sessionAccount(sp().getString("sessionid", null)));
		assertEquals("10000", pref().getString("accountid_login", null));
		assertTrue(pref().getBoolean("newTaskLogin", false));
		assertEquals(server.invitationCode(10000), pref().getString("invitationCode", null));
		assertEquals("success", pref().getString("timeActivityQuery", null));

		shadowOf(main).receiveResult(gate.intent, 1, null);
		assertEquals(PersonalCenterActivity.class.getName(), next(main));
		menu.performItemClick(null, 1, 1);
		assertEquals(DailyTasksActivity.class.getName(), next(main));
		menu.performItemClick(null, 0, 0);
		assertEquals(VoucherCenterActivity.class.getName(), next(main));
		ViewPager carousel = main.findViewById(R.id.vp);
		carousel.setCurrentItem(3, false); // ShareInfoCode
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(carousel.getWidth() > 0);
		for (int i = 0; i < carousel.getChildCount(); i++)
			if (carousel.getChildAt(i).getLeft() == 3 * carousel.getWidth())
				carousel.getChildAt(i).findViewById(R.id.room_photo).performClick();
		Intent shareIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());
		assertEquals("8001", shareIntent.getStringExtra("room_id"));
		final TextView header = main.findViewById(R.id.user_name);
		waitFor(() -> header.getText().toString().equals(server.userInfo(10000).get("nickName")));
	}

	/** J6 refusals: an empty field is refused on the form; a wrong password is refused by the server. */
	@Test
	public void loginRefusals() {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		loginForm(login, "", "123456");
		assertEquals("请输入e秀账号", ShadowToast.getTextOfLatestToast());
		loginForm(login, "10000", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		loginForm(login, "10000", "wrong1");
		waitFor(() -> "e秀账号或密码错误，请重新登录！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((EditText) login.findViewById(R.id.login_for_miku_pwd)).getText().toString());
		assertFalse(login.isFinishing());
		assertNull(spn().getCurrentLoginInfo());
	}

	/** J7: QQ, Tencent Weibo and Sina Weibo through the sign-in stand-ins, then userLoginAction with loginway 2, 4, 3. */
	@Test
	public void signInWithQqAndWeibos() {
		int[] buttons = {R.id.login_for_qq, R.id.login_for_tx_weibo, R.id.login_for_sina_weibo, R.id.login_for_qq}, ways = {2, 4, 3, 2};
		String[] keys = {"tx_qq", "tx_weibo", "sina_weibo", "tx_qq"};
		long[] lifetimes = {7776000L, 604800L, 157679999L, 7776000L};
		String[] accounts = new String[4];
		for (int i = 0; i < 4; i++) {
			long before = System.currentTimeMillis();
			final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			tap(login, buttons[i]);
			waitFor(login::isFinishing);
			assertEquals(1, shadowOf(login).getResultCode());
			accounts[i] = sp().getString(keys[i] + "_accountid", null);
			String openid = sp().getString(keys[i] + "_openid", "");
			assertFalse(openid.isEmpty());
			assertEquals(server.boundAccount(ways[i], openid), Integer.valueOf(accounts[i]));
			long expiry = sp().getLong(keys[i] + "_expiretime", 0);
			assertTrue(expiry >= before + lifetimes[i] * 1000 && expiry <= System.currentTimeMillis() + lifetimes[i] * 1000);
			assertTrue(sp().getBoolean("is_three_login", false));
		}
		assertEquals(accounts[0], accounts[3]); // the same QQ user signs in to the same account
		assertEquals(3, new java.util.HashSet<String>(java.util.Arrays.asList(accounts)).size());
		assertEquals(accounts[0], spn().getCurrentLoginInfo().getAccountid());
		assertNotNull(spn().getTxQQLoginInfo());
		sp().edit().putLong("tx_qq_expiretime", System.currentTimeMillis() - 1).commit();
		assertNull(spn().getTxQQLoginInfo()); // an expired sign-in is not used
		assertNotNull(spn().getSinaBoLoginInfo());
		assertNotNull(spn().getTxWeiBoLoginInfo());
		logIn("10000", "123456"); // an e秀 login after them leaves them third-party
		assertTrue(spn().getTxWeiBoLoginInfo().isThreeLogin());
	}

	/** J8: the login screen's Register button -> userRegAction and the invitation code -> the new id back on the form, which logs in. */
	@Test
	public void registerThenLogInWithNewId() {
		logIn("10000", "123456");
		waitFor(() -> pref().contains("invitationCode"));
		String code = pref().getString("invitationCode", null);
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.title_right_btn);
		IntentForResult reg = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(1008, reg.requestCode);
		RegisterActivity register = open(RegisterActivity.class, reg.intent);
		type(register, R.id.register_name, "新人小明");
		type(register, R.id.register_pass, "abc@12345");
		type(register, R.id.invitation_code, code);
		tap(register, R.id.register_confirm);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "注册成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())
				&& "1200".equals(server.userInfo(10000).get("kcurrency"))); // the inviter's reward
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("e秀密码：abc@12345"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(register::isFinishing);
		assertEquals(1, shadowOf(register).getResultCode());
		String id = shadowOf(register).getResultIntent().getStringExtra("userid");
		assertEquals("新人小明", server.userInfo(Integer.parseInt(id)).get("nickName"));
		assertEquals("2200", server.userInfo(Integer.parseInt(id)).get("kcurrency")); // registration + invitation
		shadowOf(login).receiveResult(reg.intent, 1, shadowOf(register).getResultIntent());
		assertEquals(id, ((EditText) login.findViewById(R.id.login_for_miku_id)).getText().toString());
		type(login, R.id.login_for_miku_pwd, "abc@12345");
		tap(login, R.id.login_for_miku);
		waitFor(login::isFinishing);
		assertEquals(id, sp().getString("miku_accountid", null));
		assertEquals(Integer.valueOf(id), server.sessionAccount(sp().getString("miku_sessionid", null)));
	}

	/** J9: the home menu's log-out button clears every saved login; the gate then asks again. */
	@Test
	public void logOutFromHomeMenu() {
		logIn("10000", "123456");
		final LoginActivity qq = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(qq, R.id.login_for_qq);
		waitFor(qq::isFinishing);
		MainCLMActivity main = home();
		final TextView header = main.findViewById(R.id.user_name);
		waitFor(() -> header.getText().toString().equals(server.userInfo(10000).get("nickName")));
		tap(main, R.id.login_out);
		assertEquals("游客", header.getText().toString());
		for (String key : new String[] {"accountid", "pwd", "sessionid", "is_three_login", "miku_accountid", "miku_pwd", "tx_qq_accountid",
				"tx_qq_expiretime"})
			assertFalse(key, sp().contains(key));
		assertEquals(server.getAddress(), sp().getString("current_address", null));
		((ListView) main.findViewById(R.id.menu_frame_list)).performItemClick(null, 2, 2);
		IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), gate.intent.getComponent().getClassName());
		assertEquals(2, gate.requestCode);
		tap(main, R.id.login_out);
		assertEquals(1, shadowOf(main).getNextStartedActivityForResult().requestCode);
	}

	/** J16: Personal centre -> change password: the old one is checked, the server stores the new hash, log in again with the new one only. */
	@Test
	public void changePasswordThenLogInWithNewOnly() {
		logIn("10000", "123456");
		PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		final TextView id = centre.findViewById(R.id.per_center_user_id);
		waitFor(() -> id.getText().toString().equals("ID：10000"));
		tap(centre, R.id.update_pwd);
		final UpdateUserPwdActivity update = open(UpdateUserPwdActivity.class, shadowOf(centre).getNextStartedActivity());
		type(update, R.id.old_pwd, "1234567");
		type(update, R.id.new_pwd, "654321");
		tap(update, R.id.title_right_btn);
		assertEquals("原密码错误~", ShadowToast.getTextOfLatestToast());
		type(update, R.id.old_pwd, "123456");
		tap(update, R.id.title_right_btn);
		waitFor(() -> "修改成功,请重新登录！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(PassWordUtil.MD5Encrypt("654321"), server.userInfo(10000).get("password"));
		assertNull(spn().getCurrentLoginInfo());
		IntentForResult gate = shadowOf(update).getNextStartedActivityForResult();
		assertEquals(1, gate.requestCode);
		final LoginActivity login = open(LoginActivity.class, gate.intent);
		loginForm(login, "10000", "123456");
		waitFor(() -> "e秀账号或密码错误，请重新登录！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(spn().getCurrentLoginInfo());
		loginForm(login, "10000", "654321");
		waitFor(login::isFinishing);
		assertEquals(PassWordUtil.MD5Encrypt("654321"), sp().getString("pwd", null));
		shadowOf(update).receiveResult(gate.intent, 1, null);
		assertTrue(update.isFinishing() && centre.isFinishing());
		assertEquals(PersonalCenterActivity.class.getName(), next(update));
	}
}
