/*
 * Holds an editable arm schedule for one weekday: the day, an enabled flag, and start and end
 * times as strings.
 */
package com.pritevo.anycam.api.bean;

/**
 * 一天的布防时间，界面编辑用
 */
public class WeekDayInfo {

	private String WeekDay;
	private boolean IsEnable;
	private String StartTime;
	private String EndTime;

	public String getWeekDay() {
		return WeekDay;
	}

	public void setWeekDay(String weekDay) {
		WeekDay = weekDay;
	}

	/**
	 * The getter name adds "is" to the field name IsEnable.
	 */
	public boolean isIsEnable() {
		return IsEnable;
	}

	public void setIsEnable(boolean isEnable) {
		IsEnable = isEnable;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
}
