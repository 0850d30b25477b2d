/*
 * Holds four public static, non-final action strings for Wi-Fi open, close, connect and disconnect
 * events.
 */
package com.pritevo.anycam.utils;

public class BroadCastAction {
	
	public static String opentWifiAction = "com.pritevo.anycamhome.opentwifi";
	
	public static String closeWifiAction = "com.pritevo.anycamhome.closewifi";

	public static String connectedWifiAction = "com.pritevo.anycamhome.connected";
	
	public static String disconnectedWifiAction = "com.pritevo.anycamhome.disconnected";
	
}
