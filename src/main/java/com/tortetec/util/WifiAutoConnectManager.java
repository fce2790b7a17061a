package com.tortetec.util;

import android.net.wifi.WifiManager;

/**
 * Holds the phone's WifiManager for joining networks; joining itself is done by
 * com.tortetec.wifiConnect.WifiConnectManager.
 */
public class WifiAutoConnectManager {
    final WifiManager wifiManager;

    public WifiAutoConnectManager(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }
}
