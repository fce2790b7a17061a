// Stand-in for Google Maps' MarkerOptions: keeps position and rotation for the Marker; icon, flat and
// anchor only affect drawing, which the stand-in does not do.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    float rotation;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }
}
