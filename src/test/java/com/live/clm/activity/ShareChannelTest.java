/*
 * Runs one share flow per channel row: channels() supplies the channel name, share type, icon view
 * id and lit drawable id, which the constructor stores for shareThroughChannel. Each run logs in,
 * waits for the invitation code, opens ShareActivity through openShare and taps the channel's
 * icon. It then takes one of three branches by share type, waits for the finishing activity and
 * the server's share event, and checks the statistic, task status and preference flag.
 */
package com.live.clm.activity;

import static com.live.clm.activity.TasksTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.live.clm.AppTest;
import com.live.clm.R;
import com.live.clm.wxapi.WXEntryActivity;
import com.taltato.api.util.TaltaToUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Issue 9 (J19-J21): a room shared through each channel from ShareActivity, opened as the room
 * opens it. Each run checks the share text, the statistic with the channel's share type, the
 * share task moved on (status 3) on the server and the newbie share flag.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ShareChannelTest extends AppTest {
	private final String channel;
	private final int shareType, icon, lit;

	public ShareChannelTest(String channel, int shareType, int icon, int lit) {
		this.channel = channel;
		this.shareType = shareType;
		this.icon = icon;
		this.lit = lit;
	}

	/**
	 * The name pattern labels each run by its channel string, so a failure reads as
	 * shareThroughChannel[sms].
	 */
	@Parameters(name = "{0}")
	public static List<Object[]> channels() {
		// lit is 0 for weChat and sms because only the platform branch (types 1 to 3) compares the
		// drawable.
		return Arrays.asList(new Object[][] {
				{"qqZone", 1, R.id.find_friend_through_tencent_qq, R.drawable.miku_share_zone_a},
				{"sinaWeibo", 2, R.id.find_friend_through_sina_weibo, R.drawable.miku_share_sina_a},
				{"tencentWeibo", 3, R.id.find_friend_through_tencent_weibo, R.drawable.miku_share_tent_a},
				{"weChat", 4, R.id.find_friend_through_tencent_weixin, 0},
				{"sms", 5, R.id.find_friend_through_sms, 0}});
	}

	/**
	 * setup() takes ShareActivity through create, start and resume, so its views exist when this
	 * returns.
	 */
	static ShareActivity openShare() {
		Intent room = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
		room.putExtra("room_photo_path", "room_8001.png").putExtra("room_id", "8001");
		return Robolectric.buildActivity(ShareActivity.class, room).setup().get();
	}

	@Test
	public void shareThroughChannel() {
		logIn("10000", "123456");
		// The share text carries the invitation code, so the text assertion below needs this
		// preference filled first.
		waitFor(() -> !TaltaToUtil.getValueFromPref(RuntimeEnvironment.getApplication(), "invitationCode").isEmpty());
		// Registering a package named com.tencent.mm with the shadow package manager must happen
		// before the share screen opens.
		if (channel.equals("weChat")) {
			PackageInfo weChat = new PackageInfo();
			weChat.packageName = "com.tencent.mm";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
		}
		ShareActivity share = openShare();
		EditText comment = (EditText) share.findViewById(R.id.comment);
		waitFor(() -> comment.length() > 0);
		assertEquals("我在e秀看直播，填写我的邀请码880001注册送酷币！", comment.getText().toString());
		// The counter is the text length over 120: the 27-character text above shows 27/120.
		assertEquals(comment.length() + "/120", ((android.widget.TextView) share.findViewById(R.id.comment_number)).getText().toString());

		// Holds the activity expected to finish: the share page, or WXEntryActivity for WeChat.
		Activity closing = share;
		tap(share.findViewById(icon));
		if (shareType <= 3) { // sign in to the platform, which lights its icon, then share
			ImageView view = (ImageView) share.findViewById(icon);
			// Waits until the icon's drawable was created from the lit resource, which marks the
			// sign-in as done.
			waitFor(() -> shadowOf(view.getDrawable()).getCreatedFromResId() == lit);
			tap(share.findViewById(R.id.title_right_btn));
		} else if (shareType == 4) { // the friend / Moments popup, then WeChat answers through WXEntryActivity
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			tap(popup.getContentView().findViewById(R.id.btn_share_to_winxin_friend));
			Intent answer = shadowOf(share).getNextStartedActivity();
			assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
			// Building WXEntryActivity from the started intent plays WeChat's answer; that page,
			// not the share page, must finish.
			closing = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
			assertFalse(share.isFinishing());
		} else { // the SMS screen, and back
			IntentForResult sms = shadowOf(share).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_SENDTO, sms.intent.getAction());
			assertEquals("smsto:", sms.intent.getDataString());
			assertEquals(comment.getText().toString(), sms.intent.getStringExtra("sms_body"));
			// A RESULT_OK for the SMS request brings the flow back to the share screen as a sent
			// message.
			shadowOf(share).receiveResult(sms.intent, Activity.RESULT_OK, null);
		}
		// closing is reassigned above, so the lambda needs this effectively final copy.
		Activity page = closing;
		waitFor(() -> page.isFinishing() && !server.events("share").isEmpty());
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> stats = server.events("share");
		// Exactly one event: a single share must post a single statistic.
		assertEquals(1, stats.size());
		assertEquals("10000", stats.get(0).get("accountid"));
		assertEquals(String.valueOf(shareType), stats.get(0).get("shareType"));
		assertEquals("3", server.taskStatus(10000, "mobileShareTask"));
		assertTrue(TaltaToUtil.getBooleanValueFromPref(share, "newTaskShare"));
	}
}
