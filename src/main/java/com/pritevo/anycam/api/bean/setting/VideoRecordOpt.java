/*
 * Holds a recording plan: a flag for recording closed and a list of VideoRecordList entries. It
 * has getters and setters.
 */
package com.pritevo.anycam.api.bean.setting;

import java.util.List;

/**
 * 录像计划 (VideoRecordOpt)
 */
public class VideoRecordOpt {

	/**
	 * True means recording is closed.
	 */
	private boolean videoRecClose;
	private List<VideoRecordList> videoRecordList;

	public boolean isVideoRecClose() {
		return videoRecClose;
	}

	public void setVideoRecClose(boolean videoRecClose) {
		this.videoRecClose = videoRecClose;
	}

	public List<VideoRecordList> getVideoRecordList() {
		return videoRecordList;
	}

	public void setVideoRecordList(List<VideoRecordList> videoRecordList) {
		this.videoRecordList = videoRecordList;
	}
}
