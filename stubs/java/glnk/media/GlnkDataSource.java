package glnk.media;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import glnk.Camera;
import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.RecPlayCtrl;

/*
 * Stand-in for the camera SDK's device stream: a GlnkChannel to the device (glnk.Camera). Live
 * (stream mode 0/1) it streams once authorised; in playback mode (2) it streams the SD-card
 * recording asked for with remoteFileRequest (by name, position from the file start) or
 * remoteFileRequest2 (by time, position = time of day). Talk, listen and recording to a file.
 * Its listener hears on the main thread (the player views update themselves in these callbacks),
 * and hears nothing that was under way when the source was stopped.
 */
public class GlnkDataSource extends BaseDataSource {
	private final GlnkChannel channel;
	private volatile GlnkDataSourceListener listener;
	private String gid;
	private int mode;
	private volatile boolean authorized, talking, tracking;
	private Camera.Rec file;
	private long day;
	private volatile int epoch;

	public GlnkDataSource(GlnkClient client) {
		channel = new GlnkChannel(new Bridge());
	}

	public int setMetaData(String gid, String user, String pwd, int channel, int streamMode, int dataType) {
		this.gid = gid;
		mode = streamMode;
		return this.channel.setMetaData(gid, user, pwd, channel, streamMode, dataType);
	}

	/** Connects by the device's LAN address instead of its gid. */
	public int setMetaData2(String ip, int port, String user, String pwd, int channel, int streamMode, int dataType) {
		for (Camera c : Camera.list()) {
			if (c.lan && c.ip.equals(ip)) {
				return setMetaData(c.gid, user, pwd, channel, streamMode, dataType);
			}
		}
		return setMetaData(ip + ":" + port, user, pwd, channel, streamMode, dataType);
	}

	public GlnkChannel getGlnkChannel() {
		return channel;
	}

