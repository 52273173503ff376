package licenseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's licence server (the seats of the floating licence that the JavaFX screens'
 * licensing refreshes, {@code com.alravia.dbs.sys.licensing.LicensingDi}), which can't be had here: an
 * HTTP server on 127.0.0.1 that refuses every seat asked for under {@code /license/}: 403 Forbidden with
 * the reason {@code NO_LICENSE_AVAILABLE}. No key, account or user is ever accepted.
 * <p>
 * The program finds it through the licensing settings' server host and port ({@link #host()},
 * {@link #port()}). {@link #main} runs it alone.
 */
public final class LicenseServer implements AutoCloseable {

    private final HttpServer server;

    public LicenseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/license/", LicenseServer::refuse);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        LicenseServer server = new LicenseServer();
        System.out.println(server.host() + ":" + server.port());
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private static void refuse(HttpExchange ex) throws IOException {
        try (ex) {
            ex.getRequestBody().readAllBytes();
            byte[] body = "NO_LICENSE_AVAILABLE".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            ex.sendResponseHeaders(403, body.length);
            ex.getResponseBody().write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
