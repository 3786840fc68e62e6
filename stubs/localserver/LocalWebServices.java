/*
 * Stand-in for the web APIs the app calls, on this machine: one small HTTP server on 127.0.0.1.
 * Each API is a Handler served under "/<real host><real path>", so a client whose base-URL setting
 * is urlFor(<real base URL>) reaches it. So far: the text-to-speech API (TextToSpeechApi), the
 * trial server (TrialServerApi), the Places nearby search (PlacesNearbySearchApi), the static
 * map and Street View images (MapImageApi) and the direct-purchase licence server
 * (DirectPurchaseServerApi). Add an API with one handle(realBaseUrl, handler) line in the
 * constructor.
 * Start: LocalWebServices.get() (tests, host example: one server on a free port, kept for the run),
 * or main (standalone; the port is the first argument, else a free one).
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class LocalWebServices {
    /**
     * A request as a handler sees it; path is relative to the handler's base URL.
     */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;

        Request(String method, String path, Map<String, String> query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, Object value) {
            return new Response(status, "application/json; charset=UTF-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Google's error shape: {"error": {"code", "message", "status"}}.
         */
        public static Response googleError(int code, String status, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("message", message);
            error.addProperty("status", status);
            JsonObject body = new JsonObject();
            body.add("error", error);
            return json(code, body);
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    static final Gson GSON = new Gson();
    private static LocalWebServices running;

    private final HttpServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    public LocalWebServices(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "LocalWebServices");
            thread.setDaemon(true);
            return thread;
        }));
        handle("https://texttospeech.googleapis.com/v1/", new TextToSpeechApi());
        handle("https://trialserver.example/", new TrialServerApi());
        handle("https://maps.googleapis.com/maps/api/place/", new PlacesNearbySearchApi());
        handle("https://maps.googleapis.com/maps/api/staticmap", new MapImageApi(false));
        handle("https://maps.googleapis.com/maps/api/streetview", new MapImageApi(true));
        handle("https://directpurchase.example/", new DirectPurchaseServerApi());
        server.start();
    }

    /**
     * The running server, started on a free port on first use.
     */
    public static synchronized LocalWebServices get() throws IOException {
        if (running == null) running = new LocalWebServices(0);
        return running;
    }

    /**
     * The local URL that stands for a real base URL: "https://host/v1/" gives
     * "http://127.0.0.1:port/host/v1/".
     */
    public String urlFor(String realBaseUrl) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + localPath(realBaseUrl);
    }

    /**
     * Every request served so far, oldest first.
     */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static String localPath(String realBaseUrl) {
        URI uri = URI.create(realBaseUrl);
        return "/" + uri.getHost() + uri.getPath();
    }

    private void handle(String realBaseUrl, Handler handler) {
        String prefix = localPath(realBaseUrl);
        server.createContext(prefix, exchange -> serve(exchange, prefix, handler));
    }

    private void serve(HttpExchange exchange, String prefix, Handler handler) throws IOException {
        Response response;
        try {
            URI uri = exchange.getRequestURI();
            Request request = new Request(exchange.getRequestMethod(), uri.getRawPath().substring(prefix.length()),
                    parseQuery(uri.getRawQuery()), exchange.getRequestBody().readAllBytes());
            requests.add(request);
            response = handler.handle(request);
        } catch (Exception e) {
            response = Response.googleError(500, "INTERNAL", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    public static void main(String[] args) throws Exception {
        LocalWebServices server = new LocalWebServices(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Text-to-speech API: " + server.urlFor("https://texttospeech.googleapis.com/v1/"));
        System.out.println("Maps APIs: " + server.urlFor("https://maps.googleapis.com/"));
        Thread.currentThread().join();
    }
}
