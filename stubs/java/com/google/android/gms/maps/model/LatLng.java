// Stand-in for Google Maps (play-services-maps): the served 19.0.0 is not usable under Robolectric
// (its SupportMapFragment never hands over a map without Google Play services); no Google services,
// draws nothing.
package com.google.android.gms.maps.model;

/** A point in degrees; equal when both coordinates are. */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && ((LatLng) o).latitude == latitude && ((LatLng) o).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }
}
