/*
 * Shared static settings for the push code: a server host list and a debug flag that can be
 * changed at run time.
 */
package com.sydefen;

public class LTConstants {
    // 报警推送服务器的主机名，按 LTPushConfigure.CURRENT_COMPANY 的序号取
    public static final String[] ALARM_BASIC = {"push.example"};

    // 调试模式：日志打印完整内容并广播推送状态
    public static boolean DEBUG_MODE = false;
}
