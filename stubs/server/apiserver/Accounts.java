/*
 * API server stand-in, accounts and devices: verify code, register, log in, user info, password, head picture,
 * forgotten password, log out; add, edit, delete, push switch and sharing of cameras; the public camera list.
 */
package apiserver;

import static apiserver.ApiServer.API;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.owns;
import static apiserver.ApiServer.re;
import static apiserver.ApiServer.sees;
import static apiserver.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.utils.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Random;

final class Accounts {

	static void routes(ApiServer s) {
		s.json(Constants.GET_VERIFY_CODE, API, r -> {
			if (s.acc(r) != null) {
				return re("4");
			}
			String code = String.format("%06d", new Random().nextInt(1000000));
			s.verifyCodes.put(str(r, "ua"), code);
			JsonObject o = re("1");
			o.addProperty("code", code);
			return o;
		});
		s.json(Constants.USER_REGISTER, API, r -> {
			String ua = str(r, "ua");
			if (s.acc(r) != null) {
				return re("4");
			}
			if (ua.isEmpty() || str(r, "up").isEmpty() || !s.verifyCodes.containsKey(ua)) {
				return re("2");
			}
			s.verifyCodes.remove(ua);
			s.newAccount(ua, str(r, "up"));
			return re("1");
		});
		s.json(Constants.USER_LOGIN, API, r -> login(s, r));
		s.json(Constants.USER_LOGOUT, API, r -> {
			ApiServer.Account a = s.acc(r);
			if (a == null) {
				return re("2");
			}
			a.online = false;
			return re("1");
		});
		s.json(Constants.USER_INFO, API, r -> {
			ApiServer.Account a = s.acc(r);
			if (a == null) {
				return re("2");
			}
			JsonObject o = re("1");
			o.add("uinfo", uinfo(a));
			return o;
		});
		s.json(Constants.USER_INFO_POST, API, r -> {
			ApiServer.Account a = s.acc(r);
			if (a == null || !a.password.equals(str(r, "userpwd0")) || str(r, "userpwd").isEmpty()) {
				return re("2");
			}
			a.password = str(r, "userpwd");
			a.openid = str(r, "openid");
			a.nickname = str(r, "nickname");
			a.sex = str(r, "sex");
			a.province = str(r, "province");
			a.city = str(r, "city");
			a.country = str(r, "country");
			a.headimgurl = str(r, "headimgurl");
			return re("1");
		});
		s.json(Constants.UPLOAD_HEAD, API, r -> {
			ApiServer.Account a = s.acc(r);
			if (a == null || str(r, "filedata").isEmpty()) {
				return re("2");
			}
			a.head = Base64.decode(str(r, "filedata").getBytes(StandardCharsets.ISO_8859_1));
			a.headimgurl = Constants.ServerURL + "/head/" + a.rid + "." + str(r, "fileext");
			return re("1");
		});
		s.raw("/head/", (target, body) -> {
			for (ApiServer.Account a : s.accounts.values()) {
				if (a.head != null && target.startsWith("/head/" + a.rid + ".")) {
					return a.head;
				}
			}
			return null;
		});
		s.json(Constants.USER_FORGOT_PASSWORD_EMAIL, API, r -> {
			ApiServer.Account a = s.acc(r);
			if (a == null) {
				return re("4");
			}
			a.resetMails++;
			return re("1");
		});

		s.json(Constants.DEVICE_ADD, API, r -> {
			ApiServer.Account a = s.acc(r);
			ApiServer.Device d = s.device(str(r, "dev"));
			if (a == null) {
				return re("2");
			}
			if (d == null) {
				return re("4");
			}
			if (sees(a, d)) {
				return re("6");
			}
			if (d.owner != null) {
				return re("7");
			}
			d.owner = a.user;
			if (!str(r, "dname").isEmpty()) {
				d.name = str(r, "dname");
			}
			d.user = str(r, "duser");
			d.password = str(r, "dpwd");
			if (!str(r, "gidtype").isEmpty()) {
				d.gidtype = str(r, "gidtype");
			}
			a.push.put(d.gid, str(r, "pushflag").isEmpty() ? "0" : str(r, "pushflag"));
			return obj("re", "1", "devid", d.did, "comid", d.comid);
		});
		ApiServer.Json edit = r -> {
			ApiServer.Account a = s.acc(r);
			ApiServer.Device d = null;
			for (ApiServer.Device x : s.devices.values()) {
				if (x.did.equals(str(r, "did"))) {
					d = x;
				}
			}
			if (d == null) {
				d = s.device(str(r, "dev"));
			}
			if (d == null) {
				// the smart plug's edit screens post here too
				JsonObject p = Gadgets.plug(s, "did", str(r, "did"));
				p = p != null ? p : Gadgets.plug(s, "devno", str(r, "dev"));
				if (p == null || !str(p, "ua").equalsIgnoreCase(str(r, "ua"))) {
					return re(p == null ? "4" : "2");
				}
				p.addProperty("devname", str(r, "dname"));
				p.addProperty("duser", str(r, "duser"));
				p.addProperty("dpwd", str(r, "dpwd"));
				return re("1");
			}
			if (!sees(a, d)) {
				return re("2");
			}
			d.name = str(r, "dname");
			d.user = str(r, "duser");
			d.password = str(r, "dpwd");
			d.channels = str(r, "dchanums");
			d.talkflag = str(r, "talkflag");
			d.voiceflag = str(r, "voiceflag");
			d.recflag = str(r, "recflag");
			if (r.has("openflag")) {
				d.openflag = str(r, "openflag");
				d.openkey = str(r, "openkey");
				d.opendelay = str(r, "opendelay");
			}
			a.push.put(d.gid, str(r, "pushflag"));
			return re("1");
		};
		s.json(Constants.DEVICE_EDIT, API, edit);
		s.json(Constants.DEVICE_DEL, API, r -> {
			ApiServer.Account a = s.acc(r);
			ApiServer.Device d = s.device(str(r, "devno"));
			if (d == null) {
				return re("4");
			}
			if (owns(a, d)) {
				d.owner = null;
				for (String u : d.shares) {
					s.accounts.get(u).push.remove(d.gid);
				}
				d.shares.clear();
			} else if (!d.shares.removeIf(u -> u.equalsIgnoreCase(str(r, "ua")))) {
				return re("2");
			}
			a.push.remove(d.gid);
			return re("1");
		});
		s.json(Constants.PUSHSWITCH, API, r -> {
			ApiServer.Account a = s.acc(r);
			ApiServer.Device d = s.device(str(r, "devno"));
			if (!sees(a, d)) {
				return re("4");
			}
			a.push.put(d.gid, str(r, "pushflag"));
			return re("1");
		});
		s.json(Constants.SHAREDEVICE, API, r -> {
			ApiServer.Account to = s.acc(r);
			ApiServer.Device d = s.device(str(r, "dev"));
			if (!owns(s.accounts.get(str(r, "ownerUA")), d)) {
				return re("2");
			}
			if (to == null) {
				return re("7");
			}
			if (sees(to, d)) {
				return re("6");
			}
			d.shares.add(to.user);
			to.push.put(d.gid, str(r, "pushflag").isEmpty() ? "0" : str(r, "pushflag"));
			return re("1");
		});
		s.json(Constants.DELSHARE, API, r -> {
			ApiServer.Device d = s.device(str(r, "devno"));
			if (!owns(s.accounts.get(str(r, "ownerUA")), d)
					|| !d.shares.removeIf(u -> u.equalsIgnoreCase(str(r, "ua")))) {
				return re("2");
			}
			s.accounts.get(str(r, "ua")).push.remove(d.gid);
			return re("1");
		});
		s.json(Constants.GETSHAREACCOUTS, API, r -> {
			ApiServer.Device d = s.device(str(r, "devno"));
			if (!owns(s.acc(r), d)) {
				return re("2");
			}
			JsonArray list = new JsonArray();
			for (String u : d.shares) {
				list.add(obj("userid", u));
			}
			JsonObject o = re("1");
			o.add("shareList", list);
			return o;
		});

		s.json(Constants.GET_VLIST, API, r -> {
			JsonArray list = new JsonArray();
			for (String g : s.order) {
				ApiServer.Device d = s.devices.get(g);
				JsonObject p = d.data.getAsJsonObject("public");
				if (p != null && ("9999".equals(str(r, "tid")) || str(p, "typeid").equals(str(r, "tid")))) {
					JsonObject v = p.deepCopy();
					v.addProperty("rid", d.did);
					v.addProperty("devno", d.gid);
					v.addProperty("devname", d.name);
					v.addProperty("devuser", d.user);
					v.addProperty("devpwd", d.password);
					v.addProperty("chanums", d.channels);
					v.addProperty("showflag", "1");
					list.add(v);
				}
			}
			JsonObject o = re(list.size() > 0 ? "1" : "2");
			o.add("vlist", list);
			return o;
		});
	}

