/*
 * Holds one message entry of five strings: id, title, content, content id and added time. It has
 * setters only.
 */
package com.pritevo.anycam.api.bean;

/**
 * 消息 (mlist)
 */
public class InfoList {

	private String mid;
	private String title;
	private String content;
	private String contentid;
	private String addtime;

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
