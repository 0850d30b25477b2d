/*
 * Carries the user name, password, token, phone type and language for registration; all five are
 * set once in the constructor and only read back through the getters.
 */
package com.pritevo.anycam.model.impl;

import com.pritevo.anycam.model.IRegisteredModle;

public class RegisteredModel implements IRegisteredModle {

	private String useraneme;// 用户名
	private String pwd;// 密码
	private String token;// token
	private String plang;// 语言
	private String phoneType;// 手机类型

	/**
	 * Phone type comes before language here, and both are strings, so swapped arguments would
	 * still compile.
	 */
	public RegisteredModel(String user, String pwd, String token,
			String phoneType, String plang) {
		this.useraneme = user;
		this.pwd = pwd;
		this.token = token;
		this.phoneType = phoneType;
		this.plang = plang;
	}

	public String getUser() {
		return useraneme;
	}

	public String getPwd() {
		return pwd;
	}

	public String getToken() {
		return token;

	}

	public String getPhoneType() {
		return phoneType;
	}

	@Override
	public String getlanguageType() {
		return plang;
	}

}
