/*
 * Declares one request that switches push notifications on or off for a user.
 */
package com.pritevo.anycam.presenter;

public interface IPushOpenPresenter {
	void pushSwitch(String userName, String isOpen);
}
