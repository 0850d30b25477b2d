/*
 * Delegates to the app's RC4_Base64_encode_decode. The 2 pair uses that class's own encode2 and
 * decode2. The 3 pair passes this class's AUTH_KEY.
 */
package com.sydefen.utils;

/**
 * 推送 SDK 报文的 RC4 + Base64：2 用于报警设置服务器，3 用于 SDK 认证服务器（交给应用的同名工具）
 */
public class RC4_Base64_encode_decode {
    private static final String AUTH_KEY = "<AUTH_RC4_KEY>";
    private final com.pritevo.anycam.utils.RC4_Base64_encode_decode codec = new com.pritevo.anycam.utils.RC4_Base64_encode_decode();

    public String encode2(String jsonString) {
        return codec.encode2(jsonString);
    }

    public String decode2(String jsonString) {
        return codec.decode2(jsonString);
    }

    /**
     * encode3 and decode3 share AUTH_KEY, which is what lets a decode3 of an encode3 result return
     * the original string.
     */
    public String encode3(String jsonString) {
        return codec.encode3(jsonString, AUTH_KEY);
    }

    public String decode3(String jsonString) {
        return codec.decode3(jsonString, AUTH_KEY);
    }
}
