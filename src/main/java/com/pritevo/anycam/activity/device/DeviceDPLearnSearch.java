/*
 * Finds devices on the local network over UDP within a fixed window. start schedules a timeout on
 * a Handler, clears gidList, picks a random token, then runs two tasks on MyThreadPool. One task
 * broadcasts a framed JSON request to Constants.PlugBroadcastHost on port 6000 every 300 ms; the
 * other listens on port 6002 and keeps the device_id of each reply whose action_code is 0 and
 * whose rand_num matches the token. When the timeout fires, both loops stop and a copy of gidList
 * goes to the result listener. The receiver thread and the handler both touch gidList, so access
 * to it is synchronized.
 */
package com.pritevo.anycam.activity.device;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pritevo.anycam.api.threadpool.MyThreadPool;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDPLearnSearch {
	private DatagramSocket ds;
	
	private RequestWifiOrder requestWifiOrder;
	private ReceService receService;
	public static final int TIME_FLAG = 0;
	/**
	 * Length of the search window in milliseconds, measured from the call to start.
	 */
	private long TIME = 4000;
	private OnSearchResultListener searchResultListener;
	private OnSearchListener searchListener;
	public void setSearchResultListener(OnSearchResultListener searchResultListener) {
		this.searchResultListener = searchResultListener;
	}
	public interface OnSearchResultListener{
		public void SearchDPFinish(ArrayList<String> gidList);
	}
	public void setOnSearchListener(OnSearchListener searchListener) {
		this.searchListener = searchListener;
	}
	public interface OnSearchListener{
		public void OnSearch(String gid);
	}
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * SearchDPFinish runs on that thread.
     */
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
			case TIME_FLAG:
				requestWifiOrder.setStop();
				// setStop closes dsServic, which makes a blocked receive throw and ends the
				// receiving thread.
				receService.setStop();
				if (searchResultListener != null) {
					setSearchResultListener(searchResultListener);
					ArrayList<String> result;
					synchronized (gidList) {
						// The listener gets a copy, so a later start that clears gidList does not
						// change the list it was handed.
						result = new ArrayList<String>(gidList);
					}
					searchResultListener.SearchDPFinish(result);
				}
				break;

			default:
				break;
			}
    	}
    };
    private String TAG = "DeviceDPLearnSearch";
    volatile DatagramSocket dsServic = null;
    
	public void start(){
		// A pending timeout from an earlier run is removed first, so a restart always gets the
		// full 4000 ms window.
		handler.removeMessages(TIME_FLAG);
		stop();
		handler.sendEmptyMessageDelayed(TIME_FLAG, TIME);
		if (gidList == null) {
			gidList = new ArrayList<String>();
		}
		synchronized (gidList) {
			gidList.clear();
		}
		requestWifiOrder = new RequestWifiOrder();	
		
		receService = new ReceService();
		
		// The token falls in 100..199 and is echoed by devices, so replies to an earlier search
		// with a different token are ignored.
		random = new Random().nextInt(100) + 100;
		MyThreadPool.getInstance().execute(new Runnable() {
				
			@Override
			public void run() {
				receService.setStart();
				receService.reService();
			}
		});
		MyThreadPool.getInstance().execute(new Runnable() {
					
			@Override
			public void run() {
				String finalMessage = getFinalMessage(creatSendJson());
				requestWifiOrder.setStart();
				requestWifiOrder.sendRequestWifiOrder(finalMessage);
			}
		});
	}
	
	public void stop(){
		if (requestWifiOrder != null) {
			requestWifiOrder.setStop();
		}
		if (receService != null) {
			receService.setStop();
		}
		
	}
	/**
	 * Prefixes the message with a header padded with spaces to 50 bytes. For example, a 40-byte
	 * body gives "ContentLength:40" (16 bytes) plus 34 spaces, then the body, 90 bytes in all. The
	 * receiver strips exactly 50 characters before parsing.
	 */
	public String getFinalMessage(String message){
		int messageLen = message.getBytes().length;
		String headMessage = "ContentLength:"+messageLen;
		while (headMessage.getBytes().length < 50) {
			headMessage += " ";
		}
		String finalMessage = headMessage+message;
		return finalMessage;
	}
	int random = 0;
	private ArrayList<String> gidList = null;
	private String creatSendJson(){
		JSONObject json = new JSONObject();
		try {
			json.put("action_code", 1005);
			json.put("rand_num", random);
			// client_port 6002 matches the port that ReceService binds to for replies.
			json.put("client_port", 6002);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return json.toString();
	}
	class RequestWifiOrder{
		volatile boolean requestFlag = true;
		public void setStart(){
			requestFlag = true;
		}
		public void setStop(){
			requestFlag = false;
		}
		public void sendRequestWifiOrder(String message){
			if(message != null){
				try {
					int i = 0;
					String host = com.pritevo.anycam.Constants.PlugBroadcastHost;
					int port = 6000;
					// A fresh socket is opened and closed for each send, repeating every 300 ms
					// until setStop clears the flag. Any exception ends the loop.
					while (requestFlag) {
//						对方的ip地址
						InetAddress adds = InetAddress.getByName(host);
						ds = new DatagramSocket();
//						要发送的数据(命令模式)
						DatagramPacket dp = new DatagramPacket(message.getBytes(), message.length(), adds, port);
						ds.send(dp);
//						关闭连接
						ds.close();
						i++;
						Thread.sleep(300);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (ds != null) {
						ds.close();
					}
				}
		
			}
		}
	}
	class ReceService{
		volatile boolean reFlag = true;
		public void setStop(){
			reFlag = false;
			if (dsServic != null) {
				dsServic.close();
			}
		}
		public void setStart(){
			reFlag = true;
		}
		public void reService(){
			int port = 6002;
			try {
				byte[] buf = new byte[1024];
				StringBuffer sbuf = new StringBuffer();
				dsServic = new DatagramSocket(port);
				// If stop arrived before the bind, the socket is closed at once instead of
				// blocking in receive.
				if (!reFlag) {
					dsServic.close();
					return;
				}
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
				dsServic.receive(dp);
				// Bytes are copied one at a time as chars, up to the first zero byte or the end of
				// the 1024-byte buffer.
				for(int i = 0;i < 1024; i++){
					if((char)buf[i] == 0){
						break;
					}else{
						sbuf.append((char)buf[i]);
					}
				}
				if(!sbuf.toString().equals("")){
					Log.v(TAG, sbuf.toString());
					String result = sbuf.toString();
					// A reply shorter than 50 characters makes substring throw; the catch below
					// then ends receiving for this search.
					result = result.substring(50, result.length());
					JSONObject json  = new JSONObject(result);
					String gid = json.optString("device_id");
					
					if((json.optInt("action_code") == 0) && (json.optInt("rand_num") == random)){
						
						boolean added;
						synchronized (gidList) {
							// The contains check keeps each GID once, so OnSearch fires only for
							// the first reply from a device.
							added = !gidList.contains(gid) && gidList.add(gid);
						}
						if(added){
							Log.v(TAG, "inner_gid=" + gid);
							if (searchListener != null) {
								setOnSearchListener(searchListener);
								searchListener.OnSearch(gid);
							}
						}
					}
				}
				if(dsServic != null){
					dsServic.close();
				}
				dsServic = null;
 				// While the flag is still set, the method calls itself to bind a fresh socket and
 				// wait for the next reply.
 				if(reFlag){
 					reService();
 				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
