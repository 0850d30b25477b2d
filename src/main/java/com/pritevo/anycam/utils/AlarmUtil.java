/*
 * Writes lists of alarm and file records into the local xUtils database, opening one DbUtils
 * handle per call and closing it at the end. Before saving, every alarm is stamped with the given
 * gid. Both methods return at once on a null list.
 */
package com.pritevo.anycam.utils;

import android.content.Context;

import com.pritevo.anycam.api.bean.alarm.AlarmInfo;
import com.pritevo.anycam.api.bean.alarm.FileInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;

public class AlarmUtil {

	public void saveall() {

	}

	//保存告警信息
	public void saveAlarmInfo(Context context, ArrayList<AlarmInfo> mList,
			String gid) {
		if(mList==null){
			return;
		}
		for(int i=0;i<mList.size();i++){
			mList.get(i).setGid(gid);
		}
		// The gid stamping above runs first, so every saved alarm carries the gid.
		DbUtils db = DbUtils.create(context);
		for (int i = 0; i < mList.size(); i++) {
			AlarmInfo alarm = null;
			// If the lookup throws, the error is printed and the item is still saved below.
			try {
				alarm = db.findFirst(Selector
						.from(AlarmInfo.class)
						.where("alarmId", "=",
								mList.get(i).getAlarmId()));
				// A stored alarm with the same alarmId and a set time stops the loop here. Items
				// after it in the list are not saved.
				if (alarm != null) {
					if (alarm.getAlarmTime() != null) {
						break;
					}
				}
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			try {
				db.save(mList.get(i));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		db.close();
	}
	//保存文件信息
	public void saveFileInfo(Context context, ArrayList<FileInfo> mList) {
		if(mList==null){
			return;
		}
		DbUtils db = DbUtils.create(context);
		for (int i = 0; i < mList.size(); i++) {
			FileInfo file = null;
			try {
				file = db.findFirst(Selector.from(FileInfo.class).where(
						"fileName", "=", mList.get(i).getFileName()));
				if (file != null) {
					if (file.getFileName() != null) {
						break;
					}
				}
				// Each pass writes the entire list; the loop stops at the first item whose file
				// name is already stored.
				db.saveOrUpdateAll(mList);
			} catch (DbException e1) {
				e1.printStackTrace();
			}
		}
		try {
			db.close();
		} catch (Exception e) {
		}
	}

	public void savaPicInfo() {

	}
}
