package glnk;

/*
 * Stand-in for the cameras behind the camera SDK (glnk.*), no part of the real SDK: the simulated
 * devices listed in the data file (system property anycam.data, default stubs/data/devices.json),
 * what each one knows and is told, and its answer to every typed command the app sends. It also
 * owns the one "glnk" callback thread that the SDK stand-in delivers all callbacks on.
 * Tests may change a device through get(gid) (password, online, lan ...), setOnline or reload().
 */

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;

import com.pritevo.anycam.utils.RC4_Base64_encode_decode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import glnk.client.OnDeviceStatusChangedListener;
import glnk.client.OnLanSearchListener;

public final class Camera {
	/** Status values reported to OnDeviceStatusChangedListener: above 0 online, below 0 offline. */
	public static final int ONLINE = 2, OFFLINE = -1;
	static final long SEARCH_MS = 300, ANSWER_MS = 1500, JOIN_MS = 3000, LEARN_MS = 1500, STEP_MS = 500;

	/** One recording on the SD card or in the cloud. */
	public static class Rec {
		public long start, end;
		public int ch, size;
		public String type, name;
	}

	/** Receives one answer of the device (type, payload) after delay ms. */
	public interface Out {
		void send(int type, byte[] data, long delay);
	}

	/** Playback control sent on a channel to the stream that uses it (its listener). */
	public interface Link {
		void ctrl(int cmd, int a1, int a2, int a3, boolean v2);
	}

	/** Hears what devices answer over sound. */
	public interface Ear {
		void hear(String hex);
	}

	public final String gid;
	public String name, user, password, lockpwd, ip, wifi = "", alarmflag = "", code433 = "";
	public int channels, recver, streamMode;
	public boolean online, lan, pairable, paired, gateway, updating;
	public long clockOffset;
	/** The time zone (seconds east of UTC) and daylight-saving value the last time sync told it. */
	public int zone, dst;
	public int[] sdcard;
	public final List<Rec> records = new ArrayList<Rec>(), cloud = new ArrayList<Rec>();
	public final List<String> ssids = new ArrayList<String>(), learn433 = new ArrayList<String>();
	public final Map<Integer, Integer> switches = new HashMap<Integer, Integer>();
	JSONObject src;
	public JSONObject version, image;
	public JSONArray motion, record;
	boolean mdClose, vrClose;
	int learned;
	/** The lens or pan-tilt command the device is carrying out (0: none). */
	public int ptz;

	private Camera(JSONObject o) {
		src = o;
		gid = o.optString("gid");
		name = o.optString("name");
		channels = Math.max(1, o.optInt("channels", 1));
		gateway = "1".equals(o.optString("gwflag"));
		pairable = o.optBoolean("pairable", false);
		online = o.optBoolean("online", !pairable);
		lan = o.optBoolean("lan", online);
		ip = o.optString("ip", "127.0.0.1");
		recver = o.optInt("recver", 0);
		version = o.optJSONObject("version");
		if (version == null) {
			version = json("{\"AppCom\":\"GL\",\"SolCom\":\"IPC\",\"ReleaseTime\":\"20230101\",\"HDVersion\":\"V1.0\"}");
		}
		JSONObject sd = o.optJSONObject("sdcard");
		if (sd != null) {
			sdcard = new int[] { sd.optInt("id", 1), sd.optInt("cap"), sd.optInt("remain") };
		}
		strings(o.optJSONArray("ssids"), ssids);
		strings(o.optJSONArray("learn433"), learn433);
		recs(o.optJSONArray("records"), records, false);
		recs(o.optJSONArray("cloud"), cloud, true);
		reset();
	}

