package com.pritevo.anycam.handle;

/**
 * FourIconView 四个按钮的点击回调
 */
public interface FourIconHandler {

	void takephoto();// 拍照

	void record();// 录像

	void listen();// 监听

	void fullscreen();// 全屏
}
