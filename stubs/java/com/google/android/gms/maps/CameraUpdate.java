// Stand-in for Google Maps (play-services-maps): the served 19.0.0 is not usable under Robolectric
// (its SupportMapFragment never hands over a map without Google Play services); no Google services,
// draws nothing. A camera move: the point to centre on (the zoom is not kept).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
