/*
 * Keeps the notification-mode setting: the model is loaded from the view once at construction,
 * saveNotifyNode updates it and asks the view to persist it, and initNotifyView pushes the stored
 * mode to the view.
 */
package com.pritevo.anycam.presenter.impl;

import com.pritevo.anycam.IView.ISettingView;
import com.pritevo.anycam.model.ISetttingModel;
import com.pritevo.anycam.presenter.ISettingPresenter;

public class SettingPresenter implements ISettingPresenter {

	private ISettingView mSettingView;
	
	private ISetttingModel mSettingModel;

	

	public SettingPresenter(ISettingView view,String userName) {
		mSettingView = view;
		mSettingModel = mSettingView.loadSettings();
	}

	@Override
	public void saveNotifyNode(boolean mode) {
		mSettingModel.setNotifyMode(mode);
		mSettingView.saveNotifyMode(mSettingModel);
	}


	@Override
	public void initNotifyView() {
		mSettingView.updateNotigyView(mSettingModel.getNotifyMode());
	}

}
