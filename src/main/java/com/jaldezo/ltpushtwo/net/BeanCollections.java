/*
 * Holder for DeviceBean, the app-side device record that LTAliPushServices copies field by field
 * into the server's own DeviceBean.
 */
package com.jaldezo.ltpushtwo.net;

public class BeanCollections {
    /** 一个要接收报警推送的设备；switch_state 1 打开，0 关闭 */
    public static class DeviceBean {
        public String gid;
        public String company_id;
        public String gid_name;
        public String alarm_type;
        public String switch_state;
    }
}
