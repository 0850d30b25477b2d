/*
 * Holds the parameters for one playback session. The session connects either over the internet by
 * GID or on the LAN by IP and port, with credentials in both cases, plus a channel, a stream mode
 * and quality, and an optional file to replay. Each constructor sets connectType to match the
 * fields it fills, and the setters fill in the rest afterwards. clone builds a new instance field
 * by field rather than calling Object.clone.
 */
package com.pritevo.anycam.activity.video;

/**
 * 播放类型--局域网IP/互联网GID
 * 
 */
public class PlayArguments implements Cloneable{

	/** 互联网 **/
	public static final int CODE_CONNECT_GID = 0;
	/** 局域网 **/
	public static final int CODE_CONNECT_IP = 1;
	/** 本地（SD卡/电脑）文件 **/
	public static final int CODE_FILE_SD = 0;
	/** 云端文件 **/
	public static final int CODE_FILE_CLOUD = 1;
	/**
	 * 监视通道号
	 **/
	public int channel;
	/***************IP 连接************************/
	public String ip = null;
	public int port;
	public String user = null;
	public String pwd = null;
	/************* GID 连接*************************/

	public String gid = null;
	/**
	 * 互联网流模式
	 **/
	public int steamMode;

	/**
	 * 互联网流模式等级
	 * */
	public int dataType;
	/**
	 * 本地文件回放文件名
	 **/
	public String playFile = null;

	/**
	 * 0: 互联网， 1：局域网
	 */
	public int connectType = 0;

	/**
	 * GID form: ip stays null and port stays 0.
	 */
	public PlayArguments(String gid, String user, String pwd) {
		this.gid = gid;
		this.user = user;
		this.pwd = pwd;
		this.connectType = CODE_CONNECT_GID;
	}

	/**
	 * IP form: gid stays null.
	 */
	public PlayArguments(String ip, int port, String user, String pwd) {
		this.ip = ip;
		this.port = port;
		this.user = user;
		this.pwd = pwd;
		this.connectType = CODE_CONNECT_IP;
	}

	/**
	 * CODE_FILE_SD and CODE_CONNECT_GID are both 0 but belong to different fields.
	 */
	public int fileType = CODE_FILE_SD;
	/**
	 * 是否由告警消息跳转播放
	 */
	public boolean isAlarm = false;

	public void setChannel(int ch) {
		this.channel = ch;
	}

	public void setStreamModeAndDataType(int streamMode, int dataType) {
		this.steamMode = streamMode;
		this.dataType = dataType;
	}

	public void setPlayFile(String file, int fileType) {
		this.playFile = file;
		this.fileType = fileType;
	}

	/**
	 * Starts from the GID constructor and then overwrites connectType, ip and port, so an IP
	 * instance clones back into IP mode. If an exception occurs the result is null, so callers
	 * must handle a null return.
	 */
	@Override
	protected PlayArguments clone() {
		PlayArguments tmp = null;
		try {
			tmp = new PlayArguments(gid, user, pwd);
			tmp.channel = channel;
			tmp.connectType = connectType;
			tmp.playFile = playFile;
			tmp.ip = ip;
			tmp.port = port;
			tmp.steamMode = steamMode;
			tmp.dataType = dataType;
			tmp.fileType = fileType;
		} catch (Exception e) {
			e.printStackTrace();
			tmp = null;
		}
		return tmp;
	}
}
