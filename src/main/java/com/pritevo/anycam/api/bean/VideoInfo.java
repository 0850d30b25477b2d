/*
 * Holds a camera's image settings: two flip switches, four picture adjustments, a scene mode and
 * an infrared mode. Setters store values as given without clamping. Keeping Lightness, Color,
 * Contrast and Saturation inside their noted ranges is therefore up to the caller, and SceneMode
 * and Infrared accept any text.
 */
package com.pritevo.anycam.api.bean;

public class VideoInfo {

	private boolean VerticalRotation;// 垂直旋转 开关
	private boolean HorizontalRotation;// 水平旋转 开关

	private int Lightness;// 亮度 (-50---50)
	private int Color;// 颜色 (-50---50)
	private int Contrast;// 对比度 (-50---50)
	private int Saturation;// 饱和度 （-50--100）
	private String SceneMode;//Normal, NightVision , AutoNight .正常、夜间、自动启动夜间(与Infrared配合)
	private String Infrared;// "auto" , "open" , "close" .关 开 自动;SceneMode 为自动启动夜间模式时，有效。
	
	public boolean isVerticalRotation() {
		return VerticalRotation;
	}
	public void setVerticalRotation(boolean verticalRotation) {
		VerticalRotation = verticalRotation;
	}
	public boolean isHorizontalRotation() {
		return HorizontalRotation;
	}
	public void setHorizontalRotation(boolean horizontalRotation) {
		HorizontalRotation = horizontalRotation;
	}
	public int getLightness() {
		return Lightness;
	}
	public void setLightness(int lightness) {
		Lightness = lightness;
	}
	public int getColor() {
		return Color;
	}
	public void setColor(int color) {
		Color = color;
	}
	public int getContrast() {
		return Contrast;
	}
	public void setContrast(int contrast) {
		Contrast = contrast;
	}
	public int getSaturation() {
		return Saturation;
	}
	public void setSaturation(int saturation) {
		Saturation = saturation;
	}
	public String getSceneMode() {
		return SceneMode;
	}
	public void setSceneMode(String sceneMode) {
		SceneMode = sceneMode;
	}
	public String getInfrared() {
		return Infrared;
	}
	public void setInfrared(String infrared) {
		Infrared = infrared;
	}
	/**
	 * Lists all eight settings, which makes a whole settings object readable in a log line.
	 */
	@Override
	public String toString() {
		return "VideoInfo [VerticalRotation=" + VerticalRotation
				+ ", HorizontalRotation=" + HorizontalRotation + ", Lightness="
				+ Lightness + ", Color=" + Color + ", Contrast=" + Contrast
				+ ", Saturation=" + Saturation + ", SceneMode=" + SceneMode
				+ ", Infrared=" + Infrared + "]";
	}
	

}
