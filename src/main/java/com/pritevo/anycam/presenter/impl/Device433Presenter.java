/*
 * Sends 433 gateway device requests to the main server and reports results to the single callback
 * given at construction. Each method builds its JSON body through JsonGenerator, posts it through
 * HttpUtil with a result listener, decodes the reply and checks the "re" field, where "1" means
 * success. Most methods first show a loading dialog, and several toast the outcome. The first
 * callback value is a small status code whose meaning differs per method, and some methods pass
 * extra strings after it. A reply that fails to parse as JSON is only logged and produces no
 * callback.
 */
package com.pritevo.anycam.presenter.impl;

import android.content.Context;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.TriggerInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.presenter.IDevice433Presenter;
import com.pritevo.anycam.presenter.PresnenterCallBack;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Device433Presenter implements IDevice433Presenter {
	private Context mContext;
	private PresnenterCallBack callback;
	
	
	public Device433Presenter(Context context,PresnenterCallBack callback) {
		mContext = context;
		this.callback = callback;
	}

	/**
	 * Reports 0 on success and 1 on any other "re" value, each after a matching toast.
	 */
	@Override
	public void set433LeftBehindSingle(String gwdevno, String acode, String leftflag) {
		DialogUtil.instance().showLoadingDialog(mContext, "");
		final String jsonString = JsonGenerator.getInstance().set433LeftBehind(Constants.USER_NAME, gwdevno, acode, leftflag);
		HttpUtil.getInstance().post(Constants.ServerURL+Constants.addrMap.get(Constants.SET443LBSINGLE), jsonString, new HttpUtil.IGetHttpResult() {
			
			@Override
			public void onGetHttpResult(String result) {
				String decodeString = JsonGenerator.getInstance().getDecodeString(
						result.trim());
				try {
					JSONObject jsonObject = new JSONObject(decodeString);
					String re = jsonObject.optString("re");
					if(re.equals("1")){
						showToast(R.string.result_buy_suc);
						callback.onAcivityResult(0);
					}else{
						showToast(R.string.err_result_faild);
						callback.onAcivityResult(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		
	}

	@Override
	public void set433LeftBehind(String gwdevno, String listdevice) {
		DialogUtil.instance().showLoadingDialog(mContext, "");
		final String jsonString = JsonGenerator.getInstance().set433LeftBehind(Constants.USER_NAME, gwdevno, listdevice);
		HttpUtil.getInstance().post(Constants.ServerURL+Constants.addrMap.get(Constants.SET443LB), jsonString, new HttpUtil.IGetHttpResult() {
			
			@Override
			public void onGetHttpResult(String result) {
				String decodeString = JsonGenerator.getInstance().getDecodeString(
						result.trim());
				try {
					JSONObject jsonObject = new JSONObject(decodeString);
					String re = jsonObject.optString("re");
					if(re.equals("1")){
						showToast(R.string.result_buy_suc);
						callback.onAcivityResult(0);
					}else{
						showToast(R.string.err_result_faild);
						callback.onAcivityResult(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		
	}

	/**
	 * Stamps the request with the current local time, formatted as 14 digits from year to second,
	 * before sending.
	 */
	@Override
	public void senGwalarmflag(String gwdevno, String alarmflag) {
		
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		final String string = dateFormat.format(calendar.getTime());
		
		
		
		final String jsonString = JsonGenerator.getInstance().senGwalarmflag(Constants.USER_NAME, gwdevno, alarmflag,string);
		HttpUtil.getInstance().post(Constants.ServerURL+Constants.addrMap.get(Constants.SENALARM), jsonString, new HttpUtil.IGetHttpResult() {
			
			@Override
			public void onGetHttpResult(String result) {
				DialogUtil.dismissDialog();
				// A null or empty reply only toasts a failure and skips decoding; no callback is
				// made for it.
				if(result==null||result.length()==0){
					showToast(R.string.err_result_faild);
				}else{
					String decodeString = JsonGenerator.getInstance().getDecodeString(
							result.trim());
					try {
						JSONObject jsonObject = new JSONObject(decodeString);
						String re = jsonObject.optString("re");
						// Both "1" and "7" count as success; the callback gets 0 followed by the
						// exact JSON that was sent, so the caller has the values it submitted.
						if(re.equals("1")||re.equals("7")){
							callback.onAcivityResult(0,jsonString);
						}else{
							showToast(R.string.err_result_faild);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}

	/**
	 * Reads the gateway's alarm and SOS flags; no dialog or toast is involved.
	 */
	@Override
	public void getGwalarmflag(String gwdevno) {
		
		String jsonString = JsonGenerator.getInstance().getGwalarmflag(Constants.userName, gwdevno);
		HttpUtil.getInstance().post(Constants.ServerURL+Constants.addrMap.get(Constants.GETALARM), jsonString, new HttpUtil.IGetHttpResult() {
			
			@Override
			public void onGetHttpResult(String result) {
				String decodeString = JsonGenerator.getInstance().getDecodeString(
						result.trim());
				try {
					JSONObject jsonObject = new JSONObject(decodeString);
					String re = jsonObject.optString("re");
					// Only success produces a callback: 1 followed by the alarmflag and SOSflag
					// strings, each empty when missing from the reply; any other "re" value is
					// ignored.
					if(re.equals("1")){
						String alarmflag = jsonObject.optString("alarmflag");
						String sosflag = jsonObject.optString("SOSflag");
						callback.onAcivityResult(1,alarmflag,sosflag);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		
	}

	@Override
	public void send433Link(TriggerInfo info,final boolean isDel) {
		// Returns before any dialog is shown when there is no trigger or action key, so no
		// callback follows.
		if (info == null || info.getActkey()==null) {
			return;
		}
		DialogUtil.instance().showLoadingDialog(mContext, "");
		final String jsonString = JsonGenerator.getInstance().send433Link(info);
		HttpUtil.getInstance().post(Constants.ServerURL+Constants.addrMap.get(Constants.TRIGGER), jsonString, new HttpUtil.IGetHttpResult() {
			
			@Override
			public void onGetHttpResult(String result) {
				String decodeString = JsonGenerator.getInstance().getDecodeString(
						result.trim());
				try {
					JSONObject jsonObject = new JSONObject(decodeString);
					String re = jsonObject.optString("re");
					// Codes: 2 for a successful delete, 0 for a successful add, 1 for a failure of
					// either.
					if (isDel) {
						if(re.equals("1")){
							showToast(R.string.result_buy_suc);
							callback.onAcivityResult(2);
						}else{
							showToast(R.string.err_result_faild);
							callback.onAcivityResult(1);
						}
					}else{
						if(re.equals("1")){
							showToast(R.string.result_buy_suc);
							callback.onAcivityResult(0);
						}else{
							showToast(R.string.err_result_faild);
							callback.onAcivityResult(1);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * Resolves the string resource through the stored context, then shows it as a short toast.
	 */
	private void showToast(int res) {
		showToast(mContext.getString(res));
	}

	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

}
