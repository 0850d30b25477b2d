/*
 * Checks the two ways the app opens: a first run passes from the splash screen to the welcome
 * guide with its log-in and sign-up buttons, and a stored log-in lands on the main screen listing
 * the account's cameras and gateway.
 */
package com.pritevo.anycam.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritevo.anycam.AppTest;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.main.MainActivity;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void firstRunLeadsFromTheSplashToTheGuide() {
		host.launch();
		assertEquals(SplashActivity.class, front().getClass());
		// The settle runs long enough for the splash screen to hand over to the guide.
		host.settle(5000, 20000);
		assertEquals(WelcomeActivity.class, front().getClass());
		assertTrue(view(R.id.login).isShown());
		assertTrue(view(R.id.signup).isShown());
	}

	@Test
	public void savedLogInOpensTheMainScreenWithTheUsersDevices() {
		startLoggedIn();
		assertEquals(MainActivity.class, front().getClass());
		assertEquals(5, Constants.listServer.size());
		String shown = texts();
		assertTrue(shown, shown.contains("Front door") && shown.contains("Gateway"));
	}
}
