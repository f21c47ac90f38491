// Part of the local stand-in server (stubs/server): not the real services; every answer is computed from the request.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;

/**
 * Google-geocoding-style JSON ({@code /maps/api/geocode/json?address=...}): the places whose
 * name starts with the address text.
 */
public final class Geocoding {

    static final String PATH = "/maps/api/geocode/json";

    private Geocoding() {
    }

    static void handle(HttpExchange exchange) throws IOException {
        // Only the address text is read and matched by name prefix against the local place list;
        // no API key is checked, whereas the real Google service does full geocoding and refuses
        // requests without a key.
        String address = LocalServer.query(exchange).getOrDefault("address", "");
        StringBuilder results = new StringBuilder();
        for (Places.Place p : Places.find(address)) {
            if (results.length() > 0) {
                results.append(',');
            }
            results.append("{\"address_components\":[")
                    .append("{\"long_name\":\"").append(p.name).append("\",\"short_name\":\"").append(p.name)
                    .append("\",\"types\":[\"locality\",\"political\"]},")
                    .append("{\"long_name\":\"").append(p.country).append("\",\"short_name\":\"").append(p.countryCode)
                    .append("\",\"types\":[\"country\",\"political\"]}],")
                    .append("\"formatted_address\":\"").append(p.name).append(", ").append(p.country).append("\",")
                    .append(String.format(Locale.ROOT, "\"geometry\":{\"location\":{\"lat\":%.4f,\"lng\":%.4f}},", p.latitude, p.longitude))
                    .append("\"types\":[\"locality\",\"political\"]}");
        }
        String status = results.length() > 0 ? "OK" : "ZERO_RESULTS";
        LocalServer.send(exchange, 200, "application/json", "{\"results\":[" + results + "],\"status\":\"" + status + "\"}");
    }
}
