/*
 * Signs a user in with an email and a password, filling the fields from intent extras or, when a
 * remembered login exists, from UserInfo.getLastUser. Login checks the input, sends message 0 to
 * show a progress dialog, and runs returnCodeResolve.login on a thread pool with the remember
 * flag, the handler and the stored language. On the main thread, MyHandler shows the dialog,
 * dismisses it or sets the result. Back and the left title button reopen WelcomeActivity when its
 * static instance is null and otherwise just finish. An alarmFlag of 1 in the intent starts the
 * login at once.
 */
package com.pritevo.anycam.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.NetWorkUtils;
import com.pritevo.anycam.utils.PhoneInfoUtils;
import com.pritevo.anycam.utils.RE;
import com.pritevo.anycam.utils.UserInfo;
import com.pritevo.anycam.views.TitleBarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoginActivity extends 	BaseActivity implements View.OnClickListener{
	EditText username;
	EditText pswd;
	/**
	 * Starts true and is toggled by either remember button; its value at the moment of login is
	 * passed to returnCodeResolve.login.
	 */
	boolean remember=true;
	TitleBarView titleBar;
	private Button check2remember;
	/**
	 * Static handler with a weak reference, so queued messages do not keep the activity alive.
	 */
	private  MyHandler handler = new MyHandler(this);
	   private static String TAG = "LoginActivity";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_login);
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(getResources().getString(R.string.login));
		titleBar.setTitleBarClickListener(new TitleBarHandler() {
			
			@Override
			public void ClickRight() {
			
			}
			@Override
			public void ClickLeft() {
				if(null == WelcomeActivity.instance){
	    			nextActivity(WelcomeActivity.class);
	    			finish();
					}
				else{
				finish();
				}
			}
		});
		initListener();
		init();
	}
	@Override
	protected void initListener() {
	
		findViewById(R.id.forgot).setOnClickListener(this);
		findViewById(R.id.userlogin).setOnClickListener(this);
		findViewById(R.id.checktoremember).setOnClickListener(this);
		findViewById(R.id.checktoremember2).setOnClickListener(this);
	}
	public void init() {
		username=(EditText)findViewById(R.id.username);
		pswd=(EditText)findViewById(R.id.password);
		String userName=getIntent().getStringExtra("username");
		String passWord=getIntent().getStringExtra("password");
		check2remember=(Button)findViewById(R.id.checktoremember);
		if (userName!=null) {
			username.setText(userName);
		}
		if (passWord!=null) {
			pswd.setText(passWord);
		}
		// 如果是记住密码登录跳转过来的,设为勾选
		if (!TextUtils.isEmpty(userName)) {
			remember=true;
			check2remember.setBackgroundResource(R.drawable.check_button_checked);
		}

		// 记住密码状态
		SharedPreferences settings = getSharedPreferences("first_pref", MODE_PRIVATE);
		boolean isFirstIn = settings.getBoolean("isFirstIn", true);

		// When isFirstIn is false, the saved user replaces any values from the extras. getLastUser
		// must return at least two entries, name and then password, or get throws.
		if (!isFirstIn) {
			ArrayList<String> user = UserInfo.getLastUser(this);
			username.setText(user.get(0));
			pswd.setText(user.get(1));
			((Button) findViewById(R.id.checktoremember))
					.setBackgroundResource(R.drawable.check_button_checked);
		}
		
		// 获取设备ID
		// Rewrites "deviceID" in share_file every time init runs.
		String phoneId = PhoneInfoUtils.getDeviceId(this);
		SharedPreferences sp = getSharedPreferences("share_file",
				MODE_PRIVATE);
		sp.edit().putString("deviceID", phoneId).commit();

		// Runs after the fields are filled, so an alarm launch logs in with the prefilled values;
		// missing extras default to 0, which does not log in.
		int alarmFlag = getIntent().getIntExtra("alarmFlag", 0);
		   Log.v(TAG, "alarmFlag=" + alarmFlag);
		if (alarmFlag == 1) {// 用户点开报警消息进入
			Login();
		}
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        // Returning true consumes the back key, so the default finish does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(null == WelcomeActivity.instance){
    			nextActivity(WelcomeActivity.class);
    			finish();
				}
			else{
			finish();
			}
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	private void Login() {
		  final String un = username.getText().toString().trim();
			final String pw = pswd.getText().toString().trim();
			// un comes from toString().trim(), so it is never null; this catches empty input, for
			// example "   " shows the email_blank toast. The duration 0 is Toast.LENGTH_SHORT.
			if (un == null || un.trim().length() < 1) {
				Toast.makeText(getApplicationContext(),
						R.string.email_blank, 0)
						.show();
				return;
			}
 // A password that RE.isProperPswd rejects stops here without sending any message.
 boolean is_pw = RE.isProperPswd(pw, getApplicationContext());
	if (is_pw) {
		// Message 0 makes MyHandler open the commiting dialog on the main thread before the
		// request starts.
		handler.sendEmptyMessage(0);
	    SharedPreferences settings = getSharedPreferences("share_file",MODE_PRIVATE);
	      final  String plang = settings.getString("language", "2");
		MyThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				returnCodeResolve.login(un, pw,JsonGenerator.LoginFlag.LOGIN,remember,LoginActivity.this,handler,plang);
				
							
					// These are set on the worker thread once login returns.
					Constants.USER_NAME = un;
					GlnkApplication.HAS_LOGIN = true;
			}
		});

	
	} 
		
		
	}
	   
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.checktoremember:
		// Both ids toggle the same state. Unchecking writes isFirstIn=true so the next init skips
		// the saved user; checking does not write it back.
		case R.id.checktoremember2:
			if(remember){
				remember=false;
				check2remember.setBackgroundResource(R.drawable.check_button_unchecked);
					SharedPreferences settings = getSharedPreferences(
							"first_pref", MODE_PRIVATE);
					settings.edit().putBoolean("isFirstIn", true)
							.commit();
			}else{
				remember=true;
				check2remember.setBackgroundResource(R.drawable.check_button_checked);
				
			}
			break;
		case R.id.userlogin:	
				// Login only runs when isNetworkAvailableCue reports a usable network.
				if (NetWorkUtils.isNetworkAvailableCue(this)){
					Login();
				}			
			break;
		case R.id.forgot:
			startActivity(new Intent(getApplicationContext(),
					ForgotPasswordActivity.class));
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Clears queued messages so replies arriving after the screen closes are not handled.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	 private static class MyHandler extends Handler {
		WeakReference<LoginActivity> mActivity = null;

		public MyHandler(LoginActivity activity) {
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginActivity outer = mActivity.get();
			if (outer != null) {
				// Code 0 shows the dialog, 1 dismisses it and 3 sets WelcomeActivity.resultCode as
				// the result; any other code is ignored.
				switch (msg.what) {
				case 0:
					DialogUtil.instance().showLoadingDialog(outer,
							R.string.commiting);
					DialogUtil.instance().showDialog();
					break;
				case 1://加载完成结束
					
					DialogUtil.dismissDialog();
					break;
				case 3:
					outer.setResult(WelcomeActivity.resultCode);
					break;
				
				}
			}
		}
	}
}
