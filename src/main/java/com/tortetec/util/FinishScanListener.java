package com.tortetec.util;

import java.util.ArrayList;

/**
 * Told by WifiAPUtil1.checkDeviceConnect what it found among the hotspot's clients.
 */
public interface FinishScanListener {
    void onFinishScan(ArrayList<ClientScanResult> clients);

    /** device_ip is null when the device is not among the clients. */
    void onDeviceConnect(String device_ip);
}
