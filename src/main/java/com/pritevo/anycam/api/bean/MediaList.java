/*
 * Holds one shared media device entry as fourteen strings, including type, device number, name,
 * login user and password, channel count, place and image URL. It has setters only.
 */
package com.pritevo.anycam.api.bean;

/**
 * 分享的媒体设备 (vlist)
 */
public class MediaList {

	private String typeid;
	private String rid;
	private String devno;
	private String devname;
	private String devuser;
	private String devpwd;
	private String chanums;
	private String devgps;
	private String devplace;
	private String descripiton;
	private String activities;
	private String showflag;
	private String imgurl;
	private String contentid;

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public void setDevno(String devno) {
		this.devno = devno;
	}

	public void setDevname(String devname) {
		this.devname = devname;
	}

	public void setDevuser(String devuser) {
		this.devuser = devuser;
	}

	public void setDevpwd(String devpwd) {
		this.devpwd = devpwd;
	}

	public void setChanums(String chanums) {
		this.chanums = chanums;
	}

	public void setDevgps(String devgps) {
		this.devgps = devgps;
	}

	public void setDevplace(String devplace) {
		this.devplace = devplace;
	}

	public void setDescripiton(String descripiton) {
		this.descripiton = descripiton;
	}

	public void setActivities(String activities) {
		this.activities = activities;
	}

	public void setShowflag(String showflag) {
		this.showflag = showflag;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}
}
