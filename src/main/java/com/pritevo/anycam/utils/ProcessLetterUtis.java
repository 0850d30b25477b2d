package com.pritevo.anycam.utils;

import com.pritevo.anycam.api.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对设备按照字母进行排序。 排序过后的 数据
 */
public class ProcessLetterUtis {
    public static ProcessLetterUtis instance;

    public static ProcessLetterUtis getInstance() {
        if (instance == null) {
            instance = new ProcessLetterUtis();
        }
        return instance;
    }

    public List<DeviceInfo> sortGidForLetter(List<DeviceInfo> listServer, String deveiceType) {
        // 现将服务器所得的设备按名称放到Map中
        // 得到一个设备名称的数组
        // 将这个数组进行排序
        // 重新组合到新的集合当中
        Map<String, DeviceInfo> map = new HashMap<>();

        if (listServer != null && listServer.size() != 0) {


            for (DeviceInfo dev : listServer) {
                if (dev.getGidtype().equals(deveiceType) || dev.getGidtype().equals("5")) {
                    map.put(dev.getDevname() + "\u0000" + map.size(), dev);
                }
            }
            String[] gids = new String[map.size()];
            int i = 0;
            for (Map.Entry<String, DeviceInfo> deviceInfo : map.entrySet()) {
                gids[i] = deviceInfo.getKey();
                i++;
                if (i == map.size()) {
                    break;
                }
            }

            Arrays.sort(gids, String.CASE_INSENSITIVE_ORDER);
            List<DeviceInfo> transList = new ArrayList<DeviceInfo>();
            for (String gid : gids) {
                transList.add(map.get(gid));
            }

            return transList;
        } else {
            return null;
        }
    }

}
