/*
 * Tests sign-up from the guide screen. askForCode asks for a code for a user name, and fillIn
 * completes and submits the second step; each waits for the toast that is the app's answer. The
 * real code is read back from the test server's last mail, and the countdown on the "Get code"
 * button is driven by the main looper's clock.
 */
package com.pritevo.anycam.activity.registered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pritevo.anycam.AppTest;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.user.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Sign-up from the guide screen: the mailed verification code, its countdown, and registering with it. */
public class SignUpTest extends AppTest {

	private static final String NEW_USER = "new@example.com";

	/** the guide screen's sign-up button, then the user name and a tap on "Get code" */
	private void askForCode(String user) {
		guide();
		click(R.id.signup);
		assertEquals(GetVerifyCodeActivity.class, front().getClass());
		type(R.id.edt_username, user);
		click(R.id.btn_get_code);
		// Any toast ends the wait, because the answer may be a success or a refusal.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
	}

	private void fillIn(String code, String password) {
		type(R.id.edt_verify_code, code);
		type(R.id.edt_pwd, password);
		type(R.id.edt_confirm_pwd, password);
		((CheckBox) view(R.id.cb_terms)).setChecked(true);
		// The count is taken before the tap, so only a new toast ends the wait; older ones do not.
		int toasts = ShadowToast.shownToastCount();
		click(R.id.btn_next);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		host.settle();
	}

	@Test
	public void theMailedCodeCountsDownAndSignsUpTheNewUser() {
		askForCode(NEW_USER);
		Button getCode = view(R.id.btn_get_code);
		assertEquals("Verification code sent", ShadowToast.getTextOfLatestToast());
		assertFalse(getCode.isEnabled());
		// Only the digits of the label are kept, so a label with 297 seconds in it gives 297.
		// Between 250 and 300 means the countdown started near 300 s.
		int left = Integer.parseInt(getCode.getText().toString().replaceAll("\\D", ""));
		assertTrue(getCode.getText().toString(), left < 300 && left > 250);

		fillIn(server.lastVerifyCode(NEW_USER), "secret1");
		assertEquals(LoginActivity.class, front().getClass());
		assertEquals(NEW_USER, ((EditText) view(R.id.username)).getText().toString());
		assertEquals("secret1", server.account(NEW_USER).password);
	}

	@Test
	public void anExistingUserIsRefusedAsTheServerSays() {
		askForCode(USER);
		assertEquals("This account already exists", ShadowToast.getTextOfLatestToast());
		assertTrue(view(R.id.btn_get_code).isEnabled());
	}

	@Test
	public void aWrongCodeRegistersNothingAndTheCountdownEnds() {
		askForCode(NEW_USER);
		// An empty code is answered with a toast asking for it.
		fillIn("", "secret1");
		assertEquals("Enter the verification code", ShadowToast.getTextOfLatestToast());
		// Picks a code sure to differ from the mailed one: 111111 when the mailed code is 000000,
		// else 000000.
		fillIn("000000".equals(server.lastVerifyCode(NEW_USER)) ? "111111" : "000000", "secret1");
		assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
		assertEquals(GetVerifyCodeActivity.class, front().getClass());
		assertNull(server.account(NEW_USER));

		// Moves the main looper's clock on 300 s, so the countdown runs out without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
		Button getCode = view(R.id.btn_get_code);
		assertTrue(getCode.isEnabled());
		assertEquals("Get code", getCode.getText().toString());
	}
}
