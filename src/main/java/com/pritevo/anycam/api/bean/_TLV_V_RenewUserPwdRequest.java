/*
 * Builds the fixed 64-byte request body for changing a user's password: a 32-byte name field
 * followed by 16-byte old and new password fields, each zero-padded. The static packet methods
 * copy the strings' bytes into a fresh instance, and serialize then writes the three arrays back
 * to back. packetDataByte returns those bytes, and packetData decodes them into a String.
 */
package com.pritevo.anycam.api.bean;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class _TLV_V_RenewUserPwdRequest{
	
	/**
	 * 用户名
	 */
	byte[] name = new byte[32];
	 /**
	  * 旧登陆密码
	  */
    byte[] oldpwd = new byte[16];
    /**
     * 新登陆密码
     */
    byte[] newpwd = new byte[16];
    
    
    /**
     * Must equal 32 + 16 + 16, the lengths of the arrays that serialize writes, so change it
     * whenever they change.
     */
    public static int GetStructSize(){
    	return 64;
    }
    
    /**
     * Writes raw bytes in the order name, oldpwd, newpwd, with no length prefix. For example, an
     * old password of 1234 sits at offsets 32 to 35 with a zero at 36, and the new password starts
     * at offset 48. Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
     * the bytes afterwards.
     */
    public byte[] serialize() throws IOException
    {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	DataOutputStream dos = new DataOutputStream(baos);
    	dos.write(this.name,0,this.name.length);
    	dos.write(this.oldpwd,0,this.oldpwd.length);
    	dos.write(this.newpwd, 0, this.newpwd.length);
    	baos.close();
    	dos.close();
    	return baos.toByteArray();
    }
    
    /**
     * Each value must leave room for its terminating zero: a name under 32 encoded bytes and
     * passwords under 16. Otherwise the index throws ArrayIndexOutOfBoundsException. For example,
     * "admin" fills bytes 0–4 and byte 5 is zero; the remaining bytes are already zero from the
     * array allocation.
     */
    public static String packetData(String username,String oldPass,String newPass){
    	_TLV_V_RenewUserPwdRequest channel_request = new _TLV_V_RenewUserPwdRequest();
    	byte[] bt = null;
		// getBytes uses the platform default charset, so for non-ASCII text the byte count, and
		// whether it fits, depends on that charset. An empty string writes only the zero at index
		// 0, and a null argument throws NullPointerException.
		bt = oldPass.getBytes();
		int length = bt.length;
		for (int i = 0; i < length; i++) {
			channel_request.oldpwd[i] = bt[i];
		}
		channel_request.oldpwd[length] = 0;
    	
		bt = newPass.getBytes();
		length = bt.length;
		for (int i = 0; i < length; i++) {
			channel_request.newpwd[i] = bt[i];
		}
		channel_request.newpwd[length] = 0;
		
		bt = username.getBytes();
		length = bt.length;
		for (int i = 0; i < length; i++) {
			channel_request.name[i] = bt[i];
		}
		channel_request.name[length] = 0;
    	// On IOException the trace is printed and null is returned. Otherwise all 64 bytes, zero
    	// padding included, are decoded with the default charset.
    	String s=null;
 		try {
 			s =  new String(channel_request.serialize());
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
 		return s;
    }
    
    /**
     * Fills the fields the same way as packetData but returns the serialized 64 bytes themselves,
     * so no charset decoding happens on the way out.
     */
    public static byte[] packetDataByte(String username,String oldPass,String newPass){
    	_TLV_V_RenewUserPwdRequest channel_request = new _TLV_V_RenewUserPwdRequest();
    	byte[] bt = null;
    	bt = oldPass.getBytes();
		int length = bt.length;
		for (int i = 0; i < length; i++) {
			channel_request.oldpwd[i] = bt[i];
		}
		channel_request.oldpwd[length] = 0;
		
		bt = newPass.getBytes();
		length = bt.length;
		for (int i = 0; i < length; i++) {
			channel_request.newpwd[i] = bt[i];
		}
		channel_request.newpwd[length] = 0;
		
		bt = username.getBytes();
		length = bt.length;
		for (int i = 0; i < length; i++) {
			channel_request.name[i] = bt[i];
		}
		channel_request.name[length] = 0;
    	byte[] s=null;
 		try {
 			s = channel_request.serialize();
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
 		return s;
    }
    
}
