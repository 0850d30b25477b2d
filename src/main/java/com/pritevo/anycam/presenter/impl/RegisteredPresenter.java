/*
 * Registers a new account. checkNRegistered validates the two password entries and connectivity,
 * and then postRegister sends the server the user name given at construction, the confirmed
 * password, the phone token and the language. The reply's numeric code selects a message from
 * R.array.result_registered_code for the view, and codes 1 and 5 also move the view to the next
 * page.
 */
package com.pritevo.anycam.presenter.impl;

import android.content.Context;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.IView.IRegisteredView;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.model.IRegisteredModle;
import com.pritevo.anycam.model.impl.RegisteredModel;
import com.pritevo.anycam.presenter.IRegisteredPresenter;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.NetWorkUtils;
import com.pritevo.anycam.utils.PhoneInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredPresenter implements IRegisteredPresenter {

	private IRegisteredView mRegistView;

	private Context context;

	private String username;
	
	public RegisteredPresenter(Context context,IRegisteredView view,String userName) {
		this.context = context;
		this.mRegistView = view;
		this.username = userName;
	}

	@Override
	public void checkNRegistered() {
		boolean password = checkPwd();
		if (!password) {
			mRegistView.showRegisteredResult(R.string.validationErrors);
		} else if (!NetWorkUtils.isNetwordConnected(context)) {
			mRegistView.showRegisteredResult(R.string.err_not_network);
		} else {
			postRegister();
		}
	}

	/**
	 * 检验输入的密码
	 */
	private boolean checkPwd() {
		// The first entry needs at least 6 characters, and the confirmation must match it exactly;
		// for example "abc12" fails on length, and "abc123" with "abc124" fails on mismatch.
		String firstEdtPwd = mRegistView.getFirstEdtPwd();
		if (firstEdtPwd == null || firstEdtPwd.length() < 6) {
			return false;
		} else {
			String secondEdtPwd = mRegistView.getConfirmEdtPwd();
			return secondEdtPwd.equals(firstEdtPwd);
		}
	}

	private void postRegister() {
		// The password comes from the confirmation field, which checkPwd has already shown to
		// equal the first entry.
		IRegisteredModle modle = new RegisteredModel(username,
				mRegistView.getConfirmEdtPwd(),
				PhoneInfoUtils.getPhoneToken(context), "3",PhoneInfoUtils.getLanguageType(context));
		final String jsonString = JsonGenerator.getInstance()
				.getRegisteredJson(modle);
		HttpUtil.getInstance().post(
				Constants.ServerURL
						+ Constants.addrMap.get(Constants.USER_REGISTER),
				jsonString, new HttpUtil.IGetHttpResult() {

					@Override
					public void onGetHttpResult(String result) {
						String decodeString = JsonGenerator.getInstance()
								.getDecodeString(result.trim());
						// A blank decoded body is treated as a registration failure.
						if (decodeString.trim().length() < 1) {
							mRegistView.showRegisteredResult(R.string.reg_fail);
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(decodeString);
							String str_result = jsonObject.optString("re");
							if (str_result == null
									|| str_result.trim().length() < 1) {
								mRegistView
										.showRegisteredResult(R.string.reg_fail);
								return;
							}
							int code = Integer.valueOf(str_result);
							// A negative code falls back to element 0, and a code past the array's
							// last index shows the upgrade advice and stops; for example "5" shows
							// element 5 and then opens the next page.
							if (code < 0) {
								code = 0;
							} else if (code > context.getResources().getStringArray(
									R.array.result_registered_code).length - 1) {
								mRegistView.showRegisteredResult(R.string.upgrade_advice_serverchange);
								return;
							}
							mRegistView
									.showRegisteredResult(context
											.getResources()
											.getStringArray(
													R.array.result_registered_code)[code]);
							if (code == 1 || code == 5) {
								mRegistView.go2NextPage();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// Malformed JSON is reported as a registration failure.
							mRegistView.showRegisteredResult(R.string.reg_fail);
						}

					}
				});
	}

}
