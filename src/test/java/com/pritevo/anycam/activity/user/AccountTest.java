/*
 * Tests the account screens against the test server and the app's saved state: UserInfo's last
 * user, the device table read with DbUtils, and Constants.userName. The app answers log-in, reset
 * and upload calls later, so untilFront and untilToast poll until the expected screen or toast
 * appears. Log-in and log-out are checked both in the server's online flag and in local state. One
 * test closes the app and starts a new process to see what survives.
 */
package com.pritevo.anycam.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.pritevo.anycam.AppTest;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.AroundDeviceListActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.utils.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import pushcloud.PushCloud;

/** The account jobs: the guide screen's ways on, log in, forgotten and changed password, account page, kicked out. */
public class AccountTest extends AppTest {

	/**
	 * The application context is used for the UserInfo and DbUtils reads.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	private void untilFront(Class<? extends Activity> screen) {
		// Classes are compared by identity, so a subclass of the screen does not match.
		until(() -> front().getClass() == screen);
	}

	private void untilToast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void logIn(String user, String password) {
		type(R.id.username, user);
		type(R.id.password, password);
		click(R.id.userlogin);
	}

	/** a returning user's saved log-in, then the head picture of the side menu */
	private void accountPage() {
		startLoggedIn();
		untilFront(MainActivity.class);
		menu(R.id.head_Image);
		untilFront(AccountActivity.class);
	}

	private String savedPassword() {
		// The saved log-in is a list with the user at index 0 and the password at index 1.
		return UserInfo.getLastUser(app).get(1);
	}

	@Test
	public void theGuideLeadsToThePublicCamerasAndToLogIn() {
		guide();
		click(R.id.btn_experience);
		// "Harbour view" is a public camera that loads after the screen opens.
		until(() -> texts().contains("Harbour view"));
		assertEquals(AroundDeviceListActivity.class, front().getClass());
		front().onBackPressed();
		host.settle();
		click(R.id.login);
		assertEquals(LoginActivity.class, front().getClass());
	}

	@Test
	public void logInSavesAndShowsTheDevicesAndRemembersTheUser() throws Exception {
		guide();
		click(R.id.login);
		// a user who wants to be remembered ticks the box where it shows unticked
		if (shadowOf(view(R.id.checktoremember).getBackground()).getCreatedFromResId() != R.drawable.check_button_checked) {
			click(R.id.checktoremember);
		}
		logIn(USER, PASSWORD);
		untilFront(MainActivity.class);
		assertTrue(texts().contains("Front door"));
		assertEquals(USER, ((TextView) view(R.id.local_to_network)).getText().toString());
		// Five is the number of devices in the user's server fixture, now stored on the phone.
		assertEquals(5, DbUtils.create(app).findAll(DeviceInfo.class).size());
		assertEquals(Arrays.asList(USER, PASSWORD), UserInfo.getLastUser(app));
		assertTrue(server.account(USER).online);

		host.start(new Intent(app, LoginActivity.class), -1);
		assertEquals(USER, ((EditText) view(R.id.username)).getText().toString());
		assertEquals(PASSWORD, ((EditText) view(R.id.password)).getText().toString());

		// In a new process the saved log-in leads straight to the main screen.
		closeApp();
		newProcess();
		host.launch();
		mainScreen();
	}

	@Test
	public void anEmptyAccountOrAWrongPasswordStaysOnLogIn() {
		guide();
		click(R.id.login);
		// This toast is checked right away, without polling.
		logIn("", PASSWORD);
		assertEquals("Enter your account", ShadowToast.getTextOfLatestToast());
		logIn(USER, "wrong12");
		untilToast("Wrong account or password");
		assertEquals(LoginActivity.class, front().getClass());
		assertEquals(USER, ((EditText) view(R.id.username)).getText().toString());
		// After a refused log-in the password field is emptied and the account name is kept.
		assertEquals("", ((EditText) view(R.id.password)).getText().toString());
		assertNull(Constants.userName);
		assertFalse(server.account(USER).online);
	}

	@Test
	public void forgottenPasswordIsMailedToAKnownAccountOnly() {
		guide();
		click(R.id.login);
		click(R.id.forgot);
		assertEquals(ForgotPasswordActivity.class, front().getClass());
		type(R.id.username, "nobody@example.com");
		click(R.id.next);
		untilToast("The account does not exist");
		type(R.id.username, USER);
		click(R.id.next);
		until(() -> view(R.id.displaytext).isShown());
		// One reset mail went to the known account.
		assertEquals(1, server.account(USER).resetMails);
		// After sending, the same button reads Confirm and leads to the welcome screen.
		assertEquals("Confirm", ((Button) view(R.id.next)).getText().toString());
		click(R.id.next);
		assertEquals(WelcomeActivity.class, front().getClass());
	}

	@Test
	public void aChangedPasswordIsCheckedAndHoldsAtTheNextLogIn() {
		accountPage();
		click(R.id.reset_pswd);
		assertEquals(ResetPswdActivity.class, front().getClass());
		type(R.id.cur_pswd, "wrong12");
		type(R.id.new_pswd, "newpass1");
		type(R.id.confirm_pswd, "newpass1");
		click(R.id.done);
		assertEquals("The current password is wrong", ShadowToast.getTextOfLatestToast());
		// The wrong current password left the server's password unchanged.
		assertEquals(PASSWORD, server.account(USER).password);

		// The new and confirm fields keep their text; only the current password is typed again.
		type(R.id.cur_pswd, PASSWORD);
		click(R.id.done);
		untilFront(LoginActivity.class);
		assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass1", server.account(USER).password);
		// The saved password is cleared, so the next log-in must be typed.
		assertEquals("", savedPassword());

		// The old password is now refused by the server.
		logIn(USER, PASSWORD);
		untilToast("Wrong account or password");
		logIn(USER, "newpass1");
		untilFront(MainActivity.class);
	}

	@Test
	public void theAccountPageUploadsAHeadPictureAndLogsOut() {
		accountPage();
		Activity account = front();
		click(R.id.profile);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// The first item of the choice dialog is the gallery pick, which the next lines check.
		choose.getListView().performItemClick(null, 0, 0);
		Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Robolectric runs neither the picker nor the crop, so their results are fed back by hand:
		// an image URI, then a bitmap in the "data" extra.
		shadowOf(account).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap head = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		head.eraseColor(0xff3366cc);
		shadowOf(account).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));
		untilToast("Picture uploaded");
		assertNotNull(server.account(USER).head);

		assertEquals("Log out", ((Button) view(R.id.logout)).getText().toString());
		click(R.id.logout);
		untilFront(WelcomeActivity.class);
		// Log-out leaves only the welcome screen on the stack.
		assertEquals(1, host.stack.size());
		assertEquals("", savedPassword());
		assertFalse(server.account(USER).online);
		assertNull(Constants.userName);
	}

	@Test
	public void aKickOutPushLogsOutAndLeadsToLogIn() {
		startLoggedIn();
		untilFront(MainActivity.class);
		// Delivers a "mtype=sign" push as the push service would; the app clears userName before
		// the user confirms the notice.
		PushCloud.deliver(app, "mtype=sign");
		host.settle();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals("Your account was logged in on another phone",
				((TextView) notice.findViewById(R.id.title)).getText().toString());
		assertNull(Constants.userName);
		notice.findViewById(R.id.sure_bt).performClick();
		untilFront(LoginActivity.class);
		assertFalse(notice.isShowing());
	}
}
