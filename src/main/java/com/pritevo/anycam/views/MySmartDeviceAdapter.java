/*
 * Backs a list of smart Wi-Fi devices. Each row shows the device name and an icon chosen by the
 * device's type string. Although typed as DeviceInfo, every element must be a SmartSwithWifiDevice
 * at runtime, because getView casts it. updatelist replaces the list and ignores null.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.SmartSwithWifiDevice;

import java.util.ArrayList;
import java.util.List;

public class MySmartDeviceAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor overwrites this empty list with its argument, so a null deviceList makes
     * getCount throw a NullPointerException.
     */
    private List<DeviceInfo> list = new ArrayList<DeviceInfo>();


    public MySmartDeviceAdapter(List<DeviceInfo> deviceList, Context context) {
        this.context = context;
        this.list = deviceList;
    }

    public void updatelist(List<DeviceInfo> list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Unlike updatelist, nothing here guards against a null list.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.listview_item, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A ClassCastException is thrown if the element is not a SmartSwithWifiDevice, and a
        // NullPointerException if getStrDtype returns null, since equals is called on it.
        SmartSwithWifiDevice deviceInfo = (SmartSwithWifiDevice) list.get(position);

        holder.address.setText(deviceInfo.getDevname());
        // Types "3" and "2" get the Wi-Fi product icon; any other type shows no icon.
        if (deviceInfo.getStrDtype().equals("3")) {
            holder.iv_icon.setImageResource(R.drawable.icon_wifi_product_cell);
        }else if (deviceInfo.getStrDtype().equals("2")) {
            holder.iv_icon.setImageResource(R.drawable.icon_wifi_product_cell);
        } else {
            // Clearing the image matters because a recycled row may still show the Wi-Fi icon from
            // the item it displayed before.
            holder.iv_icon.setImageDrawable(null);
        }

        return convertView;
    }

    /**
     * Caches the row's child views and stores itself as the row's tag, so recycled rows skip the
     * lookups.
     */
    class ViewHolder {
        ImageView iv_icon;
        TextView address;
        ImageView status;

        public ViewHolder(View view) {
            iv_icon = (ImageView) view.findViewById(R.id.picture);
            address = (TextView) view.findViewById(R.id.address);
            status = (ImageView) view.findViewById(R.id.status);
            view.setTag(this);
        }
    }

}
