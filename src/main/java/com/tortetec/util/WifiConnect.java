package com.tortetec.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Holds the phone's WifiManager for joining networks; joining itself is done by
 * com.tortetec.wifiConnect.WifiConnectManager.
 */
public class WifiConnect {
    final WifiManager wifiManager;

    public WifiConnect(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