	/** Settings back to the data file's values (also what a factory reset does). */
	void reset() {
		user = src.optString("user", "admin");
		password = src.optString("password", "");
		lockpwd = src.has("lockpwd") ? src.optString("lockpwd") : null;
		wifi = ssids.isEmpty() || pairable ? "" : ssids.get(0);
		image = json("{\"VerticalRotation\":false,\"HorizontalRotation\":false,\"Lightness\":0,\"Color\":0,"
				+ "\"Contrast\":0,\"Saturation\":0,\"SceneMode\":\"Normal\",\"Infrared\":\"auto\"}");
		motion = new JSONArray();
		record = new JSONArray();
		mdClose = vrClose = false;
		for (int c = 1; c <= channels; c++) {
			motion.put(json("{\"Channel\":" + c + ",\"ChannelOpen\":false,\"EnablePush\":true,\"Sensitivity\":3,"
					+ "\"PhotoNum\":1,\"PhotoItvMs\":500,\"PreRecVideoSec\":5,\"RecVideoDurSec\":30,\"LocalPhoto\":false,"
					+ "\"LocalVideo\":true,\"CloudPhoto\":false,\"CloudVideo\":false,\"IsAllTheTime\":true,\"ArmTime\":" + week() + "}"));
			record.put(json("{\"Channel\":" + c + ",\"ChannelOpen\":false,\"StreamLvl\":0,\"IsAllTheTime\":true,\"ArmTime\":" + week() + "}"));
		}
		switches.clear();
		alarmflag = "";
		code433 = "";
	}

	// ---------------------------------------------------------------- registry

	private static Map<String, Camera> all;

	private static synchronized Map<String, Camera> all() {
		if (all == null) {
			all = new LinkedHashMap<String, Camera>();
			String path = System.getProperty("anycam.data", "stubs/data/devices.json");
			try {
				JSONArray a = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
						.getJSONArray("devices");
				for (int i = 0; i < a.length(); i++) {
					Camera c = new Camera(a.getJSONObject(i));
					all.put(c.gid.toLowerCase(Locale.ROOT), c);
				}
			} catch (Exception e) {
				System.err.println("glnk: cannot read " + path + ": " + e);
			}
		}
		return all;
	}

	public static synchronized Camera get(String gid) {
		return gid == null ? null : all().get(gid.trim().toLowerCase(Locale.ROOT));
	}

	public static synchronized List<Camera> list() {
		return new ArrayList<Camera>(all().values());
	}

	/** Forgets everything the devices were told and reads the data file again. */
	public static synchronized void reload() {
		all = null;
	}

	/** Takes a device on or off line, as its status listener then hears. */
	public static void setOnline(String gid, boolean on) {
		Camera c = get(gid);
		if (c != null) {
			c.online = on;
			status(c);
		}
	}

	// ---------------------------------------------------------------- callback thread

	private static HandlerThread thread;
	private static Handler handler;
	private static ScheduledExecutorService timer;

