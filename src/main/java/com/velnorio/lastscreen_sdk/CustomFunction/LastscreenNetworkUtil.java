/*
 * Checks the active network through ConnectivityManager and reduces it to a two-value string flag.
 * Having no active network counts the same as having one that is present but not connected.
 */
package com.velnorio.lastscreen_sdk.CustomFunction;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * CLASS : LastscreenNetworkUtil
 * 네트워크 연결 상태 확인용 클래스
 */
public class LastscreenNetworkUtil {

    /**
     * "not_connected" when no network is connected, otherwise "connected".
     */
    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return "not_connected";
        return "connected";
    }
}
