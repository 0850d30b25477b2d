/*
 * Presenter contract with a single void check call that takes no arguments.
 */
package com.pritevo.anycam.presenter;

public interface IRegisteredPresenter {

	void checkNRegistered();
}
