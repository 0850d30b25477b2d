/*
 * Presenter contract with a single void load call that takes no arguments.
 */
package com.pritevo.anycam.presenter;

public interface IAroundPresenter {

	void loadArundData();
}
