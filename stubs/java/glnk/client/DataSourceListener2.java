package glnk.client;

/*
 * Stand-in for the camera SDK's channel listener: a class whose callbacks do nothing until
 * overridden. Called on the SDK's "glnk" thread. Codes: onAuthorized 1 ok, 2 wrong user or
 * password (then onDisconnected(-20)); onDisconnected -2 device offline or unknown.
 */
public class DataSourceListener2 {
	public void onConnecting() {
	}

	public void onConnected(int mode, String ip, int port) {
	}

	public void onModeChanged(int mode, String ip, int port) {
	}

	public void onDisconnected(int errcode) {
	}

	public void onReConnecting() {
	}

	public void onAuthorized(int result) {
	}

	public void onPermision(int permission) {
	}

	public void onDataRate(int bytesPerSecond) {
	}

	public void onIOCtrlByManu(byte[] data) {
	}

	public void onIOCtrl(int type, byte[] data) {
	}

	public void onRemoteFileSearchResp(int result, int count) {
	}

	public void onRemoteFileSearchResp2(int result, int count) {
	}

	public void onRemoteFileSearchItem(String name, int recordType, int startYear, int startMonth, int startDay,
			int startHour, int startMinute, int startSecond, int startMs, int endYear, int endMonth, int endDay,
			int endHour, int endMinute, int endSecond, int endMs) {
	}

	protected void onRemoteFileSearchItem2(int recordType, int startYear, int startMonth, int startDay, int startHour,
			int startMinute, int startSecond, int startMs, int endYear, int endMonth, int endDay, int endHour,
			int endMinute, int endSecond, int endMs) {
	}

	protected void onDevRecVersion(int version, int reserve) {
	}

	protected void onDownloadResp(int result, int size) {
	}

	protected void onDownloadData(byte[] data) {
	}

	protected void onDownloadEOF(int size) {
	}
}
