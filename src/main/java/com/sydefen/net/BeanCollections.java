/*
 * Plain public-field data holders serialized to JSON for the push server; only DeviceBean adds
 * behaviour, which is equality by devno.
 */
package com.sydefen.net;

import java.util.List;

public class BeanCollections {
    public static class AuthBean {
        public String os;
        public String packname;
        public String bundleid;
        public String keyes;
    }

    public static class DeviceBean {
        public String devno;
        public String language;
        public String devname;
        public String alarmtype;
        public String comid;
        public String flag;

        public void setFlag(String f) {
            flag = f;
        }

        /**
         * Two beans are equal when their devno strings match, ignoring every other field.
         * List.contains and List.remove in LTPushServiceWrapper.closePushSever rely on this.
         */
        @Override
        public boolean equals(Object object) {
            if (object instanceof DeviceBean) {
                DeviceBean item = (DeviceBean) object;
                if (this.devno.equals(item.devno))
                    return true;
            }
            return false;
        }
    }

    public static class AlarmSetBean {
        public String ptype;
        public String appimei;
        public String acttype;
        public String pem;
        public List<DeviceBean> dlist;
        public String authkey;
        public String token;
        public String oldtoken;
        public String plang;
    }
}
