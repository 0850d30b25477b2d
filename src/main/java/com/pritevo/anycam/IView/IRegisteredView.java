/*
 * View contract for registration: reads both password fields, moves to the next page and reports
 * the result as a resource id or text.
 */
package com.pritevo.anycam.IView;

public interface IRegisteredView {

	String getFirstEdtPwd();
	String getConfirmEdtPwd();

	void go2NextPage();

	void showRegisteredResult(int eventRegisted);

	void showRegisteredResult(String str);

}
