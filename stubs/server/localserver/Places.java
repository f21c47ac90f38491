// Part of the local stand-in server (stubs/server): not the real services; every answer is computed from the request.
package localserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The small list of places the local server knows (name, country code, country, latitude,
 * longitude), for city search and for naming a position.
 */
public final class Places {

    /**
     * This fixed list stands in for the real services' place databases, so searches and position
     * names only ever come from these entries.
     */
    private static final String DATA = """
            Bratislava;SK;Slovakia;48.1486;17.1077
            Kosice;SK;Slovakia;48.7164;21.2611
            Zilina;SK;Slovakia;49.2231;18.7394
            Prague;CZ;Czechia;50.0755;14.4378
            Brno;CZ;Czechia;49.1951;16.6068
            Vienna;AT;Austria;48.2082;16.3738
            Berlin;DE;Germany;52.5200;13.4050
            Munich;DE;Germany;48.1351;11.5820
            London;GB;United Kingdom;51.5074;-0.1278
            Paris;FR;France;48.8566;2.3522
            Madrid;ES;Spain;40.4168;-3.7038
            Rome;IT;Italy;41.9028;12.4964
            Oslo;NO;Norway;59.9139;10.7522
            Stockholm;SE;Sweden;59.3293;18.0686
            Warsaw;PL;Poland;52.2297;21.0122
            Budapest;HU;Hungary;47.4979;19.0402
            New York;US;United States;40.7128;-74.0060
            Newcastle;GB;United Kingdom;54.9783;-1.6178
            Los Angeles;US;United States;34.0522;-118.2437
            Tokyo;JP;Japan;35.6762;139.6503
            Sydney;AU;Australia;-33.8688;151.2093
            Cape Town;ZA;South Africa;-33.9249;18.4241
            Rio de Janeiro;BR;Brazil;-22.9068;-43.1729
            Reykjavik;IS;Iceland;64.1466;-21.9426
            """;

    public static final class Place {
        public final String name, countryCode, country;
        public final double latitude, longitude;

        Place(String line) {
            String[] f = line.split(";");
            name = f[0];
            countryCode = f[1];
            country = f[2];
            latitude = Double.parseDouble(f[3]);
            longitude = Double.parseDouble(f[4]);
        }
    }

    private static final List<Place> ALL = new ArrayList<>();

    static {
        for (String line : DATA.strip().split("\n")) {
            ALL.add(new Place(line.strip()));
        }
    }

    private Places() {
    }

    /** Places whose name starts with the text (ignoring case), in list order. */
    public static List<Place> find(String text) {
        List<Place> found = new ArrayList<>();
        String t = text.trim().toLowerCase(Locale.ROOT);
        if (t.isEmpty()) {
            return found;
        }
        for (Place p : ALL) {
            if (p.name.toLowerCase(Locale.ROOT).startsWith(t)) {
                found.add(p);
            }
        }
        return found;
    }

    /** All places, the nearest to the point first. */
    public static List<Place> nearest(double lat, double lon) {
        List<Place> sorted = new ArrayList<>(ALL);
        sorted.sort(Comparator.comparingDouble(p -> distanceKm(lat, lon, p.latitude, p.longitude)));
        return sorted;
    }

    public static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
