/*
 * Callbacks for the nearby-devices screen: loading started, a result list, and an error given as
 * text or as a string resource id.
 */
package com.pritevo.anycam.IView;

import java.util.ArrayList;

/**
 * 周边设备页面
 */
public interface IAroundView {

	void showLoadingAroundData();

	void showAroundResult(ArrayList list);

	void showLoadingAroundResult(String res);

	void showLoadingAroundResult(int resId);
}
