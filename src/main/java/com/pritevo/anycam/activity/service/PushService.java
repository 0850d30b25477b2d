/*
 * A started-only service whose static helper stops it from any Context.
 */
package com.pritevo.anycam.activity.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 应用的推送服务；注销时 actionStop 停掉它
 */
public class PushService extends Service {

	public static void actionStop(Context context) {
		context.stopService(new Intent(context, PushService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means this service cannot be bound.
		return null;
	}
}
