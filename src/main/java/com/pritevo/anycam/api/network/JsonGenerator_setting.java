/*
 * Builds and parses device settings JSON for image options, motion detection and video recording.
 * Outgoing JSON trees are serialized and passed through RC4_Base64_encode_decode.encode3 keyed
 * with "GLOPT" plus gid. Incoming bytes become a String and go through decode3 with the same key
 * before parsing into MotionDetectOpt or VideoRecordOpt. Motion and record settings use the same
 * ArmTime entry shape (WeekDay, IsEnable, StartTime, EndTime) in both directions. Parsers return
 * null on a JSONException, while most builders still encode whatever part of the tree was built
 * before a failure.
 */
package com.pritevo.anycam.api.network;

import android.util.Log;

import com.pritevo.anycam.api.bean.MotionDetectInfo;
import com.pritevo.anycam.api.bean.VideoInfo;
import com.pritevo.anycam.api.bean.setting.ArmTime;
import com.pritevo.anycam.api.bean.setting.MotionDetectList;
import com.pritevo.anycam.api.bean.setting.MotionDetectOpt;
import com.pritevo.anycam.api.bean.setting.VideoRecordList;
import com.pritevo.anycam.api.bean.setting.VideoRecordOpt;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设置相关的json串
 * 
 * */
public class JsonGenerator_setting
{
	private static JsonGenerator_setting instance = null;

	private JsonGenerator_setting()
	{

	}

	/**
	 * Creates the single instance on the first call and returns that same object afterwards, and
	 * the class holds no other state.
	 */
	public static JsonGenerator_setting getInstance()
	{
		if (instance == null)
			instance = new JsonGenerator_setting();

		return instance;
	}

	/**
	 * No JSON is built here, because the caller's strimage is encoded unchanged with the same
	 * "GLOPT" plus gid key.
	 */
	public String getVideoPhotoJson(String gid, String strimage)
	{
		// RC4 algorithm
		RC4_Base64_encode_decode sc4with64 = new RC4_Base64_encode_decode();
		String strString = sc4with64.encode3(strimage,"GLOPT"+gid);
		return strString;
	}

