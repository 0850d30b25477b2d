/*
 * Lets a signed-in user change their password. The done button runs a chain of local checks on the
 * three fields, then a pool thread looks up the account and asks the server to reset the password.
 * Results come back as messages to a main-thread handler, which closes the loading dialog and
 * shows a toast. On success the handler also clears the stored credentials and sends a broadcast.
 * Of the two static helpers, only isMatches is used by the click path.
 */
package com.pritevo.anycam.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.User;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.RE;
import com.pritevo.anycam.views.TitleBarView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPswdActivity extends BaseActivity implements View.OnClickListener {
	EditText cur_pswd;
	EditText new_pswd;
	EditText confirm_pswd;
	Button done;
	/**
	 * Message codes read by the handler below; they and 999 must stay distinct so each case can be
	 * reached.
	 */
	public final static int EDIT_PSWD_FAIL = 3;
	public final static int EDIT_PSWD_SUC = 2;
	private final static int RESET_FAIL = 1;
	private Handler handler;
	TitleBarView titleBar;
	/**
	 * Written by the worker thread in onClick with the result of the account lookup.
	 */
	User user = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_resetpswd);

		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(R.string.title_reset_pswd);
		titleBar.setTitleBarClickListener(new TitleBarHandler() {

			@Override
			public void ClickRight() {
			}

			@Override
			public void ClickLeft() {
				finish();
			}
		});

		init();
		initListener();
		// Created in onCreate, so it is bound to the main thread's looper and its toasts run on
		// the UI thread even when messages are posted from the pool.
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				// Runs for every message, including unknown codes, so whichever reply arrives
				// closes the loading dialog opened in onClick.
				DialogUtil.dismissDialog();
				switch (msg.what) {
				case RESET_FAIL:
					Toast.makeText(ResetPswdActivity.this.getApplicationContext(), R.string.resetpswd_fail,
							Toast.LENGTH_SHORT).show();
					break;
				case EDIT_PSWD_SUC:
					// Clearing the saved password means the old one can no longer pass the
					// current-password check in onClick.
					Constants.userName = null;
					Constants.passWord = null;
					Constants.USER_NAME="";
					// Broadcast with this action string to any registered receiver before the
					// success toast is shown.
					Intent intent = new Intent("com.pritevo.anycam.finsh");
					sendBroadcast(intent);
					Toast.makeText(ResetPswdActivity.this.getApplicationContext(), R.string.edit_pswd_success,
							Toast.LENGTH_SHORT).show();
					break;
				case EDIT_PSWD_FAIL:
					Toast.makeText(ResetPswdActivity.this.getApplicationContext(), R.string.edit_pswd_fail,
							Toast.LENGTH_SHORT).show();
					break;
				case 999:
					Toast.makeText(ResetPswdActivity.this.getApplicationContext(), R.string.network_fail,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}

	public void init() {
		cur_pswd = (EditText) findViewById(R.id.cur_pswd);
		new_pswd = (EditText) findViewById(R.id.new_pswd);
		confirm_pswd = (EditText) findViewById(R.id.confirm_pswd);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.done).setOnClickListener(this);
	}

	/*
	 * Accepts passwords of 5 to 20 word characters that contain lower-case
	 * letters without upper-case letters, or digits without any letters.
	 */
	public static boolean checkPassword(String password) {
		final boolean result;

		// Length is checked first, so a 4- or 21-character input fails before any pattern is
		// compiled.
		if (password.length() > 20 || password.length() < 5) {
			result = false;
		} else if (!password.matches("\\w+")) {
			result = false;
		} else {
			boolean upperCaseFlag = false;
			boolean lowCaseFlag = false;
			boolean numberFlag = false;

			// Pattern for lower-case character
			Pattern pattern = Pattern.compile("[a-z]+");

			// Pattern for upper-case character
			Pattern pattern1 = Pattern.compile("[A-Z]+");

			// Pattern for digits
			Pattern pattern2 = Pattern.compile("[0-9]+");

			// Getting a Matcher for the lower-cases
			Matcher matcher = pattern.matcher(password);

			if (matcher.find()) {
				lowCaseFlag = true;
				// Get the matcher for upper-case
				matcher.reset().usePattern(pattern1);

				if (matcher.find())
					upperCaseFlag = true;
			} else {
				// Get the matcher for upper-case
				matcher.reset().usePattern(pattern1);

				if (matcher.find())
					upperCaseFlag = true;
				else {
					// Get the matcher for digits
					matcher.reset().usePattern(pattern2);

					if (matcher.find())
						numberFlag = true;
				}
			}

			// Examples: "abc12" finds lower case and no upper case, so true; "Abc12" finds both,
			// so false; "12345" finds no letters but digits, so true; "_____" finds none of the
			// three, so false.
			if (lowCaseFlag) {
				if (upperCaseFlag) {
					result = false;
				} else
					result = true;
			} else if (upperCaseFlag)
				result = false;
			else if (numberFlag)
				result = true;
			else
				result = false;
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done:
			// Checks run in order and stop at the first failure: current password format, new
			// password via isMatches (true means rejected), new and confirm format, current equal
			// to the stored password, then new equal to confirm.
			final String curpswd = cur_pswd.getText().toString().trim();
			boolean is_pw = RE.isProperPswd(curpswd,getApplicationContext());
			if (is_pw) {
				final String newpswd = new_pswd.getText().toString().trim();
				if (isMatches(new_pswd.getText().toString().trim()))
				{
					Toast.makeText(ResetPswdActivity.this, getString(R.string.error_psw), Toast.LENGTH_SHORT).show();
				}else {
					boolean is_pw2 = RE.isProperPswd(newpswd,getApplicationContext());
					if (is_pw2) {
						final String confirmpswd = confirm_pswd.getText().toString().trim();
						boolean is_pw3 = RE.isProperPswd(confirmpswd,getApplicationContext());
						if (is_pw3) {
							if (curpswd.equals(Constants.passWord)) {
								if (newpswd.equals(confirmpswd)) {
									// The dialog opened here is closed by the handler whatever
									// message comes back.
									DialogUtil.instance().showLoadingDialog(this, "");
									MyThreadPool.getInstance().execute(new Runnable() {
										public void run() {
											user = returnCodeResolve.getuserInfo(getApplicationContext(),Constants.userName,
													handler);
											// A null or empty user id means the lookup failed, so
											// RESET_FAIL is posted instead of calling the server.
											// Constants.passWord is sent as the old password; it
											// already equals curpswd by the check above.
											if (user.getUserId() != null && !user.getUserId().equals(""))
												returnCodeResolve.resetPassword(getApplicationContext(),Constants.passWord, newpswd, "", "", "", "", "",
														"", "", user, handler);
											else {
												handler.obtainMessage(RESET_FAIL).sendToTarget();
											}
										}
									});
								} else {
									Toast.makeText(getApplicationContext(), R.string.resetpswd_bethesame,
										Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getApplicationContext(), R.string.correct_pswd, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}

			}
			break;

		default:
			break;
		}
	}

	public static boolean isMatches(String mobiles) {

		// Returns true to reject. Trimmed lengths outside 6 to 12, such as 5 or 13 characters, are
		// rejected outright. Inside that range the result is whether any character from the listed
		// ASCII and full-width punctuation set appears: "abc123" gives false, "abc#123" gives
		// true.
		int pswlength = mobiles.trim().length();
		if (pswlength >= 6 && pswlength <= 12) {
			String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
			if (TextUtils.isEmpty(mobiles))
				return false;
			Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(mobiles);
			return m.find();
		} else {
			return true;
		}
	}
}
