package com.tortetec.wifiConnect;

/**
 * Security of a Wi-Fi network to join.
 */
public enum WifiCipherType {
    WIFICIPHER_WPA
}
