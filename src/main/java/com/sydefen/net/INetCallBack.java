/*
 * Callback pair for a network call: either a failure, or a success carrying a code and the parsed
 * JSON object.
 */
package com.sydefen.net;

import com.google.gson.JsonObject;

public interface INetCallBack {
    void onFailed();

    void onSucccessed(int re, JsonObject jsonObject);
}
