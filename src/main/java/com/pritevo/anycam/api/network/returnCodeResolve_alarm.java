/*
 * Sends three alarm requests to the alarm server: the alarm count, a paged alarm list, and the
 * file names for a set of alarm ids. Each method has JsonGenerator_alarm build the request bytes,
 * posts them through HttpUtil to Constants.AlarmUrl plus the path looked up in Constants.addrMap,
 * and has the generator parse the reply into a MessageInfo. A null error code in the parsed reply
 * is treated as a network failure: a toast is shown and null is returned, so callers must check
 * for null.
 */
package com.pritevo.anycam.api.network;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.utils.HttpUtil;

import java.util.List;

public class returnCodeResolve_alarm {

	/**
	 * All three methods share these fields, so every call overwrites the previous response bytes
	 * and parsed result.
	 */
	static byte[] returnByte;
	static MessageInfo info;
	static JsonGenerator_alarm generator = JsonGenerator_alarm.getInstance();
	static HttpUtil httpUtil = HttpUtil.getInstance();

	// 获取告警条数
	public static MessageInfo getalarmcount(Context context, int accountid,
			String gids, String starttime, String endtime) {

		// 生成请求数据
		byte[] request = generator.get_alarm_count(accountid, gids, starttime,
				endtime);
		// 访问服务
		returnByte = httpUtil.post(Constants.AlarmUrl
				+ Constants.addrMap.get(Constants.ALARM_COUNT), request);
		// 解析返回数据
		info = generator.response_get_alarm_count(returnByte);
		// A reply that has an error code is returned even when that code reports a server-side
		// error; only a missing code counts as failure.
		if (info.getErrCode() == null) {
			Toast.makeText(context, R.string.network_fail, Toast.LENGTH_SHORT)
					.show();
			return null;
		} else {
			Log.v("test", "--counterrcode-->" + info.getErrCode());
			Log.v("test", "--countid-->" + info.getBean1());
			Log.v("test", "--count-->" + info.getBean2());
			return info;
		}

	}

	// 获取告警信息列表
	public static MessageInfo getalarminfo(Context context, int accountid,
			String gids, String starttime, String endtime, int startnumber,
			int number) {

		// 生成请求数据
		byte[] request = generator.get_alarm_info(accountid, gids, starttime,
				endtime, startnumber, number);
		// 访问服务
		returnByte = httpUtil.post(Constants.AlarmUrl
				+ Constants.addrMap.get(Constants.ALARM_INFO), request);
		// 解析返回数据
		info = generator.response_get_alarm_info(returnByte);
		if (info.getErrCode() == null) {
			Toast.makeText(context, R.string.network_fail, Toast.LENGTH_SHORT)
					.show();
			return null;
		} else {
			Log.v("test", "--infoerrcode-->" + info.getErrCode());
			Log.v("test", "--infoid-->" + info.getBean1());

			return info;
		}

	}

	// 根据accountid、alarmid集合获取对应的告警文件名列表
	public static MessageInfo getalarmfile(Context context, int accountid,
			List<Long> listalarm) {

		// 生成请求数据
		byte[] request = generator.get_alarm_file(accountid, listalarm);
		// 访问服务
		returnByte = httpUtil.post(Constants.AlarmUrl
				+ Constants.addrMap.get(Constants.ALARM_FILE), request);
		// 解析返回数据
		info = generator.response_get_alarm_file(returnByte);
		if (info.getErrCode() == null) {
			Toast.makeText(context, R.string.network_fail, Toast.LENGTH_SHORT)
					.show();
			return null;
		} else {
			Log.v("test", "--fileerrcode-->" + info.getErrCode());
			Log.v("test", "--filebean1-->" + info.getBean1());

			return info;
		}

	}
}
