/*
 * Deletes alarm messages on the alarm server, either for a whole device or for a single alarm.
 * Each POST runs as a task on the MyThreadPool instance and ends with one status code sent through
 * the callback. The two paths encode differently: the by-device path decodes through the JSON
 * generator and shows a loading dialog, while the by-id path RC4-encrypts both the request and the
 * reply with a fixed key and shows no dialog.
 */
package com.pritevo.anycam.presenter.impl;

import android.content.Context;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.presenter.PresnenterCallBack;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.presenter.IDelAlarmMsgPresenter;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RC4Test;

import org.json.JSONException;
import org.json.JSONObject;

public class DelAlarmMsgPresenter implements IDelAlarmMsgPresenter {

	private Context mContext;

	private final PresnenterCallBack callback;

	/**
	 * Status codes passed as the only callback value: 0 after a by-device delete, 1 after a by-id
	 * delete, 2 for any failure.
	 */
	public static final int RESULTBYGID = 0;
	public static final int RESULTBYID = 1;
	public static final int RESULTFALI = 2;

	public DelAlarmMsgPresenter(Context context,PresnenterCallBack callback) {
		mContext = context;
		this.callback = callback;
	}

	@Override
	public void delMsgByDev(String gid) {
		DialogUtil.instance().showLoadingDialog(mContext, "");
		final String jsonString = JsonGenerator.getInstance().delAlrmMsgByGid(
				gid);
		MyThreadPool.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				byte[] returnByte = HttpUtil
						.getInstance()
						.post(Constants.AlarmUrl
								+ Constants.addrMap.get(Constants.DELALARMBYGID),
								jsonString.getBytes());
				String result = JsonGenerator.getInstance().getDecodeString(
						new String(returnByte));
				try {
					// optInt yields 0 when "re" is missing, so only an explicit 1 counts as
					// success; the dialog is closed before the callback in both branches.
					int re = new JSONObject(result).optInt("re");
					DialogUtil.dismissDialog();
					if(re==1){
						callback.onAcivityResult(RESULTBYGID);
					}else{
						callback.onAcivityResult(RESULTFALI);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtil.dismissDialog();
					callback.onAcivityResult(RESULTFALI);
				}
			}
		});

	}

	@Override
	public void delMsgById(long alarmId) {
		final String jsonString = JsonGenerator.getInstance().delAlrmMsgById(alarmId);
		// The body is encrypted once before the task starts, so the task only posts the prepared
		// bytes; the reply is decrypted with the same key before parsing.
		final byte[] data = RC4Test.RC4(jsonString.getBytes(), "67616e796f6e67");
		MyThreadPool.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				byte[] returnByte = HttpUtil
						.getInstance()
						.post(Constants.AlarmUrl
								+ Constants.addrMap.get(Constants.DELALARMBYID),
								data);
				String result = new String(RC4Test.RC4(returnByte, "67616e796f6e67"));
				
				try {
					int re = new JSONObject(result).optInt("re");
					if(re==1){
						callback.onAcivityResult(RESULTBYID);
					}else{
						callback.onAcivityResult(RESULTFALI);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that fails to parse is reported the same way as any non-1 code.
					callback.onAcivityResult(RESULTFALI);
				}
			}
		});
	}

}
