package aisubscription;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's paid AI service (the AI subscription of the JavaFX assistant), which can't be
 * had here: an HTTP server on 127.0.0.1 that answers every request of the service (its chat and its model
 * list, under {@code /ai/}) that the account has no paid AI subscription: 402 Payment Required, with the
 * message in the error format of the chat API. No key or account is ever accepted.
 * <p>
 * {@link #pointServiceHere()} sets the setting {@code dbschema.server.url} that points the program's
 * server addresses here. {@link #main} runs it alone.
 */
public final class AiSubscriptionServer implements AutoCloseable {

    private static final String NO_PLAN = "{\"error\":{\"message\":\"This account has no paid AI subscription.\","
            + "\"type\":\"payment_required\"}}";

    private final HttpServer server;

    public AiSubscriptionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ai", AiSubscriptionServer::noPlan);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new AiSubscriptionServer().url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void pointServiceHere() {
        System.setProperty("dbschema.server.url", url());
    }

    private static void noPlan(HttpExchange ex) throws IOException {
        try (ex) {
            ex.getRequestBody().readAllBytes();
            byte[] body = NO_PLAN.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(402, body.length);
            ex.getResponseBody().write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
