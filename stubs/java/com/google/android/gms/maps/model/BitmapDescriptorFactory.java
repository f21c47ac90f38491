// Stand-in for Google Maps (play-services-maps): the served 19.0.0 is not usable under Robolectric
// (its SupportMapFragment never hands over a map without Google Play services); no Google services,
// draws nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** The default pin in the given hue; the hue is not kept, as nothing is drawn. */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
