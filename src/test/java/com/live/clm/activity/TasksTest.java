/*
 * Runs the newbie, daily check-in and daily task flows against the test server. Each test checks
 * both the screen and the server's record of the account (kcurrency, integral, task status) after
 * a claim. Every test logs in as 10000, whose balance starts at 1000, then waits for replies
 * because requests come back off the main thread. A second claim is shown to send nothing by
 * comparing the toast count and the balance before and after settle.
 */
package com.live.clm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.live.clm.AppTest;
import com.live.clm.R;
import com.taltato.api.util.TaltaToUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Issue 8: newbie tasks (J10), daily check-in (J11) and daily tasks (J12) against the replacement server. */
public class TasksTest extends AppTest {

	/**
	 * Returns the resource id the view's background was created from. This lets the tests tell
	 * button states apart by drawable rather than by pixels.
	 */
	static int drawable(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Gives a request that should not have been sent time to come back, then runs the looper. */
	static void settle() {
		// The sleep gives a request on another thread time to come back. idle then runs whatever
		// that request posted to the main looper, so any toast it would show gets counted.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Waits for a showing popup that is not before. Passing the previous panel tells a reopened
	 * panel apart from the old one, and null accepts any showing popup.
	 */
	static PopupWindow newbiePanel(PopupWindow before) {
		waitFor(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p != before && p.isShowing();
		});
		// Once the wait ends, the latest popup is the one the condition matched, so reading it
		// again returns the new panel.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void newbieRewardIsClaimedOnce() {
		logIn("10000", "123456"); // sets newTaskLogin
		// With login set by logIn and these four set here, only the share task is still open. That
		// keeps the reward button hidden.
		for (String flag : new String[] {"newTaskLookLive", "newTaskTalkWithMM", "newTaskSendGift", "newTaskAttention"})
			TaltaToUtil.saveBooleanValueToPref(RuntimeEnvironment.getApplication(), flag, true); // set in the room
		ActivityController<MainCLMActivity> home = Robolectric.buildActivity(MainCLMActivity.class).setup();
		MainCLMActivity main = home.get();
		PopupWindow panel = newbiePanel(null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.newbie_task_image).getVisibility());
		ListView list = (ListView) panel.getContentView().findViewById(R.id.newbie_task_list);
		ListAdapter tasks = list.getAdapter();
		// There are six newbie tasks: login sits at index 0 and share at index 5, the last.
		assertEquals(6, tasks.getCount());
		View login = tasks.getView(0, null, list), share = tasks.getView(5, null, list);
		assertEquals(main.getResources().getStringArray(R.array.miku_newbil_task_text)[5],
				((TextView) share.findViewById(R.id.newbie_is_finish_text)).getText().toString());
		assertEquals(android.R.drawable.checkbox_on_background,
				shadowOf(((ImageView) login.findViewById(R.id.newbie_is_finish_image)).getDrawable()).getCreatedFromResId());
		assertEquals(android.R.drawable.checkbox_off_background,
				shadowOf(((ImageView) share.findViewById(R.id.newbie_is_finish_image)).getDrawable()).getCreatedFromResId());
		// While any task is open, the reward button stays hidden.
		assertEquals(View.GONE, panel.getContentView().findViewById(R.id.newbie_panel_get_rewards_btn).getVisibility());
		tap(panel.getContentView().findViewById(R.id.newbie_panel_close_btn));
		assertFalse(panel.isShowing());

		// This sets the last open flag, so all six are done and the reopened panel shows the
		// reward button.
		TaltaToUtil.saveBooleanValueToPref(main, "newTaskShare", true); // set by a share
		tap(main.findViewById(R.id.newbie_task_image));
		panel = newbiePanel(panel);
		View reward = panel.getContentView().findViewById(R.id.newbie_panel_get_rewards_btn);
		assertEquals(View.VISIBLE, reward.getVisibility());
		tap(reward);
		waitFor(() -> main.findViewById(R.id.newbie_task_finish_image).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.newbie_task_image).getVisibility());
		// The reward takes the balance from 1000 to 1500.
		assertEquals("1500", server.userInfo(10000).get("kcurrency"));
		// This is the same status value the daily login task gets once it is claimed.
		assertEquals("4", server.taskStatus(10000, "NewTask"));

		// Next launch: the panel comes up again on this device, but the account has had its reward.
		home.pause().stop(); // stops the carousel's timer
		// A fresh home screen shows the panel again because the device flags are still set. The
		// server refuses the second claim, the panel closes, and the balance stays at 1500.
		ActivityController<MainCLMActivity> next = Robolectric.buildActivity(MainCLMActivity.class).setup();
		MainCLMActivity again = next.get();
		panel = newbiePanel(panel);
		tap(panel.getContentView().findViewById(R.id.newbie_panel_get_rewards_btn));
		waitFor(() -> "您已领取新手任务奖励~".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(panel.isShowing());
		assertEquals(View.GONE, again.findViewById(R.id.newbie_task_image).getVisibility());
		assertEquals("1500", server.userInfo(10000).get("kcurrency"));
		next.pause().stop();
	}

