package glnk.client;

/*
 * Stand-in for the camera SDK's device status listener: status above 0 is online (2), below 0
 * offline (-1). The push server of a device comes through onPushSvrInfo.
 */
public interface OnDeviceStatusChangedListener {
	void onChanged(String gid, int status);

	void onPushSvrInfo(String gid, String ip, int port);
}
