/*
 * Exercises the scene tab against the test server: which scene is marked as in force, the confirm
 * dialog before a switch, a switch answered after its activity has finished, and saving or failing
 * to save the custom scene's per-device alarm flags. Every test starts from openSceneTab, which
 * waits until the outside scene reads as enabled. Results are then read back from the server
 * account's scenes and sceneFlags.
 */
package com.pritevo.anycam.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.pritevo.anycam.GadgetTest;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.main.MainActivity;

import org.junit.Test;

import java.util.Map;

/** The scene tab: the current scene from the server, switching after confirming, the custom scene's alarm flags. */
public class SceneTest extends GadgetTest {

	private void openSceneTab() {
		startLoggedIn(USER, PASSWORD);
		tap(front().getString(R.string.tab_scene));
		// The null check lets the wait keep polling while no outsideenable view is found.
		waitFor(() -> view(R.id.outsideenable) != null
				&& front().getString(R.string.isenabled).equals(((TextView) view(R.id.outsideenable)).getText().toString()));
	}

	private String label(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private String sceneStatus(String srid) {
		// srid is one-based into the account's scenes list, so "1" reads index 0; as the tests use
		// them, 1 is home and 2 is outside.
		return server.account(USER).scenes.get(Integer.parseInt(srid) - 1).get("status").getAsString();
	}

	/** the on/off switch of the scene row that shows the name */
	private View flagOf(String name) {
		View v = shown(name);
		// Walks up from the label's view to the first ancestor that contains a choice_layout, and
		// takes that choice_layout as the row's switch.
		while (v.findViewById(R.id.choice_layout) == null) {
			v = (View) v.getParent();
		}
		return v.findViewById(R.id.choice_layout);
	}

	private boolean isOn(String name) {
		// A row counts as on when its right_layout is visible.
		return flagOf(name).findViewById(R.id.right_layout).getVisibility() == View.VISIBLE;
	}

	@Test
	public void sceneTabShowsTheServersSceneAndSwitchesAfterConfirming() {
		openSceneTab();
		String on = front().getString(R.string.isenabled), off = front().getString(R.string.isenabled_false);
		assertEquals(off, label(R.id.homeenable));
		assertEquals(off, label(R.id.customenable));

		// the scene in force asks nothing
		click(R.id.outsidebg);
		assertNull(shown(front().getString(R.string.scenechangeoutside)));

		click(R.id.homebg);
		assertTrue(shown(front().getString(R.string.scenechangehome)) != null);
		// Answering no leaves the server's outside scene at 1 and the home label off.
		clickInDialog(R.id.no);
		assertEquals("1", sceneStatus("2"));
		assertEquals(off, label(R.id.homeenable));

		click(R.id.homebg);
		clickInDialog(R.id.yes);
		waitFor(() -> on.equals(label(R.id.homeenable)));
		assertEquals("1", sceneStatus("1"));
		assertEquals("0", sceneStatus("2"));
		assertEquals(off, label(R.id.outsideenable));
		// at home the cameras' alarms are off unless the home scene says otherwise
		assertEquals("0", server.account(USER).push.get("tt01c60b7b"));
	}

	@Test
	public void aSwitchThatIsAnsweredAfterTheAppIsLeftIsStillMade() throws Exception {
		openSceneTab();
		click(R.id.homebg);
		dialogView(R.id.yes).performClick();
		front().finish();
		// Polls the server at most 100 times with 50 ms pauses, about five seconds, and does not
		// settle the UI.
		for (int i = 0; i < 100 && !"1".equals(sceneStatus("1")); i++) {
			Thread.sleep(50);
		}
		assertEquals("1", sceneStatus("1"));
		// the answer reaches the fragment after its activity is gone
		host.settle();
	}

	@Test
	public void customSceneShowsCamerasAndSensorsAndSavesTheirAlarmFlags() {
		openSceneTab();
		click(R.id.customlayout);
		assertEquals(SceneActivity.class, front().getClass());
		untilShown("Hall motion");
		for (String name : new String[] { "Front door", "Gateway", "Garage", "Hall motion", "Back door", "Siren" }) {
			assertTrue(name, isOn(name));
		}
		// The switches stay disabled until right_icon puts the screen into edit mode; a second
		// press of right_icon saves.
		assertFalse(flagOf("Front door").isEnabled());

		click(R.id.right_icon);
		assertTrue(flagOf("Front door").isEnabled());
		flagOf("Front door").performClick();
		host.settle();
		flagOf("Hall motion").performClick();
		host.settle();
		assertFalse(isOn("Front door"));
		assertFalse(isOn("Hall motion"));
		click(R.id.right_icon);
		waitFor(() -> front() instanceof MainActivity);
		assertEquals(front().getString(R.string.batchoperatesuccuss), toast());

		Map<String, String> flags = server.account(USER).sceneFlags.get("3");
		// Sensors are keyed in the flags by senid; Hall motion is the gateway's first sensor.
		String hallMotion = server.device("gw3c9e1a44").sensors.get(0).get("senid").getAsString();
		assertEquals("0", flags.get("tt01c60b7b"));
		assertEquals("0", flags.get(hallMotion));
		// The gateway row was left on, so its flag stays 1.
		assertEquals("1", flags.get("gw3c9e1a44"));
	}

	@Test
	public void customSceneStaysOpenWhenTheServerRefusesTheFlags() {
		openSceneTab();
		click(R.id.customlayout);
		untilShown("Hall motion");
		// With scene 3's flags removed from the account, the save below is expected to end in the
		// batchoperatefail toast with the scene screen still open.
		server.account(USER).sceneFlags.remove("3");
		click(R.id.right_icon);
		flagOf("Front door").performClick();
		host.settle();
		click(R.id.right_icon);
		waitFor(() -> front().getString(R.string.batchoperatefail).equals(toast()));
		assertEquals(SceneActivity.class, front().getClass());
	}
}
