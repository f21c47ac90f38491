// Part of the local stand-in server (stubs/server): not the real services; every answer is computed from the request.
package localserver;

/**
 * The weather the local server reports: a plain function of the place and the hour, so two
 * places (and two hours) give different values, and tests can compute what was served.
 */
public final class ServerWeather {

    /** met.no legacy symbol numbers the server uses. */
    static final int[] SYMBOLS = {1, 2, 3, 4, 5, 9, 10, 15, 22, 40, 46, 49};
    /** The OpenWeatherMap condition id for each entry of SYMBOLS. */
    static final int[] OWM_IDS = {800, 801, 802, 804, 520, 500, 501, 741, 211, 300, 301, 600};

    public final double temperature;   // °C
    public final double windMps;       // m/s
    public final int windDeg;          // degrees
    public final String windName;      // e.g. "SW"
    public final int humidity;         // %
    public final double pressure;      // hPa
    public final double dewpoint;      // °C
    public final int symbol;           // met.no symbol number
    public final int owmId;            // OpenWeatherMap condition id
    public final double rainMm;        // mm over the hour (0 unless the condition is rain)

    private ServerWeather(double lat, double lon, long hour) {
        lat = round(lat, 4);
        lon = round(lon, 4);
        double localHour = ((hour % 24) + lon / 15.0 + 24) % 24;
        temperature = round(24 - 0.4 * Math.abs(lat) + 6 * Math.sin(2 * Math.PI * (localHour - 9) / 24) + (Math.abs(lon) % 5) * 0.5, 1);
        long seed = Math.abs(Math.round(lat * 7) * 31 + Math.round(lon * 3) * 17);
        windMps = round(1 + ((seed + hour * 3) % 90) / 10.0, 1);
        windDeg = (int) ((seed * 13 + hour * 15) % 360);
        windName = compass(windDeg);
        humidity = (int) (40 + (seed * 5 + hour * 2) % 55);
        pressure = round(995 + (seed + hour) % 35, 1);
        dewpoint = round(temperature - (100 - humidity) / 5.0, 1);
        int index = (int) ((seed + hour / 3) % SYMBOLS.length);
        symbol = SYMBOLS[index];
        owmId = OWM_IDS[index];
        rainMm = owmId / 100 == 5 || owmId / 100 == 3 ? round(0.2 + (seed % 30) / 10.0, 1) : 0;
    }

    /** The weather at the coordinates in the given UTC hour (epoch milliseconds / 3600000). */
    public static ServerWeather at(double lat, double lon, long epochHour) {
        return new ServerWeather(lat, lon, epochHour);
    }

    static String compass(int deg) {
        String[] names = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        return names[(int) Math.round(deg / 22.5) % 16];
    }

    static double round(double value, int decimals) {
        double f = Math.pow(10, decimals);
        return Math.round(value * f) / f;
    }
}
