/*
 * Answers a GET of any top-level key of stubs/api.json except account, a POST to bus that sets the
 * driver's bus location, and a POST to students/<id>/pick or drop that marks that student BUS or
 * HOME; handle is synchronized, so the in-memory JSON changes one request at a time.
 */
package api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the school's REST API (a server that can't be had here): a JDK HttpServer on
 * 127.0.0.1 answering BusService's calls from stubs/api.json, with changes kept in memory. A call
 * without a Bearer Authorization header gets 401. Run alone: java api.ApiServer [port].
 */
public class ApiServer {
    private final Gson gson = new Gson();
    private final JsonObject data;
    private final HttpServer server;
    /** The status of the last bus update, or null before any. */
    public volatile String busStatus;

    public ApiServer(int port) throws IOException {
        try (Reader reader = new FileReader("stubs/api.json")) {
            data = gson.fromJson(reader, JsonObject.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL for ApiUtils. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        boolean post = exchange.getRequestMethod().equals("POST");
        JsonElement answer = null;
        int code = 200;
        if (auth == null || !auth.startsWith("Bearer ")) {
            code = 401;
        } else if (!post && path.length == 1 && data.has(path[0]) && !path[0].equals("account")) {
            answer = data.get(path[0]);
        } else if (post && path.length == 1 && path[0].equals("bus")) {
            JsonObject request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            busStatus = request.get("current_location").getAsString();
            JsonObject bus = data.getAsJsonObject("driver").getAsJsonObject("route").getAsJsonObject("bus");
            bus.addProperty("current_location", busStatus);
            answer = bus;
        } else if (post && path.length == 3 && path[0].equals("students") && path[2].matches("pick|drop")) {
            for (JsonElement student : data.getAsJsonArray("students")) {
                if (student.getAsJsonObject().get("id").getAsString().equals(path[1])) {
                    student.getAsJsonObject().addProperty("current_location", path[2].equals("pick") ? "BUS" : "HOME");
                    answer = student;
                }
            }
        }
        if (code == 200 && answer == null)
            code = 404;
        byte[] body = (answer == null ? "{}" : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("API replacement on " + server.url());
    }
}
