/*
 * Holds one notice entry of five strings: id, title, content, type and added time. It is filled
 * through setters and has no getters.
 */
package com.pritevo.anycam.api.bean;

/**
 * 自定义通告 (alist)
 */
public class AdList {

	private String adid;
	private String title;
	private String content;
	private String adtype;
	private String addtime;

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAdtype(String adtype) {
		this.adtype = adtype;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
