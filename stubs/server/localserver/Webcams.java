// Part of the local stand-in server (stubs/server): not the real services; every answer is computed from the request.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Local stand-in for the retired webcams.travel v1 REST API (not the real service): answers
 * {@code /rest?method=wct.*&format=json} the way app.webcam.WebcamClient reads it, computed from the
 * small list of webcams below (by distance from the asked point, by name, by country, by id), and
 * serves a plain generated PNG for each webcam image URL ({@code /webcams/img/<id>/<kind>.png}).
 */
public final class Webcams {

    public static final String PATH = "/rest";
    public static final String IMAGE_PATH = "/webcams/";

    /** id;title;city;country code;country;latitude;longitude;views;rating;timelapse (1/0);user */
    private static final String DATA = """
            1001;Bratislava Castle;Bratislava;SK;Slovakia;48.1423;17.1000;15230;4.5;1;jan
            1002;Danube Bridge;Bratislava;SK;Slovakia;48.1380;17.1050;8120;4.1;0;peter
            1003;Devin Rock;Bratislava;SK;Slovakia;48.1740;16.9780;2210;3.9;0;eva
            1004;Stephansplatz;Vienna;AT;Austria;48.2085;16.3731;30110;4.7;1;anna
            1005;Prater Wheel;Vienna;AT;Austria;48.2166;16.3958;12040;4.2;0;karl
            1006;Charles Bridge;Prague;CZ;Czechia;50.0865;14.4114;41500;4.8;1;tomas
            1007;Tower Bridge;London;GB;United Kingdom;51.5055;-0.0754;52000;4.6;1;james
            1008;Trafalgar Square;London;GB;United Kingdom;51.5080;-0.1281;33010;4.3;0;mary
            1009;Eiffel Tower;Paris;FR;France;48.8584;2.2945;61000;4.9;1;claire
            1010;Brandenburg Gate;Berlin;DE;Germany;52.5163;13.3777;27000;4.4;0;jonas
            1011;Times Square;New York;US;United States;40.7580;-73.9855;88000;4.7;1;mike
            1012;Shibuya Crossing;Tokyo;JP;Japan;35.6595;139.7005;70500;4.8;1;yuki
            1013;Harbour Bridge;Sydney;AU;Australia;-33.8523;151.2108;39000;4.5;0;liam
            1014;Lomnicky Peak;Tatranska Lomnica;SK;Slovakia;49.1953;20.2131;19800;4.9;1;martin
            """;

    /** One webcam of the list. */
    static final class Cam {
        final String id, title, city, countryCode, country, user;
        final double latitude, longitude, rating;
        final int views;
        final boolean timelapse;

        Cam(String line) {
            String[] f = line.split(";");
            id = f[0];
            title = f[1];
            city = f[2];
            countryCode = f[3];
            country = f[4];
            latitude = Double.parseDouble(f[5]);
            longitude = Double.parseDouble(f[6]);
            views = Integer.parseInt(f[7]);
            rating = Double.parseDouble(f[8]);
            timelapse = f[9].equals("1");
            user = f[10];
        }
    }

    static final List<Cam> CAMS = new ArrayList<>();

    static {
        for (String line : DATA.strip().split("\n")) {
            CAMS.add(new Cam(line.strip()));
        }
    }

    private Webcams() {
    }

