/*
 * Encrypts and decrypts strings with RC4 under one fixed key, using the platform default charset
 * in both directions.
 */
package com.sydefen;

import com.pritevo.anycam.utils.RC4Test;

/**
 * 报警历史服务器的报文：RC4 加密后的原始字节（不做 Base64）
 */
public class LTJNYJBase64_RC4 {
    private static final String KEY = "<HISTORY_RC4_KEY>";

    public static byte[] encodeWithRC4(String data) {
        return RC4Test.RC4(data.getBytes(), KEY);
    }

    public static String decodeWithRC4(byte[] data) {
        return new String(RC4Test.RC4(data, KEY));
    }
}
