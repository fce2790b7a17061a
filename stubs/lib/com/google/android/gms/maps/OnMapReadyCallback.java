// Stand-in for Google Maps' OnMapReadyCallback (the real maps run inside Google Play services, absent here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
