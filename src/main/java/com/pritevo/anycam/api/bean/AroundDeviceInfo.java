/*
 * Extends DeviceInfo with place, GPS, activity, display-flag and content fields for a public
 * device. Only imgUrl can be read back through this class.
 */
package com.pritevo.anycam.api.bean;

/**
 * 周边（公共）设备，按普通设备播放，所以继承 DeviceInfo
 */
public class AroundDeviceInfo extends DeviceInfo {

	private String typeId;
	private String rid;
	private String devgps;
	private String devPlace;
	private String activities;
	private String showFlag;
	private String imgUrl;
	private String contentid;

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public void setDevgps(String devgps) {
		this.devgps = devgps;
	}

	public void setDevPlace(String devPlace) {
		this.devPlace = devPlace;
	}

	public void setActivities(String activities) {
		this.activities = activities;
	}

	public void setShowFlag(String showFlag) {
		this.showFlag = showFlag;
	}

	/**
	 * The only field with a getter. The other fields are exposed only through setters.
	 */
	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}
}
