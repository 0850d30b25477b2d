/*
 * Stand-in for the smart Wi-Fi plugs (test side, not in the app). On loopback it is:
 * - the plugs' UDP peer on port 6000: set-up (action_code 1002: device_id, wifi_ssid, wifi_pw) joins that plug to the
 *   network; the set-up query (1003: device_id, rand_num, client_port) and the search (1005: rand_num, client_port)
 *   are answered, from each plug on the network, to the sender's address at client_port with
 *   {"action_code":0,"rand_num":<rand_num>,"device_id":<id>};
 * - the plugs' TCP peer on port 6001 for WifiSingleService: login (2), heart-beat (1), observe (5), modify attributes
 *   (4, "device_attr" merged in), refresh (11) and commands (other codes: a "schedule" array in "cmd" replaces the
 *   schedule, its other fields are merged into the attributes) are answered with the action_code and rand_num they
 *   came with, "result":0 and, but for login and heart-beat, the plug's "device_id", "device_attr" and "schedule"
 *   ("result":1 and no state for a plug not on the network);
 * - the control page bundle (a zip with index.html) that the API server serves at /device/cfg/libao_chazuo.zip.
 * Every packet is a 50-character header "ContentLength:<n>" padded with spaces, then the JSON body (UDP: n bytes;
 * TCP: n characters of UTF-8, as JaldeZoPlugin counts them).
 * The plugs on the network are the data file's "plugs" (anycam.data, default stubs/data/devices.json; id "device_id"
 * or "gid", "configured": false for one still waiting for set-up) and every plug set up since.
 */
