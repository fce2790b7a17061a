package com.tortetec.util;

/**
 * A client of the phone's hotspot, as the ARP table lists it.
 */
public class ClientScanResult {
    public final String ip;
    public final String mac;

    public ClientScanResult(String ip, String mac) {
        this.ip = ip;
        this.mac = mac;
    }
}
