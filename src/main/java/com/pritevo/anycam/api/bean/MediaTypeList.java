/*
 * Holds one media device type as strings: parent id, type id, name and icon. It has setters only.
 */
package com.pritevo.anycam.api.bean;

/**
 * 分享媒体设备类型
 */
public class MediaTypeList {

	private String parentid;
	private String typeid;
	private String typename;
	private String icon;

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
