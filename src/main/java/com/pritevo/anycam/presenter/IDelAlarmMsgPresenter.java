/*
 * Two delete calls, one keyed by a device gid string and one by a long id.
 */
package com.pritevo.anycam.presenter;

public interface IDelAlarmMsgPresenter {

	void delMsgByDev(String gid);

	void delMsgById(long alarmId);
}
