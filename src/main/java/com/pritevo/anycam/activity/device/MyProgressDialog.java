/*
 * Keeps at most one progress dialog in a static field, so any class can update or close it without
 * holding a reference.
 */
package com.pritevo.anycam.activity.device;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 全局唯一的等待框，新建前先关掉旧的
 */
public class MyProgressDialog {

	private static ProgressDialog mDialog;

	public static void initMyProgressDialog(Context context, String title, String msg,
			boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener, boolean isShow) {
		// Closes and drops the previous dialog first, so two are never open together.
		dismiss();
		mDialog = new ProgressDialog(context);
		mDialog.setTitle(title);
		mDialog.setMessage(msg);
		mDialog.setIndeterminate(indeterminate);
		mDialog.setCancelable(cancelable);
		mDialog.setOnCancelListener(cancelListener);
		// With isShow false the dialog is built and stored but not shown.
		if (isShow) {
			mDialog.show();
		}
	}

	/**
	 * Does nothing when there is no dialog, including after dismiss.
	 */
	public static void setMessage(String msg) {
		if (mDialog != null) {
			mDialog.setMessage(msg);
		}
	}

	public static void dismiss() {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// Clearing the field also releases the Context the dialog holds.
			mDialog = null;
		}
	}
}
