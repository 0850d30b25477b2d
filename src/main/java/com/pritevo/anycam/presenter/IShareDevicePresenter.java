/*
 * Declares device sharing, fetching the shared-account list and deleting a shared device, with
 * paired success and failure result codes.
 */
package com.pritevo.anycam.presenter;

import com.pritevo.anycam.api.bean.DeviceInfo;

public interface IShareDevicePresenter {
	/**
	 * Codes come in pairs: each odd value is a success and the next even value is the matching
	 * failure.
	 */
	public static final int DELSUC=1;
	public static final int DELFAIL=2;
	public static final int GETSHARESUC=3;
	public static final int GETSHAREFAIL=4;
	public static final int SHARESUC=5;
	public static final int SHAREFAIL=6;
	
	void shareDevice(String userName, DeviceInfo devInfo);
	void GetShareAccount(String userName);
	void DelShareDev(String userName, String devno);
}
