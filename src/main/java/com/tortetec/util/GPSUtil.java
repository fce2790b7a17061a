package com.tortetec.util;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * GPS helpers for the camera's recordings: finds the "gps " box of an MP4 and converts WGS-84
 * points to the GCJ-02 system that the maps in China use.
 */
public class GPSUtil {

    // Krasovsky 1940 ellipsoid, as used by the GCJ-02 offset.
    private static final double PI = Math.PI;
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    // A "gps " box holds an index (8 bytes each entry), so a few megabytes is far more than a
    // recording ever has; anything bigger is taken as a broken file.
    private static final long MAX_GPS_BOX = 16L * 1024 * 1024;

    /**
     * Returns the payload (after the 8-byte size and type) of the "gps " box that sits directly in
     * the top-level "moov" box, or null when the file has none or cannot be read.
     */
    public static byte[] getMP4GpsData(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "r");
            long[] moov = findBox(raf, 0, raf.length(), "moov");
            if (moov == null) {
                return null;
            }
            long[] gps = findBox(raf, moov[0], moov[1], "gps ");
            if (gps == null) {
                return null;
            }
            long size = gps[1] - gps[0];
            if (size < 0 || size > MAX_GPS_BOX) {
                return null;
            }
            byte[] data = new byte[(int) size];
            raf.seek(gps[0]);
            raf.readFully(data);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Walks the boxes lying from start to end and returns {payloadStart, payloadEnd} of the first
     * one of the given type, or null. A size of 1 means a 64-bit size follows the type, a size of 0
     * means the box runs to end.
     */
    private static long[] findBox(RandomAccessFile raf, long start, long end, String type) throws IOException {
        long offset = start;
        byte[] typeBytes = new byte[4];
        while (offset + 8 <= end) {
            raf.seek(offset);
            long size = raf.readInt() & 0xFFFFFFFFL;
            raf.readFully(typeBytes);
            long header = 8;
            if (size == 1) {
                if (offset + 16 > end) {
                    return null;
                }
                size = raf.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - offset;
            }
            if (size < header || offset + size > end) {
                // A box that claims more than is there: the rest cannot be trusted.
                return null;
            }
            String boxType = new String(typeBytes, "ISO-8859-1");
            if (type.equals(boxType)) {
                return new long[]{offset + header, offset + size};
            }
            offset += size;
        }
        return null;
    }

    /**
     * WGS-84 to GCJ-02 for one point, as a one-element list. Points outside China are returned
     * unchanged.
     */
    public static List<LatLng> gps84_To_Gcj02(double lat, double lon) {
        List<LatLng> list = new ArrayList<>();
        if (outOfChina(lat, lon)) {
            list.add(new LatLng(lat, lon));
            return list;
        }
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        list.add(new LatLng(lat + dLat, lon + dLon));
        return list;
    }

    private static boolean outOfChina(double lat, double lon) {
        if (lon < 72.004 || lon > 137.8347) {
            return true;
        }
        return lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320.0 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
