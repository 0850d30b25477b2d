/*
 * Sends three account-sharing requests to the server and turns each reply into a numbered result
 * on the callback. Each public method builds a request body with JsonGenerator, shows a loading
 * dialog, and posts it to ServerURL plus the path looked up in Constants.addrMap. The HttpUtil
 * result handler dismisses the dialog, trims and decodes the reply, parses it as JSON, and
 * branches on its "re" field. Sharing reports 5 or 6, deleting reports 1 or 2, and listing shared
 * accounts reports 3 with the list or 4.
 */
package com.pritevo.anycam.presenter.impl;

import android.content.Context;
import android.text.TextUtils;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.presenter.PresnenterCallBack;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.presenter.IShareDevicePresenter;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareDevicePresenter implements IShareDevicePresenter {
	/**
	 * Receives every result code; all three handlers call it after the dialog is dismissed.
	 */
	private PresnenterCallBack callback;
	/**
	 * Used to show the loading dialog and to look up the failure message strings.
	 */
	private Context context;

	public ShareDevicePresenter(Context context, PresnenterCallBack callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void shareDevice(String ua, DeviceInfo mDeviceInfo) {
		// The request body combines the ua argument, the logged-in Constants.userName and the
		// device details.
		String URLString = JsonGenerator.getInstance().sharedevice(ua,
				Constants.userName, mDeviceInfo);
		// The dialog stays up until the HTTP handler runs; each handler dismisses it before
		// anything else.
		DialogUtil.instance().showLoadingDialog(context, "");
		HttpUtil.getInstance().post(
				Constants.ServerURL
						+ Constants.addrMap.get(Constants.SHAREDEVICE),
				URLString, new HttpUtil.IGetHttpResult() {

					@Override
					public void onGetHttpResult(String result) {
						DialogUtil.dismissDialog();
						// Surrounding whitespace is stripped before the reply is decoded.
						result = result.trim();
						String decodeS = JsonGenerator.getInstance()
								.getDecodeString(result);
						// An empty decoded reply is reported as the generic failure (6 with
						// sharefail1). Without this check, new JSONObject would throw and the
						// JSONException path would report it.
						if (TextUtils.isEmpty(decodeS)) {
							callback.onAcivityResult(6,
									context.getString(R.string.sharefail1));
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(decodeS);
							// optString gives "" when "re" is absent, so a reply without it falls
							// to the last branch and reports sharefail1.
							String re = jsonObject.optString("re");
							// "1" maps to 5; "6" and "7" map to 6 with sharefail2 and sharefail3;
							// any other value maps to 6 with sharefail1.
							if (re.equals("1")) {// 发送成功
								callback.onAcivityResult(5);
							} else if (re.equals("6")) {
								callback.onAcivityResult(6,
										context.getString(R.string.sharefail2));
							} else if (re.equals("7")) {
								callback.onAcivityResult(6,
										context.getString(R.string.sharefail3));
							} else {// 分享出错
								callback.onAcivityResult(6,
										context.getString(R.string.sharefail1));
							}
						} catch (JSONException e) {
							// Malformed JSON prints the stack trace and reports the generic failure.
							e.printStackTrace();
							callback.onAcivityResult(6,
									context.getString(R.string.sharefail1));
						}
					}
				});
	}

	@Override
	public void DelShareDev(String ua, String devno) {
		String URLString = JsonGenerator.getInstance().delsharedevice(ua,
				Constants.userName, devno);
		DialogUtil.instance().showLoadingDialog(context, "");
		HttpUtil.getInstance().post(
				Constants.ServerURL
						+ Constants.addrMap.get(Constants.DELSHARE), URLString,
				new HttpUtil.IGetHttpResult() {

					@Override
					public void onGetHttpResult(String result) {
						DialogUtil.dismissDialog();
						result = result.trim();
						String decodeS = JsonGenerator.getInstance()
								.getDecodeString(result);
						// There is no empty check here, so an empty decoded reply makes new
						// JSONObject throw and is reported as 2.
						try {
							JSONObject jsonObject = new JSONObject(decodeS);
							String re = jsonObject.optString("re");
							// Only "1" counts as success (1); every other value, including a
							// missing "re", reports 2.
							if (re.equals("1")) {
								callback.onAcivityResult(1);
							} else {
								callback.onAcivityResult(2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							callback.onAcivityResult(2);
						}
					}
				});

	}

	@Override
	public void GetShareAccount(String devno) {
		String URLString = JsonGenerator.getInstance().getshareaccout(
				Constants.userName, devno);
		DialogUtil.instance().showLoadingDialog(context, "");
		HttpUtil.getInstance().post(
				Constants.ServerURL
						+ Constants.addrMap.get(Constants.GETSHAREACCOUTS),
				URLString, new HttpUtil.IGetHttpResult() {

					@Override
					public void onGetHttpResult(String result) {
						DialogUtil.dismissDialog();
						result = result.trim();
						String decodeS = JsonGenerator.getInstance()
								.getDecodeString(result);
						try {
							JSONObject jsonObject = new JSONObject(decodeS);
							String re = jsonObject.optString("re");
							// The list is built fresh for each reply and is handed to the callback
							// only on success.
							List<String> accouts = new ArrayList<String>();
							if (re.equals("1")) {

								JSONArray list = jsonObject
										.optJSONArray("shareList");
								// A missing or empty shareList is reported as 4, the same code as
								// a failed request.
								if (list == null || list.length() == 0) {
									callback.onAcivityResult(4);
									return;
								}
								for (int i = 0; i < list.length(); i++) {
									// User ids are added in array order; an entry with no "userid"
									// adds "".
									JSONObject object = list.optJSONObject(i);
									String userid = object.optString("userid");
									accouts.add(userid);
								}
								// For example, shareList [{"userid":"a"},{"userid":"b"}] reports 3
								// with ["a","b"].
								callback.onAcivityResult(3, accouts);
							} else {
								callback.onAcivityResult(4);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							callback.onAcivityResult(4);
						}
					}
				});

	}
}