	/**
	 * Wraps the image fields under "ImageSetOpt". Unlike the other builders, the encode3 call sits
	 * inside the try, so a JSONException returns null instead of an encoding of a partial tree.
	 */
	public String setVideoPhotoJson(String gid, VideoInfo mvi)
	{
		String jsonString = null;
		JSONObject jVideoPhotoObj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		try
		{
			jVideoPhotoObj.put("VerticalRotation", mvi.isVerticalRotation());
			jVideoPhotoObj.put("HorizontalRotation", mvi.isHorizontalRotation());
			jVideoPhotoObj.put("Lightness", mvi.getLightness());
			jVideoPhotoObj.put("Color", mvi.getColor());
			jVideoPhotoObj.put("Contrast", mvi.getContrast());
			jVideoPhotoObj.put("Saturation", mvi.getSaturation());
			jVideoPhotoObj.put("SceneMode", mvi.getSceneMode());
			jVideoPhotoObj.put("Infrared", mvi.getInfrared());

			jsonObj.put("ImageSetOpt", jVideoPhotoObj);

			RC4_Base64_encode_decode sc4with64 = new RC4_Base64_encode_decode();
				jsonString = sc4with64.encode3(jsonObj.toString(),
						"GLOPT" + gid);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * A single request carries both "MotionDetectReq" and "VideoRecordReq". Each of them has
	 * "Channels" set to the fixed text shown, not to a number.
	 */
	public String getmotionJsonStr(String gid)
	{
		String jsonString = null;
		JSONObject jsonobj = new JSONObject();
		try
		{
			JSONObject jmotionObj = new JSONObject();
			jmotionObj.put("Channels", "uint8_t");
			jsonobj.put("MotionDetectReq", jmotionObj);

			JSONObject jvedioObj = new JSONObject();
			jvedioObj.put("Channels", "uint8_t");
			jsonobj.put("VideoRecordReq", jvedioObj);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		RC4_Base64_encode_decode sc4with64 = new RC4_Base64_encode_decode();
		jsonString = sc4with64.encode3(jsonobj.toString(),
				"GLOPT" + gid);
		return jsonString;
	}

	/**
	 * Serializes each MotionDetectList entry in list order, with its own ArmTime array nested
	 * inside. The key names are the same ones getMotionDetectOpt reads back.
	 */
	public String setMotionDetectJsonStr(MotionDetectOpt mto, String gid)
	{
		String jsonString = null;
		JSONObject joall = new JSONObject();
		JSONObject jo_motiondetectopt = new JSONObject();
		try
		{
			jo_motiondetectopt.put("MDetectClose", mto.isMDetectClose());
			// MotionDetectList
			JSONArray ja_MDetectlist = new JSONArray();
			// Only JSONException is caught, so a null list or a null ArmTime list throws out of
			// the method.
			for (int i = 0; i < mto.getMotionDetectList().size(); i++)
			{
				JSONObject jo_mdetectlist = new JSONObject();
				jo_mdetectlist.put("Channel", mto.getMotionDetectList().get(i).getChannel());
				jo_mdetectlist.put("ChannelOpen", mto.getMotionDetectList().get(i).isChannelOpen());
				jo_mdetectlist.put("EnablePush", mto.getMotionDetectList().get(i).isEnablePush());
				jo_mdetectlist.put("Sensitivity", mto.getMotionDetectList().get(i).getSensitivity());
				jo_mdetectlist.put("PhotoNum", mto.getMotionDetectList().get(i).getPhotoNum());
				jo_mdetectlist.put("PhotoItvMs", mto.getMotionDetectList().get(i).getPhotoItvMs());
				jo_mdetectlist.put("PreRecVideoSec", mto.getMotionDetectList().get(i).getPreRecVideoSec());
				jo_mdetectlist.put("RecVideoDurSec", mto.getMotionDetectList().get(i).getRecVideoDurSec());
				jo_mdetectlist.put("LocalPhoto", mto.getMotionDetectList().get(i).isLocalPhoto());
				jo_mdetectlist.put("LocalVideo", mto.getMotionDetectList().get(i).isLocalVideo());
				jo_mdetectlist.put("CloudPhoto", mto.getMotionDetectList().get(i).isCloudPhoto());
				jo_mdetectlist.put("CloudVideo", mto.getMotionDetectList().get(i).isCloudVideo());
				jo_mdetectlist.put("IsAllTheTime", mto.getMotionDetectList().get(i).isAllTheTime());

				JSONArray ja_armtime = new JSONArray();
				// An empty ArmTime list still produces "ArmTime":[], which the parsers need
				// because they call getJSONArray("ArmTime").
				for (int j = 0; j < mto.getMotionDetectList().get(i).getArmtime().size(); j++)
				{
					JSONObject jo_armtime = new JSONObject();
					jo_armtime.put("WeekDay", mto.getMotionDetectList().get(i).getArmtime().get(j).getWeekDay());
					jo_armtime.put("IsEnable", mto.getMotionDetectList().get(i).getArmtime().get(j).isEnable());
					jo_armtime.put("StartTime", mto.getMotionDetectList().get(i).getArmtime().get(j).getStartTime());
					jo_armtime.put("EndTime", mto.getMotionDetectList().get(i).getArmtime().get(j).getEndTime());
					ja_armtime.put(jo_armtime);
				}
				jo_mdetectlist.put("ArmTime", ja_armtime);
				ja_MDetectlist.put(jo_mdetectlist);
			}
			jo_motiondetectopt.put("MotionDetectList", ja_MDetectlist);
			joall.put("MotionDetectOpt", jo_motiondetectopt);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Log.v("send", "joall.toString()):" +joall.toString());
		RC4_Base64_encode_decode sc4with64 = new RC4_Base64_encode_decode();
		jsonString = sc4with64.encode3(joall.toString(),
				"GLOPT" + gid);
		return jsonString;
	}

	/**
	 * The bytes are turned into text with the default charset and decoded before parsing.
	 * Per-channel fields are strict: any missing or mistyped one makes the whole method return
	 * null. MDetectClose, IsEnable, StartTime and EndTime go through the lenient helpers and
	 * default to false or "". WeekDay is strict.
	 */
	public MotionDetectOpt getMotionDetectOpt(byte[] data, String gid)
	{
		MotionDetectOpt muo = null;
		String jsonString = null;
		JSONObject jsonObj = null;
		RC4_Base64_encode_decode sc4with64 = new RC4_Base64_encode_decode();
		jsonString = sc4with64.decode3(new String(data), "GLOPT" + gid);
		Log.v("test", "i am from ioctrl:---->" + jsonString);
		try
		{
			jsonObj = new JSONObject(jsonString);
			JSONObject jo_motiondetectopt = jsonObj.getJSONObject("MotionDetectOpt");
			// The result object is created only after "MotionDetectOpt" is found, so a reply
			// without that key yields null.
			muo = new MotionDetectOpt();
			muo.setMDetectClose(getsonTarget(jo_motiondetectopt, "MDetectClose"));
			JSONArray jo_motiondetectlist = jo_motiondetectopt.getJSONArray("MotionDetectList");
			List<MotionDetectList> listm = new ArrayList<MotionDetectList>();
			for (int i = 0; i < jo_motiondetectlist.length(); i++)
			{
				MotionDetectList motionDetectList = new MotionDetectList();
				JSONObject jo1 = jo_motiondetectlist.getJSONObject(i);
				motionDetectList.setChannel(jo1.getInt("Channel"));
				motionDetectList.setChannelOpen(jo1.getBoolean("ChannelOpen"));
				motionDetectList.setEnablePush(jo1.getBoolean("EnablePush"));
				motionDetectList.setSensitivity(jo1.getInt("Sensitivity"));
				motionDetectList.setPhotoNum(jo1.getInt("PhotoNum"));
				motionDetectList.setPhotoItvMs(jo1.getInt("PhotoItvMs"));
				motionDetectList.setPreRecVideoSec(jo1.getInt("PreRecVideoSec"));
				motionDetectList.setRecVideoDurSec(jo1.getInt("RecVideoDurSec"));
				motionDetectList.setLocalPhoto(jo1.getBoolean("LocalPhoto"));
				motionDetectList.setLocalVideo(jo1.getBoolean("LocalVideo"));
				motionDetectList.setCloudPhoto(jo1.getBoolean("CloudPhoto"));
				motionDetectList.setCloudVideo(jo1.getBoolean("CloudVideo"));
				motionDetectList.setAllTheTime(jo1.getBoolean("IsAllTheTime"));
				// Each channel gets its own ArmTime list, so time ranges are never shared between
				// channels.
				JSONArray jo2 = jo1.getJSONArray("ArmTime");
				List<ArmTime> list = new ArrayList<ArmTime>();
				for (int j = 0; j < jo2.length(); j++)
				{
					JSONObject jo_armtime = jo2.getJSONObject(j);
					ArmTime at = new ArmTime();
					at.setWeekDay(jo_armtime.getString("WeekDay"));
					at.setEnable(getsonTarget(jo_armtime, "IsEnable"));
					at.setStartTime(getsonTargetString(jo_armtime, "StartTime"));
					at.setEndTime(getsonTargetString(jo_armtime, "EndTime"));
					list.add(at);
				}
				motionDetectList.setArmtime(list);
				listm.add(motionDetectList);
			}
			muo.setMotionDetectList(listm);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// Any partly filled object is dropped, so callers see either a complete parse or null.
			return null;
		}
		Log.v("test", "我是解析出来的：" + muo);
		return muo;
	}

	/**
	 * Returns just the "VideoRecordOpt" object re-serialized as text. It returns null when the
	 * decoded text is not JSON or lacks that key.
	 */
	public String getPartForPlaneRecordJson(byte[] data, String gid)
	{
		String jsonString = null;
		JSONObject jsonObj = null;
		RC4_Base64_encode_decode sc4with64 = new RC4_Base64_encode_decode();
		jsonString = sc4with64.decode3(new String(data), "GLOPT" + gid);
		try
		{
			jsonObj = new JSONObject(jsonString);
			JSONObject jo_videorecordopt = jsonObj.getJSONObject("VideoRecordOpt");
			jsonString = jo_videorecordopt.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			jsonString = null;
		}
		return jsonString;
	}

	/**
	 * Mirrors getMotionDetectOpt for recording settings. Here the top-level VideoRecClose is read
	 * strictly with getBoolean, whereas MDetectClose uses the lenient getsonTarget.
	 */
	public VideoRecordOpt getVideoRecordOpt(byte[] data, String gid)
	{

		String jsonString = null;
		JSONObject jsonObj = null;
		VideoRecordOpt videoRecordOpt = null;
		RC4_Base64_encode_decode sc4with64 = new RC4_Base64_encode_decode();
		jsonString = sc4with64.decode3(new String(data), "GLOPT" + gid);
		try
		{
			jsonObj = new JSONObject(jsonString);

			JSONObject jo_videorecordopt = jsonObj.getJSONObject("VideoRecordOpt");
			videoRecordOpt = new VideoRecordOpt();
			videoRecordOpt.setVideoRecClose(jo_videorecordopt.getBoolean("VideoRecClose"));
			// VideoRecordList
			JSONArray ja_videorecordlist = jo_videorecordopt.getJSONArray("VideoRecordList");
			List<VideoRecordList> listm = new ArrayList<VideoRecordList>();
			for (int i = 0; i < ja_videorecordlist.length(); i++)
			{

				VideoRecordList videoRecordList = new VideoRecordList();
				JSONObject jo1 = ja_videorecordlist.getJSONObject(i);
				videoRecordList.setChannel(jo1.getInt("Channel"));
				videoRecordList.setChannelOpen(jo1.getBoolean("ChannelOpen"));
				// The wire key "StreamLvl" is stored through setStreamLv1, and
				// setVideoRecordJsonStr reads it back through getStreamLv1 under the same key.
				videoRecordList.setStreamLv1(jo1.getInt("StreamLvl"));
				videoRecordList.setIsAllTheTime(jo1.getBoolean("IsAllTheTime"));
				JSONArray jo2 = jo1.getJSONArray("ArmTime");
				List<ArmTime> list = new ArrayList<ArmTime>();
				for (int j = 0; j < jo2.length(); j++)
				{
					JSONObject jo_armtime = jo2.getJSONObject(j);
					ArmTime at = new ArmTime();
					at.setWeekDay(jo_armtime.getString("WeekDay"));
					at.setEnable(getsonTarget(jo_armtime, "IsEnable"));
					at.setStartTime(getsonTargetString(jo_armtime, "StartTime"));
					at.setEndTime(getsonTargetString(jo_armtime, "EndTime"));
					list.add(at);
				}
				videoRecordList.setArmTime(list);
				listm.add(videoRecordList);
			}
			videoRecordOpt.setVideoRecordList(listm);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
		Log.v("test", "我是解析出来的：" + videoRecordOpt);
		return videoRecordOpt;

	}

	/** Whether the decoded reply to a set request (1020) says the device refused it: "ReSuc" false. */
	public boolean isSetRefused(String rsp)
	{
		// Only spaces are stripped. For example, {"ReSuc" : false} becomes {"ReSuc":false} and
		// matches, but a tab or newline around the colon does not. A null reply or a reply without
		// the key counts as not refused.
		return rsp != null && rsp.replace(" ", "").contains("\"ReSuc\":false");
	}

	/**
	 * Returns false when the key is missing, the value is not boolean or the string
	 * "true"/"false", or jsonObject is null, because every exception is swallowed.
	 */
	public boolean getsonTarget(JSONObject jsonObject, String name)
	{
		boolean bo = false;
		try
		{
			bo = jsonObject.getBoolean(name);
		}
		catch (Exception e)
		{
		}
		return bo;
	}

	/**
	 * Returns "" when the key is missing. org.json getString also turns a number into its text
	 * form, so an entry like "StartTime":800 gives "800".
	 */
	public String getsonTargetString(JSONObject jsonObject, String name)
	{
		String str = "";
		try
		{
			str = jsonObject.getString(name);
		}
		catch (Exception e)
		{
		}
		return str;
	}

	/**
	 * Builds a one-channel VideoRecordOpt from a MotionDetectInfo, inserting the caller's ArmTime
	 * array as given. A null ja_armtime leaves "ArmTime" out, since JSONObject.put with a null
	 * value removes the key. getVideoRecordOpt would then fail on that entry.
	 */
	public String setVideoRecordJsonStr(MotionDetectInfo vi, String gid, JSONArray ja_armtime)
	{
		String jsonString = null;
		JSONObject joall = new JSONObject();
		JSONObject jo_videorecordopt = new JSONObject();
		try
		{
			// videorecordopt

			jo_videorecordopt.put("VideoRecClose", vi.isVideoRecClose());
			// VideoRecordList
			JSONArray ja_videorecordlist = new JSONArray();

			JSONObject jo_videorecordlist = new JSONObject();
			jo_videorecordlist.put("Channel", vi.getChannel());
			jo_videorecordlist.put("ChannelOpen", vi.isChannelOpen());
			jo_videorecordlist.put("StreamLvl", vi.getStreamLvl());
			jo_videorecordlist.put("IsAllTheTime", vi.isIsAllTheTime());

			// ArmTime

			jo_videorecordlist.put("ArmTime", ja_armtime);
			ja_videorecordlist.put(jo_videorecordlist);
			jo_videorecordopt.put("VideoRecordList", ja_videorecordlist);
			joall.put("VideoRecordOpt", jo_videorecordopt);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Log.v("send", joall.toString());
		RC4_Base64_encode_decode sc4with64 = new RC4_Base64_encode_decode();
		jsonString = sc4with64.encode3(joall.toString(),
				"GLOPT" + gid);
		return jsonString;
	}

	/**
	 * Serializes every channel of a VideoRecordOpt with its own ArmTime array. This gives the
	 * shape getVideoRecordOpt parses, so a parsed object can be modified and sent back.
	 */
	public String setVideoRecordJsonStr(VideoRecordOpt vi, String gid)
	{
		String jsonString = null;
		JSONObject joall = new JSONObject();
		JSONObject jo_videorecordopt = new JSONObject();
		try
		{
			// videorecordopt

			jo_videorecordopt.put("VideoRecClose", vi.isVideoRecClose());
			// VideoRecordList
			JSONArray ja_videorecordlist = new JSONArray();
			// Only JSONException is caught, so a null VideoRecordList or ArmTime list throws out
			// of the method.
			for (int i = 0; i < vi.getVideoRecordList().size(); i++)
			{

				JSONObject jo_videorecordlist = new JSONObject();
				jo_videorecordlist.put("Channel", vi.getVideoRecordList().get(i).getChannel());
				jo_videorecordlist.put("ChannelOpen", vi.getVideoRecordList().get(i).isChannelOpen());
				jo_videorecordlist.put("StreamLvl", vi.getVideoRecordList().get(i).getStreamLv1());
				jo_videorecordlist.put("IsAllTheTime", vi.getVideoRecordList().get(i).isIsAllTheTime());

				// ArmTime
				JSONArray ja_armtime = new JSONArray();
				for (int j = 0; j < vi.getVideoRecordList().get(i).getArmTime().size(); j++)
				{
					JSONObject jo_armtime = new JSONObject();
					jo_armtime.put("WeekDay", vi.getVideoRecordList().get(i).getArmTime().get(j).getWeekDay());
					jo_armtime.put("IsEnable", vi.getVideoRecordList().get(i).getArmTime().get(j).isEnable());
					jo_armtime.put("StartTime", vi.getVideoRecordList().get(i).getArmTime().get(j).getStartTime());
					jo_armtime.put("EndTime", vi.getVideoRecordList().get(i).getArmTime().get(j).getEndTime());
					ja_armtime.put(jo_armtime);
				}
				jo_videorecordlist.put("ArmTime", ja_armtime);
				ja_videorecordlist.put(jo_videorecordlist);
			}
			jo_videorecordopt.put("VideoRecordList", ja_videorecordlist);
			joall.put("VideoRecordOpt", jo_videorecordopt);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Log.v("send", joall.toString());
		RC4_Base64_encode_decode sc4with64 = new RC4_Base64_encode_decode();
		jsonString = sc4with64.encode3(joall.toString(),
				"GLOPT" + gid);
		return jsonString;
	}
}
