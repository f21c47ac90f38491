// Stand-in for Google Maps (play-services-maps): the served 19.0.0 is not usable under Robolectric
// (its SupportMapFragment never hands over a map without Google Play services); no Google services,
// draws nothing.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    /** The icon is accepted and not drawn. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
