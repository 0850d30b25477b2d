/*
 * API server stand-in, alarms: the alarm history of a device (count, list and files by time, delete by device or by
 * id), and the push-alarm server that records which devices a phone wants alarms from
 * (pda_mao.php from the app, pda_mao_api.php from the push library, pd.php from the device screens).
 */
package apiserver;

import static apiserver.ApiServer.API;
import static apiserver.ApiServer.CLOUD;
import static apiserver.ApiServer.PUSH;
import static apiserver.ApiServer.RAWHEX;
import static apiserver.ApiServer.arr;
import static apiserver.ApiServer.re;
import static apiserver.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pritevo.anycam.Constants;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Alarms {

	static void routes(ApiServer s) {
		s.json(Constants.ALARM_COUNT, API, r -> {
			JsonObject o = new JsonObject();
			o.addProperty("rc", "1");
			o.addProperty("id", r.has("id") ? r.get("id").getAsInt() : 1);
			o.addProperty("count", inRange(s, r).size());
			return o;
		});
		s.json(Constants.ALARM_INFO, API, r -> {
			List<JsonObject> all = inRange(s, r);
			all.sort((x, y) -> str(x, "alarmTime").compareTo(str(y, "alarmTime")));
			int from = Math.max(0, Math.min(r.get("startIndex").getAsInt(), all.size()));
			int len = r.has("len") ? r.get("len").getAsInt() : r.get("limit").getAsInt();
			JsonArray list = new JsonArray();
			for (JsonObject a : all.subList(from, Math.min(all.size(), from + Math.max(len, 0)))) {
				JsonObject x = new JsonObject();
				x.add("alarmId", a.get("alarmId"));
				x.add("devid", a.get("devid"));
				x.add("alarmTime", a.get("alarmTime"));
				list.add(x);
			}
			JsonObject o = new JsonObject();
			o.addProperty("rc", "1");
			o.addProperty("id", r.has("id") ? r.get("id").getAsInt() : 1);
			o.add("alarmInfoList", list);
			return o;
		});
		s.json(Constants.ALARM_FILE, API, r -> {
			Set<Long> ids = new HashSet<>();
			for (JsonElement e : arr(r, "alarmIdList")) {
				ids.add(e.getAsLong());
			}
			JsonArray list = new JsonArray();
			for (ApiServer.Device d : s.devices.values()) {
				for (JsonObject a : d.alarms) {
					if (ids.contains(a.get("alarmId").getAsLong())) {
						list.add(a);
					}
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("rc", "1");
			o.add("fileInfoList", list);
			return o;
		});
		s.json(Constants.DELALARMBYGID, API, r -> {
			ApiServer.Device d = s.device(str(r, "devId"));
			if (d == null) {
				return re("4");
			}
			d.alarms.clear();
			return re("1");
		});
		s.json(Constants.DELALARMBYID, RAWHEX, r -> {
			long id = r.get("alarmId").getAsLong();
			for (ApiServer.Device d : s.devices.values()) {
				if (d.alarms.removeIf(a -> a.get("alarmId").getAsLong() == id)) {
					return re("1");
				}
			}
			return re("2");
		});

		ApiServer.Json register = r -> {
			String token = str(r, "token");
			if (token.isEmpty()) {
				token = str(r, "appimei");
			}
			if (token.isEmpty()) {
				return re("3");
			}
			for (JsonElement e : arr(r, "dlist")) {
				String devno = str(e.getAsJsonObject(), "devno");
				// a camera, or a 433 sensor of a gateway
				if (s.device(devno) == null && s.devices.values().stream()
						.noneMatch(d -> d.sensors.stream().anyMatch(x -> devno.equals(str(x, "senid"))))) {
					return re("4");
				}
			}
			for (JsonElement e : arr(r, "dlist")) {
				s.alarmPush.computeIfAbsent(token, k -> new HashMap<>()).put(str(e.getAsJsonObject(), "devno"),
						str(e.getAsJsonObject(), "flag"));
			}
			return re("1");
		};
		s.json("/pda_mao.php", PUSH, register);
		s.json("/pda_mao_api.php", PUSH, r -> {
			JsonObject o = new JsonObject();
			o.addProperty("re", Integer.parseInt(register.serve(r).get("re").getAsString()));
			return o;
		});
		s.raw("/pd.php", (target, body) -> {
			String[] f = CLOUD.dec.apply(query(target, "c").getBytes(StandardCharsets.ISO_8859_1)).split("\\|", -1);
			boolean open = f.length >= 8;
			String answer = "0";
			if (f.length >= 4 && s.device(f[1]) != null) {
				s.alarmPush.computeIfAbsent(open ? f[3] : f[2], k -> new HashMap<>()).put(s.device(f[1]).gid, open ? "1" : "0");
				answer = open ? "2" : "4";
			}
			return CLOUD.enc.apply(answer);
		});
	}

	/** The alarms of the request's device between startTime and endTime. */
	static List<JsonObject> inRange(ApiServer s, JsonObject r) {
		List<JsonObject> list = new ArrayList<>();
		ApiServer.Device d = s.device(str(r, "devId"));
		if (d != null) {
			for (JsonObject a : d.alarms) {
				String t = str(a, "alarmTime");
				if (t.compareTo(str(r, "startTime")) >= 0 && t.compareTo(str(r, "endTime")) <= 0) {
					list.add(a);
				}
			}
		}
		return list;
	}

	/** One parameter of a raw query (not URL-decoded: the app sends Base64 as it is). */
	static String query(String target, String name) {
		int q = target.indexOf('?');
		for (String p : q < 0 ? new String[0] : target.substring(q + 1).split("&")) {
			if (p.startsWith(name + "=")) {
				return p.substring(name.length() + 1);
			}
		}
		return "";
	}
}
