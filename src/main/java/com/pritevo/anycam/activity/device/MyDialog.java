/*
 * Static helpers that build and show an AlertDialog with one button or two. Both use one listener
 * factory, so every button closes the dialog before reporting its fixed id.
 */
package com.pritevo.anycam.activity.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 一个或两个按钮的提示框，按钮结果回调 OnButtonClick：1 确认，2 取消
 */
public class MyDialog {

	public interface OnMyDialogCallBack {
		void OnButtonClick(int clickId);
	}

	/**
	 * Same as the overload below with no callback. The button only closes the dialog.
	 */
	public static void initMyDialogBy1Buttoon(Context context, String title, String msg, boolean cancelable,
			String button) {
		initMyDialogBy1Buttoon(context, title, msg, cancelable, button, null);
	}

	public static void initMyDialogBy1Buttoon(Context context, String title, String msg, boolean cancelable,
			String button, OnMyDialogCallBack callBack) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(cancelable)
				.setPositiveButton(button, click(callBack, 1)).show();
	}

	public static void initMyDialogBy2Buttoon(Context context, String title, String msg, boolean cancelable,
			String ok, String cancel, OnMyDialogCallBack callBack) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(cancelable)
				.setPositiveButton(ok, click(callBack, 1)).setNegativeButton(cancel, click(callBack, 2)).show();
	}

	/**
	 * The id reported is the one fixed for this button, not the "which" value from Android. The
	 * dialog is dismissed before the callback runs. A cancelable dialog closed by back or by an
	 * outside touch calls no callback.
	 */
	private static DialogInterface.OnClickListener click(final OnMyDialogCallBack callBack, final int clickId) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (callBack != null) {
					callBack.OnButtonClick(clickId);
				}
			}
		};
	}
}
