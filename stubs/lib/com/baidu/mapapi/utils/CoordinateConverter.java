// Stand-in for the Baidu map SDK's CoordinateConverter: really converts a WGS-84 GPS point to Baidu's
// BD-09 system, through China's GCJ-02 offset (Krasovsky ellipsoid) and then Baidu's x_pi offset.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public enum CoordType { GPS }

    private static final double A = 6378245.0;                  // Krasovsky semi-major axis
    private static final double EE = 0.00669342162296594323;    // Krasovsky eccentricity squared
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private LatLng source;

    /** GPS is the only source type, so there is nothing to record. */
    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng point) {
        source = point;
        return this;
    }

    /** The BD-09 point; null before coord. Points outside China come back unchanged, as no offset applies there. */
    public LatLng convert() {
        if (source == null) {
            return null;
        }
        double lat = source.latitude;
        double lng = source.longitude;
        if (outOfChina(lat, lng)) {
            return new LatLng(lat, lng);
        }
        // WGS-84 -> GCJ-02
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        double gcjLat = lat + transformLat(lng - 105.0, lat - 35.0) * 180.0
                / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        double gcjLng = lng + transformLng(lng - 105.0, lat - 35.0) * 180.0
                / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        // GCJ-02 -> BD-09
        double radius = Math.sqrt(gcjLng * gcjLng + gcjLat * gcjLat) + 0.00002 * Math.sin(gcjLat * X_PI);
        double theta = Math.atan2(gcjLat, gcjLng) + 0.000003 * Math.cos(gcjLng * X_PI);
        return new LatLng(radius * Math.sin(theta) + 0.006, radius * Math.cos(theta) + 0.0065);
    }

    private static boolean outOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