package plug;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PlugPeer {
	public static final int UDP_PORT = 6000;
	public static final int TCP_PORT = 6001;
	private static final int HEAD = 50;

	/** one plug: whether it is on the network, and the state its page shows */
	static class Plug {
		boolean configured;
		JsonObject attr = new JsonObject();
		JsonArray schedule = new JsonArray();

		Plug(boolean configured) {
			this.configured = configured;
			attr.addProperty("switch", "0");
		}
	}

	static final Map<String, Plug> plugs = new LinkedHashMap<String, Plug>();
	private static boolean started;

	/** starts both peers once; later calls do nothing */
	public static synchronized void start() throws IOException {
		if (started) {
			return;
		}
		loadPlugs();
		final DatagramSocket udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), UDP_PORT));
		final ServerSocket tcp = new ServerSocket(TCP_PORT, 50, InetAddress.getLoopbackAddress());
		daemon(new Runnable() {
			public void run() {
				byte[] buf = new byte[2048];
				while (true) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						udp.receive(p);
						answerUdp(udp, p.getAddress(), new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		daemon(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket s = tcp.accept();
						daemon(new Runnable() {
							public void run() {
								serve(s);
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		started = true;
	}

	/** the control page bundle: a zip holding index.html */
	public static byte[] bundleZip() throws IOException {
		String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Plug</title></head><body>\n"
				+ "<h3>Smart plug</h3><p>Switch: <span id=\"sw\">?</span></p><p id=\"sc\"></p>\n"
				+ "<script>\n"
				+ "function setAttrVals(s) { document.getElementById('sw').textContent = JSON.parse(s)['switch'] == '1' ? 'on' : 'off'; }\n"
				+ "var wlw = { timescheduleObj: { setSchedule: function(s) { document.getElementById('sc').textContent = s; } } };\n"
				+ "</script></body></html>\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("index.html"));
		zip.write(page.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	/** what a plug's page would show: its attributes as JSON text, null for a plug not on the network */
	public static String attr(String id) {
		synchronized (plugs) {
			Plug plug = plugs.get(id);
			return plug == null ? null : plug.attr.toString();
		}
	}

	private static void loadPlugs() throws IOException {
		File data = new File(System.getProperty("anycam.data", "stubs/data/devices.json"));
		JsonElement list = null;
		if (data.isFile()) {
			list = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8))
					.getAsJsonObject().get("plugs");
		}
		if (list == null) {
			return;
		}
		synchronized (plugs) {
			for (JsonElement e : list.getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				String id = o.has("device_id") ? str(o, "device_id") : str(o, "gid");
				plugs.put(id, new Plug(!o.has("configured") || o.get("configured").getAsBoolean()));
			}
		}
	}

	static void answerUdp(DatagramSocket udp, InetAddress from, String packet) throws IOException {
		JsonObject req = JsonParser.parseString(packet.substring(HEAD)).getAsJsonObject();
		int code = num(req, "action_code");
		String id = str(req, "device_id");
		synchronized (plugs) {
			if (code == 1002) {
				// a plug in AP mode takes the network it is given and joins it
				Plug plug = plugs.get(id);
				if (plug == null) {
					plug = new Plug(true);
					plugs.put(id, plug);
				}
				plug.configured = true;
				return;
			}
			for (Map.Entry<String, Plug> e : plugs.entrySet()) {
				boolean asked = code == 1005 || (code == 1003 && e.getKey().equals(id));
				if (asked && e.getValue().configured) {
					JsonObject reply = new JsonObject();
					reply.addProperty("action_code", 0);
					reply.addProperty("rand_num", num(req, "rand_num"));
					reply.addProperty("device_id", e.getKey());
					byte[] b = frame(reply.toString()).getBytes(StandardCharsets.UTF_8);
					udp.send(new DatagramPacket(b, b.length, from, req.has("client_port") ? num(req, "client_port") : 6002));
				}
			}
		}
	}

	static void serve(Socket s) {
		try {
			Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			while (true) {
				String head = read(in, HEAD).trim();
				JsonObject req = JsonParser.parseString(read(in, Integer.parseInt(head.substring(head.indexOf(':') + 1))))
						.getAsJsonObject();
				out.write(frame(answerTcp(req).toString()));
				out.flush();
			}
		} catch (Exception e) {
			// the app closed the connection
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	static JsonObject answerTcp(JsonObject req) {
		int code = num(req, "action_code");
		JsonObject reply = new JsonObject();
		reply.addProperty("action_code", code);
		reply.addProperty("rand_num", num(req, "rand_num"));
		reply.addProperty("result", 0);
		if (code == 1 || code == 2) {
			return reply;
		}
		String id = str(req, "device_id");
		synchronized (plugs) {
			Plug plug = plugs.get(id);
			if (plug == null || !plug.configured) {
				// no such plug on the network
				reply.addProperty("result", 1);
				return reply;
			}
			if (code == 4 && req.has("device_attr")) {
				merge(plug.attr, req.getAsJsonObject("device_attr"));
			} else if (code != 4 && code != 5 && code != 11 && req.has("cmd")) {
				JsonObject cmd = req.getAsJsonObject("cmd").deepCopy();
				if (cmd.has("schedule") && cmd.get("schedule").isJsonArray()) {
					plug.schedule = cmd.remove("schedule").getAsJsonArray();
				}
				merge(plug.attr, cmd);
			}
			reply.addProperty("device_id", id);
			reply.add("device_attr", plug.attr.deepCopy());
			reply.add("schedule", plug.schedule.deepCopy());
		}
		return reply;
	}

	private static void merge(JsonObject into, JsonObject from) {
		for (Map.Entry<String, JsonElement> e : from.entrySet()) {
			into.add(e.getKey(), e.getValue());
		}
	}

	/** a number that may come as a JSON number or a numeric string ("rand_num":"123"); 0 when missing */
	private static int num(JsonObject o, String key) {
		try {
			return o.has(key) ? o.get(key).getAsInt() : 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	static String frame(String body) {
		StringBuilder head = new StringBuilder("ContentLength:" + body.length());
		while (head.length() < HEAD) {
			head.append(' ');
		}
		return head + body;
	}

	private static String read(Reader in, int n) throws IOException {
		char[] buf = new char[n];
		for (int off = 0; off < n;) {
			int r = in.read(buf, off, n - off);
			if (r < 0) {
				throw new IOException("closed");
			}
			off += r;
		}
		return new String(buf);
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "plug-peer");
		t.setDaemon(true);
		t.start();
	}
}
