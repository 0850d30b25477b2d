/*
 * API server stand-in, vendor services: the push library's key check (g_sdkauth.php, which refuses every key), the firmware version match
 * (g_version_match.php) with the newer firmware file it points to, and the smart plug's page bundle on port 8080
 * (its bytes come from the plug stand-in, plug.PlugPeer.bundleZip()).
 */
package apiserver;

import static apiserver.ApiServer.str;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.RC4Test;

import java.nio.charset.StandardCharsets;

final class Vendor {

	/** The keys the firmware screens encrypt each value with (MyHttp / UpdateFirmwareActivity, UpdateFirmwareActivity2). */
	static final String[] VERSION_KEYS = { "YOUR_RC4_KEY", "RC4_KEY_PLACEHOLDER" };
	static final String[] VERSION_FIELDS = { "AppCom", "SolCom", "ReleaseTime", "HDVersion" };

	static void routes(ApiServer s) {
		s.raw("/g_sdkauth.php", (target, body) -> {
			// the push library's licence server: it refuses every key (ILLEGAL_KEY)
			JsonObject o = new JsonObject();
			o.addProperty("re", 5);
			return Alarms.sydefen("encode3", o.toString()).getBytes(StandardCharsets.ISO_8859_1);
		});
		s.raw("/g_version_match.php", (target, body) -> {
			JsonObject in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			String key = VERSION_KEYS[0];
			String[] v = new String[4];
			for (String k : VERSION_KEYS) {
				boolean text = true;
				for (int i = 0; i < 4; i++) {
					v[i] = dec(str(in, VERSION_FIELDS[i]), k);
					text &= v[i].matches("[\\x20-\\x7e]*");
				}
				if (text) {
					key = k;
					break;
				}
			}
			JsonObject fw = s.seed.getAsJsonObject("firmware");
			String code;
			if (!v[0].equals(str(fw, "AppCom")) || !v[1].equals(str(fw, "SolCom")) || !v[3].equals(str(fw, "HDVersion"))) {
				code = "4";
			} else {
				int c = v[2].compareTo(str(fw, "ReleaseTime"));
				code = c < 0 ? "1" : c == 0 ? "2" : "3";
			}
			JsonObject o = new JsonObject();
			o.addProperty("re", enc(code, key));
			if (code.equals("1")) {
				o.addProperty("downurl", enc(Constants.ServerURL + "/fw/" + fileName(fw), key));
				o.addProperty("version", enc(version(fw), key));
				o.addProperty("md5", enc(Cloud.md5(firmware(fw)), key));
			}
			return o.toString().getBytes(StandardCharsets.UTF_8);
		});
		s.raw("/fw/", (target, body) -> {
			JsonObject fw = s.seed.getAsJsonObject("firmware");
			return target.equals("/fw/" + fileName(fw)) ? firmware(fw) : null;
		});
		s.raw("/device/cfg/libao_chazuo.zip", (target, body) -> {
			try {
				return (byte[]) Class.forName("plug.PlugPeer").getMethod("bundleZip").invoke(null);
			} catch (ClassNotFoundException e) {
				return null;
			}
		});
	}

	/** The version text as the firmware screens show the camera's: AppCom.SolCom.HDVersion.ReleaseTime */
	static String version(JsonObject fw) {
		return str(fw, "AppCom") + "." + str(fw, "SolCom") + "." + str(fw, "HDVersion") + "." + str(fw, "ReleaseTime");
	}

	static String fileName(JsonObject fw) {
		return version(fw).replaceAll("[^A-Za-z0-9.]", "_") + ".bin";
	}

	static byte[] firmware(JsonObject fw) {
		return ("firmware " + version(fw) + "\n").getBytes(StandardCharsets.UTF_8);
	}

	static String dec(String text, String key) {
		return new String(RC4Test.RC4(Base64.decode(text.getBytes(StandardCharsets.ISO_8859_1)), key),
				StandardCharsets.ISO_8859_1);
	}

	static String enc(String text, String key) {
		return new String(Base64.encode(RC4Test.RC4(text.getBytes(StandardCharsets.UTF_8), key)),
				StandardCharsets.ISO_8859_1);
	}
}
