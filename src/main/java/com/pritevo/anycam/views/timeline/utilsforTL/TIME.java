/*
 * Holds the start and end strings of one recording segment. They are set only in the constructors
 * and read through getters, with no check of their format.
 */
package com.pritevo.anycam.views.timeline.utilsforTL;

/**
 * 一段录像的起止时间（yyyyMMddHHmmss）；调用处还传入设备 gid、文件名和录像类型，这里用不到
 */
public class TIME {

	private String startTime;
	private String endTime;

	public TIME(String startTime, String endTime, String gid, String fileName) {
		// Chains to the five-argument constructor with a null record type.
		this(startTime, endTime, gid, fileName, null);
	}

	public TIME(String startTime, String endTime, String gid, String fileName, String recordType) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
