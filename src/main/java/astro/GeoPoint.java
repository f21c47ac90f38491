package astro;

public class GeoPoint {
    private final double latitude;
    private final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }


    public double getLatitude() {
        return latitude;
    }


    public double getLongitude() {
        return longitude;
    }


    // Spherical Mercator projection; the result holds x in the first and y in the second slot.
    public GeoPoint toMercator() {
        // 20037508.34 is half the Web Mercator world width in metres, so longitude 180 maps to
        // that edge.
        double x = longitude * 2.0037508342789244E07 / 180.0;
        // Dividing by pi/180 turns the log result into degrees so y scales like x. Latitude ±90
        // gives an infinite y.
        double y = Math.log(Math.tan((latitude + 90.0) * Math.PI / 360.0)) / 0.017453292519943295
                * 2.0037508342789244E07 / 180.0;
        return new GeoPoint(x, y);
    }

}
