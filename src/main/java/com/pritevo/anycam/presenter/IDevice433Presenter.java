/*
 * Declares requests for a gateway's 433 devices: setting left-behind flags singly or by list,
 * writing and reading the gateway alarm flag, and sending trigger links.
 */
package com.pritevo.anycam.presenter;

import com.pritevo.anycam.api.bean.TriggerInfo;

public interface IDevice433Presenter {
	void set433LeftBehindSingle(String gwdevno, String acode, String leftflag);
	
	void set433LeftBehind(String userName, String listdevice);
	
	void senGwalarmflag(String gwdevno, String alarmflag);
	
	void getGwalarmflag(String gwdevno);
	
	void send433Link(TriggerInfo info, boolean isDelete);
}
