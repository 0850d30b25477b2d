/*
 * Streams a file through MD5 in 8 KB chunks and returns the digest as hex.
 */
package com.pritevo.anycam.utils.other;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具
 */
public class myutil {

	/**
	 * 文件的 MD5（小写十六进制），文件读不到时返回 null
	 */
	public static String md5sum(String filePath) {
		InputStream in = null;
		try {
			in = new FileInputStream(filePath);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 at end of file, which stops the loop.
			while ((len = in.read(buffer)) > 0) {
				md5.update(buffer, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md5.digest()) {
				// %02x on b & 0xff gives two lowercase digits per byte, so byte -1 becomes "ff"
				// and the result is 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			// A missing or unreadable file, or a missing algorithm, gives null instead of
			// throwing.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