    /** Adds the webcam handlers to the local server. */
    public static void register() {
        LocalServer.handle(PATH, Webcams::handle);
        LocalServer.handle(IMAGE_PATH, Webcams::handleImage);
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = LocalServer.query(exchange);
        String method = q.getOrDefault("method", "");
        List<Cam> found = new ArrayList<>();
        switch (method) {
            case "wct.webcams.list_nearby": {
                double lat = Double.parseDouble(q.getOrDefault("lat", "0"));
                double lon = Double.parseDouble(q.getOrDefault("lng", "0"));
                double radius = Double.parseDouble(q.getOrDefault("radius", "50"));
                for (Cam cam : CAMS) {
                    if (Places.distanceKm(lat, lon, cam.latitude, cam.longitude) <= radius) found.add(cam);
                }
                found.sort(Comparator.comparingDouble(c -> Places.distanceKm(lat, lon, c.latitude, c.longitude)));
                break;
            }
            case "wct.search.webcams": {
                String text = q.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
                for (Cam cam : CAMS) {
                    String all = (cam.title + " " + cam.city + " " + cam.country).toLowerCase(Locale.ROOT);
                    if (!text.isEmpty() && all.contains(text)) found.add(cam);
                }
                break;
            }
            case "wct.webcams.list_by_country":
                for (Cam cam : CAMS) {
                    if (cam.countryCode.equalsIgnoreCase(q.getOrDefault("country", ""))) found.add(cam);
                }
                break;
            case "wct.webcams.list_popular":
                found.addAll(CAMS);
                found.sort(Comparator.comparingInt((Cam c) -> c.views).reversed());
                break;
            case "wct.webcams.list_new":
            case "wct.webcams.list_recent":
                found.addAll(CAMS);
                found.sort(Comparator.comparing((Cam c) -> c.id).reversed());
                break;
            case "wct.webcams.list_timelapse":
                for (Cam cam : CAMS) {
                    if (cam.timelapse) found.add(cam);
                }
                break;
            case "wct.webcams.get_details": {
                String id = q.getOrDefault("webcamid", "");
                for (Cam cam : CAMS) {
                    if (cam.id.equals(id)) {
                        LocalServer.send(exchange, 200, "application/json", "{\"status\":\"ok\",\"webcam\":" + json(cam) + "}");
                        return;
                    }
                }
                LocalServer.send(exchange, 200, "application/json", "{\"status\":\"fail\",\"error\":{\"code\":\"3\",\"description\":\"webcam not found\"}}");
                return;
            }
        }
        // The app asks for the first page of 50, which holds every webcam of the list.
        StringBuilder list = new StringBuilder();
        for (Cam cam : found) {
            if (list.length() > 0) list.append(',');
            list.append(json(cam));
        }
        LocalServer.send(exchange, 200, "application/json", "{\"status\":\"ok\",\"webcams\":{\"count\":\"" + found.size()
                + "\",\"page\":\"1\",\"per_page\":\"50\",\"webcam\":[" + list + "]}}");
    }

    static String json(Cam cam) {
        String img = LocalServer.baseUrl() + IMAGE_PATH + "img/" + cam.id + "/";
        // Last update: some minutes ago, a different number for each webcam.
        long lastUpdate = System.currentTimeMillis() / 1000 - (Long.parseLong(cam.id) % 50) * 60;
        String timelapse = cam.timelapse
                ? "{\"available\":\"1\",\"format_mp4\":\"" + img + "timelapse.mp4\",\"format_webm\":\"" + img + "timelapse.webm\"}"
                : "{\"available\":\"0\"}";
        return "{\"user\":\"" + cam.user + "\",\"userid\":\"" + cam.id.hashCode() + "\",\"webcamid\":\"" + cam.id
                + "\",\"title\":\"" + cam.title + "\",\"view_count\":\"" + cam.views
                + "\",\"url_mobile\":\"" + LocalServer.baseUrl() + IMAGE_PATH + "page/" + cam.id
                + "\",\"thumbnail_url\":\"" + img + "thumbnail.png\",\"preview_url\":\"" + img + "preview.png"
                + "\",\"daylight_preview_url\":\"" + img + "daylight_preview.png\",\"daylight_thumbnail_url\":\"" + img + "daylight_thumbnail.png"
                + "\",\"latitude\":\"" + cam.latitude + "\",\"longitude\":\"" + cam.longitude
                + "\",\"country\":\"" + cam.country + "\",\"city\":\"" + cam.city
                + "\",\"last_update\":\"" + lastUpdate + "\",\"rating_avg\":\"" + cam.rating
                + "\",\"timelapse\":" + timelapse + "}";
    }

    /** /webcams/img/<id>/<kind>.png: a plain image, one colour per webcam, lighter for daylight. */
    static void handleImage(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(IMAGE_PATH.length()).split("/");
        int rgb = (parts[1].hashCode() * 2654435) & 0x7F7F7F;
        if (parts[2].startsWith("daylight")) rgb |= 0x808080;
        boolean large = parts[2].contains("preview");
        LocalServer.send(exchange, 200, "image/png", LocalServer.png(large ? 400 : 128, large ? 300 : 96, rgb));
    }
}
