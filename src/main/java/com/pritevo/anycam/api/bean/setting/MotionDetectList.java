/*
 * Motion-detection settings for one channel, kept as a plain bean with no logic beyond storing and
 * printing values. The getters and setters read and write fields directly. The ArmTime list is
 * kept as the caller's reference rather than copied, so later changes to that list show through
 * this object. MotionDetectOpt groups several of these in a list.
 */
package com.pritevo.anycam.api.bean.setting;

import java.util.List;

public class MotionDetectList {

	int channel;                             //通道号
	boolean reSuc;
	boolean ChannelOpen;                     //非使能和使能状态
	boolean enablePush;
	/**
	 * No ranges are checked here: sensitivity, photoNum, photoItvMs and both durations accept any
	 * int, including negatives and zero.
	 */
	int sensitivity;                          //灵敏度

	int photoNum;									 //拍照数量
	int photoItvMs;									 //拍照间隔

	int preRecVideoSec;								//预录视频时间; 单位(秒)
	int recVideoDurSec;								//录像时间; 单位(秒)

	boolean audioAlarm;									//音频报警
	boolean localPhoto;
	boolean localVideo;
	boolean cloudPhoto;
	boolean cloudVideo;

	boolean isAllTheTime;									//一直布防
	/**
	 * Held by reference, and null unless it was set through the full constructor or setArmtime.
	 */
	List<ArmTime> armtime;

	@Override
	public String toString() {
		// Lists every field; armtime is printed by List.toString, which calls each ArmTime's
		// toString.
		return "MotionDetectList ["
				+ "channel=" + channel + ", "
				+ "reSuc=" + reSuc + ", "
				+ "ChannelOpen=" + ChannelOpen + ", "
				+ "enablePush=" + enablePush + ", "
				+ "sensitivity=" + sensitivity + ", "
				+ "photoNum=" + photoNum + ", "
				+ "photoItvMs=" + photoItvMs + ", "
				+ "preRecVideoSec=" + preRecVideoSec + ", "
				+ "recVideoDurSec=" + recVideoDurSec + ", "
				+ "audioAlarm=" + audioAlarm + ", "
			    + "localPhoto=" + localPhoto + ", "
				+ "localVideo=" + localVideo + ", "
				+ "cloudPhoto=" + cloudPhoto + ", "
				+ "cloudVideo=" + cloudVideo + ", "
				+ "isAllTheTime=" + isAllTheTime + ", "
				+ "armtime=" + armtime + "]";
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public boolean isReSuc() {
		return reSuc;
	}

	public void setReSuc(boolean reSuc) {
		this.reSuc = reSuc;
	}

	public boolean isChannelOpen() {
		return ChannelOpen;
	}

	public void setChannelOpen(boolean channelOpen) {
		ChannelOpen = channelOpen;
	}

	public boolean isEnablePush() {
		return enablePush;
	}

	public void setEnablePush(boolean enablePush) {
		this.enablePush = enablePush;
	}

	public int getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(int sensitivity) {
		this.sensitivity = sensitivity;
	}

	public int getPhotoNum() {
		return photoNum;
	}

	public void setPhotoNum(int photoNum) {
		this.photoNum = photoNum;
	}

	public int getPhotoItvMs() {
		return photoItvMs;
	}

	public void setPhotoItvMs(int photoItvMs) {
		this.photoItvMs = photoItvMs;
	}

	public int getPreRecVideoSec() {
		return preRecVideoSec;
	}

	public void setPreRecVideoSec(int preRecVideoSec) {
		this.preRecVideoSec = preRecVideoSec;
	}

	public int getRecVideoDurSec() {
		return recVideoDurSec;
	}

	public void setRecVideoDurSec(int recVideoDurSec) {
		this.recVideoDurSec = recVideoDurSec;
	}

	public boolean isAudioAlarm() {
		return audioAlarm;
	}

	public void setAudioAlarm(boolean audioAlarm) {
		this.audioAlarm = audioAlarm;
	}

	public boolean isLocalPhoto() {
		return localPhoto;
	}

	public void setLocalPhoto(boolean localPhoto) {
		this.localPhoto = localPhoto;
	}

	public boolean isLocalVideo() {
		return localVideo;
	}

	public void setLocalVideo(boolean localVideo) {
		this.localVideo = localVideo;
	}

	public boolean isCloudPhoto() {
		return cloudPhoto;
	}

	public void setCloudPhoto(boolean cloudPhoto) {
		this.cloudPhoto = cloudPhoto;
	}

	public boolean isCloudVideo() {
		return cloudVideo;
	}

	public void setCloudVideo(boolean cloudVideo) {
		this.cloudVideo = cloudVideo;
	}

	/**
	 * The pair isAllTheTime/setAllTheTime gives bean introspection the property name allTheTime,
	 * not isAllTheTime.
	 */
	public boolean isAllTheTime() {
		return isAllTheTime;
	}

	public void setAllTheTime(boolean isAllTheTime) {
		this.isAllTheTime = isAllTheTime;
	}

	public List<ArmTime> getArmtime() {
		return armtime;
	}

	public void setArmtime(List<ArmTime> armtime) {
		this.armtime = armtime;
	}

	/**
	 * The sixteen positional parameters follow the field declaration order. Several booleans sit
	 * next to each other (localPhoto, localVideo, cloudPhoto, cloudVideo, isAllTheTime), so two
	 * swapped arguments still compile.
	 */
	public MotionDetectList(int channel, boolean reSuc, boolean channelOpen,
			boolean enablePush, int sensitivity, int photoNum, int photoItvMs,
			int preRecVideoSec, int recVideoDurSec, boolean audioAlarm,
			boolean localPhoto, boolean localVideo, boolean cloudPhoto,
			boolean cloudVideo, boolean isAllTheTime, List<ArmTime> armtime) {
		super();
		this.channel = channel;
		this.reSuc = reSuc;
		// Assigned without this because the field ChannelOpen differs in case from the parameter
		// channelOpen.
		ChannelOpen = channelOpen;
		this.enablePush = enablePush;
		this.sensitivity = sensitivity;
		this.photoNum = photoNum;
		this.photoItvMs = photoItvMs;
		this.preRecVideoSec = preRecVideoSec;
		this.recVideoDurSec = recVideoDurSec;
		this.audioAlarm = audioAlarm;
		this.localPhoto = localPhoto;
		this.localVideo = localVideo;
		this.cloudPhoto = cloudPhoto;
		this.cloudVideo = cloudVideo;
		this.isAllTheTime = isAllTheTime;
		this.armtime = armtime;
	}

	/**
	 * Leaves every int at 0, every boolean false and armtime null.
	 */
	public MotionDetectList() {
		super();
	}
	

}
