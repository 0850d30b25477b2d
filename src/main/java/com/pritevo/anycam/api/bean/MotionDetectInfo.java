/*
 * Holds a device's motion-detection alarm settings: the push switch, sensitivity, photo and video
 * capture amounts, where captures are stored, and a weekly schedule list. It is a plain holder
 * with paired accessors. No setter checks ranges or keeps related fields in step, so consistency
 * is left to whoever fills it. Booleans start false, ints start 0 and the list starts null until
 * set.
 */
package com.pritevo.anycam.api.bean;

import java.util.List;

public class MotionDetectInfo {
	
	private boolean 	EnablePush; // 是否开启推送，true 开启，false 未开启 MotionDetect 服务
	private int Sensitivity; // 灵敏度
	private int	PhotoNum; // 拍照数目
	private int 	PhotoItvMs;// 拍照时间间隔，拍第一张之后，经过 PhotoItvMs 秒后拍下一张。
	private int 	PreRecVideoSec; // 预录视频时长，单位为秒。
	private int 	RecVideoDurSe; // 录像时长，单位为秒。
	/**
	 * Stored as an int, so the 000 pattern in the note is held as 0, while 111 and 222 keep their
	 * values.
	 */
	private int 	Channel; //  图片 存放 的目 的端: 云存 或本地 ，111:表示本地图片与视频，222:云存图片，000:本地云存图片与视频，其他值可设置各存储到哪个目的端
	/**
	 * These per-destination booleans are separate from Channel, and setting one never updates the
	 * other.
	 */
	private boolean	ChannelOpen;
	private boolean	LocalPhoto;
	private boolean	LocalVideo;
	private boolean	CloudPhoto;
	private boolean CloudVideo;
	
	
	private boolean IsAllTheTime;//是否全时开启常开
	private boolean VideoRecClose;//是否关闭录像
	private boolean MDetectClose;//是否关闭截图
	
	private int StreamLvl;//报警图片分辨率
	
	public int getStreamLvl() {
		return StreamLvl;
	}
	public void setStreamLvl(int streamLvl) {
		StreamLvl = streamLvl;
	}
	public boolean isVideoRecClose() {
		return VideoRecClose;
	}
	public void setVideoRecClose(boolean videoRecClose) {
		VideoRecClose = videoRecClose;
	}
	/**
	 * getList returns this same list object, not a copy, so changes made through it alter these
	 * settings. It stays null until setList is called.
	 */
	private List<WeekDayInfo> list;

	public List<WeekDayInfo> getList() {
		return list;
	}
	public void setList(List<WeekDayInfo> list) {
		this.list = list;
	}
	public boolean isMDetectClose() {
		return MDetectClose;
	}
	public void setMDetectClose(boolean mDetectClose) {
		MDetectClose = mDetectClose;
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
	public boolean isEnablePush() {
		return EnablePush;
	}
	public void setEnablePush(boolean enablePush) {
		EnablePush = enablePush;
	}
	public int getSensitivity() {
		return Sensitivity;
	}
	public void setSensitivity(int sensitivity) {
		Sensitivity = sensitivity;
	}
	public int getPhotoNum() {
		return PhotoNum;
	}
	public void setPhotoNum(int photoNum) {
		PhotoNum = photoNum;
	}
	public int getPhotoItvMs() {
		return PhotoItvMs;
	}
	public void setPhotoItvMs(int photoItvMs) {
		PhotoItvMs = photoItvMs;
	}
	public int getPreRecVideoSec() {
		return PreRecVideoSec;
	}
	public void setPreRecVideoSec(int preRecVideoSec) {
		PreRecVideoSec = preRecVideoSec;
	}
	public int getRecVideoDurSe() {
		return RecVideoDurSe;
	}
	public void setRecVideoDurSe(int recVideoDurSe) {
		RecVideoDurSe = recVideoDurSe;
	}
	public boolean isLocalPhoto() {
		return LocalPhoto;
	}
	public void setLocalPhoto(boolean localPhoto) {
		LocalPhoto = localPhoto;
	}
	public boolean isLocalVideo() {
		return LocalVideo;
	}
	public void setLocalVideo(boolean localVideo) {
		LocalVideo = localVideo;
	}
	public boolean isCloudPhoto() {
		return CloudPhoto;
	}
	public void setCloudPhoto(boolean cloudPhoto) {
		CloudPhoto = cloudPhoto;
	}
	public boolean isCloudVideo() {
		return CloudVideo;
	}
	public void setCloudVideo(boolean cloudVideo) {
		CloudVideo = cloudVideo;
	}
	public boolean isIsAllTheTime() {
		return IsAllTheTime;
	}
	public void setIsAllTheTime(boolean isAllTheTime) {
		IsAllTheTime = isAllTheTime;
	}
	
}
