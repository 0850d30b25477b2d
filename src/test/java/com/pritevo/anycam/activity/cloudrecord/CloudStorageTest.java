/*
 * Drives the cloud storage screens against the test server: the plans form
 * (CloudRecordFormActivity) for a renewal or a first order, with its count and price and its
 * hand-over to PaySelectActivity. It also covers the free trial of a device that never had
 * storage, and payment by card (StripePayActivity) or by WeChat. No path ends paid, so tests check
 * that the device's subscriptions stay unchanged or grow only by the trial. WXAPIFactory.paid is
 * static state shared across tests and is reset after each one.
 */
package com.pritevo.anycam.activity.cloudrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pritevo.anycam.AppTest;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.video.GlnkCloudRecordPlayActivity;
import com.pritevo.anycam.wxapi.PaySelectActivity;
import com.pritevo.anycam.wxapi.WechatPayActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Cloud storage: the plans of a device, its free trial, and paying for a plan by card or by WeChat (all unpaid). */
public class CloudStorageTest extends AppTest {

	/** has a 7-day-loop plan (storagerid 1) running */
	private static final String SUBSCRIBED = "mc5b2d7e01";
	/** has never had cloud storage */
	private static final String FRESH = "tt01c60b7b";

	@After
	public void unpaid() {
		WXAPIFactory.paid = false;
	}

	/** the message of the dialog shown last, null when none is showing */
	private static String dialogMessage() {
		Dialog d = dialog();
		// Reads the message of a standard AlertDialog through android.R.id.message; a dismissed
		// dialog counts as none.
		return d != null && d.isShowing() ? ((TextView) d.findViewById(android.R.id.message)).getText().toString() : null;
	}

	/** the plans screen as the cloud playback screen's "reorder" starts it, logged in */
	private Activity plans(String gid, String rentid) {
		startLoggedIn();
		return form(gid, rentid);
	}

