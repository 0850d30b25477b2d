package com.pritevo.anycam.model;

/**
 * 注册model 的接口
 */
public interface IRegisteredModle {

	/**
	 * The values a registration request is built from: credentials, token, phone type and
	 * language.
	 */
	public String getUser();// 用户名

	public String getPwd();// 密码

	public String getToken();// token

	public String getPhoneType();// 手机类别

	public String getlanguageType();// 语言类别

}
