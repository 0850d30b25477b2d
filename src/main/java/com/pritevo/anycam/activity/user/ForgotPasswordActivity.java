/*
 * Takes an account email and, while the button still reads "next", runs getBackPswdByEmail on a
 * thread pool with a loading dialog showing. The request receives the handler, and MyHandler, on
 * the main thread, dismisses the dialog and then shows a toast for USER_NOTEXIST or 999, or
 * reopens the dialog for SHOW_DIALOG. Any other button text opens WelcomeActivity instead. The
 * handler holds the activity only weakly, and onDestroy clears its queue.
 */
package com.pritevo.anycam.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.NetWorkUtils;
import com.pritevo.anycam.utils.RE;
import com.pritevo.anycam.views.TitleBarView;

import java.lang.ref.WeakReference;

public class ForgotPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	public EditText userName;
	TitleBarView titleBar;
	/**
	 * Being static and holding a WeakReference, the handler cannot keep a finished activity in
	 * memory through a queued message.
	 */
	private MyHandler handler = new MyHandler(this);
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_forgotpassword);
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(getResources().getString(R.string.forgotpassword));
		userName = (EditText) findViewById(R.id.username);
		initListener();
	}

	@Override
	protected void initListener() {

		findViewById(R.id.next).setOnClickListener(this);

	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			if (NetWorkUtils.isNetwordConnected(this)) {
				Button button = (Button) v;
			final String un = userName.getText().toString().trim();
				// If RE.isEmail rejects the input, the click returns without starting a request.
				boolean is_un = RE.isEmail(un, getApplicationContext());
				
				if (!is_un) {
					return;
				} else {
					// The button's current text decides the action: the "next" label sends the
					// reset request, and any other label moves on to WelcomeActivity.
					if (button.getText().equals(
							getResources().getString(R.string.next))) {
						
						DialogUtil.instance().showLoadingDialog(this, "");
						MyThreadPool.getInstance().execute(new Runnable() {

							@Override
							public void run() {
								returnCodeResolve.getBackPswdByEmail(un,
										ForgotPasswordActivity.this, handler);

							}
						});
						

					} else {
						nextActivity(WelcomeActivity.class);
					}
				}

			} else {
				showToast(R.string.network_fail_try);// 请检查您的网络连接
			}
			break;
		}

	}
	/**
	 * These are message codes that MyHandler checks in msg.what.
	 */
	public static final int USER_NOTEXIST = 5;
public static final int SHOW_DIALOG =6;
	
	@Override
	protected void onDestroy() {
		// Removing every pending message before super.onDestroy stops late replies from reaching a
		// closing screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private static class  MyHandler extends Handler{
		WeakReference<ForgotPasswordActivity> mActivity = null;
		public MyHandler(ForgotPasswordActivity activity) {
			mActivity = new WeakReference<ForgotPasswordActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// Once the activity has been collected, get returns null and the message is dropped.
			ForgotPasswordActivity activity = mActivity.get();
			if(activity!=null){
			// Every message dismisses the dialog first; SHOW_DIALOG then opens it again.
			DialogUtil.dismissDialog();
			switch (msg.what) {

			case USER_NOTEXIST:
				Toast.makeText(activity,
						R.string.user_notexist, Toast.LENGTH_SHORT).show();
				break;
			case 999:
				Toast.makeText(activity, R.string.network_fail_try, Toast.LENGTH_SHORT).show();// 请检查您的网络连接
				break;
			case SHOW_DIALOG:
				DialogUtil.instance().showLoadingDialog(activity, R.string.loading);
				DialogUtil.instance().showDialog();
				break;
			}
		}
		}
	}
}