	static JsonObject login(ApiServer s, JsonObject r) {
		ApiServer.Account a = s.acc(r);
		if (a == null || !a.password.equals(str(r, "up"))) {
			return re("2");
		}
		JsonObject o = obj("re", "1", "oldtoken", a.token == null ? "" : a.token);
		if (!"2".equals(str(r, "flag"))) {
			a.token = str(r, "token");
			a.online = true;
		}
		o.add("stype", s.seed.get("sensortypes"));
		JsonArray dlist = new JsonArray(), slist = new JsonArray();
		JsonObject sto = new JsonObject();
		for (ApiServer.Device d : s.devicesOf(a)) {
			dlist.add(entry(a, d));
			for (JsonObject sensor : d.sensors) {
				JsonObject x = sensor.deepCopy();
				x.addProperty("gwdevno", d.gid);
				slist.add(x);
			}
			if (!d.subs.isEmpty()) {
				sto.add(d.gid, Cloud.subs(d));
			}
		}
		o.add("slist", slist);
		o.add("stodevlist", sto);
		o.add("dlist", dlist);
		o.add("uinfo", uinfo(a));
		return o;
	}

	/** A device as the login's dlist gives it to this account. */
	static JsonObject entry(ApiServer.Account a, ApiServer.Device d) {
		boolean own = owns(a, d);
		return obj("did", d.did, "devno", d.gid, "devname", d.name, "devuser", d.user, "devpwd", d.password, "chanums",
				d.channels, "pushflag", a.push.getOrDefault(d.gid, "1"), "shareflag", own ? "0" : "1", "talkflag",
				d.talkflag, "voiceflag", d.voiceflag, "pubflag", d.pubflag, "recflag", d.recflag, "comid", d.comid,
				"gwflag", d.gwflag, "ownerflag", own ? "1" : "0", "gidtype", d.gidtype, "openflag", d.openflag, "openkey",
				d.openkey, "opendelay", d.opendelay);
	}

	static JsonObject uinfo(ApiServer.Account a) {
		return obj("rid", a.rid, "userid", a.user, "userpwd", a.password, "openid", a.openid, "nickname", a.nickname,
				"sex", a.sex, "province", a.province, "city", a.city, "country", a.country, "headimgurl", a.headimgurl);
	}
}
