/*
 * Callbacks for the verify-code screen: read the inputs, show messages, start the countdown,
 * enable the button, and go on to password entry.
 */
package com.pritevo.anycam.IView;

/**
 * 获取验证码页面
 */
public interface IGetVerifyCodeView {

	String getInputUserName();

	String getInputVersionCode();// 输入的验证码

	void showToast(int resId);

	void showToast(String str);

	void startCount(int seconds);// 重新获取的倒计时

	void go2InputPwd();

	void enableButton(boolean enable);
}
