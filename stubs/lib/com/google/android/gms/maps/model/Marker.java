// Stand-in for Google Maps' Marker: keeps its position and rotation (getters are read-back for tests).
package com.google.android.gms.maps.model;

public final class Marker {
    private volatile LatLng position;
    private volatile float rotation;

    public Marker(MarkerOptions options) {
        position = options.position;
        rotation = options.rotation;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getRotation() {
        return rotation;
    }
}
