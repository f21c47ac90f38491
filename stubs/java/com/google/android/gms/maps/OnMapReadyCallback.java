// Stand-in for Google Maps (play-services-maps): the served 19.0.0 is not usable under Robolectric
// (its SupportMapFragment never hands over a map without Google Play services); no Google services,
// draws nothing.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
