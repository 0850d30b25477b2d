/*
 * Holds one recorded file's name, record type, and start and end instants in the same
 * epoch-millisecond scale as Calendar.getTimeInMillis, and orders files by start so a list sorts
 * chronologically. isWithinTime includes both ends, so an instant equal to start or end counts as
 * inside, while the before and after tests are strict.
 */
package com.pritevo.anycam.views.timeline;

import java.util.Calendar;

public class TVideoFile implements Comparable<TVideoFile> {
	
	public String fileName;
	public String recordType;
	private long startTimeInMills;
	private long endTimeTnMills;
	
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getRecordType() {
		return recordType;
	}
	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}
	public long getStartTimeInMills() {
		return startTimeInMills;
	}
	public void setStartTimeInMills(long startTimeInMills) {
		this.startTimeInMills = startTimeInMills;
	}
	public long getEndTimeTnMills() {
		return endTimeTnMills;
	}
	public void setEndTimeTnMills(long endTimeTnMills) {
		this.endTimeTnMills = endTimeTnMills;
	}

	public boolean isWithinTime(Calendar calendar) {
		return startTimeInMills <= calendar.getTimeInMillis() && endTimeTnMills >= calendar.getTimeInMillis();
	}
	
	public boolean isTimeBeforeVideoFile(Calendar calendar){
		return startTimeInMills > calendar.getTimeInMillis();
	}
	
	public boolean isTimeAfterVideoFile(Calendar calendar){
		return endTimeTnMills < calendar.getTimeInMillis();
	}


	@Override
	public int compareTo(TVideoFile another) {
		return Long.valueOf(this.startTimeInMills).compareTo(Long.valueOf(another.getStartTimeInMills()));
	}	
}
