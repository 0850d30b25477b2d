/*
 * Second registration screen that takes a password and its confirmation. The user name arrives in
 * the "user" intent extra and is given to a RegisteredPresenter, which also gets this activity as
 * its view. The register button calls checkNRegistered, results are shown as long toasts, and
 * go2NextPage passes the same extra on to LoginActivity.
 */
package com.pritevo.anycam.activity.registered;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.IView.IRegisteredView;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.user.LoginActivity;
import com.pritevo.anycam.presenter.IRegisteredPresenter;
import com.pritevo.anycam.presenter.impl.RegisteredPresenter;

public class RegisteredView extends BaseActivity implements IRegisteredView{

	private EditText mEdtPwd, mEdtComfirmPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered_pwd);

		initViews();
	}

	@Override
	protected void initListener() {

	}

	private void initViews() {
		mEdtComfirmPwd = (EditText) findViewById(R.id.edt_confirm_pwd);
		mEdtPwd = (EditText) findViewById(R.id.edt_pwd);
		//注册
		IRegisteredPresenter registeredPresenter = new RegisteredPresenter(getApplicationContext(), this, getIntent().getStringExtra("user"));
		// The listener captures the one presenter built here, so every click reuses it for the
		// activity's lifetime.
		findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registeredPresenter.checkNRegistered();
			}
		});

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
		Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_LONG).show();
	}

	@Override
	public void showRegisteredResult(String res) {
		Toast.makeText(getApplicationContext(), res, Toast.LENGTH_LONG).show();
	}

	@Override
	public void go2NextPage() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("user", getIntent().getStringExtra("user"));
		startActivity(intent);
		// Finishing removes this screen, so Back from login does not return to it.
		finish();
	}
}
