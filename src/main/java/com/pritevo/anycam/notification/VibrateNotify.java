/*
 * Vibrates the device through the system Vibrator until stopNotify cancels it; notifyUser just
 * starts the pattern through init. getInstanace stores the instance and reuses it once it is set.
 */
package com.pritevo.anycam.notification;

import android.content.Context;
import android.os.Vibrator;

/**
 * 在app 中 执行震动类
 * 
 */
public class VibrateNotify implements INotify {

	private static VibrateNotify vibirateNofify;
	private Vibrator vibrator;

	public static VibrateNotify getInstanace(Context context) {

		if (vibirateNofify == null) {
			synchronized (VibrateNotify.class) {
				vibirateNofify = new VibrateNotify(context);
			}
		}

		return vibirateNofify;
	}

	private VibrateNotify(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

	}

	@Override
	public void init() {

		long[] pattern = { 100, 400, 100, 400, 100, 400 };
		// The pattern alternates off and on durations in milliseconds; repeat index 5 makes it
		// loop from the last element until cancel() is called.
		vibrator.vibrate(pattern, 5);

	}

	@Override
	public void notifyUser() {
		init();

	}

	@Override
	public void stopNotify() {
		if (vibrator != null) {
			vibrator.cancel();
		}

	}

}
