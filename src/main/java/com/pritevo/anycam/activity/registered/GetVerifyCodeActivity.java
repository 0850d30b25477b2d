/*
 * Collects a user name, verification code and two passwords to register an account. The get-code
 * button asks mCodePresenter for a code, and startCount disables that button and runs a
 * once-per-second countdown through handler messages until it reaches zero. Next is enabled only
 * while the terms box is ticked; it checks the confirm password's format and then asks the
 * presenter to check the code. go2InputPwd shows a loading dialog and starts registration,
 * showRegisteredResult dismisses that dialog, and go2NextPage opens LoginActivity with the user
 * name.
 */
package com.pritevo.anycam.activity.registered;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.IView.IGetVerifyCodeView;
import com.pritevo.anycam.IView.IRegisteredView;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.user.LoginActivity;
import com.pritevo.anycam.presenter.IRegisteredPresenter;
import com.pritevo.anycam.presenter.impl.GetRegisteredCodePresenter;
import com.pritevo.anycam.presenter.impl.RegisteredPresenter;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetVerifyCodeActivity extends BaseActivity implements Handler.Callback, IRegisteredView, IGetVerifyCodeView{

	private EditText mEdtPwd, mEdtComfirmPwd,mEdtUserName,mEditVerifyCode;
	private Button mBtnNext,mBtnGetCode;
	private CheckBox mCheckbox;
	private Handler handler;
	/**
	 * Built with this activity as its view and shared by the get-code and next button handlers.
	 */
	private GetRegisteredCodePresenter mCodePresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_verifycode);

		initViews();
	}
	private void initViews() {
		// The activity is the Handler's Callback, so countdown messages land in handleMessage on
		// the thread running onCreate.
		handler = new Handler(this);
		mCheckbox = findViewById(R.id.cb_terms);
		// mBtnNext is looked up further down in this method; the listener only reads it on a later
		// toggle, by which point it is set.
		mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mBtnNext.setEnabled(true);
				}else{
					mBtnNext.setEnabled(false);
				}
			}
		});
		mEdtUserName = findViewById(R.id.edt_username);
		mEditVerifyCode = findViewById(R.id.edt_verify_code);
		mCodePresenter = new GetRegisteredCodePresenter(this, 1, getApplicationContext());
		mBtnGetCode = findViewById(R.id.btn_get_code);
		mBtnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCodePresenter.getVerifyCode();
			}
		});
		TextView tv_privacy = findViewById(R.id.tv_privacy);

		tv_privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogAllCueUtils(GetVerifyCodeActivity.this, getResources().getString(R.string.ednet_terms), new DialogAllCueUtils.onSureListener() {
					@Override
					public void showDialogSure(Dialog dialog) {
						dialog.dismiss();
					}
				}).showDialog();
			}
		});
		mEdtComfirmPwd = findViewById(R.id.edt_confirm_pwd);
		mEdtPwd = findViewById(R.id.edt_pwd);
		//注册
		mBtnNext = findViewById(R.id.btn_next);
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isMatches returns true for a rejected value, so a confirm password such as "abc"
				// (length 3) or "abc@123" shows error_psw and stops before the code check.
				if (isMatches(mEdtComfirmPwd.getText().toString().trim())) {
					Toast.makeText(GetVerifyCodeActivity.this, getString(R.string.error_psw), Toast.LENGTH_SHORT).show();
					return;
				}
				// go2InputPwd registers once the typed code matches the server's
				mCodePresenter.checkVerifyCode();

			}
		});

	}
	/*密码长度不在6到12位之间或包含特殊字符时返回true*/
	public static boolean isMatches(String mobiles) {
		// The length is taken after trimming, so " abcdef " counts as 6, while the regex below
		// runs on the untrimmed string.
		int pswlength=mobiles.trim().length();
		boolean flag=false;
		if(pswlength<6||pswlength>12){
			return true;
		}
		// Any single character from this set, ASCII or full-width punctuation, makes find()
		// succeed; underscore and space are not in it, so "abc_123" returns false.
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"; // 要验证的字符
		if (TextUtils.isEmpty(mobiles)){
			flag=false;
		}else{

			Pattern pattern = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
			// Then instantiate a Matcher object
			Matcher m = pattern.matcher(mobiles);
			flag = m.find();
		}
		return flag;
	}

	/**
	 * Accepts 5 to 20 word characters that have lowercase letters and no uppercase, or no letters
	 * and at least one digit: "abc12" and "12345" pass, while "Abc12", "ABCDE" and "_____" fail.
	 */
	public static boolean checkPassword(String password) {

		// 如果不超过20位、不少于5位,并且只包含字母数字下划线
		if (password.length() <= 20 && password.length() >= 5 && password.matches("\\w+")) {
			Pattern pLower = Pattern.compile("[a-z]+");

			Pattern pUpper = Pattern.compile("[A-Z]+");

			Pattern pNumber = Pattern.compile("[0-9]+");
			Matcher m = pLower.matcher(password);
			// 包含小写字母
			if (m.find()) {
				// reset() rewinds the matcher and usePattern swaps the pattern over the same
				// input; without the reset, find would resume after the earlier match.
				m.reset().usePattern(pUpper);
				// 同时包含大写字母，不符合要求
				if (m.find()) {
					return false;
				} else {
					return true;
				}
			} else {
				m.reset().usePattern(pUpper);
				// 包含大写字母，不符合要求
				if (m.find()) {
					return false;
				} else {
					m.reset().usePattern(pNumber);
					// 没有字母时必须包含数字
					if (m.find()) {
						return true;
					} else {
						return false;
					}
				}

			}
		} else {
			//密码长度不符或有非法字符的情况下：
			return  false;
		}
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown messages so no delayed tick touches mBtnGetCode after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			// arg1 holds the seconds left: starting at 3 shows 3, 2, 1 and 0 a second apart, and
			// the 0 tick at once replaces the text with the get-code label and re-enables the
			// button.
			case 1:// sec
				int sec = msg.arg1;
				mBtnGetCode.setText(getString(R.string.label_count_getcode, sec));
				if (msg.arg1 > 0) {
					msg.arg1 --;
					// The message being handled is still in use, so a fresh one carries the
					// decremented count.
					Message message = Message.obtain();
					message.arg1 = msg.arg1;
					message.what = msg.what;
					handler.sendMessageDelayed(message, 1000);
				} else {
					mBtnGetCode.setText(R.string.label_get_verifycode);
					mBtnGetCode.setEnabled(true);
				}
				break;
		}
		return false;
	}

	@Override
	public String getInputUserName() {
		return mEdtUserName.getText().toString();
	}

	@Override
	public String getInputVersionCode() {
		return mEditVerifyCode.getText().toString();
	}

	@Override
	public void showToast(int resId) {
		super.showToast(resId);
	}

	@Override
	public void showToast(String str) {
		super.showToast(str);
	}

	@Override
	public void startCount(int seconds) {
		mBtnGetCode.setEnabled(false);
		// Sets what to 1 and arg1 to seconds; the first tick runs without delay, after the button
		// is disabled.
		handler.obtainMessage(1, seconds, 0).sendToTarget();
	}

	@Override
	public void go2InputPwd() {
		// A new presenter is made on each call, taking the user name text as it stands now.
		IRegisteredPresenter registeredPresenter = new RegisteredPresenter(getApplicationContext(), GetVerifyCodeActivity.this, mEdtUserName.getText().toString());
		DialogUtil.instance().showLoadingDialog(GetVerifyCodeActivity.this, "");
		registeredPresenter.checkNRegistered();
	}

	@Override
	public void enableButton(boolean enable) {
		mBtnGetCode.setEnabled(enable);
	}

	@Override
	public String getFirstEdtPwd() {
		return mEdtPwd.getText().toString();
	}

	@Override
	public String getConfirmEdtPwd() {
		return mEdtComfirmPwd.getText().toString();
	}

	@Override
	public void showRegisteredResult(int resId) {
		// Closes the loading dialog opened in go2InputPwd before showing the result.
		DialogUtil.dismissDialog();
		Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_LONG).show();
	}

	@Override
	public void showRegisteredResult(String res) {
		DialogUtil.dismissDialog();
		Toast.makeText(getApplicationContext(), res, Toast.LENGTH_LONG).show();
	}

	@Override
	public void go2NextPage() {
		Intent intent = new Intent(this, LoginActivity.class);
		// LoginActivity gets the typed user name under the "username" extra.
		intent.putExtra("username", mEdtUserName.getText().toString());
		startActivity(intent);
		// Finishing removes this screen, so Back from the login screen does not return here.
		finish();
	}
}
