/*
 * Callback through which LTGcmPush.start reports whether a push token was obtained, and the token
 * itself.
 */
package com.jaldezo.ltpush.gcm;

public interface IGcmOpenCallBack {
    void gcmOpenCallBack(boolean hasToken, String token);
}
