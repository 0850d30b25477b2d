/*
 * Holds one device's record in two forms: as a row of the deviceinfo table, through the xUtils
 * column annotations on the fields, and as an Android Parcelable that can be passed between
 * components. Parceling runs through writeToParcel and the protected Parcel constructor, and these
 * two must handle the same fields in the same order. Every value except alarmChannel is kept as a
 * String, flags included, so callers compare text rather than numbers. clone gives a separate
 * object for callers that need to change a device without touching the one they were handed.
 */
package com.pritevo.anycam.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * After xUtils creates the table it runs this SQL, so no two rows may share the same did and
 * devname pair. An insert that repeats a stored pair fails on the unique index.
 */
@Table(name = "deviceinfo", execAfterTableCreated = "CREATE UNIQUE INDEX index_name ON deviceinfo(did,devname)")
public class DeviceInfo extends EntryBase implements Parcelable,Cloneable {

	@Column(column = "did")
	protected String      did;
	/**
	 * The column names are exposed as constants so query code can refer to them without repeating
	 * the literals. DEV_COLUMN_GID holds the name of the devno column.
	 */
	public static final String DEV_COLUMN_GID = "devno";
	@Column(column = DEV_COLUMN_GID)
	protected String       devno;
	public static final String DEV_COLUMN_NAME = "devname";
	@Column(column = DEV_COLUMN_NAME)
	protected String       devname;                                                           // "设备名称";
	@Column(column = "devuser")
	private String         devuser;                                                           // "设备用户";
	@Column(column = "devpwd")
	private String         devpwd;                                                            // "设备密码";
	@Column(column = "chanums")
	private String         chanums;                                                           // "通道数量"
	@Column(column = "pushflag")
	private String         pushflag;                                                          // "消息推送";
	@Column(column = "shareflag")
	private String         shareflag;                                                         // "设备分享";
	@Column(column = "talkflag")
	private String         talkflag;                                                          // "对讲开关";
	@Column(column = "voiceflag")
	private String         voiceflag;                                                         // "声控模式";

	@Column(column = "pubflag")
	private String         pubflag;                                                           // "是否是公有设备";
	@Column(column = "recflag")
	private String         recflag;                                                           // "是否开启本地视频录制";
	@Column(column = "comid")
	private String         comid;
	/** 网关标志 0：普通设备，1：网关设备*/
	@Column(column = "gwflag")
	private String         gwflag;
	@Column(column = "storagerid")
	private String         storagerid;                                                        // "设备storager编号";
	@Column(column = "ownerflag")
	private String         ownerflag;                                                         //设备是否属主
	@Column(column = "gidtype")
	private String         gidtype;
	private int alarmChannel = 0;
	@Column( column="openflag" )
	private String openflag;
	@Column( column="openkey" )
	private String openkey;
	/**
	 * The annotation here applies to lockdelay, even though a doc comment sits between them. The
	 * accessors for this field are getOpenDelay and setOpenDelay.
	 */
	@Column( column="lockdelay" )
	/**smartlock delay open time*/
	private String lockdelay;

	public DeviceInfo() {
	}

	@Override
	public String toString() {
		return "DeviceInfo [did=" + did + ", devno=" + devno + ", devname="
				+ devname + ", devuser=" + devuser + ", devpwd=" + devpwd
				+ ", chanums=" + chanums + ", pushflag=" + pushflag
				+ ", shareflag=" + shareflag + ", talkflag=" + talkflag
				+ ", voiceflag=" + voiceflag + ", pubflag=" + pubflag
				+ ", recflag=" + recflag + ", comid=" + comid + ", gwflag=" + gwflag
				+ ", storagerid=" + storagerid + ", ownerflag=" + ownerflag
				+ ", gidtype=" + gidtype + "]";
	}

	/**
	 * Android finds this public static field by its exact name to rebuild instances.
	 * createFromParcel always builds a plain DeviceInfo through the Parcel constructor.
	 */
	public static final Parcelable.Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {

		@Override
		public DeviceInfo createFromParcel(Parcel source) {
			return new DeviceInfo(source);
		}

		@Override
		public DeviceInfo[] newArray(int size) {
			return new DeviceInfo[size];
		}
	};

