// Part of the local stand-in server (stubs/server): not the real services; every answer is computed from the request.
package localserver;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;

/**
 * Local stand-in for a satellite image host: /sat/<region>/<type>.png answers a plain generated
 * image whose colour follows the region, the image type and the current hour, so a later hour
 * gives another picture. Not real imagery.
 */
final class SatelliteImages {
    static final String PATH = "/sat/";

    private SatelliteImages() {
    }

    static void register() {
        LocalServer.handle(PATH, SatelliteImages::handle);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
        long hour = System.currentTimeMillis() / 3_600_000L;
        int rgb = (parts[0].hashCode() * 31 + parts[1].hashCode() + (int) hour * 0x0F0F0F) & 0xFFFFFF;
        LocalServer.send(exchange, 200, "image/png", LocalServer.png(64, 64, rgb));
    }
}
