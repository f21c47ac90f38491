// Part of the local stand-in server (stubs/server): not the real services; every answer is computed from the request.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * OpenWeatherMap-style JSON (version 2.5 paths, metric units): current weather
 * ({@code /data/2.5/weather}), 3-hour forecast ({@code /data/2.5/forecast}), daily forecast
 * ({@code /data/2.5/forecast/daily}) and nearby places ({@code /data/2.5/find}), all from
 * {@link ServerWeather} and {@link Places}.
 */
public final class OwmService {

    private OwmService() {
    }

    static void register() {
        // "/data/2.5/forecast" also receives "/data/2.5/forecast/daily": one handler tells them apart.
        LocalServer.handle("/data/2.5/weather", e -> serve(e, "weather"));
        LocalServer.handle("/data/2.5/forecast", e -> serve(e, e.getRequestURI().getPath().endsWith("/daily") ? "daily" : "forecast"));
        LocalServer.handle("/data/2.5/find", e -> serve(e, "find"));
    }

    private static void serve(HttpExchange exchange, String kind) throws IOException {
        // No appid key or units parameter is read, so answers are always metric and never refused,
        // whereas the real OpenWeatherMap service requires a key and gives Kelvin unless
        // units=metric is asked for.
        Map<String, String> q = LocalServer.query(exchange);
        // Only lat and lon locate the request, and a missing one makes parseDouble throw (answered
        // with 500 by LocalServer), whereas the real service also accepts a city name or id.
        double lat = Double.parseDouble(q.get("lat"));
        double lon = Double.parseDouble(q.get("lon"));
        int cnt = q.containsKey("cnt") ? Integer.parseInt(q.get("cnt")) : 7;
        long now = System.currentTimeMillis();
        String body = switch (kind) {
            case "weather" -> weather(lat, lon, now);
            // cnt is not passed here, so the 3-hour forecast always has 40 entries, whereas the
            // real service shortens the list to cnt.
            case "forecast" -> forecast(lat, lon, now);
            case "daily" -> daily(lat, lon, now, cnt);
            default -> find(lat, lon, cnt);
        };
        LocalServer.send(exchange, 200, "application/json", body);
    }

    private static String values(ServerWeather w) {
        // main, description and icon are always empty strings, whereas the real service fills them
        // in for the condition id.
        return String.format(Locale.ROOT, "\"weather\":[{\"id\":%d,\"main\":\"\",\"description\":\"\",\"icon\":\"\"}],"
                        + "\"main\":{\"temp\":%.1f,\"pressure\":%.1f,\"humidity\":%d},\"wind\":{\"speed\":%.1f,\"deg\":%d}",
                w.owmId, w.temperature, w.pressure, w.humidity, w.windMps, w.windDeg);
    }

    /** Current weather: the current UTC hour's values, named after the nearest known place. */
    public static String weather(double lat, double lon, long nowMillis) {
        long hour = nowMillis / 3600000L;
        ServerWeather w = ServerWeather.at(lat, lon, hour);
        return String.format(Locale.ROOT, "{\"coord\":{\"lon\":%.4f,\"lat\":%.4f},%s,\"dt\":%d,\"name\":\"%s\",\"cod\":200}",
                lon, lat, values(w), hour * 3600L, Places.nearest(lat, lon).get(0).name);
    }

    /** 40 three-hour entries from the next hour divisible by 3. */
    public static String forecast(double lat, double lon, long nowMillis) {
        long first = (nowMillis / 3600000L / 3 + 1) * 3;
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            long hour = first + 3L * i;
            ServerWeather w = ServerWeather.at(lat, lon, hour);
            list.append(i == 0 ? "" : ",").append("{\"dt\":").append(hour * 3600L).append(',').append(values(w));
            if (w.rainMm > 0) {
                list.append(String.format(Locale.ROOT, ",\"rain\":{\"3h\":%.1f}", w.rainMm * 3));
            }
            list.append('}');
        }
        return "{\"cod\":\"200\",\"cnt\":40,\"list\":[" + list + "]}";
    }

    /** One entry per UTC day from today, at 12:00, with the day's lowest and highest hourly temperature. */
    public static String daily(double lat, double lon, long nowMillis, int cnt) {
        long day0 = nowMillis / 86400000L;
        StringBuilder list = new StringBuilder();
        for (int d = 0; d < cnt; d++) {
            long noon = (day0 + d) * 24 + 12;
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (long h = noon - 12; h < noon + 12; h++) {
                double t = ServerWeather.at(lat, lon, h).temperature;
                min = Math.min(min, t);
                max = Math.max(max, t);
            }
            ServerWeather w = ServerWeather.at(lat, lon, noon);
            list.append(d == 0 ? "" : ",").append(String.format(Locale.ROOT,
                    "{\"dt\":%d,\"temp\":{\"day\":%.1f,\"min\":%.1f,\"max\":%.1f},\"pressure\":%.1f,\"humidity\":%d,"
                            + "\"weather\":[{\"id\":%d,\"main\":\"\",\"description\":\"\",\"icon\":\"\"}],\"speed\":%.1f,\"deg\":%d%s}",
                    noon * 3600L, w.temperature, min, max, w.pressure, w.humidity, w.owmId, w.windMps, w.windDeg,
                    w.rainMm > 0 ? String.format(Locale.ROOT, ",\"rain\":%.1f", w.rainMm * 24) : ""));
        }
        return "{\"cod\":\"200\",\"cnt\":" + cnt + ",\"list\":[" + list + "]}";
    }

    /** The cnt nearest known places. */
    public static String find(double lat, double lon, int cnt) {
        List<Places.Place> near = Places.nearest(lat, lon);
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < Math.min(cnt, near.size()); i++) {
            Places.Place p = near.get(i);
            list.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT,
                    "{\"name\":\"%s\",\"coord\":{\"lat\":%.4f,\"lon\":%.4f},\"sys\":{\"country\":\"%s\"}}", p.name, p.latitude, p.longitude, p.countryCode));
        }
        return "{\"cod\":\"200\",\"message\":\"accurate\",\"count\":" + Math.min(cnt, near.size()) + ",\"list\":[" + list + "]}";
    }
}
