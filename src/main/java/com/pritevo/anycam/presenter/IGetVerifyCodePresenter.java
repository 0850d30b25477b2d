/*
 * Two void calls, one to request a verification code and one to check it.
 */
package com.pritevo.anycam.presenter;

public interface IGetVerifyCodePresenter {

	void getVerifyCode();

	void checkVerifyCode();
}
