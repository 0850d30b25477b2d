/*
 * Three-step contract: call init first, then notifyUser and stopNotify.
 */
package com.pritevo.anycam.notification;

/**
 * 报警提示方式（声音、震动）
 */
public interface INotify {

	void init();

	void notifyUser();

	void stopNotify();
}