	@Test
	public void dailyCheckInOncePerDay() {
		logIn("10000", "123456");
		DailyTasksActivity daily = Robolectric.buildActivity(DailyTasksActivity.class).setup().get();
		TextView count = (TextView) daily.findViewById(R.id.register_num);
		View button = daily.findViewById(R.id.register_btn);
		// The button only becomes visible once the server's check-in state has arrived.
		waitFor(() -> button.getVisibility() == View.VISIBLE);
		assertEquals("0", count.getText().toString());
		// The selector drawable marks the state before check-in; after a check-in the button takes
		// miku_qiandaof_btn.
		assertEquals(R.drawable.miku_selector_qiandao_btn, drawable(button));

		tap(button);
		waitFor(() -> "恭喜您成功获取5酷币！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> "1".equals(count.getText().toString()));
		assertEquals(R.drawable.miku_qiandaof_btn, drawable(button));
		// The first day's check-in adds 5 coins, so 1000 becomes 1005.
		assertEquals("1005", server.userInfo(10000).get("kcurrency"));
		assertEquals("210", server.userInfo(10000).get("integral"));

		// Signed in today: a second tap sends nothing and disables the button.
		int toasts = ShadowToast.shownToastCount();
		tap(button);
		// After a check-in, a second tap disables the button instead of sending a request.
		assertFalse(button.isClickable());
		settle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals("1005", server.userInfo(10000).get("kcurrency"));
	}

	@Test
	public void dailyTaskRewardClaimedOnce() {
		logIn("10000", "123456"); // the login task is now done
		DailyTasksActivity daily = Robolectric.buildActivity(DailyTasksActivity.class).setup().get();
		ListView list = (ListView) daily.findViewById(R.id.task_list);
		waitFor(() -> list.getAdapter() != null);
		// Three rows are listed, with the daily login at index 0 and the share task at index 2.
		assertEquals(3, list.getAdapter().getCount()); // the newbie task is not listed
		View login = list.getAdapter().getView(0, null, list), share = list.getAdapter().getView(2, null, list);
		assertEquals("每日登录", ((TextView) login.findViewById(R.id.task_name)).getText().toString());
		assertEquals(R.drawable.miku_selector_task_ling_btn, drawable(login.findViewById(R.id.task_btn)));
		// The login task is done and claimable, so it gets the claim selector; nothing has been
		// shared, so the share task shows the not-done drawable.
		assertEquals(R.drawable.miku_task_nodo, drawable(share.findViewById(R.id.task_btn)));

		// Holding on to the old adapter lets the wait notice when the list is reloaded after the
		// claim.
		ListAdapter before = list.getAdapter();
		tap(login.findViewById(R.id.task_btn));
		waitFor(() -> "恭喜您成功获取20酷币！".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter() != before);
		// The claim adds 20 coins, so 1000 becomes 1020.
		assertEquals("1020", server.userInfo(10000).get("kcurrency"));
		assertEquals("4", server.taskStatus(10000, "mobileLoginTask"));
		View claimed = list.getAdapter().getView(0, null, list);
		assertEquals(R.drawable.miku_task_did, drawable(claimed.findViewById(R.id.task_btn)));

		// A claimed task sends nothing more; an open one neither.
		int toasts = ShadowToast.shownToastCount();
		tap(claimed.findViewById(R.id.task_btn));
		// The share row is rebuilt from the reloaded adapter so that the tap hits that adapter's
		// button.
		tap(list.getAdapter().getView(2, null, list).findViewById(R.id.task_btn));
		settle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals("1020", server.userInfo(10000).get("kcurrency"));
	}

	/** Signed in yesterday: today's check-in is the second day, with its reward. */
	@Test
	public void checkInTheDayAfterClaimsTheSecondDaysReward() {
		logIn("10000", "123456");
		// With yesterday's sign-in on record, the count starts at 1 and today's check-in pays the
		// second day's 10 coins, giving 1010.
		server.signedIn(10000, LocalDate.now().minusDays(1));
		DailyTasksActivity daily = Robolectric.buildActivity(DailyTasksActivity.class).setup().get();
		TextView count = (TextView) daily.findViewById(R.id.register_num);
		View button = daily.findViewById(R.id.register_btn);
		waitFor(() -> button.getVisibility() == View.VISIBLE && "1".equals(count.getText().toString()));
		tap(button);
		waitFor(() -> "恭喜您成功获取10酷币！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1010", server.userInfo(10000).get("kcurrency"));
	}
}
