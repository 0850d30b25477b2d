/*
 * Recording settings for one channel: channel number, enable flag, a StreamLv1 value, an
 * always-armed flag and a list of ArmTime entries held by reference. Fields and accessors map one
 * to one, with no checks.
 */
package com.pritevo.anycam.api.bean.setting;

import java.util.List;

public class VideoRecordList {

	int Channel;
	boolean ChannelOpen;                     //非使能和使能状态
	int StreamLv1;
	boolean IsAllTheTime;									//一直布防
	List<ArmTime> armTime;
	/**
	 * The list is printed through List.toString, which calls each ArmTime's toString.
	 */
	@Override
	public String toString() {
		return "VideoRecordList [Channel=" + Channel + ", "
				+ "ChannelOpen=" + ChannelOpen + ", "
				+ "StreamLv1=" + StreamLv1 + ", "
				+ "IsAllTheTime=" + IsAllTheTime + ", "
				+ "armTime=" + armTime + "]";
	}
	/**
	 * Leaves the ints at 0, the booleans false and armTime null.
	 */
	public VideoRecordList() {
		super();
	}
	public VideoRecordList(int channel, boolean channelOpen, int streamLv1, boolean isAllTheTime, List<ArmTime> armTime) {
		super();
		Channel = channel;
		ChannelOpen = channelOpen;
		StreamLv1 = streamLv1;
		IsAllTheTime = isAllTheTime;
		this.armTime = armTime;
	}
	public int getChannel() {
		return Channel;
	}
	public void setChannel(int channel) {
		Channel = channel;
	}
	public boolean isChannelOpen() {
		return ChannelOpen;
	}
	public void setChannelOpen(boolean channelOpen) {
		ChannelOpen = channelOpen;
	}
	public int getStreamLv1() {
		return StreamLv1;
	}
	public void setStreamLv1(int streamLv1) {
		StreamLv1 = streamLv1;
	}
	/**
	 * With isIsAllTheTime and setIsAllTheTime, bean introspection names this property
	 * isAllTheTime.
	 */
	public boolean isIsAllTheTime() {
		return IsAllTheTime;
	}
	public void setIsAllTheTime(boolean isAllTheTime) {
		IsAllTheTime = isAllTheTime;
	}
	public List<ArmTime> getArmTime() {
		return armTime;
	}
	public void setArmTime(List<ArmTime> armTime) {
		this.armTime = armTime;
	}
}
