/*
 * Stand-in for the Lastscreen ad server (an outside ad service, not rebuilt here).
 * GET .../ls_ad.php?type=list&sdk_key=K answers with the ad list in <dir>/K.json, or [] for a key
 * it does not hold; every other GET (counting URLs, ad pages) answers 200 with an empty body.
 * Every request is recorded. The SDK keeps its own server address: point the JVM at this
 * stand-in with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 *
 * Run from the project root: java stubs/adserver/AdServerStub.java [port]
 */
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class AdServerStub {

    private final Path dir;
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    public AdServerStub(Path dir) {
        this.dir = dir;
    }

    /** Starts on 127.0.0.1:port (0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            synchronized (requests) {
                requests.add(uri.toString());
            }
            System.out.println("ad server: " + exchange.getRequestMethod() + " " + uri);
            byte[] body = new byte[0];
            if (uri.getPath().endsWith("/ls_ad.php")) {
                String key = param(uri.getQuery(), "sdk_key");
                Path list = dir.resolve(key + ".json");
                body = key.matches("[\\w-]+") && Files.exists(list) ? Files.readAllBytes(list) : "[]".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The request URIs received so far, in order (absolute when they came through the proxy). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private static String param(String query, String name) {
        if (query != null)
            for (String pair : query.split("&"))
                if (pair.startsWith(name + "="))
                    return pair.substring(name.length() + 1);
        return "";
    }

    public static void main(String[] args) throws IOException {
        int port = new AdServerStub(Paths.get("stubs", "adserver")).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ad server stand-in on 127.0.0.1:" + port);
    }
}
