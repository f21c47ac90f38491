// Part of the local stand-in server (stubs/server): not the real services; every answer is computed from the request.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.Map;

/**
 * api.met.no locationforecast 2.0 "classic" XML: for each point time a {@code <time from=T to=T>}
 * with the instant values, followed by a {@code <time from=T to=T+1h|6h>} with the symbol (each
 * time holding exactly one location). Hourly for 48 hours from the current UTC hour, then
 * 6-hourly up to 9 days.
 */
public final class MetnoForecast {

    static final String PATH = "/weatherapi/locationforecast/2.0/classic";

    private MetnoForecast() {
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = LocalServer.query(exchange);
        double lat = Double.parseDouble(q.get("lat"));
        double lon = Double.parseDouble(q.get("lon"));
        LocalServer.send(exchange, 200, "application/xml", xml(lat, lon, System.currentTimeMillis()));
    }

    /** The document served for the coordinates at the given time. */
    public static String xml(double lat, double lon, long nowMillis) {
        long firstHour = nowMillis / 3600000L;
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<weatherdata created=\"")
                .append(iso(firstHour)).append("\"><meta><model name=\"local\" termin=\"").append(iso(firstHour))
                .append("\"/></meta><product class=\"pointData\">\n");
        String location = String.format(Locale.ROOT, "<location altitude=\"0\" latitude=\"%.4f\" longitude=\"%.4f\">", lat, lon);
        for (long h = firstHour; h <= firstHour + 216; h += (h - firstHour < 48 ? 1 : 6)) {
            ServerWeather w = ServerWeather.at(lat, lon, h);
            int step = h - firstHour < 48 ? 1 : 6;
            sb.append("<time datatype=\"forecast\" from=\"").append(iso(h)).append("\" to=\"").append(iso(h)).append("\">")
                    .append(location)
                    .append(String.format(Locale.ROOT, "<temperature id=\"TTT\" unit=\"celsius\" value=\"%.1f\"/>", w.temperature))
                    .append(String.format(Locale.ROOT, "<windDirection id=\"dd\" deg=\"%d.0\" name=\"%s\"/>", w.windDeg, w.windName))
                    .append(String.format(Locale.ROOT, "<windSpeed id=\"ff\" mps=\"%.1f\"/>", w.windMps))
                    .append(String.format(Locale.ROOT, "<humidity value=\"%d.0\" unit=\"percent\"/>", w.humidity))
                    .append(String.format(Locale.ROOT, "<pressure id=\"pr\" unit=\"hPa\" value=\"%.1f\"/>", w.pressure))
                    .append(String.format(Locale.ROOT, "<dewpointTemperature id=\"TD\" unit=\"celsius\" value=\"%.1f\"/>", w.dewpoint))
                    .append("</location></time>\n");
            sb.append("<time datatype=\"forecast\" from=\"").append(iso(h)).append("\" to=\"").append(iso(h + step)).append("\">")
                    .append(location)
                    .append(String.format(Locale.ROOT, "<precipitation unit=\"mm\" value=\"%.1f\"/>", w.rainMm * step))
                    .append("<symbol id=\"s").append(w.symbol).append("\" number=\"").append(w.symbol).append("\"/>")
                    .append("</location></time>\n");
        }
        sb.append("</product></weatherdata>\n");
        return sb.toString();
    }

    static String iso(long epochHour) {
        return Instant.ofEpochSecond(epochHour * 3600L).truncatedTo(ChronoUnit.SECONDS).toString();
    }
}
