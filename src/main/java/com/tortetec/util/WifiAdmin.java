/*
 * Gets the phone's WifiManager from the application context and turns Wi-Fi on only when it is
 * off.
 */
package com.tortetec.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Switches the phone's Wi-Fi on.
 */
public class WifiAdmin {
    private final WifiManager wifiManager;

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }
}
