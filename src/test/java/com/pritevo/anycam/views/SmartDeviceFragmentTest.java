/*
 * Covers the smart-device tab from the list through to a plug's control page. openSmartTab
 * registers a plug on the test server through HttpUtil before logging in, so the tab lists it, and
 * the swipe tests then edit and delete it. The page test opens the plug in HelloActivity and waits
 * for the downloaded page. It then pulls the Cordova web view out of the activity by reflection
 * and keeps it and the JaldeZoPlugin in fields for page(). Replies to the page are read back from
 * Cordova's debug log through pageScripts().
 */
package com.pritevo.anycam.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.webkit.WebView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GadgetTest;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.device.DeviceEditSmartWifiActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.service.HelloActivity;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.utils.HttpUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import plug.PlugPeer;

/**
 * The smart devices tab: the user's plugs from the server, edit and delete by swipe, and opening one: its control
 * page bundle comes from the setting host, HelloActivity shows it, and the page's plug-in actions reach the plug
 * stand-in and come back to the page. The page's script can't run here, so page() does its part: it calls the
 * plug-in from the web view's bridge thread, as the script would.
 */
public class SmartDeviceFragmentTest extends GadgetTest {

	/**
	 * The page test sets both before its first page() call; page() builds its callback on appView
	 * and runs plugin.
	 */
	private CordovaWebView appView;
	private CordovaPlugin plugin;

	@BeforeClass
	public static void androidBindsRealServices() {
		// Set once before any test of the class, so every test runs with it.
		System.setProperty("robolectric.bindRealServices", "true");
	}

	/** the plug the user set up earlier, as the add screen leaves it on the server; then the tab that lists it */
	private void openSmartTab() {
		// Posts the add request straight to the server URL, so the plug already exists when the
		// user logs in.
		HttpUtil.getInstance().post(Constants.ServerURL + Constants.addrMap.get(Constants.SMART_ADD),
				JsonGenerator.getInstance().device_add_smart_wifi(USER, "sp4e7a0c21", "Desk lamp", "admin", "admin", "3", "0"));
		startLoggedIn(USER, PASSWORD);
		tap(front().getString(R.string.tab_hardsoft));
		untilShown("Desk lamp");
	}

	@Test
	public void swipeEditRenamesThePlugOnTheServer() {
		openSmartTab();
		assertEquals(1, Constants.smartDeviceList.size());
		assertEquals("sp4e7a0c21", Constants.smartDeviceList.get(0).getDevno());
		// Item 0 of the row's swipe menu is edit and item 1 is delete.
		swipeMenu("Desk lamp", 0);
		assertEquals(DeviceEditSmartWifiActivity.class, front().getClass());
		assertEquals("Desk lamp", this.<android.widget.TextView>view(R.id.et_name).getText().toString());
		// The first press of right_icon makes the name editable, and the second saves it.
		click(R.id.right_icon);
		type(R.id.et_name, "Reading lamp");
		click(R.id.right_icon);
		assertEquals(MainActivity.class, front().getClass());
		assertEquals(front().getString(R.string.edit_device_success), toast());
		assertEquals("Reading lamp", server.plugs(USER).get(0).get("devname").getAsString());
		// The rename reaches both the server and the shared Constants.smartDeviceList.
		assertEquals("Reading lamp", Constants.smartDeviceList.get(0).getDevname());
	}

	@Test
	public void swipeDeleteRemovesThePlugAfterConfirming() {
		openSmartTab();
		swipeMenu("Desk lamp", 1);
		tap(front().getString(R.string.dialog_cancel));
		assertEquals(1, server.plugs(USER).size());

		swipeMenu("Desk lamp", 1);
		tap(front().getString(R.string.dialog_confirm));
		waitFor(() -> server.plugs(USER).isEmpty() && shown("Desk lamp") == null);
		assertEquals(front().getString(R.string.delete_device_success), toast());
		assertTrue(Constants.smartDeviceList.isEmpty());
		assertNull(shown("Desk lamp"));
	}

	private PluginResult page(String action, Object... args) {
		// The one-element array lets the callback store a result that the test thread then reads.
		final PluginResult[] result = new PluginResult[1];
		// Captures the reply in result[0] instead of delivering it to a page.
		final CallbackContext callback = new CallbackContext("page", appView) {
			@Override
			public void sendPluginResult(PluginResult r) {
				result[0] = r;
			}
		};
		final JSONArray json = new JSONArray();
		for (Object a : args) {
			json.put(a);
		}
		new Thread(() -> {
			try {
				plugin.execute(action, json, callback);
			} catch (Exception e) {
				// An exception ends only the bridge thread, and the test then sees no result.
				throw new IllegalStateException(e);
			}
		}, "bridge").start();
		waitFor(() -> result[0] != null);
		return result[0];
	}

