/*
 * Receives alarm pushes from the LTAliMessageReceiver base class and turns each alarm text into
 * either a forced-login dialog or an alarm message sent to the video player or to MessageActivity.
 * The message and notification callbacks both hand the raw text to showNotification. It parses one
 * of two bracketed formats and builds the display text. It then picks a destination from the login
 * state, whether GlnkPlayActivity is playing the same device, and whether MessageActivity is
 * showing and on top. isMessageActivityTop and isshowing read the context field that
 * showNotification sets, so it must be assigned first.
 */
package com.pritevo.anycam.notification;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.message.MessageActivity;
import com.pritevo.anycam.activity.user.LoginActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.jaldezo.ltpushtwo.main.LTAliMessageReceiver;
import com.jaldezo.ltpushtwo.utils.AlarmMessage;

import java.util.List;
import java.util.Map;

public class TestLTAliMessageReceiver extends LTAliMessageReceiver {

	/**
	 * Message and notification pushes take the same path; beyond logging, only getOrgAlarmInfo of
	 * the message is used, and a null message is just logged.
	 */
	@Override
	protected void onLTAliMessage(Context context, AlarmMessage message) {
	    if (message == null) {
            Log.i("", "meaasge is null");
        } else {
            Log.i("", "---------收到报警--------");
            Log.i("", "时间：" + message.getAlarmTime());
            Log.i("", "通道：" + message.getChannelId());
            Log.i("", "名称：" + message.getDeviceName());
            String str = message.getOrgAlarmInfo();
            showNotification(str, context);
        }
	}

	@Override
	protected void onLTAliNotification(Context context, AlarmMessage message) {
	    if (message == null) {
            Log.i("", "meaasge is null");
        } else {
            Log.i("", "---------收到报警--------");
            Log.i("", "时间：" + message.getAlarmTime());
            Log.i("", "通道：" + message.getChannelId());
            Log.i("", "名称：" + message.getDeviceName());
            String str = message.getOrgAlarmInfo();
            showNotification(str, context);
        }
	}

	/**
	 * The remaining callbacks do nothing, so opened, clicked, in-app and removed notifications are
	 * ignored.
	 */
	@Override
	protected void onLTAliNotificationOpened(Context context,
			AlarmMessage message) {

	}

	@Override
	protected void onLTAliNotificationClickedWithNoAction(Context context,
			AlarmMessage message) {
	}

	@Override
	protected void onLTAliNotificationReceivedInApp(Context context,
			AlarmMessage message) {
	}

	@Override
	protected void onLTAliNotificationRemoved(Context context,
			AlarmMessage message) {
	}

	/**
	 * Every showNotification call overwrites both fields; isPlayingVod is reset to false there
	 * before the device check.
	 */
	private Context context;
	private boolean isPlayingVod;

