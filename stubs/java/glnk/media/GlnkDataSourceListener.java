package glnk.media;

/*
 * Stand-in for the camera SDK's data source listener (connection, commands, remote file and
 * talk events of a GlnkDataSource), called on the main thread.
 */
public interface GlnkDataSourceListener {
	void onAuthorized(int result);

	void onPermision(int permission);

	void onConnected(int mode, String ip, int port);

	void onConnecting();

	void onDataRate(int bytesPerSecond);

	void onDisconnected(int errcode);

	void onModeChanged(int mode, String ip, int port);

	void onReConnecting();

	void onIOCtrl(int type, byte[] data);

	void onIOCtrlByManu(byte[] data);

	void onRemoteFileEOF();

	void onEndOfFileCtrl(int result);

	void onLocalFileOpenResp(int result, int duration);

	void onLocalFilePlayingStamp(int stamp);

	void onLocalFileEOF();

	void onOpenVideoProcess(int percent);

	void onVideoFrameRate(int fps);

	void onAppVideoFrameRate(int fps);

	void onRemoteFileResp(int type, int result, int duration);

	void onTalkingResp(int result);
}
