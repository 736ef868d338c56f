// Stand-in for the app's back end behind api.ApiService: a small HTTP server on this machine.
// Its delete answers 200 with a body when the token is the one it knows for the request's user,
// and 403 otherwise.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {
    private final HttpServer server;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** Starts on the loopback address; port 0 takes a free port. */
    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/delete-data", this::deleteData);
        server.start();
    }

    public void addUser(String userId, String token) {
        tokens.put(userId, token);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void deleteData(HttpExchange exchange) throws IOException {
        String userId = "";
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject request = JsonParser.parseReader(body).getAsJsonObject();
            if (request.has("userId")) {
                userId = request.get("userId").getAsString();
            }
        } catch (RuntimeException e) {
            userId = "";
        }
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        boolean allowed = token != null && token.equals(tokens.get(userId));
        JsonObject answer = new JsonObject();
        if (allowed) {
            answer.addProperty("deleted", userId);
        } else {
            answer.addProperty("error", "forbidden");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(allowed ? 200 : 403, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
