/*
 * Posts a text body to the server on a background AsyncTask and passes the response text to a
 * callback on the UI thread. It also holds static helpers that callers use around such requests:
 * input validators that return 0, -1 or -2, string encryption and decryption through RC4Test.RC4
 * and Base64, and JSON parsers that pull string values by key into arrays. A request needs a
 * listener, a URL suffix and a body at construction; startPost then runs HttpTask, whose
 * doInBackground calls HttpPost and whose onPostExecute hands the result to the listener.
 */
package com.pritevo.anycam.activity.device;

import android.os.AsyncTask;
import android.util.Log;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.RC4Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHttp {
	/**
	 * Receives the response on the UI thread after each startPost completes.
	 */
	private MyHttpCallBack mListener;
	private String Suffix;
	private String postChar;
	private static final String RC4_KEY = "YOUR_RC4_KEY";
	private boolean isUpdate = false;
	public MyHttp(MyHttpCallBack listener, String Suffix, String postChar) {
		this.mListener = listener;
		this.Suffix = Suffix;
		this.postChar = postChar;
		isUpdate = false;
	}
	public interface MyHttpCallBack {
		public void onGetHttpResult(String result);
	}

	public void setIsUpdateRelateRequst(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	/**
	 * Each call builds a new task, because an AsyncTask instance can be executed only once. The
	 * suffix and body stored by the constructor are reused on every call.
	 */
	public void startPost() {
		new HttpTask().execute(Suffix, postChar);
	}

	class HttpTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the URL suffix and params[1] is the body, in the order startPost passes
			// them.
			return HttpPost(params[0], params[1]);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("", "result:" + result);
			// Runs on the main thread. On a non-200 status or an IOException the listener receives
			// "" rather than null.
			mListener.onGetHttpResult(result);
		}
	}

	private String HttpPost(String Suffix, String postChar) {
		HttpURLConnection httpURLConnection = null;
		try {
			String strUrl = Constants.ServerURL + Suffix;
			Log.e("", "post url:" + strUrl);
			Log.e("", "post char:"+postChar);
			URL url = new URL(strUrl);
			// Encodes with the platform default charset, with no Content-Type header set.
			byte[] data = postChar.getBytes();
			httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setConnectTimeout(10 * 1000);
			httpURLConnection.setReadTimeout(10 * 1000);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setUseCaches(false);

			// The body must be written and closed before getResponseCode, because reading the code
			// is what completes the request.
			OutputStream outputStream = httpURLConnection.getOutputStream();
		
			outputStream.write(data);
			outputStream.close();
		
			int response = httpURLConnection.getResponseCode();
			Log.e("", "http res:" + response);
			// Only exactly 200 counts as success; any other status, including other 2xx codes,
			// falls through to return "".
			if (response == HttpURLConnection.HTTP_OK) {
				InputStream inptStream = httpURLConnection.getInputStream();
				try {
					return dealResponseResult(inptStream);
				} finally {
					inptStream.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		return "";
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1 and decodes with the default charset. An
	 * IOException partway through discards the partial data and returns "".
	 */
	public static String dealResponseResult(InputStream inputStream) {
		String resultData = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		try {
			while ((len = inputStream.read(data)) != -1) {
				byteArrayOutputStream.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		resultData = new String(byteArrayOutputStream.toByteArray());
		return resultData;
	}

	/**
	 * Despite its name, sends an Apache-client POST with no body to a fixed host plus the
	 * whitespace-stripped suffix, with a 15 s connect and 10 s read timeout. Returns null on a
	 * non-200 status or a protocol/IO error, and "" on IllegalArgumentException. Otherwise it
	 * returns the body with carriage returns removed.
	 */
	private String HttpGet(String Suffix) {
		String strUrl = "http://api.example" + Suffix;
		// For example, "/a b\n" becomes "/ab".
		strUrl = replaceBlank(strUrl);
		Log.e("", "request http url:" + strUrl);
		HttpPost httpRequest;
		String strResult = "";
		try {
			httpRequest = new HttpPost(strUrl);

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			// The default value is zero, that means the timeout is not used.
			int timeoutConnection = 15 * 1000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10 * 1000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			HttpResponse httpResponse = httpClient.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.e("", "http response succ:" + strResult);
			} else
				return null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		strResult = strResult.replace("\r", "");
		return strResult;
	}

	

	/**
	 * Splits on the literal separator, not a regex, keeping empty pieces: "a,,b" with "," gives
	 * ["a","","b"], and "a," gives ["a",""]. Returns null if either argument is null.
	 */
	public static String[] split(String str, String splitsign) {
		int index;
		if (str == null || splitsign == null)
			return null;
		ArrayList al = new ArrayList();
		while ((index = str.indexOf(splitsign)) != -1) {
			al.add(str.substring(0, index));
			str = str.substring(index + splitsign.length());
		}
		al.add(str);
		return (String[]) al.toArray(new String[0]);
	}

	private static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// \s already covers \r and \n, so every whitespace character is removed.
			Pattern p = Pattern.compile("\\s|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	private static String StringFilter(String str) {// 除去字符串中的特殊字符，
		String regEx = "[`~!@#$%^&*()+|{}':;',\\[\\]<>/?~\ufffd\ufffd@#\ufffd\ufffd%\ufffd\ufffd\ufffd\ufffd&*\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd+|{}\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd]-_";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	/**
	 * Returns "" for null input or on any exception. Otherwise the default-charset bytes go
	 * through RC4Test.RC4 with the class key and are then Base64-encoded; decryption(String)
	 * reverses these steps.
	 */
	public static String encryption(String srcChar) {
		String destChar = "";
		try {
			if (srcChar == null) {
				destChar = "";
			} else {
				destChar = new String(Base64.encode(RC4Test.RC4(
						srcChar.getBytes(), RC4_KEY)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return destChar;
	}

	
	/**
	 * Same as the one-argument form, but uses the caller's key; pairs with decryption(String,
	 * String).
	 */
	public static String encryption(String srcChar, String rc4_key) {
		String destChar = "";
		try {
			if (srcChar == null) {
				destChar = "";
			} else {
				destChar = new String(Base64.encode(RC4Test.RC4(
						srcChar.getBytes(), rc4_key)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return destChar;
	}

	/**
	 * The length is checked before the digits. "" gives -1, "80a" gives -2 and "8080" gives 0. The
	 * numeric value itself is not range-checked, so "9999999999" also gives 0.
	 */
	public static int portVerification(String srcChar) {
		boolean flag = srcChar.length() >= 1 && srcChar.length() <= 10;
		if (flag) {
			boolean isNum = srcChar.matches("[0-9]+");
			if (!isNum) {
				return -2;
			}
		} else {
			return -1;
		}
		return 0;
	}

	/**
	 * len[0] and len[1] are the inclusive minimum and maximum lengths. Spaces are checked first:
	 * with {4,8}, "a b" gives -1 and "abc" gives -2. Only the ASCII space is rejected, so tabs
	 * pass.
	 */
	public static int spaceVerification(String srcChar, int[] len) {
		String st = " ";
		for (int i = 0; i < srcChar.length(); i++) {
			if (st.indexOf(srcChar.charAt(i)) >= 0) {
				return -1;
			}
		}

		if (srcChar.length() < len[0] || srcChar.length() > len[1])
			return -2;
		return 0;
	}

	/**
	 * Empty input gives -1, a pattern mismatch gives -2, and a match gives 0.
	 */
	public static int mailBoxVerification(String srcChar) {
		if (srcChar.length() == 0) {
			return -1;
		} else if (!isEmail(srcChar)) {
			return -2;
		}
		return 0;
	}

	/**
	 * The input must be exactly 10 characters (else -1) and all digits (else -2).
	 */
	public static int accountVerification(String srcChar) {
		boolean flag = srcChar.length() == 10;
		if (!flag) {
			return -1;
		} else {
			boolean isNum = srcChar.matches("[0-9]+");
			if (!isNum) {
				return -2;
			}
		}
		return 0;
	}

	private static boolean isEmail(String strEmail) {
		String strPattern = "\\w+@([\\w-]+\\.)+[a-zA-Z]{2,}";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	public static void parseJSON(String[] key) {
	}
	
	/**
	 * Strips a leading BOM, then decrypts each key's value with the class key. The result always
	 * has key.length slots. A missing key or failed decryption leaves that slot null, and
	 * unparseable JSON leaves every slot null.
	 */
	public static String[] parseJSONDecryption(String jsonChar, String[] key) {
		if(jsonChar != null && jsonChar.startsWith("\uFEFF")){
			jsonChar = jsonChar.substring(1);
		}
		String[] jsonValue = new String[key.length];
		try {
			JSONObject jsonObject = new JSONObject(jsonChar);

			for (int i = 0; i < key.length; i++) {
				try {
					jsonValue[i] = decryption(jsonObject.getString(key[i]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("", "Decryption value:" + Arrays.toString(jsonValue));
		return jsonValue;
	}
	
	/**
	 * Expects a top-level array of objects; it neither strips a BOM nor decrypts. Returns null if
	 * the text does not parse as an array. If an element is not an object, the cast throws and the
	 * remaining rows stay all-null.
	 */
	public static String[][] parseJSONArray(String jsonChar, String[] key) {
		String[][] jsonArrValue = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonChar);
			int size = jsonArray.length();
			jsonArrValue = new String[size][key.length];
			JSONObject jsonObject;
			for(int j = 0; j < size; j ++){
				jsonObject = (JSONObject)jsonArray.opt(j);				
				for (int i = 0; i < key.length; i++) {
					try {
						jsonArrValue[j][i] = jsonObject.getString(key[i]);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("", "Decryption value:" + Arrays.toString(jsonArrValue));
		return jsonArrValue;
	}

	/**
	 * null or "" gives "". Otherwise the input is Base64-decoded, passed through RC4Test.RC4 with
	 * the class key, and decoded with the default charset.
	 */
	public static String decryption(String srcChar)
			throws UnsupportedEncodingException {
		String destChar = "";
		if (srcChar == null || srcChar.length() <= 0) {
			return destChar;
		} else {
			destChar = new String(RC4Test.RC4(
					Base64.decode(srcChar.getBytes()), RC4_KEY));
		}
		return destChar;
	}

	/**
	 * Works like parseJSONDecryption but keeps the raw values undecrypted.
	 */
	public static String[] parseJSON(String jsonChar, String[] key) {
		if(jsonChar != null && jsonChar.startsWith("\uFEFF")){
			jsonChar = jsonChar.substring(1);
		}
		String[] jsonValue = new String[key.length];
		try {
			JSONObject jsonObject = new JSONObject(jsonChar);

			for (int i = 0; i < key.length; i++) {
				try {
					jsonValue[i] = jsonObject.getString(key[i]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("", "Decryption value:" + Arrays.toString(jsonValue));
		return jsonValue;
	}
	
	/**
	 * The key comes first in this overload, so a call has three arguments and is not confused with
	 * the two-argument form.
	 */
	public static String[] parseJSONDecryption(String rc4_key,
			String jsonChar, String[] key) {
		if(jsonChar != null && jsonChar.startsWith("\uFEFF")){
			jsonChar = jsonChar.substring(1);
		}
		String[] jsonValue = new String[key.length];
		try {
			JSONObject jsonObject = new JSONObject(jsonChar);

			for (int i = 0; i < key.length; i++) {
				try {
					jsonValue[i] = decryption(jsonObject.getString(key[i]),
							rc4_key);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("", "Decryption value:" + Arrays.toString(jsonValue));
		return jsonValue;
	}

	/**
	 * Reverses encryption(String, String) with the key the caller gives.
	 */
	public static String decryption(String srcChar, String rc4_key)
			throws UnsupportedEncodingException {
		String destChar = "";
		if (srcChar == null || srcChar.length() <= 0) {
			return destChar;
		} else {
			destChar = new String(RC4Test.RC4(
					Base64.decode(srcChar.getBytes()), rc4_key));
		}
		return destChar;
	}
}
