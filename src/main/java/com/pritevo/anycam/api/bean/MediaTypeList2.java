/*
 * Pairs one media type with a list of further types. It has setters only.
 */
package com.pritevo.anycam.api.bean;

import java.util.List;

/**
 * 媒体设备类型及其子类型
 */
public class MediaTypeList2 {

	private MediaTypeList mTlist;
	private List<MediaTypeList> list;

	public void setmTlist(MediaTypeList mTlist) {
		this.mTlist = mTlist;
	}

	public void setList(List<MediaTypeList> list) {
		this.list = list;
	}
}
