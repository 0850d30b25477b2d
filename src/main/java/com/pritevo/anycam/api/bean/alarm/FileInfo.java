/*
 * File entry tied to an alarm and stored by the xUtils database layer in table "fileinfo". It
 * holds the alarm id twice: once as a plain alarmId column, and once as a link to an AlarmInfo row
 * through the "alarminfo" column, which references that row's id. The two are set separately and
 * nothing in this class keeps them in step.
 */
package com.pritevo.anycam.api.bean.alarm;

import com.pritevo.anycam.api.bean.EntryBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="fileinfo")
public class FileInfo extends EntryBase{
	
	/**
	 * This constant has the same value as AlarmInfo.ALARM_COLUMN_ALARMID, so both tables name
	 * their alarm id column "alarmId".
	 */
	public static final String FILE_COLUMN_ALARMID = "alarmId";
	public static final String FILE_COLUMN_FILENAME = "fileName";
	
	
    @Column(column=FILE_COLUMN_ALARMID)
    long alarmId;
    
    @Column(column="filename")
    String fileName;
    
    @Column(column="filetype")
    int  fileType;
    
    @Column(column="triggertype")
    String triggerType;
    
    @Column(column = "channelno")
    int channelNo;
    
    @Column(column = "bucket")
    String bucket;
    
    @Foreign(column = "alarminfo", foreign = "id")
    private AlarmInfo info;
    
    /**
     * Unlike the annotated fields above, location has no column annotation.
     */
    int location;

    
    public AlarmInfo getInfo() {
		return info;
	}

	public void setInfo(AlarmInfo info) {
		this.info = info;
	}

	public FileInfo() {
		super();
	}

	@Override
	public String toString() {
		// Because info is included, this also prints the linked AlarmInfo and, through it, that
		// alarm's device.
		return 
				"FileInfo [alarmId=" + alarmId + ", fileName=" + fileName + ", fileType=" + fileType + ", triggerType="
						+ triggerType + ", channelNo=" + channelNo + ", bucket=" + bucket + ", info=" + info
						+ ", location=" + location + "]";
	}

	/**
	 * The channel argument is stored as channelNo. The constructor never sets info, so it stays
	 * null until setInfo is called.
	 */
	public FileInfo(long alarmId, String fileName, int fileType, String triggerType, int channel, String bucket,
			int location) {
		super();
		this.alarmId = alarmId;
		this.fileName = fileName;
		this.fileType = fileType;
		this.triggerType = triggerType;
		this.channelNo = channel;
		this.bucket = bucket;
		this.location = location;
	}

	public long getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(long alarmId) {
		this.alarmId = alarmId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(String triggerType) {
		this.triggerType = triggerType;
	}

	public int getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}

	public String getBucket() {
		return bucket;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	
}
