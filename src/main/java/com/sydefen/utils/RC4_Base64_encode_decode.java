package com.sydefen.utils;

import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.RC4Test;

/**
 * 推送 SDK 报文的 RC4 + Base64：2 用于报警设置服务器，3 用于 SDK 认证服务器
 */
public class RC4_Base64_encode_decode {
    private static final String PUSH_KEY = "<PUSH_RC4_KEY>";
    private static final String AUTH_KEY = "<AUTH_RC4_KEY>";

    public String encode2(String jsonString) {
        return new String(Base64.encode(RC4Test.RC4(jsonString.getBytes(), PUSH_KEY)));
    }

    public String decode2(String jsonString) {
        return new String(RC4Test.RC4(Base64.decode(jsonString.getBytes()), PUSH_KEY));
    }

    public String encode3(String jsonString) {
        return new String(Base64.encode(RC4Test.RC4(jsonString.getBytes(), AUTH_KEY)));
    }

    public String decode3(String jsonString) {
        return new String(RC4Test.RC4(Base64.decode(jsonString.getBytes()), AUTH_KEY));
    }
}
