/*
 * Answers provider chat and model-list requests from the request itself rather than from a model,
 * so a client sees the providers' shapes but not all of their behaviour; the notes below mark
 * where it does less or other than the real services.
 */
package aiproviders;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the AI providers' servers (OpenAI, Azure OpenAI, Anthropic, Google Vertex AI and Gemini,
 * DeepSeek), which can't be had here: one HTTP server on 127.0.0.1 that answers, at the paths the real
 * servers use, the requests their clients send for a chat (whole or streamed as server-sent events) and
 * for a model list. It serves one account: the API key and the models it is made with. Another key is
 * answered 401, another model 404, as the providers do. The answer to a chat is computed from the
 * request: the model asked for, the number of messages sent (the system prompt too, where the API counts it
 * a message), and the last user message turned round.
 * <p>
 * The same answers come over TLS at {@link #httpsUrl()}, with a certificate made at start, for the Azure
 * client, which sends its key over HTTPS only (Azure's endpoint is the credentials' own).
 * {@link #pointProvidersHere()} sets the system properties that point the AI library's clients here and
 * makes that certificate the one this JVM trusts.
 * {@link #main} runs it alone: {@code AiProvidersServer KEY MODEL...}.
 */
public final class AiProvidersServer implements AutoCloseable {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final String apiKey;
    private final List<String> models;
    private final Instant started = Instant.now();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ai-providers-server");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer server;
    private final HttpsServer httpsServer;
    /** One certificate a JVM: TLS clients keep the trust they read first (reactor-netty's, Azure's). */
    private static KeyStore keyStore;

    public AiProvidersServer(String apiKey, List<String> models) throws IOException {
        this.apiKey = apiKey;
        this.models = List.copyOf(models);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore())));
        httpsServer.createContext("/", this::handle);
        httpsServer.setExecutor(executor);
        httpsServer.start();
    }

    /** A key pair and a certificate for 127.0.0.1 valid for a day, under the alias "stand-in", password "". */
    private static synchronized KeyStore keyStore() throws IOException {
        if (keyStore != null) {
            return keyStore;
        }
        try {
            KeyPair keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            X500Name name = new X500Name("CN=127.0.0.1");
            Instant now = Instant.now();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now.toEpochMilli()),
                    Date.from(now.minus(Duration.ofHours(1))), Date.from(now.plus(Duration.ofDays(1))), name, keyPair.getPublic());
            builder.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
            X509Certificate certificate = new JcaX509CertificateConverter()
                    .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("stand-in", keyPair.getPrivate(), new char[0], new Certificate[]{certificate});
            keyStore = store;
            return keyStore;
        } catch (GeneralSecurityException | org.bouncycastle.operator.OperatorCreationException e) {
            throw new IOException(e);
        }
    }

    private static SSLContext sslContext(KeyStore keyStore) throws IOException {
        try {
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, new char[0]);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        AiProvidersServer server = new AiProvidersServer(args[0], List.of(args).subList(1, args.length));
        System.out.println(server.url() + " " + server.httpsUrl());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String httpsUrl() {
        return "https://127.0.0.1:" + httpsServer.getAddress().getPort();
    }

    /**
     * Points the AI library's OpenAI, Anthropic, Google and DeepSeek clients at this server, and makes
     * this server's certificate the one that the JVM's TLS clients trust.
     */
    public void pointProvidersHere() throws IOException {
        for (String provider : List.of("openai", "anthropic", "google", "deepseek")) {
            System.setProperty("ai." + provider + ".url", url());
        }
        try {
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("stand-in", keyStore().getCertificate("stand-in"));
            Path file = Files.createTempFile("ai-providers", ".p12");
            try (OutputStream out = Files.newOutputStream(file)) {
                trustStore.store(out, "stand-in".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        httpsServer.stop(0);
        executor.shutdownNow();
    }

    private enum Api { OPENAI, ANTHROPIC, GOOGLE }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Api api = ex.getRequestHeaders().containsKey("anthropic-version") ? Api.ANTHROPIC
                    : path.contains("/models/") && path.contains(":") || path.startsWith("/v1beta/") ? Api.GOOGLE
                    : Api.OPENAI;
            if (!apiKey.equals(requestKey(ex))) {
                error(ex, api, 401, "invalid API key");
                return;
            }
            if (ex.getRequestMethod().equals("GET") && path.endsWith("/models")) {
                listModels(ex, api);
                return;
            }
            JsonNode request = JSON.readTree(ex.getRequestBody());
            String model = switch (api) {
                case ANTHROPIC -> request.path("model").asText();
                case GOOGLE -> path.substring(path.lastIndexOf("/models/") + 8, path.lastIndexOf(':'));
                // An Azure deployment name is taken as the model name here, whereas on Azure a
                // deployment is named by the account and need not match any model.
                case OPENAI -> path.contains("/deployments/")
                        ? path.split("/deployments/")[1].split("/")[0] : request.path("model").asText();
            };
            if (!models.contains(model)) {
                error(ex, api, 404, "model " + model + " not found");
                return;
            }
            JsonNode messages = api == Api.GOOGLE ? request.path("contents") : request.path("messages");
            String question = lastUserText(messages);
            String answer = model + " (" + messages.size() + (messages.size() == 1 ? " message): " : " messages): ")
                    + new StringBuilder(question).reverse();
            boolean stream = api == Api.GOOGLE ? path.endsWith(":streamGenerateContent") : request.path("stream").asBoolean();
            switch (api) {
                case OPENAI -> openAiChat(ex, model, question, answer, stream, request.path("stream_options").path("include_usage").asBoolean());
                case ANTHROPIC -> anthropicChat(ex, model, question, answer, stream);
                case GOOGLE -> googleChat(ex, model, question, answer, stream);
            }
        }
    }

    private static String requestKey(HttpExchange ex) {
        String bearer = ex.getRequestHeaders().getFirst("Authorization");
        if (bearer != null) {
            return bearer.replaceFirst("^Bearer ", "");
        }
        for (String header : List.of("x-api-key", "api-key", "x-goog-api-key")) {
            if (ex.getRequestHeaders().containsKey(header)) {
                return ex.getRequestHeaders().getFirst(header);
            }
        }
        String query = ex.getRequestURI().getQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("key=")) {
                return parameter.substring(4);
            }
        }
        return null;
    }

    /** The text of the last message with the user's role; content is a string or a list of text parts. */
    private static String lastUserText(JsonNode messages) {
        String text = "";
        for (JsonNode message : messages) {
            if (message.path("role").asText("user").equals("user")) {
                JsonNode content = message.has("parts") ? message.get("parts") : message.path("content");
                StringBuilder sb = new StringBuilder(content.isTextual() ? content.asText() : "");
                for (JsonNode part : content) {
                    sb.append(part.path("text").asText());
                }
                text = sb.toString();
            }
        }
        return text;
    }

    /**
     * Counts whitespace-separated words, unlike the real services, which count tokens with their
     * own tokenizers, so usage figures here are smaller than real ones for the same text.
     */
    private static int tokens(String text) {
        return text.isBlank() ? 0 : text.trim().split("\\s+").length;
    }

    /** The answer in pieces, each word with the spaces after it. */
    private static List<String> pieces(String answer) {
        return List.of(answer.split("(?<= )(?=\\S)"));
    }

    private void listModels(HttpExchange ex, Api api) throws IOException {
        List<Map<String, Object>> data = new ArrayList<>();
        for (String model : models) {
            String displayName = model.replace('-', ' ');
            data.add(switch (api) {
                // The created time of every model is this server's start time, not the time the
                // model was released as the real list gives.
                case OPENAI -> Map.of("id", model, "object", "model", "created", started.getEpochSecond(), "owned_by", "system");
                case ANTHROPIC -> Map.of("type", "model", "id", model, "display_name", displayName, "created_at", started.toString());
                case GOOGLE -> Map.of("name", "models/" + model, "displayName", displayName,
                        "supportedGenerationMethods", List.of("generateContent"));
            });
        }
        // The Anthropic list here carries only data and has_more, without the first_id and last_id
        // that the real Anthropic list also returns.
        send(ex, 200, api == Api.GOOGLE ? Map.of("models", data)
                : api == Api.ANTHROPIC ? Map.of("data", data, "has_more", false) : Map.of("object", "list", "data", data));
    }

    private void openAiChat(HttpExchange ex, String model, String question, String answer, boolean stream,
                            boolean usageChunk) throws IOException {
        String id = "chatcmpl-" + ids.incrementAndGet();
        long created = Instant.now().getEpochSecond();
        Map<String, Object> usage = Map.of("prompt_tokens", tokens(question), "completion_tokens", tokens(answer),
                "total_tokens", tokens(question) + tokens(answer));
        if (!stream) {
            send(ex, 200, Map.of("id", id, "object", "chat.completion", "created", created, "model", model,
                    "choices", List.of(Map.of("index", 0, "finish_reason", "stop",
                            "message", Map.of("role", "assistant", "content", answer))),
                    "usage", usage));
            return;
        }
        List<Map<String, Object>> chunks = new ArrayList<>();
        for (String piece : pieces(answer)) {
            // Every content delta here repeats the assistant role, while OpenAI sends the role
            // only in the first chunk of a stream.
            chunks.add(Map.of("index", 0, "delta", Map.of("role", "assistant", "content", piece)));
        }
        chunks.add(Map.of("index", 0, "delta", Map.of(), "finish_reason", "stop"));
        List<String> events = new ArrayList<>();
        for (Map<String, Object> choice : chunks) {
            events.add(event(null, Map.of("id", id, "object", "chat.completion.chunk", "created", created, "model", model,
                    "choices", List.of(choice))));
        }
        if (usageChunk) {
            events.add(event(null, Map.of("id", id, "object", "chat.completion.chunk", "created", created, "model", model,
                    "choices", List.of(), "usage", usage)));
        }
        events.add("data: [DONE]\n\n");
        sendEvents(ex, events);
    }

    private void anthropicChat(HttpExchange ex, String model, String question, String answer, boolean stream) throws IOException {
        String id = "msg_" + ids.incrementAndGet();
        if (!stream) {
            send(ex, 200, Map.of("id", id, "type", "message", "role", "assistant", "model", model,
                    "content", List.of(Map.of("type", "text", "text", answer)), "stop_reason", "end_turn",
                    "usage", Map.of("input_tokens", tokens(question), "output_tokens", tokens(answer))));
            return;
        }
        // No ping events are sent between these events, unlike Anthropic's stream, which includes
        // them.
        List<String> events = new ArrayList<>();
        events.add(event("message_start", Map.of("type", "message_start", "message", Map.of("id", id, "type", "message",
                "role", "assistant", "model", model, "content", List.of(),
                "usage", Map.of("input_tokens", tokens(question), "output_tokens", 0)))));
        events.add(event("content_block_start", Map.of("type", "content_block_start", "index", 0,
                "content_block", Map.of("type", "text", "text", ""))));
        for (String piece : pieces(answer)) {
            events.add(event("content_block_delta", Map.of("type", "content_block_delta", "index", 0,
                    "delta", Map.of("type", "text_delta", "text", piece))));
        }
        events.add(event("content_block_stop", Map.of("type", "content_block_stop", "index", 0)));
        events.add(event("message_delta", Map.of("type", "message_delta", "delta", Map.of("stop_reason", "end_turn"),
                "usage", Map.of("output_tokens", tokens(answer)))));
        events.add(event("message_stop", Map.of("type", "message_stop")));
        sendEvents(ex, events);
    }

    private void googleChat(HttpExchange ex, String model, String question, String answer, boolean stream) throws IOException {
        Map<String, Object> usage = Map.of("promptTokenCount", tokens(question), "candidatesTokenCount", tokens(answer),
                "totalTokenCount", tokens(question) + tokens(answer));
        if (!stream) {
            send(ex, 200, Map.of("candidates", List.of(Map.of("index", 0, "finishReason", "STOP",
                            "content", Map.of("role", "model", "parts", List.of(Map.of("text", answer))))),
                    "usageMetadata", usage, "modelVersion", model));
            return;
        }
        // The stream here is always server-sent events, whereas Gemini's streamGenerateContent
        // sends a JSON array unless alt=sse is in the query.
        List<String> events = new ArrayList<>();
        List<String> pieces = pieces(answer);
        for (int i = 0; i < pieces.size(); i++) {
            Map<String, Object> candidate = new LinkedHashMap<>(Map.of("index", 0,
                    "content", Map.of("role", "model", "parts", List.of(Map.of("text", pieces.get(i))))));
            Map<String, Object> chunk = new LinkedHashMap<>(Map.of("modelVersion", model));
            if (i == pieces.size() - 1) {
                candidate.put("finishReason", "STOP");
                chunk.put("usageMetadata", usage);
            }
            chunk.put("candidates", List.of(candidate));
            events.add(event(null, chunk));
        }
        sendEvents(ex, events);
    }

    private static void error(HttpExchange ex, Api api, int status, String message) throws IOException {
        String type = status == 401 ? "authentication_error" : "not_found_error";
        send(ex, status, switch (api) {
            // For OpenAI the code field here holds Anthropic-style error types, whereas OpenAI
            // sends codes such as invalid_api_key or model_not_found.
            case OPENAI -> Map.of("error", Map.of("message", message, "type", "invalid_request_error", "code", type));
            case ANTHROPIC -> Map.of("type", "error", "error", Map.of("type", type, "message", message));
            case GOOGLE -> Map.of("error", Map.of("code", status, "message", message,
                    "status", status == 401 ? "UNAUTHENTICATED" : "NOT_FOUND"));
        });
    }

    private static String event(String name, Map<String, Object> data) throws IOException {
        return (name == null ? "" : "event: " + name + "\n") + "data: " + JSON.writeValueAsString(data) + "\n\n";
    }

    private static void send(HttpExchange ex, int status, Map<String, Object> body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static void sendEvents(HttpExchange ex, List<String> events) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        for (String event : events) {
            out.write(event.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }
}
