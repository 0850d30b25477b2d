/*
 * Guards the Glnk client's setup with a static flag under the class lock, so repeated calls do
 * nothing until release clears it.
 */
package com.pritevo.anycam.utils;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;

import glnk.client.GlnkClient;

/**
 * 摄像头 SDK 的初始化（只做一次）与释放
 */
public class SDKinitUtil {

	private static boolean inited = false;

	public static synchronized void initGlnkSDK() {
		if (inited) {
			return;
		}
		GlnkClient gClient = GlnkClient.getInstance();
		gClient.init(GlnkApplication.getApp(), "examplevendor", "20140909", "1234567890", 101, 1);
		gClient.setStatusAutoUpdate(true);
		gClient.setAppKey(Constants.GlnkSDKKey);
		// The status listener is registered before start.
		DeviceStatusManager.getInstance().listen();
		gClient.start();
		// Set only after every step returns. If a step throws, the flag stays false and the next
		// call repeats the whole setup.
		inited = true;
	}

	public static synchronized void release() {
		if (inited) {
			// Calling release when the client was never started does nothing.
			GlnkClient.getInstance().release();
			inited = false;
		}
	}
}