	/**
	 * Reads the values back in exactly the order writeToParcel writes them: 17 strings, then
	 * alarmChannel as an int, then three more strings. A field added, removed or moved on only one
	 * side shifts every later read and mixes values up. The constructor is protected so subclasses
	 * can chain to it.
	 */
	protected DeviceInfo( Parcel parcel ) {
		did = parcel.readString();
		devno = parcel.readString();
		devname = parcel.readString();

		devuser = parcel.readString();
		devpwd = parcel.readString();
		chanums = parcel.readString();

		pushflag = parcel.readString();
		shareflag = parcel.readString();
		talkflag = parcel.readString();
		voiceflag = parcel.readString();

		pubflag = parcel.readString();
		recflag = parcel.readString();
		comid = parcel.readString();

		gwflag = parcel.readString();
		storagerid = parcel.readString();
		ownerflag = parcel.readString();
		gidtype = parcel.readString();

		alarmChannel = parcel.readInt();
		openflag = parcel.readString();
		openkey = parcel.readString();
		lockdelay = parcel.readString();
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getDevno() {
		return devno;
	}

	public void setDevno(String devno) {
		this.devno = devno;
	}

	public String getDevname() {
		return devname;
	}

	public void setDevname(String devname) {
		this.devname = devname;
	}

	public String getDevuser() {
		return devuser;
	}

	public void setDevuser(String devuser) {
		this.devuser = devuser;
	}

	public String getDevpwd() {
		return devpwd;
	}

	public void setDevpwd(String devpwd) {
		this.devpwd = devpwd;
	}

	public String getChanums() {
		return chanums;
	}

	public void setChanums(String chanums) {
		this.chanums = chanums;
	}

	public String getPushflag() {
		return pushflag;
	}

	public void setPushflag(String pushflag) {
		this.pushflag = pushflag;
	}

	public String getShareflag() {
		return shareflag;
	}

	public void setShareflag(String shareflag) {
		this.shareflag = shareflag;
	}

	public String getTalkflag() {
		return talkflag;
	}

	public void setTalkflag(String talkflag) {
		this.talkflag = talkflag;
	}

	public String getVoiceflag() {
		return voiceflag;
	}

	public void setVoiceflag(String voiceflag) {
		this.voiceflag = voiceflag;
	}

	public String getPubflag() {
		return pubflag;
	}

	public void setPubflag(String pubflag) {
		this.pubflag = pubflag;
	}

	public String getRecflag() {
		return recflag;
	}

	public void setRecflag(String recflag) {
		this.recflag = recflag;
	}

	public String getComid() {
		return comid;
	}

	public void setComid(String comid) {
		this.comid = comid;
	}

	public String getGwflag() {
		return gwflag;
	}

	public void setGwflag(String gwflag) {
		this.gwflag = gwflag;
	}

	public String getStoragerid() {
		return storagerid;
	}

	public void setStoragerid(String storagerid) {
		this.storagerid = storagerid;
	}

	public String getOwnerflag() {
		return ownerflag;
	}

	public void setOwnerflag(String ownerflag) {
		this.ownerflag = ownerflag;
	}

	public String getGidtype() {
		return gidtype;
	}

	public void setGidtype(String gidtype) {
		this.gidtype = gidtype;
	}

	public String getOpenkey() {
		return openkey;
	}

	public void setOpenkey(String openkey) {
		this.openkey = openkey;
	}

	public String getOpenflag() {
		return openflag;
	}

	public void setOpenflag(String openflag) {
		this.openflag = openflag;
	}
	
	/**
	 * Reads the lockdelay field, which is stored in the lockdelay column.
	 */
	public String getOpenDelay() {
		return lockdelay;
	}

	public void setOpenDelay(String lockdelay) {
		this.lockdelay = lockdelay;
	}

	public static Parcelable.Creator<DeviceInfo> getCREATOR() {
		return CREATOR;
	}

	public int getAlarmChannel() {
		return alarmChannel;
	}

	public void setAlarmChannel(int alarmChannel) {
		this.alarmChannel = alarmChannel;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * writeString accepts null, and the matching readString returns null, so unset fields survive
	 * the round trip as null.
	 */
	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		dest.writeString(did);
		dest.writeString(devno);
		dest.writeString(devname);

		dest.writeString(devuser);
		dest.writeString(devpwd);
		dest.writeString(chanums);

		dest.writeString(pushflag);
		dest.writeString(shareflag);
		dest.writeString(talkflag);
		dest.writeString(voiceflag);

		dest.writeString(pubflag);
		dest.writeString(recflag);
		dest.writeString(comid);

		dest.writeString(gwflag);
		dest.writeString(storagerid);
		dest.writeString(ownerflag);
		dest.writeString(gidtype);

		dest.writeInt(alarmChannel);
		dest.writeString(openflag);
		dest.writeString(openkey);
		dest.writeString(lockdelay);
	}

	/**
	 * The cast assumes super.clone returns a DeviceInfo. If CloneNotSupportedException is thrown,
	 * the trace is printed and this same instance is returned instead of a copy.
	 */
	@Override
	public DeviceInfo clone(){
		DeviceInfo deviceInfo = null;
		try {
			deviceInfo = (DeviceInfo)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			deviceInfo =  this;
		}
		return deviceInfo;
	}
}
