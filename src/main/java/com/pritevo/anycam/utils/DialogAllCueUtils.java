/*
 * Builds a non-cancelable custom dialog in one of two shapes: a yes/no pair that hands the dialog
 * to positive and negative listeners, or a single confirm button that hands it to a sure listener.
 * Each constructor inflates a layout, fills or hides the title, sets the content, creates the
 * Dialog and wires the button clicks. showDialog then shows it and sets its width to the screen
 * width divided by a divisor that setDialogWidth can change first. Five of the eight constructors
 * do nothing when the activity is null, which leaves dialog, content_TV and activity null.
 */
package com.pritevo.anycam.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pritevo.anycam.R;

import java.util.Locale;

public class DialogAllCueUtils {

	private onPositiveListener positiveListener;
	private onNegativeListener negativeListener;
	private onSureListener sureListener;
	private Activity activity;
	private TextView content_TV;
	private Dialog dialog;
	/**
	 * Divisor applied to the screen width in showDialog; the default 1.3 gives about 77% of the
	 * width.
	 */
	private double withValue = 1.3;

	/**
	 * Yes/no dialog with the layout's default button labels and no visible title.
	 */
	public DialogAllCueUtils(Activity activity, String content,
							 final onPositiveListener positiveListener,
							 final onNegativeListener negativeListener) {
		if (activity != null) {
			this.activity = activity;
			View view = View.inflate(activity, R.layout.dialog_all_cue, null);
			TextView title_TV = (TextView) view.findViewById(R.id.title);
			title_TV.setVisibility(View.GONE);
			content_TV = (TextView) view.findViewById(R.id.content);
			Button yes_BT = (Button) view.findViewById(R.id.yes);
			Button not_BT = (Button) view.findViewById(R.id.no);

			content_TV.setText(content);
			dialog = new Dialog(activity, R.style.custom2dialog);
			dialog.setContentView(view);
			// Touching outside does nothing, and setCancelable(false) also blocks the back key, so
			// the dialog only responds to its buttons.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);

			yes_BT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The click handler does not dismiss the dialog itself; it records the
					// listener and passes the dialog to it.
					setDialogPositiveListener(positiveListener);
					positiveListener.showDialogPositive(dialog);
				}
			});
			not_BT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setDialogNegativeListener(negativeListener);
					negativeListener.showDialogNegative(dialog);
				}
			});

		}

	}

	/**
	 * Same as the content-only yes/no dialog, but the two button labels come from button1 and
	 * button2.
	 */
	public DialogAllCueUtils(Activity activity, String content,
							 final onPositiveListener positiveListener,
							 final onNegativeListener negativeListener, String button1, String button2) {
		if (activity != null) {
			this.activity = activity;
			View view = View.inflate(activity, R.layout.dialog_all_cue, null);
			TextView title_TV = (TextView) view.findViewById(R.id.title);
			content_TV = (TextView) view.findViewById(R.id.content);
			Button yes_BT = (Button) view.findViewById(R.id.yes);
			yes_BT.setText(button1);
			Button not_BT = (Button) view.findViewById(R.id.no);
			not_BT.setText(button2);
			title_TV.setVisibility(View.GONE);

			content_TV.setText(content);
			dialog = new Dialog(activity, R.style.custom2dialog);
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);

			yes_BT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setDialogPositiveListener(positiveListener);
					positiveListener.showDialogPositive(dialog);
				}
			});
			not_BT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setDialogNegativeListener(negativeListener);
					negativeListener.showDialogNegative(dialog);
				}
			});


		}
	}

	/**
	 * Takes any Context and has no null check. It never sets activity, so showDialog skips dialogs
	 * built here.
	 */
	public DialogAllCueUtils(Context activity, String title, String content,
							 final onSureListener sureListener) {
		View view = View.inflate(activity, R.layout.dialog_all_cue, null);
		// Shows the single-button row and hides the yes/no row of the same layout.
		view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
		view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);

		TextView title_TV = (TextView) view.findViewById(R.id.title);
		title_TV.setText(title);
		content_TV = (TextView) view.findViewById(R.id.content);
		Button sure_BT = (Button) view.findViewById(R.id.sure_bt);

		content_TV.setText(content);
		dialog = new Dialog(activity, R.style.custom2dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		sure_BT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setDialogSureListener(sureListener);
				sureListener.showDialogSure(dialog);
			}
		});

	}


	/**
	 * Yes/no dialog whose title is shown with the given text.
	 */
	public DialogAllCueUtils(Activity activity, String title, String content,
							 final onPositiveListener positiveListener,
							 final onNegativeListener negativeListener) {
		if (activity != null) {
			this.activity = activity;
			View view = View.inflate(activity, R.layout.dialog_all_cue, null);
			TextView title_TV = (TextView) view.findViewById(R.id.title);
			title_TV.setText(title);
			content_TV = (TextView) view.findViewById(R.id.content);
			Button yes_BT = (Button) view.findViewById(R.id.yes);
			Button not_BT = (Button) view.findViewById(R.id.no);

			content_TV.setText(content);
			dialog = new Dialog(activity, R.style.custom2dialog);
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);

			yes_BT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setDialogPositiveListener(positiveListener);
					positiveListener.showDialogPositive(dialog);
				}
			});
			not_BT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setDialogNegativeListener(negativeListener);
					negativeListener.showDialogNegative(dialog);
				}
			});

		}

	}

	/**
	 * This constructor has no null check on activity. The title text is set and then hidden below,
	 * so it does not appear.
	 */
	public DialogAllCueUtils(Activity activity,String title, String content,
							 final onPositiveListener positiveListener,
							 final onNegativeListener negativeListener, String button1, String button2) {
		this.activity = activity;
		View view = View.inflate(activity, R.layout.dialog_all_cue, null);
		TextView title_TV = (TextView) view.findViewById(R.id.title);
		title_TV.setText(title);
		content_TV = (TextView) view.findViewById(R.id.content);
		Button yes_BT = (Button) view.findViewById(R.id.yes);
		yes_BT.setText(button1);
		Button not_BT = (Button) view.findViewById(R.id.no);
		not_BT.setText(button2);
		title_TV.setVisibility(View.GONE);

		content_TV.setText(content);
		dialog = new Dialog(activity, R.style.custom2dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		yes_BT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setDialogPositiveListener(positiveListener);
				positiveListener.showDialogPositive(dialog);
			}
		});
		not_BT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setDialogNegativeListener(negativeListener);
				negativeListener.showDialogNegative(dialog);
			}
		});

	}

	public DialogAllCueUtils(Activity activity, String title, String content,
							 final onSureListener sureListener) {
		if (activity != null) {
			this.activity = activity;
			View view = View.inflate(activity, R.layout.dialog_all_cue, null);
			view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
			view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);

			TextView title_TV = (TextView) view.findViewById(R.id.title);
			title_TV.setText(title);
			content_TV = (TextView) view.findViewById(R.id.content);
			Button sure_BT = (Button) view.findViewById(R.id.sure_bt);

			content_TV.setText(content);
			dialog = new Dialog(activity, R.style.custom2dialog);
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			sure_BT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setDialogSureListener(sureListener);
					sureListener.showDialogSure(dialog);
				}
			});
		}

	}

	/**
	 * Uses the dialog_all_cue10 layout instead of dialog_all_cue and has no null check on
	 * activity.
	 */
	public DialogAllCueUtils(Activity activity, String title, String content,
							 final onSureListener sureListener, boolean isnew) {
		this.activity = activity;
		View view = View.inflate(activity, R.layout.dialog_all_cue10, null);
		view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
		view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);

		TextView title_TV = (TextView) view.findViewById(R.id.title);
		setTitileText(title, title_TV, view);

		content_TV = (TextView) view.findViewById(R.id.content);
		Button sure_BT = (Button) view.findViewById(R.id.sure_bt);

		content_TV.setText(content);
		dialog = new Dialog(activity, R.style.custom2dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		sure_BT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setDialogSureListener(sureListener);
				sureListener.showDialogSure(dialog);
			}
		});

	}

	/**
	 * Single-button dialog with no title, in which one marker word in the content becomes a
	 * clickable link.
	 */
	public DialogAllCueUtils(Activity activity, String content, final onSureListener sureListener) {

		if (activity != null) {
			this.activity = activity;
			View view = View.inflate(activity, R.layout.dialog_all_cue, null);
			view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
			view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);
			TextView title_TV = (TextView) view.findViewById(R.id.title);
			title_TV.setVisibility(View.GONE);
			content_TV = (TextView) view.findViewById(R.id.content);
			Button sure_BT = (Button) view.findViewById(R.id.sure_bt);

			// A SpannableString lets a URLSpan be attached to part of the content.
			SpannableString spannableString = new SpannableString(content);

			// Turn the marker word in the content into a link to the terms page
			if (content.toLowerCase().contains("link")) {
				URLSpan urlSpan = null;
				if (isEn(activity)) {
					//英语
					urlSpan = new URLSpan("https://www.vendor.example/en/welcome/terms");
				} else {
					// The marker word is English, so the English terms page is linked.
					urlSpan = new URLSpan("https://www.vendor.example/en/welcome/terms");
				}
				// The span covers the first occurrence in the lowercased content; for "Tap LINK",
				// indexOf gives 4, so characters 4 to 8 are linked.
				spannableString.setSpan(urlSpan, content.toLowerCase().indexOf("link"), content.toLowerCase().indexOf("link") + 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			} else if (content.toLowerCase().contains("這裡")) {
				URLSpan urlSpan = new URLSpan("https://www.vendor.example/tc/welcome/terms");
				spannableString.setSpan(urlSpan, content.toLowerCase().indexOf("這裡"), content.toLowerCase().indexOf("這裡") + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			} else if (content.toLowerCase().contains("ここ")) {
				URLSpan urlSpan = new URLSpan("https://www.vendor.example/jp/welcome/terms");
				spannableString.setSpan(urlSpan, content.toLowerCase().indexOf("ここ"), content.toLowerCase().indexOf("ここ") + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				// In the ここ case the confirm button is also relabeled with R.string.yes_.
				sure_BT.setText(R.string.yes_);
			}
			content_TV.setText(spannableString);
			// Without LinkMovementMethod the URLSpan would be drawn but would not react to taps.
			content_TV.setMovementMethod(LinkMovementMethod.getInstance());

			dialog = new Dialog(activity, R.style.custom2dialog);
			dialog.setContentView(view);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			sure_BT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setDialogSureListener(sureListener);
					sureListener.showDialogSure(dialog);
				}
			});
		}

	}

	/**
	 * Returns null when a null-checked constructor received a null activity.
	 */
	public Dialog getDialog() {
		return dialog;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	private void setTitileText(String title, TextView title_TV, View view) {
		title_TV.setText(title);
	}

	/**
	 * True when the locale's language code ends with "en", as "en" does.
	 */
	private boolean isEn(Context activity) {
		Configuration config = activity.getResources().getConfiguration();
		Locale locale = config.locale;
		return locale.getLanguage().endsWith("en");
	}

	/**
	 * Takes effect at the next showDialog; 2.0 gives half the screen width. A value of 0 makes the
	 * double division infinite, and the int cast turns that into Integer.MAX_VALUE.
	 */
	public void setDialogWidth(double widthValue) {

		withValue = widthValue;
	}

	/**
	 * Does nothing when activity is null, which covers the Context constructor and a null
	 * activity.
	 */
	public void showDialog() {
		if (activity != null) {
			dialog.show();
			DisplayMetrics dmm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dmm);
			// For example, 1080 pixels / 1.3 = 830.77, which the cast truncates to 830.
			int width= (int) (dmm.widthPixels/withValue);
			WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
			// Zero offsets keep the window at its gravity position with no shift.
			params.x=0;
			params.y=0;
			params.width = width;
			dialog.getWindow().setAttributes(params);
		}
	}

	/**
	 * Null-safe, so it can be called even when no dialog was built.
	 */
	public void dissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Requires a built dialog; it throws when dialog is null.
	 */
	public void setCanceledOnTouchOutside(boolean yes) {
		dialog.setCanceledOnTouchOutside(yes);
	}

	/**
	 * Passing true lets the back key close the dialog, which the constructors block.
	 */
	public void setCancelable(boolean yes) {
		dialog.setCancelable(yes);
	}

	/**
	 * Requires content_TV, which stays null when a null-checked constructor received a null
	 * activity.
	 */
	public void setContentTextCenter() {
		content_TV.setGravity(Gravity.CENTER);
	}

	/**
	 * Each listener receives the Dialog itself, so it can dismiss it or read from it.
	 */
	public interface onPositiveListener {

		public void showDialogPositive(Dialog dialog);
	}

	public interface onNegativeListener {

		public void showDialogNegative(Dialog dialog);
	}

	public interface onSureListener {

		public void showDialogSure(Dialog dialog);
	}

	/**
	 * The click handlers call these setters just before invoking the listener.
	 */
	private void setDialogPositiveListener(onPositiveListener positiveListener) {
		this.positiveListener = positiveListener;
	}

	private void setDialogNegativeListener(onNegativeListener negativeListener) {
		this.negativeListener = negativeListener;
	}

	private void setDialogSureListener(onSureListener sureListener) {
		this.sureListener = sureListener;
	}

}
