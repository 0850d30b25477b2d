/*
 * Read-only holder of a sensor's id, name and com name. The fields start null and have no setters.
 */
package com.pritevo.anycam.model;

/**
 * 网关下的 433 传感器（sen_info 的 slist 项：senid、senname、comname）
 */
public class SensorDeviceModel {

	private String senid;
	private String senname;
	private String comname;

	public String getSenid() {
		return senid;
	}

	public String getSenname() {
		return senname;
	}

	public String getComname() {
		return comname;
	}
}
