package com.tortetec.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * The phone's own hotspot: whether it is on, and which of its clients is the camera.
 */
public class WifiAPUtil1 {
    /** WifiManager's hidden WIFI_AP_STATE_ENABLED. */
    private static final int AP_STATE_ENABLED = 13;
    private final WifiManager wifiManager;

    public enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLED
    }

    public WifiAPUtil1(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** ENABLED only when the phone reports its hotspot on; anything else is DISABLED. */
    public WIFI_AP_STATE getWifiApState() {
        try {
            Object state = WifiManager.class.getMethod("getWifiApState").invoke(wifiManager);
            if (state instanceof Integer && (Integer) state == AP_STATE_ENABLED) {
                return WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return WIFI_AP_STATE.WIFI_AP_STATE_DISABLED;
    }

    /** MAC of the access point the phone is joined to: the camera, when on the camera's Wi-Fi. */
    public String getDeviceMac() {
        return wifiManager.getConnectionInfo().getBSSID();
    }

    /**
     * Looks in the background for the client with the given MAC in the phone's ARP table (only
     * clients that answer when reachableOnly) and reports its IP, or null, to the listener.
     */
    public void checkDeviceConnect(final String mac, final boolean reachableOnly, final FinishScanListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ClientScanResult> clients = new ArrayList<>();
                String deviceIp = null;
                try {
                    BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"));
                    try {
                        for (String line; (line = reader.readLine()) != null; ) {
                            String[] parts = line.trim().split(" +");
                            if (parts.length < 4 || !parts[3].matches("..:..:..:..:..:..")
                                    || reachableOnly && !InetAddress.getByName(parts[0]).isReachable(300)) {
                                continue;
                            }
                            clients.add(new ClientScanResult(parts[0], parts[3]));
                            if (parts[3].equalsIgnoreCase(mac)) {
                                deviceIp = parts[0];
                            }
                        }
                    } finally {
                        reader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onFinishScan(clients);
                listener.onDeviceConnect(deviceIp);
            }
        }).start();
    }
}
