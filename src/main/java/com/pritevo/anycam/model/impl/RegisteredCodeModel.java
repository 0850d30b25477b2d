/*
 * Holds the verification-code type and language given to the constructor, plus a user name that
 * stays null until setUserName is called.
 */
package com.pritevo.anycam.model.impl;

import com.pritevo.anycam.model.IRegistCodeModel;

/**
 * 发送验证码的model
 */
public class RegisteredCodeModel implements IRegistCodeModel {

	/**
	 * getVerifyCode returns this type as it was passed in, not a code value.
	 */
	private int verifyCodeType;
	private String username;
	private String language;

	public RegisteredCodeModel(int verifyCodeType, String language) {
		this.language = language;
		this.verifyCodeType = verifyCodeType;
	}

	@Override
	public int getVerifyCode() {
		return verifyCodeType;
	}

	@Override
	public String getUserName() {
		return username;
	}

	@Override
	public String getLanguageType() {
		return language;
	}

	@Override
	public void setUserName(String userName) {
		this.username = userName;
	}

}
