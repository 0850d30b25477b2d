/*
 * Registration screen where the user enters an email and a password twice and must toggle the
 * agreement button before signing up. On the signup click the inputs are checked in turn, and the
 * handler shows a loading dialog. A pool thread then submits the registration, passing the same
 * handler so results can be posted back. The handler's afterSignUp case closes the dialog and sets
 * the activity result for the caller.
 */
package com.pritevo.anycam.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.RE;
import com.pritevo.anycam.views.TitleBarView;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Toggled by the agree button; signup is refused while it is false.
	 */
	boolean agree = false;
	TitleBarView titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_signup);

		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(getResources().getString(R.string.signup));
		titleBar.setTitleBarClickListener(new TitleBarHandler() {
			
			@Override
			public void ClickRight() {
				
			}
			
			@Override
			public void ClickLeft() {
				finish();
			}
		});


		initedittext();
		initListener();
	}

	EditText email;
	EditText pswd;
	EditText confirmpswd;

	public void initedittext() {
		email = (EditText) findViewById(R.id.username);
		pswd = (EditText) findViewById(R.id.password);
		confirmpswd = (EditText) findViewById(R.id.confirmpassword);
	}

	/**
	 * Returns a copy of str whose characters from starta up to but not including enda are bold and
	 * clickable. The exclusive flags keep text inserted at either edge outside the spans.
	 */
	private SpannableString getClickableSpan(String str, int starta, int enda) {
		SpannableString spanableInfo = new SpannableString(str);
		int start = starta;
		int end = enda;
		spanableInfo.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				// Drawn in the clickspan colour with no underline; tapping shows a fixed toast.
				ds.setUnderlineText(false);
				ds.setColor(getResources().getColor(R.color.clickspan));
			}

			@Override
			public void onClick(View widget) {
				Toast.makeText(SignUpActivity.this, "zzzzz", Toast.LENGTH_SHORT).show();
			}

		}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}

	@Override
	protected void initListener() {
		findViewById(R.id.agree).setOnClickListener(this);
		findViewById(R.id.signup).setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here by returning true after finishing, so super's handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agree:
			// The local named signup holds the agree button; its background mirrors the flag after
			// each toggle.
			Button signup = (Button) findViewById(R.id.agree);
			if (agree) {
				agree = false;
				signup.setBackgroundResource(R.drawable.check_button_unchecked);
			} else {
				agree = true;
				signup.setBackgroundResource(R.drawable.check_button_checked);
			}
			break;
		case R.id.signup:
			// Validation stops at the first failure: email format, password format, confirm
			// format, equality, then agreement. Only the last two show their own toast here.
			final String emailString = email.getText().toString().trim();
			final String pswdString = pswd.getText().toString().trim();
			String confirmPswd = confirmpswd.getText().toString().trim();
			boolean is_email = RE.isEmail(emailString,this.getApplicationContext());
			if (is_email) {
				boolean is_pasw = RE.isProperPswd(pswdString,this.getApplicationContext());
				if (is_pasw) {
					boolean confirm_Is_pasw = RE.isProperPswd(confirmPswd, this.getApplicationContext());
					if (confirm_Is_pasw) {
						if (pswdString.equals(confirmPswd)) {
							if (agree) {
								// Sent before the task is queued so the loading dialog is
								// requested ahead of any reply userReg may post.
								handler.sendEmptyMessage(beforeSignUp);
								MyThreadPool.getInstance().execute(new Runnable() {
									public void run() {
										returnCodeResolve.userReg(emailString, pswdString, SignUpActivity.this,
												handler);

									}
								});

							} else {
								Toast.makeText(getApplicationContext(), R.string.read_terms, Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(getApplicationContext(), R.string.pswd_notsame, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			break;

		default:
			break;
		}
	}

	private final static int beforeSignUp = 0;
	private final static int afterSignUp = 1;
	/**
	 * A field initializer, so it is created when the activity is constructed on the main thread
	 * and handles messages there. Codes other than 0 and 1 are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case beforeSignUp:
				DialogUtil.instance().showLoadingDialog(SignUpActivity.this, R.string.commiting);
				DialogUtil.instance().showDialog();
				break;
			case afterSignUp:
				DialogUtil.dismissDialog();
				// Sets the result code for the caller without finishing the activity.
				setResult(WelcomeActivity.resultCode);
				break;
			}
		}
	};

}
