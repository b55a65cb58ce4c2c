/*
 * Drives the share page end to end against the test server, with the share task withdrawn so that
 * no task can be completed. The test logs in, refreshes the carousel rows and opens the home
 * screen. It then taps the photo on the carousel page whose row carries the share action code. The
 * intent that tap starts is used to build a ShareActivity, which must turn down two attempts and
 * then accept an SMS share: the page finishes, the server records a share event, and the local
 * newTaskShare flag is set. carouselPages reads the activity's private page list by reflection.
 */
package com.live.clm.activity;

import static com.live.clm.activity.TasksTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.live.clm.AppTest;
import com.live.clm.R;
import com.taltato.api.application.CLMApplication;
import com.taltato.api.data.model.MobileActivity;
import com.taltato.api.util.TaltaToUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Issue 9: the share page opened from the home carousel, its refusals, and a share with no share task on offer. */
public class ShareTest extends AppTest {

	/** The carousel's prebuilt pages (the pager itself only holds the ones near the current page). */
	@SuppressWarnings("unchecked")
	static List<View> carouselPages(MainCLMActivity main) {
		// The field is private, so it is opened by reflection; a missing or renamed field becomes
		// an AssertionError, which fails the test with the cause and needs no throws clause.
		try {
			Field pages = MainCLMActivity.class.getDeclaredField("relativeLayoutViews");
			pages.setAccessible(true);
			return (List<View>) pages.get(main);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void shareWithoutShareTaskStillCloses() {
		// With the task withdrawn before login, the share at the end has no task to complete, so
		// the server's status for it stays null.
		server.withdrawTask("mobileShareTask");
		logIn("10000", "123456");
		// The listener does nothing; the test detects completion by polling the local table until
		// it holds five rows.
		new UpdateMobileActivityData(RuntimeEnvironment.getApplication(), new UpdateMobileActivityData.UpdateMobileActivityListener() {
			public void updateSuccess() {
			}

			public void updateFailed() {
			}
		}).update(); // the carousel rows (J1)
		waitFor(() -> CLMApplication.clmApplication.getDataManager().queryLocalMobileActivity("mobile_activity_table").size() == 5);
		ActivityController<MainCLMActivity> home = Robolectric.buildActivity(MainCLMActivity.class).setup();
		MainCLMActivity main = home.get();
		ListView rooms = (ListView) main.findViewById(R.id.room_list);
		waitFor(() -> rooms.getAdapter().getCount() > rooms.getHeaderViewsCount() + rooms.getFooterViewsCount()); // room[0] known
		List<MobileActivity> rows = CLMApplication.clmApplication.getDataManager().queryLocalMobileActivity("mobile_activity_table");
		// The test relies on the carousel pages being built in the same order as the table rows,
		// so the row index is also the page index. If no row has the code, the loop runs past the
		// end and throws.
		int at = 0;
		while (!rows.get(at).getActioncode().equals("ShareInfoCode"))
			at++;
		tap(carouselPages(main).get(at).findViewById(R.id.room_photo));
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("room_8001.png", opened.getStringExtra("room_photo_path"));
		assertEquals("8001", opened.getStringExtra("room_id"));
		// Building from the captured intent hands the share page the room extras that the tap set.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, opened).setup().get();

		tap(share.findViewById(R.id.title_right_btn)); // no platform lit
		assertEquals("请点亮一个进行分享~", ShadowToast.getTextOfLatestToast());
		tap(share.findViewById(R.id.find_friend_through_tencent_weixin)); // WeChat not installed
		assertEquals("安装微信才能使用微信分享", ShadowToast.getTextOfLatestToast());
		// Neither refusal may start an activity.
		assertNull(shadowOf(share).getNextStartedActivity());

		tap(share.findViewById(R.id.find_friend_through_sms));
		IntentForResult sms = shadowOf(share).getNextStartedActivityForResult();
		// The SMS screen returns RESULT_CANCELED with no data, and the page still counts that as a
		// finished share.
		shadowOf(share).receiveResult(sms.intent, Activity.RESULT_CANCELED, null);
		// The finish and the server event happen asynchronously, so both must be seen before the
		// checks run.
		waitFor(() -> share.isFinishing() && !server.events("share").isEmpty());
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		// The event list holds only the share just sent, so the first entry is it; its type field
		// is compared as a string.
		assertEquals("5", server.events("share").get(0).get("shareType"));
		assertNull(server.taskStatus(10000, "mobileShareTask"));
		assertTrue(TaltaToUtil.getBooleanValueFromPref(share, "newTaskShare"));
		home.pause().stop(); // stops the carousel's timer
	}
}
