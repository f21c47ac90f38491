// Part of the local stand-in server (stubs/server): not the real services; every answer is computed from the request.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import talravex.jan.UNIWeather.BaseApplication;

/**
 * Local stand-in for the hosts the app talks to (api.met.no, Google geocoding, an
 * OpenWeatherMap-style service, and whatever other helpers register): one small HTTP server on a
 * free localhost port, computing every answer from the request. Not the real services.
 *
 * <pre>
 *   String base = LocalServer.start();          // once per JVM; returns e.g. http://127.0.0.1:41234
 *   LocalServer.handle("/my/path", exchange -> LocalServer.send(exchange, 200, "application/json", bytes));
 *   LocalServer.pointApp();                     // writes every host setting to this server
 * </pre>
 */
public final class LocalServer {

    /** Host settings (SecurePreferences strings, base URLs without a trailing slash) and their real defaults. */
    public static final String[][] HOST_SETTINGS = {
            {"metnoHostString", "https://api.met.no"},
            {"geocodingHostString", "https://maps.googleapis.com"},
            {"owmHostString", "https://api.openweathermap.org"},
            {"webcamsHostString", "http://api.webcams.travel"},
            {"satelliteHostString", ""},
    };

    private static HttpServer server;
    private static String baseUrl;

    private LocalServer() {
    }

    /** Starts the server once (later calls return the same one) and returns its base URL. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "local-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            handle(MetnoForecast.PATH, MetnoForecast::handle);
            handle(Geocoding.PATH, Geocoding::handle);
            OwmService.register();
            SatelliteImages.register();
            Webcams.register();
        }
        return baseUrl;
    }

    public static synchronized String baseUrl() {
        return start();
    }

    /** Serves every request whose path starts with the given path (replacing an earlier handler for it). */
    public static synchronized void handle(String path, HttpHandler handler) {
        start();
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException notThere) {
            // first registration
        }
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
    }

    /** Starts the server and points every host setting of the app at it. Returns the base URL. */
    public static String pointApp() {
        return pointApp(start());
    }

    /** Points every host setting of the app at the given base URL (e.g. a closed port, to test failures). */
    public static String pointApp(String base) {
        com.securepreferences.SecurePreferences.Editor editor = BaseApplication.getSecurePreferences().edit();
        for (String[] setting : HOST_SETTINGS) {
            editor.putString(setting[0], base);
        }
        editor.commit();
        return base;
    }

    /** The query parameters of the request, URL-decoded once. */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    /** A plain PNG of one colour (0xRRGGBB), for image URLs. */
    public static byte[] png(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Runs the server on its own (prints the base URL) until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Thread.currentThread().join();
    }
}
