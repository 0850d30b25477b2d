/*
 * Callbacks for the settings screen: load the model, save the notify mode, and update the notify
 * view.
 */
package com.pritevo.anycam.IView;

import com.pritevo.anycam.model.ISetttingModel;

/**
 * 设置页面
 */
public interface ISettingView {

	ISetttingModel loadSettings();

	void saveNotifyMode(ISetttingModel model);

	void updateNotigyView(boolean mode);
}
