/*
 * Holds a date and time of day as six int fields and offers the comparisons the timeline code
 * needs: field-wise equality, a strict later-than test, a seconds gap between two times, and a
 * digit string that callers parse as a number to sort instances.
 */
package com.pritevo.anycam.views.timeline.bean;

import java.text.DecimalFormat;

public class Data {

	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int secord;
	
	String pattern = "00";
	/**
	 * Pads each field to at least two digits, so 7 formats as "07"; values of 100 or more print in
	 * full.
	 */
	DecimalFormat df = new DecimalFormat(pattern);
	
	public Data() {
		super();
	}
	
	
	/**
	 * Takes a Data parameter, so it overloads rather than overrides Object.equals; list operations
	 * such as ArrayList.remove(Object) still match by identity.
	 */
	public boolean equals(Data time1){
		if(this.year == time1.year && this.month == time1.month &&
				this.day == time1.day && this.hour == time1.hour &&
				this.minute == time1.minute && this.secord == time1.secord){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns time2 minus this time in seconds of the day; when time2's day, month and year are
	 * each no greater than this one's, both count as the same day, otherwise 24 hours are added to
	 * time2. Example: this 23:59:50 and time2 00:00:10 with a greater day give 86410 - 86390 = 20.
	 */
	public int getMuch(Data time2){
		int s1 = 0,s2 = 0;
		int much = 0;
		if(time2.day <= this.day && time2.month <= this.month && time2.year <= this.year){
			s1 = this.hour * 3600 + this.minute * 60 + this.secord;
			s2 = time2.hour * 3600 + time2.minute * 60 + time2.secord;
			much = s2 - s1;
		}else{
			s1 = this.hour * 3600 + this.minute * 60 + this.secord;
			s2 = (time2.hour + 24)* 3600 + time2.minute * 60 + time2.secord;
			much = s2 - s1;
		}
		return much;
	}
	
	// true if this time is strictly later than time2
	public boolean BigerThan1(Data time2){
		// Decides at the first differing field in the order year, month, day, hour, minute,
		// second; two equal times give false both ways.
		if(this.year > time2.year){
			return true;
		}else if(this.year == time2.year){
			if(this.month > time2.month){
				return true;
			}else if(this.month == time2.month){
				if(this.day > time2.day){
					return true;
				}else if(this.day == time2.day){
					if(this.hour > time2.hour){
						return true;
					}else if(this.hour == time2.hour){
						if(this.minute > time2.minute){
							return true;
						}else if(this.minute == time2.minute){
							if(this.secord > time2.secord){
								return true;
							}else if(this.secord == time2.secord){
								return false;
							}else{
								return false;
							}
						}else{
							return false;
						}
					}else{
						return false;
					}
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	public Data(int year, int month, int day, int hour, int minute, int secord) {
		super();
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.secord = secord;
	}
	
	@Override
	public String toString() {
		// Fields 2000, 1, 2, 3, 4, 5 give "20000102030405"; with a four-digit year, numeric order
		// of this string matches chronological order.
		return String.valueOf(year) + df.format(month) + df.format(day) + df.format(hour) + df.format(minute) + df.format(secord);
	}

	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public int getMinute() {
		return minute;
	}
	public void setMinute(int minute) {
		this.minute = minute;
	}
	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getSecord() {
		return secord;
	}

	public void setSecord(int secord) {
		this.secord = secord;
	}
}
