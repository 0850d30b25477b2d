/*
 * Keeps at most one loading dialog in the static mDialog. Each show call dismisses the previous
 * dialog, then builds and shows a new ProgressDialog. dismissDialog takes the field under the
 * class lock. The show calls need a Context that can host a window.
 */
package com.pritevo.anycam.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 全局唯一的加载框。showLoadingDialog 新建并显示；dismissDialog 可在任意线程调用
 */
public class DialogUtil {

	private static DialogUtil mInstance;
	/**
	 * This field is static and locked on DialogUtil.class, which matches the static dismissDialog.
	 */
	private static ProgressDialog mDialog;

	public static synchronized DialogUtil instance() {
		if (mInstance == null) {
			mInstance = new DialogUtil();
		}
		return mInstance;
	}

	public void showLoadingDialog(Context context, int resId) {
		showLoadingDialog(context, context.getString(resId));
	}

	public void showLoadingDialog(Context context, String msg) {
		// Defaults: the dialog cannot be cancelled by back or by an outside touch, and there is no
		// cancel listener.
		showLoadingDialog(context, msg, false, false, null);
	}

	public void showLoadingDialog(Context context, String msg, boolean cancelable,
			DialogInterface.OnCancelListener listener) {
		showLoadingDialog(context, msg, cancelable, false, listener);
	}

	public void showLoadingDialog(Context context, String msg, boolean cancelable,
			boolean canceledOnTouchOutside, DialogInterface.OnCancelListener listener) {
		// Closes any earlier dialog, so only the newest one stays referenced.
		dismissDialog();
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.setOnCancelListener(listener);
		// Published under the same lock that dismissDialog uses.
		synchronized (DialogUtil.class) {
			mDialog = dialog;
		}
		showDialog();
	}

	// 已显示时不再处理
	public void showDialog() {
		// Read once into a local, so a concurrent dismiss that clears the field cannot null it
		// between the check and show.
		ProgressDialog dialog = mDialog;
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public boolean getIsShowing() {
		ProgressDialog dialog = mDialog;
		return dialog != null && dialog.isShowing();
	}

	// Dialog.dismiss 本身可在任意线程调用
	public static void dismissDialog() {
		ProgressDialog dialog;
		synchronized (DialogUtil.class) {
			dialog = mDialog;
			// Cleared inside the lock, so concurrent callers dismiss a given dialog at most once.
			mDialog = null;
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
