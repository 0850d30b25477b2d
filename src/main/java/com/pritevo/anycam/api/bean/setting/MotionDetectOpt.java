/*
 * Top-level motion-detection option: an overall MDetectClose flag plus a list of MotionDetectList
 * entries, each carrying its own channel number. The list is held by reference, and toString
 * prints the flag and list together.
 */
package com.pritevo.anycam.api.bean.setting;

import java.util.List;

public class MotionDetectOpt {

	boolean MDetectClose;
	List<MotionDetectList> motionDetectList;

	public boolean isMDetectClose() {
		return MDetectClose;
	}

	public void setMDetectClose(boolean mDetectClose) {
		MDetectClose = mDetectClose;
	}

	public List<MotionDetectList> getMotionDetectList() {
		return motionDetectList;
	}

	public void setMotionDetectList(List<MotionDetectList> motionDetectList) {
		this.motionDetectList = motionDetectList;
	}

	public MotionDetectOpt(boolean mDetectClose,
			List<MotionDetectList> motionDetectList) {
		super();
		MDetectClose = mDetectClose;
		this.motionDetectList = motionDetectList;
	}

	/**
	 * Leaves MDetectClose false and the list null.
	 */
	public MotionDetectOpt() {
		super();
	}

	@Override
	public String toString() {
		return "MotionDetectOpt [MDetectClose=" + MDetectClose
				+ ", motionDetectList=" + motionDetectList + "]";
	}
	
}
