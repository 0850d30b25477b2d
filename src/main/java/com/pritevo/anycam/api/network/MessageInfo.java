/*
 * Carries one API result: the return code as a string, two untyped parsed payloads, and an old
 * client token.
 */
package com.pritevo.anycam.api.network;

/**
 * 接口返回结果：errCode 为返回码 re，bean1/bean2 为解析出的数据
 */
public class MessageInfo {

	private String errCode;
	/**
	 * Typed as Object, so readers must cast to the type the parser actually stored.
	 */
	private Object bean1;
	private Object bean2;
	private String oldClientToken;

	public MessageInfo() {
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public Object getBean1() {
		return bean1;
	}

	public void setBean1(Object bean1) {
		this.bean1 = bean1;
	}

	public Object getBean2() {
		return bean2;
	}

	public void setBean2(Object bean2) {
		this.bean2 = bean2;
	}

	/**
	 * The token has a setter but no getter.
	 */
	public void setOldClientToken(String oldClientToken) {
		this.oldClientToken = oldClientToken;
	}
}
