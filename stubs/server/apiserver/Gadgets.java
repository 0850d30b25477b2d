/*
 * API server stand-in, gadgets: smart plugs of an account, the 433 MHz sensors of a gateway camera (list, add, edit,
 * delete, left-behind flags, trigger links, arm flag and SOS), and the account's scenes (home, outside, custom).
 */
package apiserver;

import static apiserver.ApiServer.API;
import static apiserver.ApiServer.arr;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.owns;
import static apiserver.ApiServer.re;
import static apiserver.ApiServer.sees;
import static apiserver.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritevo.anycam.Constants;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class Gadgets {

	/** At most this many sensors on one gateway. */
	static final int MAX_SENSORS = 30;

	static void routes(ApiServer s) {
		s.json(Constants.SMART_INFO, API, r -> {
			JsonArray list = new JsonArray();
			for (JsonObject p : s.plugs(str(r, "ua"))) {
				list.add(p);
			}
			JsonObject o = re("1");
			o.add("smartlist", list);
			return o;
		});
		s.json(Constants.SMART_ADD, API, r -> {
			if (s.acc(r) == null) {
				return re("2");
			}
			if (!s.knownPlugs.containsKey(str(r, "dev"))) {
				return re("4");
			}
			if (plug(s, "devno", str(r, "dev")) != null) {
				return re("6");
			}
			String did = s.id();
			s.plugs.add(obj("devname", str(r, "dname"), "did", did, "devno", str(r, "dev"), "dtype", str(r, "dtype"),
					"switch", str(r, "swtich"), "duser", str(r, "duser"), "dpwd", str(r, "dpwd"), "ua",
					s.acc(r).user));
			return obj("re", "1", "devid", did, "comid", "1");
		});
		s.json(Constants.SMART_EDIT, API, r -> {
			JsonObject p = plug(s, "did", str(r, "devid"));
			if (p == null || !str(p, "ua").equalsIgnoreCase(str(r, "ua"))) {
				return re("2");
			}
			p.addProperty("devname", str(r, "dname"));
			p.addProperty("duser", str(r, "duser"));
			p.addProperty("dpwd", str(r, "dpwd"));
			p.addProperty("dtype", str(r, "dtype"));
			p.addProperty("switch", str(r, "swtich"));
			return re("1");
		});
		s.json(Constants.SMART_DEL, API, r -> {
			JsonObject p = plug(s, "did", str(r, "devid"));
			if (p == null) {
				return re("4");
			}
			if (!str(p, "ua").equalsIgnoreCase(str(r, "ua"))) {
				return re("2");
			}
			s.plugs.remove(p);
			return re("1");
		});

		s.json("/sen_info_lbs2.php", API, r -> {
			ApiServer.Device gw = s.device(str(r, "gwdevno"));
			String err = check(s, r, gw, false);
			if (err != null) {
				return re(err);
			}
			JsonObject o = re("1");
			JsonArray slist = new JsonArray(), actlist = new JsonArray();
			gw.sensors.forEach(slist::add);
			gw.links.forEach(actlist::add);
			o.add("slist", slist);
			o.add("actlist", actlist);
			return o;
		});
		s.json("/sen_devadd.php", API, r -> {
			ApiServer.Device gw = s.device(str(r, "gwdevno"));
			String err = check(s, r, gw, true);
			if (err != null) {
				return re(err);
			}
			for (JsonObject x : gw.sensors) {
				if (str(x, "acode").equals(str(r, "acode")) && str(x, "comname").equals(str(r, "comname"))) {
					return re("6");
				}
			}
			if (gw.sensors.size() >= MAX_SENSORS) {
				return re("2");
			}
			String senid = s.id();
			JsonObject x = obj("senid", senid, "senname", str(r, "senname"), "comname", str(r, "comname"), "acode",
					str(r, "acode"), "tcode", str(r, "tcode"), "pushflag", str(r, "pushflag"), "leftflag", "0");
			if (r.has("actkeys")) {
				x.addProperty("actkeys", str(r, "actkeys"));
			}
			gw.sensors.add(x);
			return obj("re", "1", "sendevid", senid);
		});
		s.json("/sen_devdel.php", API, r -> {
			ApiServer.Device gw = s.device(str(r, "gwdevno"));
			String err = check(s, r, gw, true);
			JsonObject x = err == null ? sensor(gw, "senid", str(r, "senid")) : null;
			if (x == null) {
				return re(err == null ? "4" : err);
			}
			gw.sensors.remove(x);
			gw.links.removeIf(l -> str(l, "inacode").equals(str(x, "acode")) || str(l, "outacode").equals(str(x, "acode")));
			return re("1");
		});
		s.json("/sen_devedit.php", API, r -> {
			ApiServer.Device gw = s.device(str(r, "gwdevno"));
			String err = check(s, r, gw, true);
			JsonObject x = err == null ? sensor(gw, "senid", str(r, "senid")) : null;
			if (x == null) {
				return re(err == null ? "4" : err);
			}
			x.addProperty("senname", str(r, "senname"));
			x.addProperty("pushflag", str(r, "pushflag"));
			return re("1");
		});
		s.json(Constants.SET443LB, API, r -> {
			ApiServer.Device gw = s.device(str(r, "gwdevno"));
			String err = check(s, r, gw, true);
			if (err != null) {
				return re(err);
			}
			Set<String> chosen = new HashSet<>();
			for (JsonElement e : arr(r, "senlist")) {
				chosen.add(str(e.getAsJsonObject(), "senid"));
			}
			for (JsonObject x : gw.sensors) {
				x.addProperty("leftflag", chosen.contains(str(x, "senid")) ? "1" : "0");
			}
			return re("1");
		});
		s.json(Constants.SET443LBSINGLE, API, r -> {
			ApiServer.Device gw = s.device(str(r, "gwdevno"));
			String err = check(s, r, gw, true);
			JsonObject x = err == null ? sensor(gw, "acode", str(r, "acode")) : null;
			if (x == null) {
				return re(err == null ? "4" : err);
			}
			x.addProperty("leftflag", str(r, "leftflag"));
			return re("1");
		});
		s.json(Constants.SENALARM, API, r -> {
			ApiServer.Device gw = s.device(str(r, "gwdevno"));
			String err = check(s, r, gw, false);
			if (err != null) {
				return re(err);
			}
			gw.alarmflag = str(r, "alarmflag");
			return re("1");
		});
		s.json(Constants.GETALARM, API, r -> {
			ApiServer.Device gw = s.device(str(r, "gwdevno"));
			String err = check(s, r, gw, false);
			return err != null ? re(err) : obj("re", "1", "alarmflag", gw.alarmflag, "SOSflag", gw.sosflag);
		});
		s.json(Constants.TRIGGER, API, r -> {
			ApiServer.Device gw = s.device(str(r, "gwdevno"));
			String err = check(s, r, gw, true);
			if (err != null) {
				return re(err);
			}
			JsonObject key = JsonParser.parseString(str(r, "actkey")).getAsJsonObject();
			gw.links.removeIf(l -> str(l, "outacode").equals(str(r, "outacode")) && str(l, "inacode").equals(str(r, "inacode"))
					&& str(l.getAsJsonObject("actkey"), "key").equals(str(key, "key")));
			if ("1".equals(str(r, "doflag"))) {
				JsonObject in = sensor(gw, "acode", str(r, "inacode"));
				JsonObject l = obj("inacode", str(r, "inacode"), "outacode", str(r, "outacode"), "gwdevno", gw.gid,
						"acttime", str(r, "acttime"), "doflag", "1", "ua", str(r, "ua"), "senname", str(in, "senname"));
				l.add("actkey", key);
				gw.links.add(l);
			}
			return re("1");
		});

		s.json("/scene_status.php", API, r -> {
			ApiServer.Account a = s.acc(r);
			if (a == null) {
				return re("2");
			}
			JsonArray list = new JsonArray();
			a.scenes.forEach(list::add);
			JsonObject o = re("1");
			o.add("scenelist", list);
			return o;
		});
		s.json(Constants.CAMERA_SCENE_INFO, API, r -> {
			ApiServer.Account a = s.acc(r);
			Map<String, String> flags = a == null ? null : a.sceneFlags.get(str(r, "srid"));
			if (flags == null) {
				return re("2");
			}
			JsonArray dlist = new JsonArray();
			String dflt = "1".equals(str(r, "srid")) ? "0" : "1";
			for (ApiServer.Device d : s.devicesOf(a)) {
				JsonObject c = obj("devno", d.gid, "devname", d.name, "comid", d.comid, "flag",
						flags.getOrDefault(d.gid, dflt));
				JsonArray slist = new JsonArray();
				for (JsonObject x : d.sensors) {
					slist.add(obj("senid", str(x, "senid"), "senname", str(x, "senname"), "flag",
							flags.getOrDefault(str(x, "senid"), dflt)));
				}
				c.add("slist", slist);
				dlist.add(c);
			}
			JsonObject sd = new JsonObject();
			sd.add("dlist", dlist);
			JsonObject o = re("1");
			o.add("sdlist", sd);
			return o;
		});
		s.json(Constants.CAMERA_SCENE_EDIT, API, r -> {
			ApiServer.Account a = s.acc(r);
			Map<String, String> flags = a == null ? null : a.sceneFlags.get(str(r, "srid"));
			if (flags == null) {
				return re("2");
			}
			for (JsonElement e : arr(r, "dlist")) {
				JsonObject c = e.getAsJsonObject();
				flags.put(str(c, "devno"), str(c, "flag"));
				for (JsonElement x : arr(c, "slist")) {
					flags.put(str(x.getAsJsonObject(), "senid"), str(x.getAsJsonObject(), "flag"));
				}
			}
			return re("1");
		});
		s.json(Constants.CAMERA_SCENE_SWITCH, API, r -> {
			ApiServer.Account a = s.acc(r);
			String srid = str(r, "srid");
			Map<String, String> flags = a == null ? null : a.sceneFlags.get(srid);
			if (flags == null) {
				return re("2");
			}
			for (JsonObject sc : a.scenes) {
				sc.addProperty("status", srid.equals(str(sc, "srid")) ? "1" : "0");
			}
			String dflt = "1".equals(srid) ? "0" : "1";
			for (ApiServer.Device d : s.devicesOf(a)) {
				a.push.put(d.gid, flags.getOrDefault(d.gid, dflt));
				if (owns(a, d)) {
					for (JsonObject x : d.sensors) {
						x.addProperty("pushflag", flags.getOrDefault(str(x, "senid"), dflt));
					}
				}
			}
			return re("1");
		});
	}

	/** null when the account may read (or, with change, change) the gateway's sensors, else the code. */
	static String check(ApiServer s, JsonObject r, ApiServer.Device gw, boolean change) {
		if (gw == null) {
			return "4";
		}
		if (!"1".equals(gw.gwflag)) {
			return "7";
		}
		ApiServer.Account a = s.acc(r);
		return (change ? owns(a, gw) : sees(a, gw)) ? null : "2";
	}

	static JsonObject sensor(ApiServer.Device gw, String key, String value) {
		for (JsonObject x : gw.sensors) {
			if (str(x, key).equals(value)) {
				return x;
			}
		}
		return null;
	}

	static JsonObject plug(ApiServer s, String key, String value) {
		for (JsonObject p : s.plugs) {
			if (str(p, key).equalsIgnoreCase(value)) {
				return p;
			}
		}
		return null;
	}
}
