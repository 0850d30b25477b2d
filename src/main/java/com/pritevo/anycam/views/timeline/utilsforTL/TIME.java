package com.pritevo.anycam.views.timeline.utilsforTL;

/**
 * 一段录像：起止时间（yyyyMMddHHmmss）、设备 gid、文件名和录像类型
 */
public class TIME {

	private String startTime;
	private String endTime;
	private String gid;
	private String fileName;
	private String recordType;

	public TIME(String startTime, String endTime, String gid, String fileName) {
		this(startTime, endTime, gid, fileName, null);
	}

	public TIME(String startTime, String endTime, String gid, String fileName, String recordType) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.gid = gid;
		this.fileName = fileName;
		this.recordType = recordType;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}
}