	private void showNotification(String alarminfo, Context context) {

		this.context = context;
		isPlayingVod = false;
		String str = alarminfo;
		if (str == null) {
			return;
		}

		// Text containing "mtype=sign" is handled as a repeated login: the saved credentials in
		// Constants are cleared, isFirstIn is set, and a dialog that cannot be cancelled sends the
		// user to LoginActivity with tag "kickedout".
		if (str.contains("mtype=sign")) {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("first_pref", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
			editor.putBoolean("isFirstIn", true);

			// commit writes synchronously, so the flag is stored before the dialog appears.
			editor.commit();// 提交修改
			Constants.userName = null;
			Constants.passWord = null;
			Constants.USER_NAME = "";

			DialogAllCueUtils cueDialog = new DialogAllCueUtils(context, context
					.getString(R.string.repeated_login), "",
					new DialogAllCueUtils.onSureListener() {

						@Override
						public void showDialogSure(Dialog dialog) {

							Intent intent = new Intent(context,
									LoginActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("tag", "kickedout");
							intent.putExtras(bundle);
							// A new task is needed because the start comes from the receiver's
							// Context, not from an Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
							dialog.dismiss();
						}
					});
			// built on the receiver's Context, so showDialog() would skip it
			cueDialog.getDialog().show();
			cueDialog.setCancelable(false);

		} else {
			String devName;
			StringBuilder sb = new StringBuilder();
			String gid = "", chennelid = "", alertTime = "", mark = "";
			String str_title = "";
			String alarminfoTmp;
			// 分割字串
			String[] list = str.split("]");
			if (list != null && list.length > 0) {
				for (int i = 0; i < list.length; i++) {
					list[i] = list[i].substring(list[i].indexOf("[") + 1);
				}
			}
			// 两种报警格式：以"["开头，或以"|"分隔的前缀开头
			if (str.startsWith("[")) {
				// The bracket format needs six fields in this order: device name, channel, mark,
				// time, heading text and gid; shorter text is dropped.
				if (list.length < 6) {
					return;
				}

				devName = list[0];
				chennelid = list[1];
				gid = list[5];
				alertTime = list[3];
				mark = list[2];
				try {
					// A 14-character time such as YYYYMMDDhhmmss becomes "YYYY-MM-DD  hh:mm:ss"; a
					// shorter field throws, the exception is caught, and the raw field stays as
					// alertTime.
					String year = list[3].substring(0, 4);
					String month = list[3].substring(4, 6);
					String day = list[3].substring(6, 8);
					String hour = list[3].substring(8, 10);
					String minute = list[3].substring(10, 12);
					String second = list[3].substring(12, 14);
					alertTime = year + "-" + month + "-" + day + "  "
							+ hour + ":" + minute + ":" + second;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// When the player is showing this same gid, a compact text is built and the alarm
				// later goes to the player instead of MessageActivity.
				if (GlnkPlayActivity.isPlaying
						&& GlnkPlayActivity.playActivity.gid.equals(gid)) {// 正在播放同一设备
					isPlayingVod = true;
				}

				if (isPlayingVod) {

					sb.append(list[4]).append("\n").append(devName)
							.append("\n").append(alertTime).append("\n")
							.append(mark);

				} else {
					sb.append(list[4])
							.append("\n\n")
							.append(mark)
							.append("\n\n")
							.append(alertTime)
							.append("\n\n")
							.append(context.getString(R.string.from) + "   "
									+ devName);

				}

			} else {
				// The pipe format needs four bracket fields and a "[" in the text. The gid is the
				// second "|"-separated piece of the prefix before the first "[", so
				// "x|G1|y[d][c][m][t]" gives G1; a prefix with no "|" leaves gid empty.
				if (list.length < 4 || str.indexOf("[") < 0) {
					return;
				}
				devName = list[0];
				chennelid = list[1];
				alertTime = list[3];
				mark = list[2];
				str_title = str.substring(0, str.indexOf("["));
				String[] subStrs = str_title.split("\\|");
				if (subStrs != null && subStrs.length >= 2) {
					gid = subStrs[1];
				}
				try {
					String year = list[3].substring(0, 4);
					String month = list[3].substring(4, 6);
					String day = list[3].substring(6, 8);
					String hour = list[3].substring(8, 10);
					String minute = list[3].substring(10, 12);
					String second = list[3].substring(12, 14);
					alertTime = year + "-" + month + "-" + day + "  " + hour
							+ ":" + minute + ":" + second;
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (GlnkPlayActivity.isPlaying
						&& GlnkPlayActivity.playActivity.gid.equals(gid)) {// 正在播放同一设备
					isPlayingVod = true;
				}
				if (isPlayingVod) {
					sb.append(devName).append("\n").append(alertTime)
							.append("\n").append(mark);

				} else {
					sb.append(mark)
							.append("\n\n")
							.append(alertTime)
							.append("\n\n\n\n")
							.append(context.getString(R.string.from) + "   "
									+ devName);
				}

			}

			alarminfoTmp = sb.toString();
			// When logged in, every alarm is shown: to the player if it is playing this gid,
			// otherwise in MessageActivity.
			if (GlnkApplication.HAS_LOGIN) { // 已登录
				if (GlnkPlayActivity.isPlaying) {
					GlnkPlayActivity.nostop = true;
				}
				com.pritevo.anycam.activity.message.AlarmMessage alarmMessage = new com.pritevo.anycam.activity.message.AlarmMessage(
						alarminfoTmp, devName, chennelid, alertTime, gid, mark);
				if (isPlayingVod) {

					GlnkPlayActivity.playActivity
							.haveMessgeCalling(alarminfoTmp);

				} else {
					// If MessageActivity is showing and on top, its instance takes the alarm
					// directly; otherwise the activity is started, with CLEAR_TOP added only when
					// it is not showing.
					if (MessageActivity.showMessage) { // 处于消息页面
						if (isMessageActivityTop()) {
							MessageActivity.mInstance.initMessage(alarmMessage);
						} else {
							Intent intent = new Intent(context,
									MessageActivity.class);
							intent.putExtra("alarmMessage", alarmMessage);
							intent.putExtra("login", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);

						}

					} else {
						// 跳转到消息页面
						Intent intent = new Intent(context,
								MessageActivity.class);
						intent.putExtra("alarmMessage", alarmMessage);
						intent.putExtra("login", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					}

				}

			} else {

				// When not logged in, only an alarm whose gid matches a device number in
				// Constants.listServer is shown.
				boolean canShow = false;

				List<DeviceInfo> devicelist = Constants.listServer;
				for (DeviceInfo deviceInfo : devicelist) {
					if (deviceInfo.getDevno().equals(gid)) {
						canShow = true;
					}
				}
				Map<String, String> deviceMap = null;
				if (canShow || (deviceMap != null && deviceMap.containsKey(gid))) {

					com.pritevo.anycam.activity.message.AlarmMessage alarmMessage = new com.pritevo.anycam.activity.message.AlarmMessage(
							alarminfoTmp, devName, chennelid, alertTime, gid, mark);
					if (MessageActivity.showMessage) {
						if (isMessageActivityTop()) {
							MessageActivity.mInstance.initMessage(alarmMessage);
						} else {
							// A failed start is caught and reported with a toast, so the receiver
							// does not crash.
							try {
								Intent intent = new Intent(context,
										MessageActivity.class);
								intent.putExtra("alarmMessage", alarmMessage);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							} catch (Exception e) {
								Toast.makeText(context, "MessageActivity fail",
										Toast.LENGTH_LONG).show();
							}
						}

					} else {

						try {
							Intent intent = new Intent(context,
									MessageActivity.class);
							intent.putExtra("alarmMessage", alarmMessage);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(context, "MessageActivity fail",
									Toast.LENGTH_LONG).show();
						}
					}

				}
			}

		}

	}

	/**
	 * Reads the top activity of the most recent running task and compares its class name; it
	 * relies on the context field set by showNotification.
	 */
	private boolean isMessageActivityTop(){ // 判断顶部Activity是不是Message Activity
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);          
		String topName = taskInfo.get(0).topActivity.getClassName();  
		return topName.equals(MessageActivity.class.getName());
	}
	
	/**
	 * Looks in MessageActivity.alarList for an alarm with the same channel and gid. On a match it
	 * removes that entry, and also the first entry when the two differ. It then either restarts
	 * MessageActivity with an empty list if the instance is destroyed, or passes the new alarm to
	 * initMessage and re-appends the removed first entry, and returns true. Returning right after
	 * the removals keeps the for-each loop from stepping through the changed list. Returns false
	 * when nothing matches.
	 */
	private boolean isshowing(final String chennelid, final String gid,
			com.pritevo.anycam.activity.message.AlarmMessage alarmMessageTest) {

		com.pritevo.anycam.activity.message.AlarmMessage alarmMessage_temp = null;
		for (com.pritevo.anycam.activity.message.AlarmMessage alarmMessage : MessageActivity.alarList) {
			if (alarmMessage.channelId().equals(chennelid)
					&& gid.equals(alarmMessage.gid())) {
				alarmMessage_temp = null;
				if (!MessageActivity.alarList.getFirst().equals(alarmMessage)) {
					alarmMessage_temp = MessageActivity.alarList.getFirst();
					MessageActivity.alarList.remove(alarmMessage_temp);
				}
				MessageActivity.alarList.remove(alarmMessage);

				if (MessageActivity.mInstance.isDestroyed()) {
					MessageActivity.alarList.clear();
					Intent intent = new Intent(context, MessageActivity.class);
					intent.putExtra("alarmMessage", alarmMessageTest);
					intent.putExtra("login", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				} else {
					MessageActivity.mInstance.initMessage(alarmMessageTest);
					MessageActivity.alarList.add(alarmMessage_temp);
				}

				return true;
			}

		}
		return false;
	}
}
