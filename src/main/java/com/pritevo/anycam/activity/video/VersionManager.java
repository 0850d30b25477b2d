/*
 * Keeps one process-wide device version type. getInstance creates the holder on its first call and
 * returns the same one afterwards.
 */
package com.pritevo.anycam.activity.video;

/**
 * 设备版本类型管理
 */
public class VersionManager {
	private static VersionManager mInstance = null;
	public final static int VERSION_TYPE_1=0;
	public final static int VERSION_TYPE_2=1;
	private int nVersionType=VERSION_TYPE_1;
	private VersionManager(){
	}
	/**
	 * Any value other than the two constants is ignored, and the previous type stays in place.
	 */
	public void setVersionType(int type){
		if(type==VERSION_TYPE_1 || type==VERSION_TYPE_2)
			nVersionType=type;
	}
	public int getVersionType(){
		return nVersionType;
	}
	
	public static VersionManager getInstance(){
		if(null == mInstance)
			mInstance=new VersionManager();
		return mInstance;
	}
}
