/*
 * Result codes delivered through onResult, plus the server endpoint addresses.
 */
package com.sydefen.net;

import com.sydefen.LTConstants;
import com.sydefen.LTPushConfigure;

public interface INetResponse {
    int ERROR_KEY = -10;
    int COMMUNICATE_ERROR = -1;
    int SUCCESSFUL = 1;
    int FAILURE = 2;
    int PARAMETER_ERROR = 3;
    int DEVICE_INFO_ERROR = 4;
    int ILLEGAL_KEY = 5;
    int TOKEN_ERROR = 6;
    int REQUEST_COMPLETE = 100;

    String AUTH = "http://version.vendor.example/g_sdkauth.php";
    /**
     * The host is taken from LTConstants.ALARM_BASIC at the index given by CURRENT_COMPANY's
     * ordinal, evaluated once when the interface is initialized.
     */
    String ALARM_SET_URL = "http://" + LTConstants.ALARM_BASIC[LTPushConfigure.CURRENT_COMPANY.ordinal()] + "/pda_mao_api.php";

    /**
     * Receives either the server's "re" value or COMMUNICATE_ERROR when NetRequest cannot get one.
     */
    void onResult(int i);
}
