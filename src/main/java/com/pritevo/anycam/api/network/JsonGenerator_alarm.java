/*
 * Builds the request bodies for alarm queries and parses their replies: an alarm count, a paged
 * alarm list, and the files for given alarm ids. Each get_ method puts its arguments into a
 * JSONObject, serializes it and passes the bytes through RC4Test.RC4 with one fixed key string.
 * Each response_ method runs the received bytes through the same call and key, then fills a
 * MessageInfo. In that MessageInfo, errCode holds "rc", bean1 holds "id", and bean2 holds the
 * count or list. A JSONException sets errCode to null, while anything set before the failure stays
 * on the object.
 */
package com.pritevo.anycam.api.network;

import android.util.Log;

import com.pritevo.anycam.api.bean.alarm.AlarmInfo;
import com.pritevo.anycam.api.bean.alarm.FileInfo;
import com.pritevo.anycam.utils.RC4Test;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取告警相关的json串和返回解析
 * 
 * */
public class JsonGenerator_alarm {
	private String TAG = "JsonGenerator_alarm";

	private static JsonGenerator_alarm instance = null;

	private JsonGenerator_alarm() {

	}

	/**
	 * Creates the single instance on the first call and returns that same object on later calls.
	 */
	public static JsonGenerator_alarm getInstance() {
		if (instance == null)
			instance = new JsonGenerator_alarm();

		return instance;
	}

	/**
	 * Asks for the number of alarms of devId between startTime and endTime. The time strings are
	 * sent exactly as given, with no format check.
	 */
	public byte[] get_alarm_count(int id, String devId, String startTime, String endTime) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("id", id);
				jsonObj.put("devId",devId);
				jsonObj.put("startTime", startTime);
				jsonObj.put("endTime", endTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.v("test",jsonObj.toString());
			// getBytes uses the platform default charset, and so does the new String in each
			// response method.
			return RC4Test.RC4(jsonObj.toString().getBytes(),"67616e796f6e67");
	}

	public MessageInfo response_get_alarm_count(byte[] jsonStr){
		String jsonString = new String(RC4Test.RC4(jsonStr, "67616e796f6e67"));
		Log.v("test", "------------->"+jsonString);
		MessageInfo info = new MessageInfo();

		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			// getString throws when "rc" is missing, so a reply without it ends with errCode null.
			info.setErrCode(jsonObj.getString("rc"));
			info.setBean1(jsonObj.getInt("id"));
			// org.json getInt also accepts a numeric string, so "count":"5" yields 5, while a
			// non-numeric value aborts the parse.
			info.setBean2(jsonObj.getInt("count"));
		} catch (JSONException e) {
			e.printStackTrace();
			info.setErrCode(null);
		}
		return info;
	}

	/**
	 * Same query as get_alarm_count, but it returns alarm records, with startIndex and limit
	 * selecting one page.
	 */
	public byte[] get_alarm_info(int id, String devId, String startTime, String endTime, int startIndex, int limit){
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("id", id);
				jsonObj.put("devId", devId);
				jsonObj.put("startTime", startTime);
				jsonObj.put("endTime", endTime);
				jsonObj.put("startIndex", startIndex);
				jsonObj.put("limit", limit);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return RC4Test.RC4(jsonObj.toString().getBytes(), "67616e796f6e67");
	}

	public MessageInfo response_get_alarm_info(byte[] jsonStr){
		String jsonString = new String(RC4Test.RC4(jsonStr, "67616e796f6e67"));
		MessageInfo info = new MessageInfo();
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			info.setErrCode(jsonObj.getString("rc"));
			info.setBean1(jsonObj.getInt("id"));

			// A missing "alarmInfoList" throws, so errCode is reset to null, while bean1 keeps the
			// id already read.
			JSONArray alarmInfoList = jsonObj.getJSONArray("alarmInfoList");

			ArrayList<AlarmInfo> list = new ArrayList<AlarmInfo>();
			for(int i = 0;i<alarmInfoList.length();i++){
				AlarmInfo alarm = new AlarmInfo();
				alarm.setAlarmId(alarmInfoList.getJSONObject(i).getLong("alarmId"));
				// devId is optional and becomes "" when absent, but alarmId and alarmTime are
				// required. One bad entry aborts the whole list and leaves bean2 unset.
				alarm.setDevRid(alarmInfoList.getJSONObject(i).optString("devId"));
				alarm.setAlarmTime(alarmInfoList.getJSONObject(i).getString("alarmTime"));
				list.add(alarm);
			}
			info.setBean2(list);
		} catch (JSONException e) {
			e.printStackTrace();
			info.setErrCode(null);
		}
		return info;
	}


	/**
	 * A null alarmIdList throws inside the try and is caught, so the request then carries only
	 * "id".
	 */
	public byte[] get_alarm_file(int id, List<Long> alarmIdList){
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("id", id);
				JSONArray ja = new JSONArray();
				for(int i=0;i<alarmIdList.size();i++){
					ja.put(alarmIdList.get(i));
				}
				jsonObj.put("alarmIdList", ja);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.v("test",jsonObj.toString());
			return RC4Test.RC4(jsonObj.toString().getBytes(),"67616e796f6e67");
	}

	public MessageInfo response_get_alarm_file(byte[] jsonStr){
		String jsonString = new String(RC4Test.RC4(jsonStr, "67616e796f6e67"));
		MessageInfo info = new MessageInfo();

		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			info.setErrCode(jsonObj.getString("rc"));
			info.setBean1(jsonObj.getInt("id"));

			JSONArray fileInfoList = jsonObj.getJSONArray("fileInfoList");

			ArrayList<FileInfo> list = new ArrayList<FileInfo>();
			for(int i = 0;i<fileInfoList.length();i++){
				FileInfo file = new FileInfo();
				// Only alarmId is required here. The opt calls fall back to "" for strings and 0
				// for ints when a field is missing or cannot be converted.
				file.setAlarmId(fileInfoList.getJSONObject(i).getLong("alarmId"));
				file.setFileName(fileInfoList.getJSONObject(i).optString("fileName"));
				file.setFileType(fileInfoList.getJSONObject(i).optInt("fileType"));
				file.setTriggerType(fileInfoList.getJSONObject(i).optString("triggerType"));
				file.setChannelNo(fileInfoList.getJSONObject(i).optInt("channelNo"));
				file.setBucket(fileInfoList.getJSONObject(i).optString("bucket"));
				file.setLocation(fileInfoList.getJSONObject(i).optInt("location"));
				list.add(file);
			}
			info.setBean2(list);
		} catch (JSONException e) {
			e.printStackTrace();
			info.setErrCode(null);
		}
		return info;
	}

}
