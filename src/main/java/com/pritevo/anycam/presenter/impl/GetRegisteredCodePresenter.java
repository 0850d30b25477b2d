/*
 * Runs the verification-code step of registration. It validates the entered user name, asks the
 * server to send a code, starts the resend countdown and stores the code from the server so the
 * user's entry can be checked locally. The model is built once in the constructor from the code
 * type and the device language. getVerifyCode has to get a reply before checkVerifyCode can match,
 * and clearServerCode invalidates the stored code.
 */
package com.pritevo.anycam.presenter.impl;

import android.content.Context;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.IView.IGetVerifyCodeView;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.model.IRegistCodeModel;
import com.pritevo.anycam.model.impl.RegisteredCodeModel;
import com.pritevo.anycam.presenter.IGetVerifyCodePresenter;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.NetWorkUtils;
import com.pritevo.anycam.utils.PhoneInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRegisteredCodePresenter implements IGetVerifyCodePresenter {

	private IGetVerifyCodeView mGetCodeView;

	private IRegistCodeModel mRegistModele;

	private int codeType = -1;

	/**
	 * Code from the last reply: empty until a reply arrives, null after clearServerCode, and
	 * compared with the user's entry in checkVerifyCode.
	 */
	private String mServerCode = "";
	
	private Context mContext;

	/**
	 * 获注册验证码
	 * 
	 * @param getVerifyCodeView
	 * @param type
	 *            验证码的类型
	 */
	public GetRegisteredCodePresenter(IGetVerifyCodeView getVerifyCodeView,
			int type,Context context) {
		mGetCodeView = getVerifyCodeView;
		String plang = PhoneInfoUtils.getLanguageType(context);
		mRegistModele = new RegisteredCodeModel(type,plang);
		mContext = context;
	}

	@Override
	public void getVerifyCode() {
		String username = mGetCodeView.getInputUserName();
		if (username.isEmpty()) {
			mGetCodeView.showToast(R.string.error_name_null);
			return;
		} else {
			mRegistModele.setUserName(username);
		}

		if (!NetWorkUtils.isNetwordConnected(mContext)) {
			mGetCodeView.showToast(R.string.network_fail_try);
			return;
		}
		String string = JsonGenerator.getInstance().getVerifyCodeJson(
				mRegistModele);
		if (string == null) {
			mGetCodeView.showToast(R.string.error);
			return;
		}
		int count = 90;
		if (username.contains("@"))
		{
			count = 300;
		}
		final int fCount = count;
		HttpUtil.getInstance().post(
				Constants.ServerURL
						+ Constants.addrMap
								.get(Constants.GET_VERIFY_CODE), string
						.getBytes(), new HttpUtil.IGetHttpResult() {
					
					@Override
					public void onGetHttpResult(String result) {
						String decodeString = JsonGenerator.getInstance()
								.getDecodeString(result);
						try {
							JSONObject jsonObject = new JSONObject(decodeString);
							String str_result = jsonObject.optString("re");
							// Overwritten on every parsed reply and becomes empty when the reply
							// has no "code" field.
							mServerCode = jsonObject.optString("code");
							if (str_result.trim().length() > 0) {
								// A numeric "re" indexes R.array.result_verify_code: 1 starts the
								// countdown and then shows element 1, a negative value shows
								// element 0, and a value past the array's end shows the upgrade
								// advice instead.
								int code = Integer.valueOf(str_result);
								if (code == 1) {
									mGetCodeView.startCount(fCount);
								} else if (code < 0) {
									code = 0;
								} else if (code > mContext
										.getResources().getStringArray(
												R.array.result_verify_code).length - 1) {
									mGetCodeView.showToast(R.string.upgrade_advice_serverchange);
									return;
								}
								mGetCodeView.showToast(mContext
										.getResources().getStringArray(
												R.array.result_verify_code)[code]);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	@Override
	public void checkVerifyCode() {
		String version = mGetCodeView.getInputVersionCode();
		if (version.isEmpty()) {
			mGetCodeView.showToast(R.string.tos_verify_null);
			return;
		}
		// Null means the code was cleared, and this case gets the same message as an empty entry.
		if (mServerCode == null) {
			mGetCodeView.showToast(R.string.tos_verify_null);
			return;
		}
		if (!mServerCode.equals(version)) {
			mGetCodeView.showToast(R.string.tos_err_verify);
		} else {
			mGetCodeView.go2InputPwd();
		}
	}

	/**
	 * Drops the stored code, so later checks stop at the null test until a new code is fetched,
	 * and disables the view's button.
	 */
	public void clearServerCode() {
		mServerCode = null;
		mGetCodeView.enableButton(false);
	}
	


}
