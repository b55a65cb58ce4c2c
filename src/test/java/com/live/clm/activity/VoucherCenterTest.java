/*
 * Tests buying coins in the voucher centre, reached from the personal centre's recharge button.
 * MobileSecurePayer's test switch decides whether a payment goes through. openFromPersonalCentre
 * logs in, waits for the 1000 balance and follows the recharge intent. buy30 checks the refusal
 * when no package is chosen, then chooses the 30 package, pays and returns the result dialog that
 * replaces the progress dialog. An unpaid buy leaves the bill at "0" and the balance as it was; a
 * paid buy marks the bill "1", adds 3000 coins and appears in the transaction record. A last test
 * checks both screens at a 320 dp phone size.
 */
package com.live.clm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.MobileSecurePayer;
import com.live.clm.AppTest;
import com.live.clm.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Buying a coin package in the voucher centre, opened from the personal centre's recharge button. */
public class VoucherCenterTest extends AppTest {

	/**
	 * The payer switch is static, so it is reset after every test; otherwise a paid run would make
	 * the next test's purchase go through.
	 */
	@After
	public void unpaid() {
		MobileSecurePayer.setPaidForTest(false);
	}

	/** Logs in as 10000, opens the personal centre and taps its recharge button. */
	private Activity openFromPersonalCentre() {
		logIn("10000", "123456");
		final Activity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		final TextView kubi = centre.findViewById(R.id.per_center_user_kubi);
		// Waiting for the balance ensures the user's data has loaded before recharge is tapped, so
		// the voucher centre can show it.
		waitFor(() -> "1000".equals(kubi.getText().toString()));
		centre.findViewById(R.id.per_center_user_chongzhi).performClick();
		Intent intent = shadowOf(centre).getNextStartedActivity();
		assertEquals(VoucherCenterActivity.class.getName(), intent.getComponent().getClassName());
		Activity voucher = Robolectric.buildActivity(VoucherCenterActivity.class, intent).setup().get();
		assertEquals("您有1000酷币", ((TextView) voucher.findViewById(R.id.per_kubi)).getText().toString());
		assertEquals(View.VISIBLE, voucher.findViewById(R.id.miku_voucher_layout).getVisibility());
		return voucher;
	}

	/** Chooses the 30 yuan package, waits for the server's price, pays, and returns the result panel. */
	private Dialog buy30(final Activity voucher) {
		final View confirm = voucher.findViewById(R.id.voucher_confirm_pay_btn);
		// Confirming before choosing a package sends nothing and only shows a toast.
		confirm.performClick();
		assertEquals("请先选择要购买的项目~", ShadowToast.getTextOfLatestToast());
		voucher.findViewById(R.id.voucher_by_30_btn).performClick();
		// Confirm is enabled only once the server's price for the chosen package has arrived.
		waitFor(() -> confirm.isEnabled());
		assertEquals("3000酷币：30元", ((TextView) voucher.findViewById(R.id.voucher_num_text)).getText().toString());
		confirm.performClick();
		// Right after paying, the latest dialog is the progress one. The wait skips it and accepts
		// a showing dialog that has a close view, which is the result panel.
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != progress && d.isShowing() && d.findViewById(R.id.close) != null;
		});
		// billno is a private field read by reflection, and the server must hold a bill under that
		// number.
		assertNotNull(server.billStatus((String) ReflectionHelpers.getField(voucher, "billno")));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void unpaidPurchaseIsRefused() {
		Activity voucher = openFromPersonalCentre();
		Dialog panel = buy30(voucher);
		assertNull(panel.findViewById(R.id.look_goumai)); // the failure panel
		assertEquals("0", server.billStatus((String) ReflectionHelpers.getField(voucher, "billno")));
		// The refused payment neither adds coins nor records a payment event.
		assertEquals("1000", server.userInfo(10000).get("kcurrency"));
		assertTrue(server.events("payment").isEmpty());
	}

	@Test
	public void paidPurchaseIsCreditedAndRecorded() {
		Activity voucher = openFromPersonalCentre();
		MobileSecurePayer.setPaidForTest(true);
		Dialog panel = buy30(voucher);
		assertEquals("1", server.billStatus((String) ReflectionHelpers.getField(voucher, "billno")));
		// The 30 package adds 3000 coins to the starting 1000, giving 4000.
		assertEquals("4000", server.userInfo(10000).get("kcurrency"));

		// The result panel's look_goumai view opens the transaction record, which must list the
		// one purchase with its 30 price and 3000 coins.
		panel.findViewById(R.id.look_goumai).performClick();
		Intent intent = shadowOf(voucher).getNextStartedActivity();
		assertEquals(TransRecordActivity.class.getName(), intent.getComponent().getClassName());
		final ListView list = Robolectric.buildActivity(TransRecordActivity.class, intent).setup().get().findViewById(R.id.trans_record_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.consume_money)).getText().toString().contains("30"));
		assertTrue(((TextView) row.findViewById(R.id.type)).getText().toString().contains("3000"));
	}
	/** On a 320 dp phone: the centre's buttons share one row, the three columns fit, the chosen package stands out. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w320dp-h533dp-hdpi")
	public void centreAndVoucherFitAPhone() {
		Activity voucher = openFromPersonalCentre();
		// openFromPersonalCentre does the login and keeps no reference to its centre, so a second
		// centre is built here for layout.
		Activity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		StartAppTest.layOut(centre);
		Button recharge = centre.findViewById(R.id.per_center_user_chongzhi), exchange = centre.findViewById(R.id.per_center_user_exchange_score);
		assertEquals(recharge.getTop(), exchange.getTop());
		assertEquals(recharge.getHeight(), exchange.getHeight());
		// A line count of 1 means the exchange label did not wrap at this width.
		assertEquals(1, exchange.getLineCount());

		View chosen = voucher.findViewById(R.id.voucher_by_30_btn), other = voucher.findViewById(R.id.voucher_by_10_btn);
		chosen.performClick();
		StartAppTest.layOut(voucher);
		View grid = voucher.findViewById(R.id.miku_voucher_layout);
		// The chosen button's right edge must fit inside the grid's width, which means all three
		// columns fit.
		assertTrue(chosen.getRight() <= grid.getWidth());
		// Choosing a package changes its background state, and the colours are compared to show
		// that it stands out from an unchosen one.
		assertTrue(color(chosen) != color(other));
	}

	private static int color(View v) {
		// This assumes the background's current state drawable is a GradientDrawable; any other
		// drawable makes the cast throw.
		return ((GradientDrawable) v.getBackground().getCurrent()).getColor().getDefaultColor();
	}
}
