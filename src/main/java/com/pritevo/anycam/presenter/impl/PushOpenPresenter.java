/*
 * Turns push notifications on or off on the server and reports 0 through the callback when the
 * reply's "re" is "1", or 1 for any other value or a reply that cannot be parsed.
 */
package com.pritevo.anycam.presenter.impl;

import android.content.Context;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.presenter.PresnenterCallBack;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.presenter.IPushOpenPresenter;
import com.pritevo.anycam.utils.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushOpenPresenter implements IPushOpenPresenter {

	private Context context;
	
	private PresnenterCallBack callback;

	public PushOpenPresenter(Context context,PresnenterCallBack callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void pushSwitch(String userName, String isOpen) {
		// The request carries both the passed userName and the global Constants.userName.
		String jsonString = JsonGenerator.getInstance().switchpush(userName,
				Constants.userName, isOpen);
		HttpUtil.getInstance().post(
				Constants.ServerURL + Constants.addrMap.get(Constants.PUSHSWITCH),
				jsonString, new HttpUtil.IGetHttpResult() {
					
					@Override
					public void onGetHttpResult(String result) {
						String decodeString = JsonGenerator.getInstance()
								.getDecodeString(result.trim());
						try {
							JSONObject jsonObject = new JSONObject(decodeString);
							String re = jsonObject.optString("re");
							if(re.equals("1")){
								callback.onAcivityResult(0);
							}else{
								callback.onAcivityResult(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							callback.onAcivityResult(1);
						}
					}
				});

	}

}
