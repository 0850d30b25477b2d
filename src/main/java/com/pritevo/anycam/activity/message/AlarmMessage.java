/*
 * Holds one pushed alarm as six final strings that are set once in the constructor. Equality and
 * hashing use all six fields, so two messages with the same content count as the same alarm.
 */
package com.pritevo.anycam.activity.message;

import java.io.Serializable;
import java.util.Objects;

/**
 * 一条推送来的报警消息
 */
public class AlarmMessage implements Serializable {

	/**
	 * The serialization form is the six string fields, so adding, removing or renaming a field
	 * changes what older serialized copies will load into.
	 */
	private static final long serialVersionUID = 1L;

	private final String alarminfo;	// 显示的报警内容
	private final String devName;
	private final String channelId;
	private final String alarmTime;
	private final String gid;
	private final String mark;		// 报警类型

	public AlarmMessage(String alarminfo, String devName, String channelId, String alarmTime,
			String gid, String mark) {
		this.alarminfo = alarminfo;
		this.devName = devName;
		this.channelId = channelId;
		this.alarmTime = alarmTime;
		this.gid = gid;
		this.mark = mark;
	}

	public String alarminfo() {
		return alarminfo;
	}

	/**
	 * Returns the device name passed to the constructor. Only the accessor has a different name.
	 */
	public String recordName() {
		return devName;
	}

	public String channelId() {
		return channelId;
	}

	public String alarmTime() {
		return alarmTime;
	}

	public String gid() {
		return gid;
	}

	/**
	 * Returns the `mark` field, which holds the alarm type.
	 */
	public String type() {
		return mark;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AlarmMessage)) {
			return false;
		}
		AlarmMessage m = (AlarmMessage) o;
		// Each field is compared with Objects.equals, so two nulls in the same field match, and a
		// null never matches a non-null value.
		return Objects.equals(alarminfo, m.alarminfo) && Objects.equals(devName, m.devName)
				&& Objects.equals(channelId, m.channelId) && Objects.equals(alarmTime, m.alarmTime)
				&& Objects.equals(gid, m.gid) && Objects.equals(mark, m.mark);
	}

	@Override
	public int hashCode() {
		// Hashes the same six fields that equals compares, so messages that are equal always get
		// equal hash codes.
		return Objects.hash(alarminfo, devName, channelId, alarmTime, gid, mark);
	}
}
