// Stand-in for the Baidu map SDK's BaiduMap: draws nothing, keeps the overlays and map status the code
// sets; getOverlays/getMapStatus are the stand-in's read-back for tests.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public final class BaiduMap {
    private final List<Overlay> overlays = new ArrayList<>();
    private volatile MapStatus mapStatus;

    BaiduMap() {
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }

    public synchronized Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlays.add(overlay);
        return overlay;
    }

    /** Read-back: a copy of the overlays in the order they were added. */
    public synchronized List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    /** Read-back: the last status set, null before any. */
    public MapStatus getMapStatus() {
        return mapStatus;
    }
}
