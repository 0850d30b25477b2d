/*
 * Alarm record stored by the xUtils database layer in table "alarminfo", with each annotated field
 * mapped to a column. The device field links to a DeviceInfo row through the "device" column,
 * which points at that row's id. Alarms sort by alarmId, so a sorted collection of alarms is in
 * ascending id order.
 */
package com.pritevo.anycam.api.bean.alarm;

import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.EntryBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="alarminfo")
public class AlarmInfo extends EntryBase implements Comparable<AlarmInfo>{
	
	@Override
	public String toString() {
		// The device is printed through its own toString, so the length of this output depends on
		// DeviceInfo.
		return "AlarmInfo [gid=" + gid + ", alarmId=" + alarmId + ", devRid=" + devid + ", alarmTime=" + alarmTime + ", device=" + device
				+ "]";
	}
	@Column(column="gid")
    private   String gid;
	
	public static final String ALARM_COLUMN_ALARMID = "alarmId";
    @Column(column=ALARM_COLUMN_ALARMID)
    private  long alarmId;
    
    @Foreign(column = "device", foreign = "id")
    private DeviceInfo device;
    
    @Column(column = "devid")
    private  String devid;
    
    @Column(column = "alarmtime")
    private  String alarmTime;
    
    /**
     * Unlike the other fields, this one has no Column annotation and is package-private.
     */
    String triggerType;
    

	public AlarmInfo() {
		super();
	}

	public AlarmInfo(long alarmId, String devid, String alarmTime) {
		super();
		this.alarmId = alarmId;
		this.devid = devid;
		this.alarmTime = alarmTime;
	}

	public long getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(long alarmId) {
		this.alarmId = alarmId;
	}

	/**
	 * The devid field is exposed under the property name devRid, while the stored column is still
	 * "devid".
	 */
	public String getDevRid() {
		return devid;
	}

	public void setDevRid(String devRid) {
		this.devid = devRid;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public DeviceInfo getDevice() {
		return device;
	}

	public void setDevice(DeviceInfo device) {
		this.device = device;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	
	public String getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(String triggerType) {
		this.triggerType = triggerType;
	}
	@Override
	public int compareTo(AlarmInfo another) {
		// Long.compareTo avoids the overflow that subtracting two longs could cause; for example,
		// ids 5 and 9 give -1.
		return Long.valueOf(this.getAlarmId()).compareTo(another.getAlarmId());
	}
}
