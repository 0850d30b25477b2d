/*
 * Sends GET and POST requests with HttpURLConnection through one lazily created shared instance.
 * The synchronous post, funcPost and get overloads call request directly and return the body. The
 * callback overloads store the listener, start an HttpTask that runs the same String request off
 * the main thread, and then hand the text to that listener on the main thread. getConnection sets
 * the method, headers and shared timeout, writeData sends the body, and request reads either the
 * normal or the error stream.
 */
package com.pritevo.anycam.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	public interface IGetHttpResult {
		public void onGetHttpResult(String result);
	}

	public static final int SERVER_TIMEOUT_DEFAULT = 25000;
	private IGetHttpResult mGetHttpResult;
	/**
	 * Used for both the connect and read timeouts, in milliseconds, on every connection opened
	 * after it is set.
	 */
	int serverTimeout = SERVER_TIMEOUT_DEFAULT;// 默认25s的请求超时

	private final String FORM = "form";
	private final String JSON = "json";

	private final String POST = "POST";
	private final String GET = "GET";
	String token;

	private static HttpUtil httpUtil;

	private HttpUtil() {
		super();
	}

	public static HttpUtil getInstance() {
		if (httpUtil == null) {
			httpUtil = new HttpUtil();
		}
		return httpUtil;
	}

	/**
	 * 设置请求的超时时间：单位为毫秒
	 * 
	 * @param serverTimeout
	 *            设置请求超时时间的大小
	 */
	public void setServerTimeout(int serverTimeout) {
		this.serverTimeout = serverTimeout;

	}

	public void post(String url, byte[] data, IGetHttpResult mGetHttpResult) {
		this.mGetHttpResult = mGetHttpResult;
		// The bytes are turned back into a String, and the task later sends it as UTF-8. The field
		// must be set before new HttpTask() because the task copies it when it is constructed.
		new HttpTask().execute(POST, url, new String(data), FORM);
	}

	public void post(String url, String data, IGetHttpResult mGetHttpResult) {
		this.mGetHttpResult = mGetHttpResult;
		new HttpTask().execute(POST, url, new String(data), FORM);
	}

	public void funcPost(String url, String data, IGetHttpResult mGetHttpResult) {
		this.mGetHttpResult = mGetHttpResult;
		new HttpTask().execute(POST, url, new String(data), FORM);
	}

	public byte[] post(String url, byte[] data) {
		return request(RequestType.POST.name(), url, data, FORM);
	}

	public String post(String url, String data) {
		return request(RequestType.POST.name(), url, data, FORM);
	}

	public String funcPost(String url, String data) {
		// Passing JSON makes getConnection add JSON Accept and Content-Type headers.
		return request(RequestType.POST.name(), url, data, JSON);
	}

	/**
	 * 获取连接
	 * 
	 * @throws Exception
	 */
	private HttpURLConnection getConnection(String type, String urlStr,
			String isFunc) throws Exception {
		URL url = new URL(urlStr);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		connection.setDoInput(true);
		if (type.equalsIgnoreCase(POST)) {
			// Output must be enabled before connect so that writeData can obtain the request body
			// stream.
			connection.setDoOutput(true);
		}
		connection.setRequestMethod(type);
		connection.setRequestProperty("Accept-Charset", "utf-8");
		if (isFunc.equalsIgnoreCase(JSON)) {
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type", "application/json");
		}
		connection.setConnectTimeout(serverTimeout);
		connection.setReadTimeout(serverTimeout);
		connection.setInstanceFollowRedirects(true);
		// connect is called here, so the method, headers and timeouts must all be set before this
		// point.
		connection.connect();
		return connection;
	}

	/**
	 * 在请求出错的情况下会返回加密后的 网络请求超时。 <p/>
	 * {"re":"-7","msg":"请求超时,请检查网络"}
	 * 
	 * @param requestType
	 *            GET POST
	 * @param urlStr
	 * @param data
	 * @param isFunc
	 *            是否为功能码的请求
	 * @return
	 */
	private String request(String requestType, String urlStr, String data,
			String isFunc) {
		HttpURLConnection connection = null;
		InputStream is = null;
		InputStream errorStream = null;
		BufferedReader br = null;
		StringBuffer sb = null;

		// Returned, after encode, only when an exception escapes the try block below.
		String reStr = "{\"re\":\"-7\",\"msg\":\"请求超时,请检查网络\"}";

		RC4_Base64_encode_decode type = new RC4_Base64_encode_decode();

		try {

			connection = getConnection(requestType, urlStr, isFunc);
			if (requestType.equalsIgnoreCase(POST)) {
				writeData(connection, data);
			}

			int responseCode = connection.getResponseCode();
			Log.e("HttpUtil", "responseCode======" + responseCode);
			// Any code other than 200 reads the error stream, so the body of, say, a 500 reply
			// comes back the same way a 200 body does.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				is = connection.getInputStream();
				byte[] bytes = new byte[4096];
				sb = new StringBuffer();
				String str;
				int size;
				ByteArrayOutputStream okStream = new ByteArrayOutputStream();
				while ((size = is.read(bytes)) > 0) {
					okStream.write(bytes, 0, size);
				}
				// The whole body is collected as bytes before decoding, so UTF-8 characters split
				// across two 4096-byte reads stay intact.
				str = new String(okStream.toByteArray(), "utf-8");
				sb.append(str);
				is.close();
			} else {
				// When the server sent no error body, getErrorStream yields null and the read
				// throws. The catch below then returns the encoded timeout message.
				errorStream = connection.getErrorStream();
				byte[] bytes = new byte[4096];
				sb = new StringBuffer();
				String str;
				int size;
				ByteArrayOutputStream errStream = new ByteArrayOutputStream();
				while ((size = errorStream.read(bytes)) > 0) {
					errStream.write(bytes, 0, size);
				}
				str = new String(errStream.toByteArray(), "utf-8");
				sb.append(str);
				errorStream.close();
			}
			return sb != null ? sb.toString() : "";

		} catch (Exception e) {
			e.printStackTrace();
			// In this String path, failures come back encoded through
			// RC4_Base64_encode_decode.encode. The byte path returns the plain JSON bytes instead.
			reStr = type.encode(reStr);
			return reStr;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {

			}
		}

	}

	private byte[] request(String requestType, String urlStr, byte[] data,
			String isFunc) {
		HttpURLConnection connection = null;
		InputStream is = null;
		BufferedReader br = null;
		byte[] b = null;
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();

		String reStr = "{\"re\":\"-7\",\"msg\":\"请求超时,请检查网络\"}";

		try {

			// This path reads getInputStream whatever the status. getInputStream throws for error
			// codes, so those cases end in the plain timeout JSON bytes rather than the server's
			// error body.
			connection = getConnection(requestType, urlStr, isFunc);
			if (requestType.equalsIgnoreCase(POST)) {
				writeData(connection, data);
			}

			is = connection.getInputStream();
			byte[] bytes = new byte[4096];
			int size;
			while ((size = is.read(bytes)) > 0) {
				swapStream.write(bytes, 0, size);
			}
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
			return reStr.getBytes();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {

			}
		}

		if (swapStream != null) {
			b = swapStream.toByteArray();
		}
		// b is always set once the try completes, so an empty body yields a zero-length array.
		return b != null ? b : "".getBytes();
	}

	/**
	 * 写入字节
	 * 
	 * @param connection
	 * @param data
	 * @throws IOException
	 */
	private void writeData(HttpURLConnection connection, byte[] data)
			throws IOException {
		DataOutputStream out = new DataOutputStream(
				connection.getOutputStream());
		out.write(data);
		out.flush();
		// Closing the stream finishes the request body before request asks for the response code.
		out.close();
	}

	/**
	 * 写入数据
	 * 
	 * @param connection
	 * @param data
	 * @throws IOException
	 */
	private void writeData(HttpURLConnection connection, String data)
			throws IOException {
		DataOutputStream out = new DataOutputStream(
				connection.getOutputStream());
		// The String body is always sent as UTF-8 bytes.
		out.write(data.getBytes("utf-8"));
		out.flush();
		out.close();
	}

	public void get(String url, IGetHttpResult mGetHttpResult) {
		this.mGetHttpResult = mGetHttpResult;
		// GET sends no body; the empty string only fills the body slot in the task's parameters.
		new HttpTask().execute(GET, url, "", FORM);
	}

	public String get(String urlStr) {
		return request(RequestType.GET.name(), urlStr, "", FORM);
	}

	enum RequestType {
		GET, POST
	}

	/**
	 * Each task copies the listener when it is constructed. A later call on the shared instance
	 * that replaces mGetHttpResult therefore does not redirect an earlier task's result.
	 */
	private class HttpTask extends AsyncTask<String, Integer, String> {
		// 发起本次请求时的回调，后来的请求不会改掉它
		private final IGetHttpResult callback = mGetHttpResult;

		@Override
		protected String doInBackground(String... params) {
			// Parameters arrive in the order method, URL, body, format, matching the execute calls
			// above.
			return request(params[0], params[1], params[2], params[3]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (callback != null) {
				// A null result is turned into an empty string before it reaches the listener.
				callback.onGetHttpResult(result == null ? "" : result);
			}

			super.onPostExecute(result);
		}

	}
}
