package offers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the offers (ad) server at cooperation.app-sdk.example:17209, on this machine's
 * loopback (stubs/hosts points the name here). It serves /apps as gzip JSON from stubs/offers/apps.json,
 * and takes the install postbacks under /postback, printing each one.
 */
public final class OffersServer {
    public static final int PORT = 17209;

    /** The postbacks taken, as path and query. */
    public final List<String> postbacks = new CopyOnWriteArrayList<String>();

    private final HttpServer server;

    public OffersServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/apps", this::apps);
        server.createContext("/postback", this::postback);
        server.start();
    }

    private void apps(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(body)) {
            gzip.write(Files.readAllBytes(Paths.get("stubs/offers/apps.json")));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        send(exchange, body.toByteArray());
    }

    private void postback(HttpExchange exchange) throws IOException {
        String uri = exchange.getRequestURI().toString();
        System.out.println("offers stand-in: postback " + uri);
        postbacks.add(uri);
        send(exchange, "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