	public void setGlnkDataSourceListener(final GlnkDataSourceListener l) {
		listener = l == null ? null : (GlnkDataSourceListener) Proxy.newProxyInstance(GlnkDataSourceListener.class.getClassLoader(),
				new Class<?>[] { GlnkDataSourceListener.class }, new InvocationHandler() {
					public Object invoke(Object proxy, final Method m, final Object[] args) throws Throwable {
						if (m.getDeclaringClass() == Object.class) {
							return m.invoke(l, args);
						}
						final int e = epoch;
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								if (e == epoch) {
									try {
										m.invoke(l, args);
									} catch (ReflectiveOperationException x) {
										throw new RuntimeException(x.getCause());
									}
								}
							}
						});
						return null;
					}
				});
	}

	public HashMap<String, Object> getDeviceInfo() {
		Camera c = Camera.get(gid);
		if (!authorized || c == null) {
			return null;
		}
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("channelNum", c.channels);
		return m;
	}

	public void stop() {
		close();
	}

	public void release() {
		close();
	}

	@Override
	void open() {
		authorized = false;
		file = null;
		channel.start();
	}

	@Override
	void close() {
		epoch++;
		stopRecordVideo();
		talking = tracking = authorized = false;
		channel.stop();
		if (player != null) {
			player.halt();
		}
	}

	@Override
	String gid() {
		return gid;
	}

	@Override
	String text(long pos) {
		Camera c = Camera.get(gid);
		if (mode != 2) {
			return c == null ? "" : c.now();
		}
		long t = file == null ? 0 : day != 0 ? day + pos : file.start + pos;
		return Camera.clock(t);
	}

	@Override
	long end() {
		return mode != 2 ? -1 : file == null ? 0 : day != 0 ? file.end - day : file.end - file.start;
	}

	@Override
	void ended() {
		GlnkDataSourceListener l = listener;
		if (l != null) {
			l.onRemoteFileEOF();
		}
	}

	public boolean isTalking() {
		return talking;
	}

	public boolean isTracking() {
		return tracking;
	}

	public int startTalking() {
		if (!authorized) {
			return -1;
		}
		talking = true;
		Camera.post(new Runnable() {
			public void run() {
				GlnkDataSourceListener l = listener;
				if (talking && l != null) {
					l.onTalkingResp(0);
				}
			}
		}, 0);
		return 0;
	}

	public void stopTalking() {
		talking = false;
	}

	public int startTracking() {
		if (!authorized) {
			return -1;
		}
		tracking = true;
		return 0;
	}

	public void stopTracking() {
		tracking = false;
	}

	/** Opens the SD-card recording of that name; position counts from its start. */
	public int remoteFileRequest(final String name) {
		if (!authorized || name == null) {
			return -1;
		}
		Camera.post(new Runnable() {
			public void run() {
				Camera c = Camera.get(gid);
				openFile(c == null ? null : c.find(c.records, name), 0);
			}
		}, 0);
		return 0;
	}

	/** Opens the SD-card recording at (or next after) that time; position is the time of day. */
	public int remoteFileRequest2(int y, int mo, int d, int h, int mi, int s) {
		if (!authorized) {
			return -1;
		}
		final long t = Camera.time(y, mo, d, h, mi, s);
		Camera.post(new Runnable() {
			public void run() {
				Camera c = Camera.get(gid);
				openFile(c == null ? null : c.at(c.records, t), t);
			}
		}, 0);
		return 0;
	}

	/** at 0: by name; else the wanted time. Answers onRemoteFileResp(2, 0 ok / -1, length ms). */
	private void openFile(Camera.Rec r, long at) {
		GlnkDataSourceListener l = listener;
		if (!authorized) {
			return;
		}
		file = r;
		day = at == 0 || r == null ? 0 : Camera.day(r.start);
		if (l != null) {
			l.onRemoteFileResp(2, r == null ? -1 : 0, r == null ? 0 : (int) (r.end - r.start));
		}
		if (r != null && player != null) {
			player.play(at == 0 ? 0 : Math.max(at, r.start) - day);
			streaming(l);
		}
	}

	private static void streaming(GlnkDataSourceListener l) {
		if (l != null) {
			l.onOpenVideoProcess(100);
			l.onVideoFrameRate(1);
		}
	}

	/** Hands the channel's events on to the data source listener, and its playback control to the stream. */
	private class Bridge extends DataSourceListener2 implements Camera.Link {
		@Override
		public void onConnecting() {
			GlnkDataSourceListener l = listener;
			if (l != null) {
				l.onConnecting();
			}
		}

		@Override
		public void onConnected(int m, String ip, int port) {
			GlnkDataSourceListener l = listener;
			if (l != null) {
				l.onConnected(m, ip, port);
			}
		}

		@Override
		public void onDisconnected(int errcode) {
			authorized = false;
			GlnkDataSourceListener l = listener;
			if (l != null) {
				l.onDisconnected(errcode);
			}
		}

		@Override
		public void onAuthorized(int result) {
			authorized = result == 1;
			GlnkDataSourceListener l = listener;
			if (authorized && mode != 2 && player != null) {
				player.play(0);
				streaming(l);
			}
			if (l != null) {
				l.onAuthorized(result);
			}
		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			GlnkDataSourceListener l = listener;
			if (l != null) {
				l.onIOCtrl(type, data);
			}
		}

		/** Play_Ctrl_Start plays the open file; Play_Ctrl_SeekTo goes to a percentage (v2: date, time). */
		public void ctrl(int cmd, int a1, int a2, int a3, boolean v2) {
			if (file == null || player == null) {
				return;
			}
			if (cmd == RecPlayCtrl.Play_Ctrl_Start && !player.playing) {
				player.play(0);
			} else if (cmd == RecPlayCtrl.Play_Ctrl_SeekTo && !v2) {
				player.seek((file.end - file.start) * Math.max(0, Math.min(100, a1)) / 100);
			} else if (cmd == RecPlayCtrl.Play_Ctrl_SeekTo) {
				long t = Camera.time(a2 >> 16, (a2 >> 8) & 0xff, a2 & 0xff, a3 >> 16, (a3 >> 8) & 0xff, a3 & 0xff);
				Camera cam = Camera.get(gid);
				Camera.Rec r = cam == null ? null : cam.at(cam.records, t);
				if (r != null) {
					file = r;
					day = Camera.day(r.start);
					player.play(Math.max(t, r.start) - day);
				}
			}
		}
	}
}
