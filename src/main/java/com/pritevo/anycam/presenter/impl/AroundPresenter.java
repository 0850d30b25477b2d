/*
 * Loads the list of nearby devices for the around view. After a connectivity check it posts a
 * generated JSON request, decodes the reply, and hands the view either the parsed device list or a
 * string resource describing the failure. Each reply leads to exactly one view call.
 */
package com.pritevo.anycam.presenter.impl;

import android.content.Context;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.IView.IAroundView;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.AroundDeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.presenter.IAroundPresenter;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.NetWorkUtils;

import java.util.ArrayList;

public class AroundPresenter implements IAroundPresenter {

	private IAroundView mainView;
	private Context context;

	public AroundPresenter(IAroundView iMainView, Context context) {
		this.mainView = iMainView;
		this.context = context;
	}

	@Override
	public void loadArundData() {

		// 如果网络不通有网络提示无网络的提示
		if (!NetWorkUtils.isNetwordConnected(context)) {
			mainView.showLoadingAroundResult(R.string.no_network);
		} else {
			String json = JsonGenerator.getInstance().getAroundJSONData();
			HttpUtil.getInstance().post(
					Constants.ServerURL
							+ Constants.addrMap.get(Constants.GET_VLIST),
					json, new HttpUtil.IGetHttpResult() {
						@Override
						public void onGetHttpResult(String result) {
							String decodeString = JsonGenerator.getInstance()
									.getDecodeString(result);
							// A null or blank decoded body counts as a communication error, which
							// is kept apart from a reply that parses to no devices.
							if (decodeString == null
									|| decodeString.trim().length() < 1) {
								mainView.showLoadingAroundResult(R.string.err_result_communication);
								return;
							}
							ArrayList<AroundDeviceInfo> aroundDeviceInfos = JsonGenerator
									.getInstance().decodeArroundDevices(
											decodeString);
							// An empty list is reported as a resolve failure rather than shown as
							// an empty result, so this presenter never passes an empty list to the
							// view.
							if (aroundDeviceInfos == null
									|| aroundDeviceInfos.isEmpty()) {
								mainView.showLoadingAroundResult(R.string.fail_get_resolve);
							} else {
								mainView.showAroundResult(aroundDeviceInfos);
							}
						}
					});
		}
	}

}
