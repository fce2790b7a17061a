package com.tortetec.wifiConnect;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.tortetec.MyApp;

/**
 * Asks the phone to join a Wi-Fi network, such as the camera's after its name or password changed.
 */
public class WifiConnectManager {
    private static final WifiConnectManager instance = new WifiConnectManager();

    public static WifiConnectManager instance() {
        return instance;
    }

    /** Adds the network to the phone's list and asks the phone to join it; false if refused. */
    public boolean connect(String ssid, String password, WifiCipherType type) {
        WifiManager wifiManager = (WifiManager) MyApp.context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        int netId = wifiManager.addNetwork(config);
        return netId != -1 && wifiManager.enableNetwork(netId, true) && wifiManager.reconnect();
    }
}
