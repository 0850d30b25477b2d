/*
 * Extends the device record with a switch id and a device type string, both starting as empty
 * strings rather than null. Neither field is written by the inherited writeToParcel, so both are
 * lost when the object is parceled.
 */
package com.pritevo.anycam.api.bean;

public class SmartSwithWifiDevice extends DeviceInfo
{
    private String            strSwitch        = "";
    private String            strDtype         = "";

    public String getStrSwitch() {
        return this.strSwitch;
    }

    public void setStrSwitch(String switchid) {
        this.strSwitch = switchid;
    }

    public String getStrDtype() {
        return this.strDtype;
    }

    public void setStrDtype(String dtype) {
        this.strDtype = dtype;
    }

}
