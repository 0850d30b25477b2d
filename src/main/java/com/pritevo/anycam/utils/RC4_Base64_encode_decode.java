/*
 * Wraps RC4Test.RC4 and Base64 into string converters. Each encode method runs RC4 on the text
 * bytes and Base64-encodes the result. Its decode partner Base64-decodes first and then runs RC4
 * with the same key. encode/decode and encode2/decode2 each use a fixed key, while encode3/decode3
 * take the key from the caller.
 */
package com.pritevo.anycam.utils;

/**
 * 处理 报文里面 RC4 和 64  的相识加密算法
 *
 */

public class RC4_Base64_encode_decode {

    public String encode3(String  jsonString,String key) {
        return new String(
                Base64.encode(RC4Test.RC4(jsonString.getBytes(), key)));
    }

    /**
     * Runs the steps in the opposite order to encode3: Base64 decoding first, then RC4 with the
     * given key.
     */
    public String decode3(String jsonString,String key) {
        return new String(RC4Test.RC4(
                Base64.decode(jsonString.getBytes()), key));
    }



    public  String encode2( String jsonString){
        return new String(
                Base64.encode(RC4Test.RC4(jsonString.getBytes(), "<PUSH_RC4_KEY>")));
    }

    public String encode(String jsonString) {

        return new String(
                Base64.encode(RC4Test.RC4(jsonString.getBytes(), "<API_RC4_KEY>")));
    }

    public String decode2(String jsonString) {

        return new String(RC4Test.RC4(
                Base64.decode(jsonString.getBytes()), "<PUSH_RC4_KEY>"));
    }

    public String decode(String jsonString) {

        return new String(RC4Test.RC4(
                Base64.decode(jsonString.getBytes()), "<API_RC4_KEY>"));
    }

}
