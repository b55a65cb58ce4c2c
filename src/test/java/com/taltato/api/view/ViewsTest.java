/*
 * Drives two views in Robolectric on a bare Activity: MyDialog, which the tests expect to close by
 * itself after show, and PullDownView, whose header is moved by synthetic touch events. The timed
 * behaviour is checked by passing conditions to AppTest.waitFor. The pull test reads the header's
 * top padding as its visible height.
 */
package com.taltato.api.view;

import static com.live.clm.AppTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;

import com.taltato.api.view.dialog.MyDialog;
import com.taltato.api.view.listdownuprefresh.PullDownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library's own views, which no screen uses yet: the self-closing tip and the pull-down list. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	/**
	 * JUnit creates a new instance for each test method, so each test gets its own Activity to use
	 * as the views' context.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void tipShownAgainClosesItselfAgain() {
		MyDialog tip = new MyDialog(activity, "已复制");
		tip.show();
		waitFor(() -> !tip.isShowing());
		// A dialog that has already closed itself is shown again and must close again.
		tip.show();
		assertTrue(tip.isShowing());
		waitFor(() -> !tip.isShowing());
	}

	@Test
	public void moreDoneResetsTheFooter() {
		PullDownView list = new PullDownView(activity);
		list.notifyDidMore();
		// Nothing is asserted: the test passes if notifyDidMore and the work it posts to the main
		// looper run without throwing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and event times are the same instant, and x is always 10; only y varies between
		// calls.
		MotionEvent ev = MotionEvent.obtain(t, t, action, 10, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void touchDuringAutoShowThenShortPullRetracts() throws Exception {
		final PullDownView list = new PullDownView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[0]));
		// getAdapter returns the HeaderViewListAdapter wrapper, so position 0 is a header view
		// rather than a row of the empty list.
		final View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
		// The header's padding before any touch; the last wait expects it to return to exactly
		// this value.
		final int hidden = header.getPaddingTop();
		touch(list, MotionEvent.ACTION_DOWN, 100);
		list.showHeaderView(); // the auto-show starts while the finger is down, and stops
		Thread.sleep(100);
		// A move from y 100 to 110 is a 10 px pull, which the test treats as too short to keep the
		// header open.
		touch(list, MotionEvent.ACTION_MOVE, 110);
		assertTrue(header.getPaddingTop() > hidden); // pulled 10 px into view
		touch(list, MotionEvent.ACTION_UP, 110);
		waitFor(() -> header.getPaddingTop() == hidden);
	}
}
