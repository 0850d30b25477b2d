/*
 * API server stand-in, cloud storage: plans (with the Stripe keys the app expects), a device's subscriptions, the
 * one free trial per device, and the two payment paths. No card or WeChat payment can complete here: Stripe orders
 * answer "failed", WeChat orders are created and stay unpaid.
 */
package apiserver;

import static apiserver.ApiServer.API;
import static apiserver.ApiServer.CLOUD;
import static apiserver.ApiServer.PAY;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.re;
import static apiserver.ApiServer.sees;
import static apiserver.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pritevo.anycam.Constants;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

final class Cloud {

	static final long DAY = 24L * 3600 * 1000;
	/** Subscription times are kept in GMT+8, as the app reads them. */
	static final SimpleDateFormat GMT8 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static {
		GMT8.setTimeZone(TimeZone.getTimeZone("GMT+8"));
	}

	static void routes(ApiServer s) {
		s.json(Constants.CLOUD_RECORD_INFO, CLOUD, r -> {
			JsonObject plans = s.seed.getAsJsonObject("cloudplans");
			ApiServer.Device d = s.device(str(r, "devno"));
			String code = "1";
			if (d != null) {
				code = active(d) ? "7" : d.trialUsed || !d.subs.isEmpty() ? "8" : "6";
			}
			JsonObject o = obj("re", code, "strPub", str(plans, "strPub"), "strScr", str(plans, "strScr"));
			o.add("stoservices", plans.get("stoservices"));
			return o;
		});
		s.json(Constants.QUERY_STORAGE, CLOUD, r -> {
			ApiServer.Device d = s.device(str(r, "devno"));
			if (d == null || d.subs.isEmpty()) {
				return re("9");
			}
			if (!active(d)) {
				return re("2");
			}
			JsonObject sto = new JsonObject();
			sto.add(d.gid, subs(d));
			JsonObject o = re("1");
			o.add("stodevlist", sto);
			return o;
		});
		s.json(Constants.FREE_STORAGE, API, r -> {
			ApiServer.Account a = s.acc(r);
			ApiServer.Device d = s.device(str(r, "devno"));
			if (a == null) {
				return re("4");
			}
			if (!sees(a, d)) {
				return re("5");
			}
			if (d.trialUsed || !d.subs.isEmpty()) {
				return re("10");
			}
			JsonObject trial = s.seed.getAsJsonObject("cloudplans").getAsJsonObject("trial");
			d.subs.add(subscription(s, d, str(trial, "storagerid"), str(trial, "rentrid"), trial.get("days").getAsInt(), "0"));
			d.trialUsed = true;
			return re("1");
		});
		s.json(Constants.CLOUD_PAY, PAY, r -> {
			String err = order(s, r);
			return re(err != null ? err : "2");
		});
		s.json(Constants.STO_WX_PAY, PAY, r -> {
			String err = order(s, r);
			if (err != null) {
				return re(err);
			}
			Map<String, String> wx = new TreeMap<>();
			wx.put("appid", "YOUR_WECHAT_APP_ID");
			wx.put("partnerid", "1900000109");
			wx.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
			wx.put("noncestr", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
			wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			wx.put("package", "Sign=WXPay");
			StringBuilder sign = new StringBuilder();
			wx.forEach((k, v) -> sign.append(k).append('=').append(v).append('&'));
			sign.append("key=").append(str(s.seed.getAsJsonObject("cloudplans"), "wxKey"));
			wx.put("sign", md5(sign.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase());
			JsonObject order = new JsonObject();
			wx.forEach(order::addProperty);
			s.wxOrders.put(wx.get("prepayid"), r);
			JsonObject o = re("1");
			o.add("wxre", order);
			return o;
		});
		s.json(Constants.QUERY_WXPAY_RESULT, PAY, r -> re(s.wxOrders.containsKey(str(r, "prepayid")) ? "0" : "3"));
	}

	/** null when an order names a known account, its device, a plan and one of the plan's rents; else the code. */
	static String order(ApiServer s, JsonObject r) {
		ApiServer.Account a = s.acc(r);
		if (a == null) {
			return "4";
		}
		if (!sees(a, s.device(str(r, "devno")))) {
			return "5";
		}
		JsonObject plan = plan(s, str(r, "storagerid"));
		if (plan == null) {
			return "6";
		}
		return rent(plan, str(r, "rentrid")) == null ? "7" : null;
	}

	static JsonObject plan(ApiServer s, String rid) {
		for (JsonElement e : s.seed.getAsJsonObject("cloudplans").getAsJsonArray("stoservices")) {
			if (str(e.getAsJsonObject(), "rid").equals(rid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static JsonObject rent(JsonObject plan, String rid) {
		for (JsonElement e : plan.getAsJsonArray("storents")) {
			if (str(e.getAsJsonObject(), "rid").equals(rid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static JsonObject subscription(ApiServer s, ApiServer.Device d, String storagerid, String rentrid, int days,
			String optype) {
		JsonObject plan = plan(s, storagerid);
		long now = System.currentTimeMillis();
		return obj("rid", s.id(), "devno", d.gid, "storagerid", storagerid, "rentrid", rentrid, "regtime", gmt8(now),
				"exptime", gmt8(now + days * DAY), "dsize", str(plan, "dmaxsize"), "optype", optype, "targettype",
				str(plan, "targettype"), "storagename", str(plan, "name"));
	}

	/** The device's subscriptions with status, days left and the near-expiry message id as of now. */
	static JsonArray subs(ApiServer.Device d) {
		JsonArray list = new JsonArray();
		for (JsonObject sub : d.subs) {
			JsonObject x = sub.deepCopy();
			long left = expiry(sub) - System.currentTimeMillis();
			long days = (left + DAY - 1) / DAY;
			x.addProperty("status", left > 0 ? "1" : "0");
			x.addProperty("days", String.valueOf(Math.max(days, 0)));
			x.addProperty("msgid", left <= 0 ? "8" : days <= 7 ? "7" : "");
			list.add(x);
		}
		return list;
	}

	static boolean active(ApiServer.Device d) {
		for (JsonObject sub : d.subs) {
			if (expiry(sub) > System.currentTimeMillis()) {
				return true;
			}
		}
		return false;
	}

	static long expiry(JsonObject sub) {
		try {
			synchronized (GMT8) {
				return GMT8.parse(str(sub, "exptime")).getTime();
			}
		} catch (ParseException e) {
			return 0;
		}
	}

	static String gmt8(long millis) {
		synchronized (GMT8) {
			return GMT8.format(new Date(millis));
		}
	}

	static String md5(byte[] data) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
