/*
 * The start command (see README): starts the replacement server and the smart-plug stand-in, then the app under
 * Robolectric at the manifest's launcher, grants what the user would grant, runs it until it settles, prints the
 * activity in front with its visible texts and writes target/start.png. With -Dstart.user and -Dstart.password it
 * starts as a returning user whose last log-in was saved.
 */
package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("start.log")) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		apiserver.ApiServer.start();
		plug.PlugPeer.start();
		AppHost.grantManifestPermissions();
		String user = System.getProperty("start.user");
		if (user != null && user.length() > 0) {
			AppHost.saveLastLogIn(user, System.getProperty("start.password", ""));
		}
		AppHost host = new AppHost();
		host.launch();
		Activity front = host.settle(6000, 60000);
		System.out.println("In front: " + front.getClass().getName());
		System.out.println(AppHost.visibleTexts(front));
		File png = new File("target/start.png");
		AppHost.screenshot(front, png);
		System.out.println("Screenshot: " + png.getPath());
	}
}
