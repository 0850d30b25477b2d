package com.jaldezo.ltpushtwo.main;

public interface LTCallbackAliPushServicesDelegate {
    /** 服务器有应答：code 为应答里的 re，result 为解密后的应答 JSON */
    void callbackExcute_succeed(String code, String result);

    /** 服务器没有应答或应答无法解析 */
    void callbackExcute_failed(String code, String msg);
}
