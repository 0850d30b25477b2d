/*
 * Callback contract where implementers handle the left and right taps separately.
 */
package com.pritevo.anycam.handle;

/**
 * 标题栏左右按钮的点击回调
 */
public interface TitleBarHandler {

	void ClickLeft();

	void ClickRight();
}
