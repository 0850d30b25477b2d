/*
 * Keeps one TCP connection to a smart socket on a single-thread executor. Every connect, write and
 * close runs there, so the socket fields need no locking. Binding sets the address and starts a
 * 10-second heartbeat. sendMessage blocks the caller until its write finishes or 15 seconds pass.
 * A ReadThread for each connection turns each incoming frame into a local broadcast. When the
 * stream ends, it queues a close, so the next send reconnects.
 */
package com.pritevo.anycam.activity.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * 与智能插座的 TCP 长连接（绑定时 extra "address" 为主机，"port" 为端口）。
 * sendMessage 原样写出 JaldeZoPlugin 组好的包（50 字符的 "ContentLength:n" 头加 JSON，n 为正文字符数）；
 * 插座发回的包按同样的格式读出：心跳回执（action_code 1）发本地广播 HEART_BEAT_ACTION，
 * 其它发 MESSAGE_ACTION（extra "message" 为 JSON 正文）。连接断开后下一次发送时重连。
 */
public class WifiSingleService extends Service {
	private static final String TAG = "WifiSingleService";
	public static final String HEART_BEAT_ACTION = "org.feng.heart_beat_ACTION";
	public static final String MESSAGE_ACTION = "org.feng.message_ACTION";
	/**
	 * Heartbeat period in milliseconds.
	 */
	private static final long HEART_BEAT_RATE = 10 * 1000;
	/**
	 * Fixed width of the text header at the front of each frame, in both directions.
	 */
	private static final int HEAD_LENGTH = 50;

	private String mHost;
	private int mPort;
	/**
	 * Null means not connected. It is read and written only on mSender.
	 */
	private Socket mSocket;
	private Writer mWriter;
	/** 连接和写都在这一个线程上，调用者可以在主线程 */
	private final ExecutorService mSender = Executors.newSingleThreadExecutor();
	private final Handler mHandler = new Handler();
	private LocalBroadcastManager mLocalBroadcastManager;

	/**
	 * Binder handed to clients. Each call runs send on the binder thread, which then waits for
	 * mSender.
	 */
	private final IBackService.Stub iBackService = new IBackService.Stub() {
		@Override
		public boolean sendMessage(String message) {
			return send(message);
		}
	};

	/**
	 * Runs on the main-thread Handler and reposts itself every period. The write is skipped while
	 * there is no connection, so a heartbeat never opens a connection by itself.
	 */
	private final Runnable heartBeatRunnable = new Runnable() {
		@Override
		public void run() {
			// 只在已连接时发，不等结果
			mSender.execute(new Runnable() {
				@Override
				public void run() {
					if (mSocket != null) {
						write(frame("{\"action_code\":1}"));
					}
				}
			});
			mHandler.postDelayed(this, HEART_BEAT_RATE);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		mHost = intent.getStringExtra("address");
		// A missing or non-numeric "port" extra makes parseInt throw here.
		mPort = Integer.parseInt(intent.getStringExtra("port"));
		// Any pending heartbeat is removed before a new one is posted, so binding again does not
		// start a second heartbeat loop.
		mHandler.removeCallbacks(heartBeatRunnable);
		mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
		return iBackService;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(heartBeatRunnable);
		// The close is queued behind any pending writes. shutdown still runs tasks that are
		// already queued, so the socket is closed after those writes have finished.
		mSender.submit(new Runnable() {
			@Override
			public void run() {
				close();
			}
		});
		mSender.shutdown();
		super.onDestroy();
	}

	/** 写出一个包，连接不上或写失败返回 false */
	private boolean send(final String packet) {
		try {
			// Waits up to 15 seconds. A timeout, an interrupt, a task rejected after shutdown, or
			// an exception inside the task all return false. After a timeout, the write may still
			// happen later.
			return mSender.submit(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return write(packet);
				}
			}).get(15, TimeUnit.SECONDS);
		} catch (Exception e) {
			return false;
		}
	}

	/** 在 mSender 线程上：未连接先连接，再写 */
	private boolean write(String packet) {
		try {
			// Connects lazily. If connect throws an IOException, the catch below runs and nothing
			// is written.
			if (mSocket == null) {
				connect();
			}
			mWriter.write(packet);
			mWriter.flush();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "send failed: " + e);
			// Drops the broken connection, so the next write starts a new one.
			close();
			return false;
		}
	}

	private void connect() throws IOException {
		Socket socket = new Socket();
		// The connect attempt times out after 5000 ms.
		socket.connect(new InetSocketAddress(mHost, mPort), 5000);
		// mSocket is set only after the connect succeeds, so a failed attempt leaves the service
		// disconnected.
		mSocket = socket;
		mWriter = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		// Starts one reader for each socket. The reader holds its own reference, so it can tell
		// later whether it still belongs to the current connection.
		new ReadThread(socket).start();
	}

	/**
	 * Sets mSocket to null, which is the marker write uses to reconnect. mWriter is replaced on
	 * the next connect.
	 */
	private void close() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
			}
			mSocket = null;
		}
	}

	/**
	 * Pads the header with spaces to 50 characters. For the heartbeat body {"action_code":1},
	 * which is 17 characters, the header is "ContentLength:17" (16 characters) plus 34 spaces. The
	 * length counts UTF-16 chars, which matches the count the reader uses.
	 */
	static String frame(String body) {
		StringBuilder head = new StringBuilder("ContentLength:" + body.length());
		while (head.length() < HEAD_LENGTH) {
			head.append(' ');
		}
		return head + body;
	}

	/** 读插座发回的包，直到连接关闭 */
	private class ReadThread extends Thread {
		private final Socket socket;

		ReadThread(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				Reader reader = new InputStreamReader(socket.getInputStream(), "UTF-8");
				while (true) {
					// Reads the 50-character header, trims the padding, and parses the number
					// after the colon as the body length in characters.
					String head = readChars(reader, HEAD_LENGTH).trim();
					String message = readChars(reader, Integer.parseInt(head.substring(head.indexOf(':') + 1)));
					// A body that is not valid JSON throws here, which ends the read loop and the
					// connection.
					boolean heartBeat = new JSONObject(message).optInt("action_code") == 1;
					Intent intent = new Intent(heartBeat ? HEART_BEAT_ACTION : MESSAGE_ACTION);
					if (!heartBeat) {
						intent.putExtra("message", message);
					}
					mLocalBroadcastManager.sendBroadcast(intent);
				}
			} catch (Exception e) {
				Log.d(TAG, "connection closed: " + e);
			}
			// 下一次发送时重连
			try {
				// The close goes through mSender, and only if mSocket is still this socket, so a
				// newer connection made in the meantime is left open. After onDestroy has shut
				// down the executor, the rejection is ignored.
				mSender.execute(new Runnable() {
					@Override
					public void run() {
						if (mSocket == socket) {
							close();
						}
					}
				});
			} catch (RejectedExecutionException e) {
			}
		}

		/**
		 * Loops because one read can return fewer chars than asked. An end of stream before n
		 * chars throws, which ends the thread.
		 */
		private String readChars(Reader reader, int n) throws IOException {
			char[] buf = new char[n];
			int off = 0;
			while (off < n) {
				int r = reader.read(buf, off, n - off);
				if (r < 0) {
					throw new IOException("end of stream");
				}
				off += r;
			}
			return new String(buf);
		}
	}
}
