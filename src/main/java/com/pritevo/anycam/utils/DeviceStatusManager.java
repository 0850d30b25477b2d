/*
 * Bridges the Glnk SDK's device callbacks to the UI. Each callback updates the entry for its gid
 * in statusMap, creating it the first time that gid is seen, and then broadcasts an action
 * carrying the gid. Receivers then read the new values from the map.
 */
package com.pritevo.anycam.utils;

import android.content.Intent;

import com.pritevo.anycam.GlnkApplication;

import java.util.concurrent.ConcurrentHashMap;

import glnk.client.GlnkClient;
import glnk.client.OnDeviceStatusChangedListener;

/**
 * 保存 SDK 报来的设备在线状态和推送服务器，并以广播通知界面（extra devId）
 */
public class DeviceStatusManager {

	private static final String ACTION_CHANGED = "com.jaldezo.DeviceStatusManager.OnChanged.CALL";
	private static final String ACTION_PUSH_SVR = "com.jaldezo.DeviceStatusManager.onPushSvrInfo.CALL";

	private static DeviceStatusManager instance;

	private final ConcurrentHashMap<String, DeviceStatusObject> statusMap = new ConcurrentHashMap<String, DeviceStatusObject>();

	public static synchronized DeviceStatusManager getInstance() {
		if (instance == null) {
			instance = new DeviceStatusManager();
		}
		return instance;
	}

	/**
	 * Returns the live map, not a copy, so callers see updates as they arrive and share any change
	 * they make.
	 */
	public ConcurrentHashMap<String, DeviceStatusObject> getStatusMap() {
		return statusMap;
	}

	/**
	 * 向 SDK 注册状态回调，由 SDKinitUtil 初始化时调用
	 */
	void listen() {
		GlnkClient.getInstance().setOnDeviceStatusChangedListener(new OnDeviceStatusChangedListener() {
			@Override
			public void onChanged(String gid, int status) {
				// Stores the value before broadcasting, so a receiver that reads the map sees the
				// new status.
				getObject(gid).devStatus = status;
				send(ACTION_CHANGED, gid);
			}

			@Override
			public void onPushSvrInfo(String gid, String ip, int port) {
				DeviceStatusObject obj = getObject(gid);
				obj.devPushSvrIp = ip;
				obj.devPushSvrPort = port;
				send(ACTION_PUSH_SVR, gid);
			}
		});
	}

	private DeviceStatusObject getObject(String gid) {
		// putIfAbsent followed by get keeps one entry per gid even when callbacks race, and a
		// spare object may be built and dropped. A null gid throws, because ConcurrentHashMap
		// rejects null keys.
		statusMap.putIfAbsent(gid, new DeviceStatusObject());
		return statusMap.get(gid);
	}

	private void send(String action, String gid) {
		Intent intent = new Intent(action);
		intent.putExtra("devId", gid);
		// Sent through the application context from whatever thread the SDK uses for its
		// callbacks.
		GlnkApplication.getApp().sendBroadcast(intent);
	}

	public static class DeviceStatusObject {
		/**
		 * These fields are volatile because the callback thread writes them while other threads
		 * read them.
		 */
		private volatile int devStatus;
		private volatile String devPushSvrIp;
		private volatile int devPushSvrPort;

		public int getDevStatus() {
			return devStatus;
		}

		public String getDevPushSvrIp() {
			return devPushSvrIp;
		}

		public int getDevPushSvrPort() {
			return devPushSvrPort;
		}
	}
}
