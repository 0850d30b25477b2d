package com.pritevo.anycam.notification;

public class NotifiyUtils {
	
	private INotify notifyType;

	/**
	 * 设置通知类型 由 INotify 决定
	 * @param notifyType  提示的类型 ,如提示音,震动 等等
	 */
	public void setNotifyType(INotify notifyType) {
		this.notifyType = notifyType;
	}

	/**
	 * 启动通知
	 * @return   true 表示正常启动
	 *            false 表示 参数设置有误
	 * 	 
	 */
	public boolean startNotify() {

		boolean isStartSuccess;

		if (notifyType == null) {
			isStartSuccess = false; //  通知类型设置有误
		} else {
			notifyType.stopNotify();  //防止在不停的执行,先关闭上次的状态
			// init must run before notifyUser. For sound, stopNotify releases the player and init
			// creates a new one, so skipping init leaves nothing to play.
			notifyType.init();
			notifyType.notifyUser();
			isStartSuccess = true;

		}

		return isStartSuccess;

	}

	/**
	 * 停止通知
	 */
	public void stop() {

		if (notifyType != null) {
			
			notifyType.stopNotify();
		}

	}

}
