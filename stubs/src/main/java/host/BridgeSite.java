// Stand-in for the bridge website (the site the mod's bridge reports to and takes commands from): written from the mod's calls; not the real site.
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An HTTP server on 127.0.0.1: POST heartbeat keeps the last body, GET commands hands out the queued commands once,
 * POST commands/ID/ack keeps each ack. With a token set, a request without "Bearer TOKEN" gets 401.
 */
public final class BridgeSite {
    private static final String API = "/api/v1/mekacc/";
    private final HttpServer server;
    private final String token;
    private final List<JsonObject> queue = new ArrayList<>();
    private final List<String> acks = new ArrayList<>();
    private String heartbeat;
    private int heartbeats;
    private int ids;

    public BridgeSite(int port, String token) throws IOException, InterruptedException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(API, this::handle);
        // Started from a daemon thread so that its dispatcher thread is a daemon too and never keeps the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Queues a command for the next poll, giving it the next number as id when it has none; returns its id. */
    public synchronized String queue(JsonObject command) {
        if (!command.has("id")) command.addProperty("id", String.valueOf(++ids));
        queue.add(command);
        return command.get("id").getAsString();
    }

    public synchronized int queued() {
        return queue.size();
    }

    public synchronized String heartbeat() {
        return heartbeat;
    }

    public synchronized int heartbeats() {
        return heartbeats;
    }

    /** Each ack as "ID BODY", in arrival order. */
    public synchronized List<String> acks() {
        return List.copyOf(acks);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().substring(API.length());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String[] parts = path.split("/");
            if (!token.isEmpty() && !("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                reply(ex, 401, "{\"error\":\"unauthorized\"}");
            } else if (path.equals("heartbeat") && ex.getRequestMethod().equals("POST")) {
                synchronized (this) {
                    heartbeat = body;
                    heartbeats++;
                }
                reply(ex, 200, "{\"ok\":true}");
            } else if (path.equals("commands") && ex.getRequestMethod().equals("GET")) {
                JsonObject out = new JsonObject();
                JsonArray commands = new JsonArray();
                synchronized (this) {
                    queue.forEach(commands::add);
                    queue.clear();
                }
                out.add("commands", commands);
                reply(ex, 200, out.toString());
            } else if (parts.length == 3 && parts[0].equals("commands") && parts[2].equals("ack") && ex.getRequestMethod().equals("POST")) {
                synchronized (this) {
                    acks.add(parts[1] + " " + body);
                }
                reply(ex, 200, "{\"ok\":true}");
            } else {
                reply(ex, 404, "{\"error\":\"not found\"}");
            }
        }
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