	/**
	 * Runs r on the "glnk" thread (a HandlerThread, so callbacks have a Looper) after delay ms of
	 * real time; every callback of the SDK stand-in goes this way, in order.
	 */
	public static void post(final Runnable r, long delay) {
		final Runnable safe = new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		};
		synchronized (Camera.class) {
			if (delay > 0) {
				if (timer == null) {
					timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
						public Thread newThread(Runnable t) {
							Thread th = new Thread(t, "glnk-timer");
							th.setDaemon(true);
							return th;
						}
					});
				}
				timer.schedule(new Runnable() {
					public void run() {
						post(safe, 0);
					}
				}, delay, TimeUnit.MILLISECONDS);
			} else if (handler == null || !thread.isAlive() || !handler.post(safe)) {
				thread = new HandlerThread("glnk");
				thread.setDaemon(true);
				thread.start();
				handler = new Handler(thread.getLooper());
				handler.post(safe);
			}
		}
	}

	// ---------------------------------------------------------------- status, LAN, pairing

	private static OnDeviceStatusChangedListener statusListener;
	private static final List<String> watched = new ArrayList<String>();
	private static final List<Ear> ears = new ArrayList<Ear>();

	public static synchronized void watch(String gid) {
		if (!watched.contains(gid)) {
			watched.add(gid);
		}
		report(gid);
	}

	public static synchronized void unwatchAll() {
		watched.clear();
		statusListener = null;
	}

	public static synchronized void statusListener(OnDeviceStatusChangedListener l) {
		statusListener = l;
		for (String gid : watched) {
			report(gid);
		}
	}

	static synchronized void status(Camera c) {
		for (String gid : watched) {
			if (gid.equalsIgnoreCase(c.gid)) {
				report(gid);
			}
		}
	}

	private static void report(final String gid) {
		final OnDeviceStatusChangedListener l = statusListener;
		if (l == null) {
			return;
		}
		Camera c = get(gid);
		final int status = c != null && c.online ? ONLINE : OFFLINE;
		post(new Runnable() {
			public void run() {
				l.onChanged(gid, status);
			}
		}, 0);
	}

	/** A LAN searcher: each start() is one round (onSearched2 if indep, else onSearched), stop() cancels it. */
	public static class LanSearch {
		private final OnLanSearchListener l;
		private final boolean indep;
		private boolean[] live = { false };

		public LanSearch(OnLanSearchListener l, boolean indep) {
			this.l = l;
			this.indep = indep;
		}

		public int start() {
			stop();
			final boolean[] on = live = new boolean[] { true };
			post(new Runnable() {
				public void run() {
					for (Camera c : list()) {
						if (on[0] && c.lan) {
							if (indep) {
								l.onSearched2(c.gid, c.ip);
							} else {
								l.onSearched(c.gid, c.ip);
							}
						}
					}
					if (on[0]) {
						on[0] = false;
						l.onSearchFinish();
					}
				}
			}, SEARCH_MS);
			return 0;
		}

		public void stop() {
			live[0] = false;
		}
	}

	public static synchronized void listen(Ear e, boolean on) {
		ears.remove(e);
		if (on) {
			ears.add(e);
		}
	}

	/**
	 * Network settings sent by smart config or sound: every pairable device takes them and (the
	 * first time) joins that network a little later; over sound it also answers with its gid.
	 */
	public static void pair(String ssid, boolean sound) {
		if (ssid == null || ssid.length() == 0) {
			return;
		}
		for (final Camera c : list()) {
			if (c.pairable) {
				c.join(ssid);
				if (sound) {
					post(new Runnable() {
						public void run() {
							List<Ear> now;
							synchronized (Camera.class) {
								now = new ArrayList<Ear>(ears);
							}
							for (Ear e : now) {
								e.hear("03" + hex(c.gid.getBytes(StandardCharsets.UTF_8)));
							}
						}
					}, ANSWER_MS);
				}
			}
		}
	}

	void join(String ssid) {
		wifi = ssid;
		if (pairable && !paired) {
			paired = true;
			post(new Runnable() {
				public void run() {
					online = true;
					lan = true;
					status(Camera.this);
				}
			}, JOIN_MS);
		}
	}

	// ---------------------------------------------------------------- recordings

	/** SD-card recordings of the channels in mask starting in [from, to]. */
	public List<Rec> search(int mask, long from, long to) {
		List<Rec> r = new ArrayList<Rec>();
		for (Rec x : records) {
			if ((mask & (1 << x.ch)) != 0 && x.start >= from && x.start <= to) {
				r.add(x);
			}
		}
		return r;
	}

	/** The recording named so, or else the one holding (or next after) the time the name carries. */
	public Rec find(List<Rec> list, String name) {
		for (Rec x : list) {
			if (x.name.substring(x.name.lastIndexOf('/') + 1).equals(name.substring(name.lastIndexOf('/') + 1))) {
				return x;
			}
		}
		String[] p = name.split("_");
		if (p.length > 1 && p[1].length() >= 14) {
			try {
				return at(list, stamp().parse(p[1].substring(0, 14)).getTime());
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	public Rec at(List<Rec> list, long t) {
		Rec next = null;
		for (Rec x : list) {
			if (t >= x.start && t < x.end) {
				return x;
			}
			if (x.start > t && (next == null || x.start < next.start) && day(x.start) == day(t)) {
				next = x;
			}
		}
		return next;
	}

	/** Midnight of the day of t. */
	public static long day(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static SimpleDateFormat stamp() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
	}

	/** The local time of year, month (1-12), day, hour, minute, second. */
	public static long time(int y, int mo, int d, int h, int mi, int s) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, mo - 1, d, h, mi, s);
		return c.getTimeInMillis();
	}

	/** The time t as written on frames. */
	public static String clock(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t));
	}

	private void recs(JSONArray a, List<Rec> to, boolean inCloud) {
		if (a == null) {
			return;
		}
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			String hms = o.optString("start", "000000");
			Rec r = new Rec();
			r.start = day(System.currentTimeMillis()) - o.optInt("day", 0) * 86400000L
					+ (Integer.parseInt(hms.substring(0, 2)) * 3600 + Integer.parseInt(hms.substring(2, 4)) * 60
							+ Integer.parseInt(hms.substring(4, 6))) * 1000L;
			int dur = o.optInt("dur", 60);
			r.end = r.start + dur * 1000L;
			r.ch = o.optInt("ch", 0);
			r.size = o.optInt("size", dur * 16384);
			String s = stamp().format(new Date(r.start));
			if (inCloud) {
				r.type = o.optString("type", "NORMAL");
				r.name = gid + "/" + s + "/" + stamp().format(new Date(r.end)) + "/" + r.type + "/" + s + ".owsp";
			} else {
				r.type = o.optString("type", "0");
				r.name = r.ch + "_" + s + "_" + r.type + "_0_" + dur + ".mp4";
			}
			to.add(r);
		}
	}

	// ---------------------------------------------------------------- pictures

	/** The plain frame: a solid colour of the device with its gid and a time written on it. */
	public static Bitmap picture(String gid, String text) {
		Bitmap b = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		int h = gid == null ? 0 : gid.hashCode();
		c.drawColor(Color.rgb(40 + (h & 0x7f), 40 + ((h >> 8) & 0x7f), 40 + ((h >> 16) & 0x7f)));
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		p.setTextSize(34);
		c.drawText("" + gid, 24, 64, p);
		c.drawText("" + text, 24, 116, p);
		return b;
	}

	/** The same picture as a JPEG file. */
	public static byte[] jpeg(String gid, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture(gid, text).compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	/** The device's own clock, as written on live frames. */
	public String now() {
		return clock(System.currentTimeMillis() + clockOffset);
	}

	public void ptz(int cmd, int arg) {
		ptz = cmd;
	}

	// ---------------------------------------------------------------- commands

	/** Answers one command the app sent (type, payload) through out, and keeps what it is told. */
	public synchronized void command(int type, byte[] d, Out out) {
		String opt = "GLOPT" + gid;
		switch (type) {
		case 1007: { // time sync: istwelve, 3 reserved, zone, dst, sec, usec (little-endian)
			ByteBuffer b = le(d);
			b.position(4);
			zone = b.getInt();
			dst = b.getInt();
			clockOffset = b.getInt() * 1000L + b.getInt() - System.currentTimeMillis();
			if (Math.abs(clockOffset) < 2000) {
				clockOffset = 0;
			}
			out.send(1008, le(8).putShort((short) 1).array(), 0);
			break;
		}
		case 1020: { // set options (motion detection / recording plan)
			JSONObject o = json(open(d, opt));
			JSONObject m = o.optJSONObject("MotionDetectOpt"), v = o.optJSONObject("VideoRecordOpt");
			boolean taken = false;
			if (m != null) {
				mdClose = m.optBoolean("MDetectClose");
				taken = merge(motion, m.optJSONArray("MotionDetectList"));
			}
			if (v != null) {
				vrClose = v.optBoolean("VideoRecClose");
				taken |= merge(record, v.optJSONArray("VideoRecordList"));
			}
			// refused when no entry is for a channel the device has
			out.send(1021, seal("{\"CallBack\":{\"ReSuc\":" + taken + "}}", opt), 0);
			break;
		}
		case 1022: { // get options
			JSONObject q = json(open(d, opt));
			boolean both = !q.has("MotionDetectReq") && !q.has("VideoRecordReq");
			JSONObject r = new JSONObject();
			try {
				if (both || q.has("MotionDetectReq")) {
					r.put("MotionDetectOpt", new JSONObject().put("MDetectClose", mdClose).put("MotionDetectList", motion));
				}
				if (both || q.has("VideoRecordReq")) {
					r.put("VideoRecordOpt", new JSONObject().put("VideoRecClose", vrClose).put("VideoRecordList", record));
				}
			} catch (Exception e) {
				// not reached
			}
			out.send(1023, seal(r.toString(), opt), 0);
			break;
		}
		case 1036: { // image options set
			JSONObject s = json(open(d, opt)).optJSONObject("ImageSetOpt");
			if (s != null) {
				for (java.util.Iterator<String> k = s.keys(); k.hasNext();) {
					String key = k.next();
					put(image, key, s.opt(key));
				}
			}
			out.send(1037, seal("{\"ReSuc\":" + (s != null) + "}", opt), 0);
			break;
		}
		case 1038:
			out.send(1039, seal("{\"ReSuc\":true,\"ImageGetOpt\":" + image + "}", opt), 0);
			break;
		case 1046: // reboot
			out.send(1047, seal("{\"ReSuc\":true}", opt), 0);
			break;
		case 1048: // factory reset
			reset();
			out.send(1049, seal("{\"ReSuc\":true}", opt), 0);
			break;
		case 465: // reboot (binary form): reserve 1 is success
			out.send(466, le(32).putShort((short) 1).array(), 0);
			break;
		case 0x1B1: { // Wi-Fi networks the device sees: count, then 128-byte names
			ByteBuffer b = le(4 + 128 * ssids.size()).putInt(ssids.size());
			for (String s : ssids) {
				b.put(Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), 128));
			}
			out.send(0x1B2, b.array(), 0);
			break;
		}
		case 0x1B3: // Wi-Fi config: name 32, ssid 128, password 32
			join(str(d, 32, 128));
			out.send(0x1B4, le(4).putInt(1).array(), 0);
			break;
		case 0x1C1: { // device password: name 32, old 16, new 16
			boolean ok = str(d, 0, 32).equals(user) && str(d, 32, 16).equals(password);
			if (ok) {
				password = str(d, 48, 16);
			}
			out.send(0x1C2, le(4).putInt(ok ? 1 : 0).array(), 0);
			break;
		}
		case 440: { // unlock password: old 32, new 32; the app logs in with the old one and keeps the new one as the
			// device password (LockPasswordUpActivity), so on the doorbell they are one
			boolean ok = lockpwd != null && str(d, 0, 32).equals(lockpwd);
			if (ok) {
				lockpwd = password = str(d, 32, 32);
			}
			out.send(441, le(4).putShort((short) (ok ? 1 : 0)).array(), 0);
			break;
		}
		case 0x01A9: // door unlock: device id 4, password 32, ...
			out.send(0x01AA, le(4).putInt(lockpwd != null && str(d, 4, 32).equals(lockpwd) ? 1 : 0).array(), 0);
			break;
		case 0x04C0: // gateway arm / disarm (JSON text)
			if (gateway) {
				alarmflag = str(d, 0, d.length);
			}
			out.send(0x04C1, le(4).putInt(gateway ? 1 : 0).array(), 0);
			break;
		case 0x04C2: // SOS
			out.send(0x04C3, le(4).putInt(gateway ? 1 : 0).array(), 0);
			break;
		case 0x0427: { // remote switch: type 4, value 4
			ByteBuffer b = le(d);
			switches.put(b.getInt(), b.getInt());
			out.send(0x0428, le(8).putInt(1).array(), 0);
			break;
		}
		case 0x04C6: { // storage list: total length, then id, capacity, free, reserved per card
			int n = sdcard == null ? 0 : 1;
			ByteBuffer b = le(4 + 16 * n).putInt(4 + 16 * n);
			if (n > 0) {
				b.putInt(sdcard[0]).putInt(sdcard[1]).putInt(sdcard[2]).putInt(0);
			}
			out.send(0x04C7, b.array(), 0);
			break;
		}
		case 0x04C8: { // format: 1 done, 3 card present (other id), 0 no card
			int id = le(d).getInt(), r = 0;
			if (sdcard != null && id == sdcard[0]) {
				sdcard[2] = sdcard[1];
				records.clear();
				r = 1;
			} else if (sdcard != null) {
				r = 3;
			}
			out.send(0x04C9, le(8).putInt(r).array(), 0);
			break;
		}
		case 431: { // stream mode: channel 2, reserve 2, mode 4
			ByteBuffer b = le(d);
			short ch = b.getShort();
			b.getShort();
			streamMode = b.getInt();
			out.send(432, le(8).putShort(ch).putShort((short) 1).putInt(streamMode).array(), 0);
			break;
		}
		case 1071: // audio / video stream control
			out.send(1072, le(4).putInt(1).array(), 0);
			break;
		case 469: // firmware version (0x1d5), JSON in 256 bytes
			out.send(470, Arrays.copyOf(version.toString().getBytes(StandardCharsets.UTF_8), 256), 0);
			break;
		case 1220: // firmware update: progress (type, sent, size) until type 3, unless stopped
			updating = true;
			for (int i = 0; i <= 4; i++) {
				final int k = i;
				final Out o = out;
				post(new Runnable() {
					public void run() {
						if (updating) {
							o.send(1221, le(12).putInt(k == 0 ? 1 : k == 4 ? 3 : 2).putInt(k * 256).putInt(1024).array(), 0);
							updating = k < 4;
						}
					}
				}, i * STEP_MS);
			}
			break;
		case 1226:
			updating = false;
			out.send(1227, le(4).putInt(1).array(), 0);
			break;
		case 1016: // 433 sensor list for the gateway
			code433 = str(d, 0, d.length);
			out.send(1017, le(4).putShort((short) (gateway && code433.length() > 0 ? 1 : 0)).array(), 0);
			break;
		case 1067: // 433 learning: operate 4 (1 start, 0 stop), sensor type 4; answers the code it hears
			if (le(d).getInt() == 1 && gateway && learned < learn433.size()) {
				out.send(1068, (learn433.get(learned++) + "\0").getBytes(StandardCharsets.UTF_8), LEARN_MS);
			}
			break;
		case 1212: // send a learnt signal: address code 20, type 4, key 4
			out.send(1213, le(4).putShort((short) (gateway && str(d, 0, 20).length() > 0 ? 1 : 0)).array(), 0);
			break;
		case 1214: // linkage
			out.send(1215, le(4).putShort((short) (gateway ? 1 : 0)).array(), 0);
			break;
		case 338: { // picture download: name 260 after 4 bytes; answer, data, end
			String file = str(d, 4, 260);
			byte[] jpg = jpeg(gid, file);
			out.send(339, le(8).putInt(1).putInt(jpg.length).array(), 0);
			for (int i = 0; i < jpg.length; i += 8192) {
				out.send(456, Arrays.copyOfRange(jpg, i, Math.min(jpg.length, i + 8192)), 0);
			}
			out.send(471, le(4).putInt(jpg.length).array(), 0);
			break;
		}
		default:
			break;
		}
	}

	// ---------------------------------------------------------------- small helpers

	static ByteBuffer le(int n) {
		return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
	}

	static ByteBuffer le(byte[] d) {
		return ByteBuffer.wrap(Arrays.copyOf(d, Math.max(d.length, 64))).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** NUL-terminated text at off, at most len bytes. */
	public static String str(byte[] d, int off, int len) {
		int end = off;
		while (end < d.length && end < off + len && d[end] != 0) {
			end++;
		}
		return off >= d.length ? "" : new String(d, off, end - off, StandardCharsets.UTF_8);
	}

	static JSONObject json(String s) {
		try {
			return new JSONObject(s);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	static void put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v);
		} catch (Exception e) {
			// not reached
		}
	}

	private static String week() {
		StringBuilder b = new StringBuilder("[");
		for (int i = 0; i < 7; i++) {
			b.append(i == 0 ? "" : ",").append("{\"WeekDay\":\"").append(i)
					.append("\",\"IsEnable\":true,\"StartTime\":\"000000\",\"EndTime\":\"235959\"}");
		}
		return b.append("]").toString();
	}

	/** Takes the values of each entry of set into the entry of list with the same Channel; false when none has one. */
	private static boolean merge(JSONArray list, JSONArray set) {
		boolean taken = false;
		for (int i = 0; set != null && i < set.length(); i++) {
			JSONObject n = set.optJSONObject(i);
			for (int j = 0; n != null && j < list.length(); j++) {
				JSONObject o = list.optJSONObject(j);
				if (o.optInt("Channel") == n.optInt("Channel")) {
					taken = true;
					for (java.util.Iterator<String> k = n.keys(); k.hasNext();) {
						String key = k.next();
						put(o, key, n.opt(key));
					}
				}
			}
		}
		return taken;
	}

	private static void strings(JSONArray a, List<String> to) {
		for (int i = 0; a != null && i < a.length(); i++) {
			to.add(a.optString(i));
		}
	}

	/** The bytes as hex text (what devices send over sound). */
	public static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}

	/** Base64 then RC4 text (the options payloads), decoded. */
	static String open(byte[] d, String key) {
		try {
			return new RC4_Base64_encode_decode().decode3(str(d, 0, d.length).trim(), key);
		} catch (Exception e) {
			return "";
		}
	}

	/** RC4 then Base64, as bytes to send. */
	static byte[] seal(String text, String key) {
		return new RC4_Base64_encode_decode().encode3(text, key).getBytes(StandardCharsets.UTF_8);
	}
}
