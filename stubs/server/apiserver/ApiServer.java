/*
 * Stand-in for the vendor's HTTP API server (accounts, devices, sharing, plugs, 433 sensors, scenes, cloud storage,
 * alarm history, push-alarm registration, SDK auth, firmware versions), test side only. It listens on 127.0.0.1 port 80
 * (api.example, test.example, push.example, alarm.example, version.vendor.example; see stubs/hosts) and 8080
 * (history.vendor.example: alarm history; the smart plug's page bundle), routes by path, and answers from its own
 * in-memory state, seeded from the simulated-devices data file (system property anycam.data, default
 * stubs/data/devices.json). Bodies are encoded the way the app encodes and decodes them (RC4 then Base64 with the
 * placeholder keys of the code). Start it with ApiServer.start(); it is started once per JVM.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.utils.RC4Test;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class ApiServer {

	/** A user of the server. */
	public static class Account {
		public String user, password, rid, openid = "", nickname = "", sex = "0", province = "", city = "", country = "",
				headimgurl = "", token;
		public boolean online;
		public int resetMails;
		public byte[] head;
		/** gid → push flag of this account for that device */
		public final Map<String, String> push = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		/** srid "1" home, "2" outside, "3" custom: {srid, sname, status} */
		public final List<JsonObject> scenes = new ArrayList<>();
		/** srid → (devno or senid → flag) */
		public final Map<String, Map<String, String>> sceneFlags = new HashMap<>();
	}

	/** A camera or gateway of the data file, with what the server keeps about it. */
	public static class Device {
		public final JsonObject data;
		public final String gid;
		public String name, user, password, channels, gidtype, gwflag, did, comid = "1", owner;
		public String talkflag = "1", voiceflag = "1", recflag = "1", pubflag, openflag = "0", openkey = "", opendelay = "0";
		public String alarmflag = "0", sosflag = "1";
		public boolean trialUsed;
		public final List<String> shares = new ArrayList<>();
		public final List<JsonObject> sensors = new ArrayList<>(), links = new ArrayList<>(), alarms = new ArrayList<>(),
				subs = new ArrayList<>();

		Device(JsonObject o) {
			data = o;
			gid = str(o, "gid");
			name = str(o, "name");
			user = str(o, "user");
			password = str(o, "password");
			channels = str(o, "channels");
			gidtype = str(o, "gidtype");
			gwflag = str(o, "gwflag");
			pubflag = o.has("public") ? "1" : "0";
		}
	}

	/** How a body is encoded: decode the request, encode the answer. */
	static final class Codec {
		final Function<byte[], String> dec;
		final Function<String, byte[]> enc;

		Codec(Function<byte[], String> dec, Function<String, byte[]> enc) {
			this.dec = dec;
			this.enc = enc;
		}
	}

	interface Json {
		JsonObject serve(JsonObject request) throws Exception;
	}

	interface Raw {
		/** target = raw path and query of the request */
		byte[] serve(String target, byte[] body) throws Exception;
	}

	static final RC4_Base64_encode_decode APP = new RC4_Base64_encode_decode();
	static final Codec API = new Codec(b -> APP.decode(latin(b)), s -> APP.encode(s).getBytes(StandardCharsets.ISO_8859_1));
	static final Codec PUSH = new Codec(b -> APP.decode2(latin(b)), s -> APP.encode2(s).getBytes(StandardCharsets.ISO_8859_1));
	static final Codec CLOUD = b64("RC4_KEY_PLACEHOLDER");
	static final Codec PAY = b64("YOUR_RC4_KEY");
	static final Codec RAWHEX = rawRc4("67616e796f6e67");
	static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static ApiServer instance;

	final Map<String, Raw> routes = new HashMap<>();
	final Map<String, Account> accounts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	final Map<String, Device> devices = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	final List<String> order = new ArrayList<>();
	final Map<String, String> verifyCodes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	final Map<String, JsonObject> knownPlugs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	final List<JsonObject> plugs = new ArrayList<>();
	final Map<String, Map<String, String>> alarmPush = new HashMap<>();
	final Map<String, JsonObject> wxOrders = new LinkedHashMap<>();
	JsonObject seed;
	int nextId;
	long nextAlarmId;

	/** Starts the server once (ports 80 and 8080 on 127.0.0.1) and returns it; later calls return the same server. */
	public static synchronized ApiServer start() {
		if (instance == null) {
			try {
				ApiServer s = new ApiServer();
				s.reset();
				Accounts.routes(s);
				Gadgets.routes(s);
				Cloud.routes(s);
				Alarms.routes(s);
				Vendor.routes(s);
				for (int port : new int[] { 80, 8080 }) {
					HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
					http.createContext("/", s::handle);
					http.setExecutor(Executors.newCachedThreadPool());
					http.start();
				}
				instance = s;
			} catch (IOException e) {
				throw new IllegalStateException("API server cannot listen", e);
			}
		}
		return instance;
	}

	/** Forgets everything and loads the data file again. */
	public synchronized void reset() {
		try {
			String path = System.getProperty("anycam.data", "stubs/data/devices.json");
			seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
					.getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		accounts.clear();
		devices.clear();
		order.clear();
		verifyCodes.clear();
		knownPlugs.clear();
		plugs.clear();
		alarmPush.clear();
		wxOrders.clear();
		nextId = 1000;
		nextAlarmId = 213000;
		long now = System.currentTimeMillis();
		for (JsonElement e : arr(seed, "devices")) {
			Device d = new Device(e.getAsJsonObject());
			d.did = id();
			devices.put(d.gid, d);
			order.add(d.gid);
			for (JsonElement s : arr(d.data, "sensors")) {
				JsonObject sensor = s.getAsJsonObject().deepCopy();
				sensor.addProperty("senid", id());
				d.sensors.add(sensor);
			}
			for (JsonElement a : arr(d.data, "alarms")) {
				JsonObject in = a.getAsJsonObject();
				addAlarm(d.gid, time(now - in.get("ago").getAsLong() * 60000), str(in, "trigger"), arr(in, "files"));
			}
			for (JsonElement s : arr(d.data, "subscriptions")) {
				JsonObject in = s.getAsJsonObject();
				d.subs.add(Cloud.subscription(this, d, str(in, "storagerid"), str(in, "rentrid"), in.get("days").getAsInt(),
						"1"));
				d.trialUsed = true;
			}
		}
		for (JsonElement e : arr(seed, "accounts")) {
			JsonObject o = e.getAsJsonObject();
			Account a = newAccount(str(o, "user"), str(o, "password"));
			for (JsonElement g : arr(o, "devices")) {
				device(g.getAsString()).owner = a.user;
				a.push.put(g.getAsString(), "1");
			}
		}
		for (JsonElement e : arr(seed, "plugs")) {
			knownPlugs.put(str(e.getAsJsonObject(), "gid"), e.getAsJsonObject());
		}
	}

	// ---- accessors for tests ----

	public synchronized Account account(String user) {
		return accounts.get(user);
	}

	public synchronized Device device(String gid) {
		return gid == null ? null : devices.get(gid);
	}

	public synchronized String lastVerifyCode(String user) {
		return verifyCodes.get(user);
	}

	/** The WeChat orders placed, as the app sent them (none is ever paid). */
	public synchronized List<JsonObject> wxOrders() {
		return new ArrayList<>(wxOrders.values());
	}

	/** The smart plugs added by an account (entries as SMART_INFO lists them). */
	public synchronized List<JsonObject> plugs(String user) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject p : plugs) {
			if (user.equalsIgnoreCase(str(p, "ua"))) {
				list.add(p);
			}
		}
		return list;
	}

	/** Push-alarm flags the push-alarm server holds for a phone token: devno → flag. */
	public synchronized Map<String, String> alarmPush(String token) {
		return alarmPush.get(token);
	}

	/** Records an alarm of a device ("yyyy-MM-dd HH:mm:ss", trigger type as the app shows it) with one picture. */
	public synchronized long addAlarm(String gid, String time, String triggerType) {
		JsonArray files = new JsonArray();
		JsonObject f = new JsonObject();
		f.addProperty("fileName", gid + "_" + time.replaceAll("[^0-9]", "") + ".jpg");
		f.addProperty("fileType", 2);
		files.add(f);
		return addAlarm(gid, time, triggerType, files);
	}

	long addAlarm(String gid, String time, String triggerType, JsonArray files) {
		Device d = device(gid);
		JsonObject a = new JsonObject();
		a.addProperty("alarmId", ++nextAlarmId);
		a.addProperty("devid", d.gid);
		a.addProperty("alarmTime", time);
		a.addProperty("triggerType", triggerType);
		a.addProperty("channelNo", 1);
		a.addProperty("bucket", "");
		a.addProperty("location", 0);
		a.add("file", files);
		d.alarms.add(a);
		return nextAlarmId;
	}

	// ---- state helpers ----

	Account newAccount(String user, String password) {
		Account a = new Account();
		a.user = user;
		a.password = password;
		a.rid = id();
		String[] names = { "Home", "Outside", "Custom" };
		for (int i = 0; i < 3; i++) {
			a.scenes.add(obj("srid", String.valueOf(i + 1), "sname", names[i], "status", i == 1 ? "1" : "0"));
			a.sceneFlags.put(String.valueOf(i + 1), new HashMap<>());
		}
		accounts.put(user, a);
		return a;
	}

	String id() {
		return String.valueOf(++nextId);
	}

	Account acc(JsonObject r) {
		return accounts.get(str(r, "ua"));
	}

	/** The account's devices: owned first, then shared with it, in data-file order. */
	List<Device> devicesOf(Account a) {
		List<Device> list = new ArrayList<>();
		for (int pass = 0; pass < 2; pass++) {
			for (String g : order) {
				Device d = devices.get(g);
				if (pass == 0 ? a.user.equalsIgnoreCase(d.owner) : has(d.shares, a.user)) {
					list.add(d);
				}
			}
		}
		return list;
	}

	static boolean owns(Account a, Device d) {
		return a != null && d != null && a.user.equalsIgnoreCase(d.owner);
	}

	static boolean sees(Account a, Device d) {
		return owns(a, d) || (a != null && d != null && has(d.shares, a.user));
	}

	static boolean has(List<String> list, String s) {
		for (String x : list) {
			if (x.equalsIgnoreCase(s)) {
				return true;
			}
		}
		return false;
	}

	// ---- routing ----

	void json(String path, Codec codec, Json h) {
		routes.put(path, (target, body) -> {
			JsonObject request = JsonParser.parseString(codec.dec.apply(body).trim()).getAsJsonObject();
			return codec.enc.apply(h.serve(request).toString());
		});
	}

	void json(int key, Codec codec, Json h) {
		json(Constants.addrMap.get(key), codec, h);
	}

	void raw(String path, Raw h) {
		routes.put(path, h);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath().trim();
		Raw h = routes.get(path);
		if (h == null) {
			int slash = path.lastIndexOf('/');
			h = routes.get(path.substring(0, slash + 1));
		}
		byte[] out;
		int status;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				out = h == null ? null : h.serve(path + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()), body);
			}
			status = out == null ? 404 : 200;
		} catch (Exception e) {
			System.err.println("apiserver: " + path + ": " + e);
			out = null;
			status = 400;
		}
		ex.sendResponseHeaders(status, out == null || out.length == 0 ? -1 : out.length);
		if (out != null && out.length > 0) {
			ex.getResponseBody().write(out);
		}
		ex.close();
	}

	// ---- small helpers ----

	static Codec b64(String key) {
		return new Codec(b -> APP.decode3(latin(b), key), s -> APP.encode3(s, key).getBytes(StandardCharsets.ISO_8859_1));
	}

	static Codec rawRc4(String key) {
		return new Codec(b -> new String(RC4Test.RC4(b, key), StandardCharsets.UTF_8),
				s -> RC4Test.RC4(s.getBytes(StandardCharsets.UTF_8), key));
	}

	static String latin(byte[] b) {
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	static String time(long millis) {
		synchronized (TIME) {
			return TIME.format(new Date(millis));
		}
	}

	/** A member as text: "" when absent or null, arrays and objects as JSON text. */
	static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		if (e == null || e.isJsonNull()) {
			return "";
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static JsonArray arr(JsonObject o, String k) {
		JsonElement e = o.get(k);
		if (e != null && e.isJsonPrimitive()) {
			e = JsonParser.parseString(e.getAsString());
		}
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}

	static JsonObject re(String code) {
		return obj("re", code);
	}
}
