/*
 * Data a verify-code request reads: code type, user name and language.
 */
package com.pritevo.anycam.model;

/**
 * 发送验证码的model
 */
public interface IRegistCodeModel {

	int getVerifyCode();// 验证码类型

	String getUserName();

	String getLanguageType();

	void setUserName(String userName);
}
