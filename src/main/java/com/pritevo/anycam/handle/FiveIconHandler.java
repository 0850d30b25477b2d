package com.pritevo.anycam.handle;

/**
 * FiveIconView 各按钮的点击回调
 */
public interface FiveIconHandler {

	void takephoto();// 拍照

	void record();// 录像

	void listen();// 监听

	void speaking();// 对讲

	void fullscreen();// 全屏

	void focus_increase();

	void focus_decrease();

	void iris_dec();

	void iris_inc();

	void zoom_dec();

	void zoom_inc();
}