	/** the scripts the page was given to run, oldest first */
	private List<String> pageScripts() {
		List<String> scripts = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CordovaWebViewImpl")) {
			if (item.msg.startsWith(">>> loadUrl(javascript:")) {
				// Strips the ">>> loadUrl(" prefix and the closing parenthesis: ">>>
				// loadUrl(javascript:f())" gives "javascript:f()".
				scripts.add(item.msg.substring(">>> loadUrl(".length(), item.msg.length() - 1));
			}
		}
		return scripts;
	}

	private String lastScript() {
		List<String> scripts = pageScripts();
		// Returns an empty string before any script exists, so contains() on it is simply false.
		return scripts.isEmpty() ? "" : scripts.get(scripts.size() - 1);
	}

	@Test
	public void plugPageIsDownloadedAndItsActionsReachThePlugAndComeBack() throws Exception {
		openSmartTab();
		tap("Desk lamp");
		assertEquals(HelloActivity.class, front().getClass());
		File page = new File(Environment.getExternalStorageDirectory(), "langtao/H5CfgRootPath/index.html");
		// The control page bundle is unpacked under external storage, and the test waits for its
		// index.html.
		waitFor(page::isFile);
		// appView is private in CordovaActivity, so it is read by reflection.
		Field f = CordovaActivity.class.getDeclaredField("appView");
		f.setAccessible(true);
		appView = (CordovaWebView) f.get(front());
		WebView webView = (WebView) appView.getView();
		assertEquals("file://" + page.getPath(), shadowOf(webView).getLastLoadedUrl());
		// Fires the page-loaded callbacks that the web view would give after a real load.
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		// DEBUG makes Cordova log its loadUrl calls, which is what pageScripts() reads.
		LOG.setLogLevel(LOG.DEBUG);
		plugin = appView.getPluginManager().getPlugin("JaldeZoPlugin");

		JSONObject info = new JSONObject(page("getPluginInfo").getStrMessage());
		assertEquals("sp4e7a0c21", info.getString("device_id"));
		assertEquals("Desk lamp", info.getString("alias_name"));
		assertEquals(USER, info.getString("user_id"));

		assertEquals(PluginResult.Status.OK.ordinal(), page("initConnect", "127.0.0.1", "6001", "code", "token").getStatus());
		page("ctrlDeviceCmd", "3", "{\"switch\":\"1\",\"schedule\":[{\"on\":\"07:00\"}]}");
		// The reply to the command is a script containing the schedule time, and the script before
		// it must be a setAttrVals call.
		waitFor(() -> lastScript().contains("07:00"));
		assertEquals("1", new JSONObject(PlugPeer.attr("sp4e7a0c21")).getString("switch"));
		assertTrue(pageScripts().toString(), pageScripts().get(pageScripts().size() - 2).startsWith("javascript:setAttrVals("));

		page("mdfDeviceAttr", "{\"switch\":\"0\"}");
		waitFor(() -> PlugPeer.attr("sp4e7a0c21").contains("\"switch\":\"0\""));
		for (String action : new String[] { "refDeviceAttr", "observeDevice" }) {
			int before = pageScripts().size();
			page(action, "");
			// Each of these actions must send at least two scripts, and the first must carry
			// switch 0 with its quotes escaped, because it sits inside a script string.
			waitFor(() -> pageScripts().size() >= before + 2);
			assertTrue(pageScripts().get(before), pageScripts().get(before).contains("\\\"switch\\\":\\\"0\\\""));
		}

		String cfg = "http://" + Constants.PlugBundleHost + ":8080/device/cfg/";
		PluginResult got = page("httpGet", cfg + "libao_chazuo.zip", new JSONObject().put("v", "1"), new JSONObject());
		assertEquals(PluginResult.Status.OK.ordinal(), got.getStatus());
		assertTrue(got.getStrMessage().contains("index.html"));
		assertEquals(PluginResult.Status.OK.ordinal(),
				page("httpPost", cfg + "libao_chazuo.zip", new JSONObject(), new JSONObject()).getStatus());
		// A bundle that is not on the setting host gives ERROR.
		assertEquals(PluginResult.Status.ERROR.ordinal(),
				page("httpGet", cfg + "none.zip", new JSONObject(), new JSONObject()).getStatus());

		// goBackActivity gets a plain callback because its reply is not checked; only the return
		// to MainActivity is.
		new Thread(() -> {
			try {
				plugin.execute("goBackActivity", new JSONArray().put(""), new CallbackContext("page", appView));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}).start();
		waitFor(() -> front() instanceof MainActivity);
	}
}
