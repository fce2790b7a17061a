// Stand-in for the Baidu map SDK's Marker: keeps its position and rotation (getters are read-back for
// tests); volatile because the track timer moves it from its own thread.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private volatile LatLng position;
    private volatile float rotate;

    Marker(LatLng position, float rotate) {
        this.position = position;
        this.rotate = rotate;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getRotate() {
        return rotate;
    }
}
