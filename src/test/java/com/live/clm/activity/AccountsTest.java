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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.live.clm.AppTest;
import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.SPReinstallNotClearData;
import com.taltato.api.util.PassWordUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts (jobs J6-J9, J16): log in, register, third-party sign-in, log out, change password. */
public class AccountsTest extends AppTest {

	static SharedPreferences sp() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mmikuliveSP", Context.MODE_PRIVATE);
	}

	static SharedPreferences pref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("clm.preferences", Context.MODE_PRIVATE);
	}

	static SPReinstallNotClearData spn() {
		return CLMApplication.clmApplication.getSpReinstallNotClearData();
	}

	/** A tap as a user makes it: the screens ignore a second tap on the same view within 500 ms. */
	static void tap(Activity a, int id) {
		try {
			Thread.sleep(550);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Starts the screen a gate or button asked for, as the system would. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Activity loginForm(Activity login, String id, String pwd) {
		type(login, R.id.login_for_miku_id, id);
		type(login, R.id.login_for_miku_pwd, pwd);
		tap(login, R.id.login_for_miku);
		return login;
	}

	static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** J6: menu item Personal centre -> gate -> login form -> saved login, result 1 -> the screens behind the gate. */
	@Test
	public void logInThroughHomeMenuGate() {
		MainCLMActivity main = Robolectric.buildActivity(MainCLMActivity.class).setup().get();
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
}
