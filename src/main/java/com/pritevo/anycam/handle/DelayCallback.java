/*
 * Callback contract with one method that takes no arguments and returns nothing.
 */
package com.pritevo.anycam.handle;

/**
 * BaseActivity.Delayed 延时结束后的回调，在后台线程执行
 */
public interface DelayCallback {

	void EndOfDelay();
}
