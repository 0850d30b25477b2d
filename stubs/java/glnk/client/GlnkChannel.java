/*
 * Simulates a device channel from a glnk.Camera looked up by gid, with every callback posted
 * through Camera.post and guarded by a generation counter, so stop() or a new start() drops
 * pending callbacks. start() connects after 50 ms: an offline device (unless authMode is 0 and the
 * device is pairable) gets onDisconnected(-2), a LAN device connects with mode 1 and others with
 * mode 2, and then user and password are compared. Commands, searches and playback control return
 * -1 until connected and authorised, and replies arrive later on the posted thread.
 */
package glnk.client;

import java.util.Calendar;
import java.util.List;

import glnk.Camera;

/*
 * Stand-in for the camera SDK's channel to one device (glnk.Camera): connects if the device is
 * online (or, with setAuthMode(0), if it is waiting in AP mode to be paired), authorises with the
 * device's user and password, then carries typed commands, PTZ, SD-card searches and playback
 * control. Callbacks come on the "glnk" thread; none come after stop().
 */
public class GlnkChannel {
	private final DataSourceListener2 l;
	private String gid, user = "", pwd = "";
	private int authMode = 1;
	private volatile int gen;
	private volatile boolean connected, authorized;
	private Camera cam;

	public GlnkChannel(DataSourceListener2 listener) {
		l = listener == null ? new DataSourceListener2() : listener;
	}

	public int setMetaData(String gid, String user, String pwd, int channel, int streamMode, int dataType) {
		this.gid = gid;
		this.user = user == null ? "" : user;
		this.pwd = pwd == null ? "" : pwd;
		return 0;
	}

	public int setMetaData(byte[] gid, byte[] user, byte[] pwd, int channel, int streamMode, int dataType) {
		return setMetaData(text(gid), text(user), text(pwd), channel, streamMode, dataType);
	}

	public void setModeChangeable(boolean changeable) {
	}

	public void setReconnectable(boolean reconnectable) {
	}

	/** 0: no authorisation (device set-up), anything else: user and password are checked. */
	public void setAuthMode(int mode) {
		authMode = mode;
	}

	public int start() {
		final int g = ++gen;
		connected = authorized = false;
		Camera.post(new Runnable() {
			public void run() {
				if (g == gen) {
					connect(g);
				}
			}
		}, 50);
		return 0;
	}

	private void connect(int g) {
		l.onConnecting();
		cam = Camera.get(gid);
		if (g != gen) {
			return;
		}
		if (cam == null || !(cam.online || (authMode == 0 && cam.pairable))) {
			l.onDisconnected(-2);
			return;
		}
		connected = true;
		l.onConnected(cam.lan ? 1 : 2, cam.ip, 6000);
		if (authMode == 0 || g != gen) {
			return;
		}
		if (user.equals(cam.user) && pwd.equals(cam.password)) {
			authorized = true;
			l.onAuthorized(1);
		} else {
			connected = false;
			l.onAuthorized(2);
			if (g == gen) {
				l.onDisconnected(-20);
			}
		}
	}

	public void stop() {
		gen++;
		connected = authorized = false;
	}

	public void release() {
		stop();
	}

	/** Connected and, unless in set-up mode, authorised. */
	private boolean ready() {
		return connected && (authorized || authMode == 0);
	}

	public int sendData(final int type, byte[] data) {
		if (!ready()) {
			return -1;
		}
		final byte[] d = data == null ? new byte[0] : data.clone();
		final int g = gen;
		Camera.post(new Runnable() {
			public void run() {
				if (g == gen) {
					cam.command(type, d, new Camera.Out() {
						public void send(final int t, final byte[] reply, long delay) {
							Camera.post(new Runnable() {
								public void run() {
									if (g == gen) {
										l.onIOCtrl(t, reply);
									}
								}
							}, delay);
						}
					});
				}
			}
		}, 0);
		return 0;
	}

	public int keepliveReq() {
		return connected ? 0 : -1;
	}

	public int sendPTZCmd(int cmd, int arg) {
		if (!ready()) {
			return -1;
		}
		cam.ptz(cmd, arg);
		return 0;
	}

	public int getPlayBackVersion() {
		if (!ready()) {
			return -1;
		}
		final int g = gen;
		Camera.post(new Runnable() {
			public void run() {
				if (g == gen) {
					l.onDevRecVersion(cam.recver, 0);
				}
			}
		}, 0);
		return 0;
	}

	public int searchRemoteFile(int chMask, int typeMask, int y, int m, int d, int h, int y2, int m2, int d2, int h2) {
		return search(chMask, Camera.time(y, m, d, h, 0, 0), Camera.time(y2, m2, d2, h2, 59, 59), false);
	}

	public int searchRemoteFile2(int chMask, int typeMask, int y, int m, int d, int h, int mi, int s, int y2, int m2,
			int d2, int h2, int mi2, int s2) {
		return search(chMask, Camera.time(y, m, d, h, mi, s), Camera.time(y2, m2, d2, h2, mi2, s2), true);
	}

	/** The device's SD-card recordings in [from, to]: the count, then one item each. */
	private int search(final int mask, final long from, final long to, final boolean v2) {
		if (!ready()) {
			return -1;
		}
		final int g = gen;
		Camera.post(new Runnable() {
			public void run() {
				List<Camera.Rec> found = cam.search(mask, from, to);
				for (int i = -1; i < found.size() && g == gen; i++) {
					if (i < 0) {
						if (v2) {
							l.onRemoteFileSearchResp2(1, found.size());
						} else {
							l.onRemoteFileSearchResp(1, found.size());
						}
						continue;
					}
					Camera.Rec r = found.get(i);
					int[] a = fields(r.start), b = fields(r.end);
					int type = r.type.matches("\\d+") ? Integer.parseInt(r.type) : 0;
					if (v2) {
						l.onRemoteFileSearchItem2(type, a[0], a[1], a[2], a[3], a[4], a[5], 0, b[0], b[1], b[2], b[3], b[4], b[5], 0);
					} else {
						l.onRemoteFileSearchItem(r.name, type, a[0], a[1], a[2], a[3], a[4], a[5], 0, b[0], b[1], b[2], b[3],
								b[4], b[5], 0);
					}
				}
			}
		}, 0);
		return 0;
	}

	public int remoteFileCtrlRequest(int cmd, int a1, int a2, int a3) {
		return ctrl(cmd, a1, a2, a3, false);
	}

	public int remoteFileCtrlRequest2(int cmd, int a1, int a2, int a3) {
		return ctrl(cmd, a1, a2, a3, true);
	}

	private int ctrl(final int cmd, final int a1, final int a2, final int a3, final boolean v2) {
		final Camera.Link link = l instanceof Camera.Link ? (Camera.Link) l : null;
		if (!ready() || link == null) {
			return -1;
		}
		final int g = gen;
		Camera.post(new Runnable() {
			public void run() {
				if (g == gen) {
					link.ctrl(cmd, a1, a2, a3, v2);
				}
			}
		}, 0);
		return 0;
	}

	private static int[] fields(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND) };
	}

	private static String text(byte[] b) {
		return b == null ? "" : Camera.str(b, 0, b.length);
	}
}
