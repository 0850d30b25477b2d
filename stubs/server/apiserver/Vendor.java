/*
 * API server stand-in, vendor services: the push library's key check (g_sdkauth.php, which refuses every key), the firmware version match
 * (g_version_match.php) with the newer firmware file it points to, and the smart plug's page bundle on port 8080
 * (its bytes come from the plug stand-in, plug.PlugPeer.bundleZip()).
 */
package apiserver;

import static apiserver.ApiServer.CLOUD;
import static apiserver.ApiServer.PAY;
import static apiserver.ApiServer.latin;
import static apiserver.ApiServer.str;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritevo.anycam.Constants;

import java.nio.charset.StandardCharsets;

final class Vendor {

	/** The codecs of the keys the firmware screens encrypt each value with (MyHttp / UpdateFirmwareActivity, UpdateFirmwareActivity2). */
	static final ApiServer.Codec[] VERSION_KEYS = { PAY, CLOUD };
	static final String[] VERSION_FIELDS = { "AppCom", "SolCom", "ReleaseTime", "HDVersion" };

	static void routes(ApiServer s) {
		s.raw("/g_sdkauth.php", (target, body) -> {
			// the push library's licence server: it refuses every key (ILLEGAL_KEY)
			JsonObject o = new JsonObject();
			o.addProperty("re", 5);
			return new com.sydefen.utils.RC4_Base64_encode_decode().encode3(o.toString()).getBytes(StandardCharsets.ISO_8859_1);
		});
		s.raw("/g_version_match.php", (target, body) -> {
			JsonObject in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			ApiServer.Codec key = VERSION_KEYS[0];
			String[] v = new String[4];
			for (ApiServer.Codec k : VERSION_KEYS) {
				boolean text = true;
				for (int i = 0; i < 4; i++) {
					v[i] = k.dec.apply(str(in, VERSION_FIELDS[i]).getBytes(StandardCharsets.ISO_8859_1));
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
			o.addProperty("re", latin(key.enc.apply(code)));
			if (code.equals("1")) {
				o.addProperty("downurl", latin(key.enc.apply(Constants.ServerURL + "/fw/" + fileName(fw))));
				o.addProperty("version", latin(key.enc.apply(version(fw))));
				o.addProperty("md5", latin(key.enc.apply(Cloud.md5(firmware(fw)))));
			}
			return o.toString().getBytes(StandardCharsets.UTF_8);
		});
		s.raw("/fw/", (target, body) -> {
			JsonObject fw = s.seed.getAsJsonObject("firmware");
			return target.equals("/fw/" + fileName(fw)) ? firmware(fw) : null;
		});
		s.raw("/device/cfg/libao_chazuo.zip", (target, body) -> plug.PlugPeer.bundleZip());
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
}
