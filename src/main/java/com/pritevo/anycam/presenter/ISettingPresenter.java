/*
 * Fills the notify view, and saves a boolean notify mode.
 */
package com.pritevo.anycam.presenter;

public interface ISettingPresenter {

	void initNotifyView();

	void saveNotifyNode(boolean mode);
}
