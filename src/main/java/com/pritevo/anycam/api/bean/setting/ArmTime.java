/*
 * Holds one arm period: weekday, enabled flag, and start and end times as strings. Each field has
 * a getter and a setter.
 */
package com.pritevo.anycam.api.bean.setting;

/**
 * 布防时间段：WeekDay、IsEnable、StartTime、EndTime
 */
public class ArmTime {

	private String weekDay;
	private boolean enable;
	private String startTime;
	private String endTime;

	public String getWeekDay() {
		return weekDay;
	}

	public void setWeekDay(String weekDay) {
		this.weekDay = weekDay;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
