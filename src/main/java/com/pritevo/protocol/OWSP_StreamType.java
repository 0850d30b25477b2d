/*
 * Integer codes for stream kinds and setting mode (0–3), then view quality modes (4–7).
 */
package com.pritevo.protocol;

public class OWSP_StreamType {

	public static final int OWSP_STREAM_MAIN = 0; 		// 主码流
	public static final int OWSP_STREAM_SUB = 1; 		// 辅码流
	public static final int OWSP_STREAM_VOD = 2; 		// 录制码流
	public static final int OWSP_MODE_SETTING = 3; 		// 设置模式

	/**
	 * These four are not final, so any code can reassign them at run time.
	 */
	public static int OWSP_VIEWMODE_LLD = 4; 			// 超级流畅
	public static int OWSP_VIEWMODE_LD = 5; 			// 流畅
	public static int OWSP_VIEWMODE_SD = 6; 			// 清晰
	public static int OWSP_VIEWMODE_HD = 7;
}