	private Activity form(String gid, String rentid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudRecordFormActivity.class);
		// flag 2 marks a renewal of the running plan rentid. A first order reaches the pay screen
		// with flag 1 instead.
		intent.putExtra("flag", "2").putExtra("gid", gid).putExtra("rentid", rentid);
		host.start(intent, -1);
		return host.settle();
	}

	/** the cloud recordings screen as the play screen's cloud button starts it */
	private void cloudScreen(String gid, String rentid) {
		host.start(new Intent(RuntimeEnvironment.getApplication(), GlnkCloudRecordPlayActivity.class).putExtra("gid", gid)
				.putExtra("user", "admin").putExtra("pswd", "admin").putExtra("rentid", rentid), -1);
		host.settle();
	}

	private void pick(int grid, int position) {
		GridView g = view(grid);
		// Fails on a disabled cell first, because performItemClick would fire the listener on it
		// anyway.
		assertTrue(g.getAdapter().isEnabled(position));
		g.performItemClick(g.getChildAt(position), position, position);
		host.settle();
	}

	/** the renewal of the running plan for one year, on the payment choice */
	private Activity payOneYear() {
		plans(SUBSCRIBED, "1");
		// Cell 2 of the storage grid is the one-year loop plan at $49.99.
		pick(R.id.grid_order_storage, 2);
		click(R.id.id_btn_car_form);
		assertEquals(PaySelectActivity.class, front().getClass());
		return front();
	}

	private EditText field(String hint) {
		// Card fields are found by their hint text, searching the whole window.
		return (EditText) find(front().getWindow().getDecorView(),
				v -> v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint())));
	}

	private void card(String number, String month, String year, String cvc) {
		field("Card number").setText(number);
		field("MM").setText(month);
		field("YYYY").setText(year);
		field("CVC").setText(cvc);
		// The save button is the third child of the CVC field's grandparent, so this depends on
		// that layout's nesting.
		View save = ((ViewGroup) field("CVC").getParent().getParent()).getChildAt(2);
		save.performClick();
		host.settle();
	}

	@Test
	public void plansListedAndOnePicked() {
		plans(SUBSCRIBED, "1");
		String texts = texts();
		for (String s : new String[] {"Garage", "7*24 loop recording", "1 month\n4.99", "1 year\n49.99",
				"30*24 alarm recording", "1 month\n2.99", "1 year\n29.99"}) {
			assertTrue(s + " in " + texts, texts.contains(s));
		}
		pick(R.id.grid_order_storage, 2);
		assertEquals("$49.99", ((TextView) view(R.id.txt_pay_sum)).getText().toString());
		click(R.id.btn_add_num);
		assertEquals("2", ((TextView) view(R.id.txt_num)).getText().toString());
		// A count of 2 doubles the price: 2 × 49.99 = 99.98.
		assertEquals("$99.98", ((TextView) view(R.id.txt_pay_sum)).getText().toString());

		click(R.id.id_btn_car_form);
		Intent pay = front().getIntent();
		assertEquals(PaySelectActivity.class, front().getClass());
		assertEquals(SUBSCRIBED, pay.getStringExtra("gid"));
		assertEquals("1", pay.getStringExtra("storagerid"));
		// rentrid 12 comes from the picked cell, and renttime carries the count of 2.
		assertEquals("12", pay.getStringExtra("rentrid"));
		assertEquals("2", pay.getStringExtra("renttime"));
		assertEquals("2", pay.getStringExtra("flag"));
	}

	@Test
	public void theCountStopsAtThePlansMaximumAndMayBeCleared() {
		plans(SUBSCRIBED, "1");
		pick(R.id.grid_order_storage, 2);
		// Three presses starting from 1 stop at 3, the plan's maximum.
		for (int i = 0; i < 3; i++) {
			click(R.id.btn_add_num);
		}
		assertEquals("3", ((TextView) view(R.id.txt_num)).getText().toString());
		((TextView) view(R.id.txt_num)).setText("");
		pick(R.id.grid_order_storage, 1);
		assertEquals("$0.00", ((TextView) view(R.id.txt_pay_sum)).getText().toString());
		click(R.id.btn_add_num);
		assertEquals("1", ((TextView) view(R.id.txt_num)).getText().toString());
	}

	@Test
	public void renewalOffersTheRunningPlanOnlyAndFirstOrderAll() {
		plans(SUBSCRIBED, "1");
		GridView storage = view(R.id.grid_order_storage);
		// In a renewal the storage grid's cell 1 stays enabled, while the alarm-recording grid's
		// first cell is disabled.
		assertTrue(storage.getAdapter().isEnabled(1));
		assertFalse(((GridView) view(R.id.grid_order_push)).getAdapter().isEnabled(0));
		// The decrement does not go below 1.
		click(R.id.btn_des_num);
		assertEquals("1", ((TextView) view(R.id.txt_num)).getText().toString());

		// a camera whose trial is over orders anew: every plan can be picked, and the picked one stands out
		server.device(FRESH).trialUsed = true;
		form(FRESH, null);
		GridView alarm = view(R.id.grid_order_push);
		pick(R.id.grid_order_push, 0);
		assertEquals("$2.99", ((TextView) view(R.id.txt_pay_sum)).getText().toString());
		// The picked cell gets the shap_combo_fc background and the others shap_combo_nm.
		assertEquals(R.drawable.shap_combo_fc, shadowOf(alarm.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.shap_combo_nm, shadowOf(alarm.getChildAt(1).getBackground()).getCreatedFromResId());
		click(R.id.id_btn_car_form);
		Intent pay = front().getIntent();
		assertEquals("2", pay.getStringExtra("storagerid"));
		assertEquals("20", pay.getStringExtra("rentrid"));
		// A first order: alarm plan storagerid 2 with rentrid 20 and flag 1.
		assertEquals("1", pay.getStringExtra("flag"));
	}

	@Test
	public void freeTrialGrantedAndShown() throws Exception {
		// a camera without a plan reaches the trial through the cloud screen's renew link
		startLoggedIn();
		cloudScreen(FRESH, null);
		// With no rentid, the cloud screen shows the renew link, which leads to the trial screen.
		assertTrue(view(R.id.txt_reorder).isShown());
		click(R.id.txt_reorder);
		assertEquals(GetStorageFreeActivity.class, front().getClass());
		click(R.id.btn_active_freestorage);
		until(() -> "Done".equals(dialogMessage()));
		// The server now holds exactly the trial subscription. Confirming the dialog closes the
		// trial screen.
		assertEquals(1, server.device(FRESH).subs.size());
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertFalse(front() instanceof GetStorageFreeActivity);

		cloudScreen(FRESH, "1");
		String texts = texts();
		assertTrue(texts, texts.contains("7-day loop recording"));
		// the server keeps its times in GMT+8, the screen shows them in the phone's zone
		SimpleDateFormat gmt8 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		gmt8.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// Parses the server's exptime as GMT+8, then formats it in the default zone for comparison
		// with the screen.
		Date until = gmt8.parse(server.device(FRESH).subs.get(0).get("exptime").getAsString());
		assertTrue(texts, texts.contains("Valid until\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(until)));
	}

	@Test
	public void freeTrialOnlyOnce() {
		plans(FRESH, null);
		click(R.id.btn_active_freestorage);
		until(() -> "Done".equals(dialogMessage()));

		// Opens the trial screen a second time; the server refuses and still holds one
		// subscription.
		host.start(new Intent(front(), GetStorageFreeActivity.class).putExtra("gid", FRESH), -1);
		click(R.id.btn_active_freestorage);
		until(() -> "This plan is already active".equals(dialogMessage()));
		assertEquals(1, server.device(FRESH).subs.size());
	}

	@Test
	public void cardPaymentCannotReachStripe() {
		payOneYear();
		click(R.id.btn_stripe_pay);
		assertEquals(StripePayActivity.class, front().getClass());
		card("4242424242424242", "12", "2030", "123");
		// The card passes the form's checks, but the payment service cannot be reached, so the
		// count stays at the running plan's one.
		until(() -> "The payment service could not be reached".equals(dialogMessage()));
		assertEquals(1, server.device(SUBSCRIBED).subs.size());
	}

	@Test
	public void cardChecksTheNumberFirst() {
		payOneYear();
		click(R.id.btn_stripe_pay);
		card("", "12", "2030", "123");
		// Empty and wrong-digit numbers are refused before the expiry is looked at. After that,
		// month 13 is refused as an expiry.
		assertEquals("Invalid card number", dialogMessage());
		card("4242424242424241", "12", "2030", "123");
		assertEquals("Invalid card number", dialogMessage());
		card("4242424242424242", "13", "2030", "123");
		assertEquals("Invalid expiry date", dialogMessage());
	}

	@Test
	public void wechatPaymentStaysUnpaid() {
		payOneYear();
		click(R.id.btn_wechat_pay);
		// With WXAPIFactory.paid false the WeChat side reports code -1. By then the server has
		// recorded one order, for rentrid 12 and count 1.
		until(() -> "Payment failed: -1".equals(dialogMessage()));
		assertEquals(WechatPayActivity.class, front().getClass());
		List<JsonObject> orders = server.wxOrders();
		assertEquals(1, orders.size());
		assertEquals("12", orders.get(0).get("rentrid").getAsString());
		assertEquals("1", orders.get(0).get("renttime").getAsString());
		assertEquals(1, server.device(SUBSCRIBED).subs.size());
	}

	@Test
	public void wechatSaysPaidButTheServerDoesNot() {
		// WeChat reports success, but the server's check of the order says it is not paid. No
		// progress dialog may be left spinning.
		WXAPIFactory.paid = true;
		payOneYear();
		click(R.id.btn_wechat_pay);
		until(() -> "Not paid yet".equals(dialogMessage()));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		}
		assertEquals(1, server.device(SUBSCRIBED).subs.size());
	}
}
