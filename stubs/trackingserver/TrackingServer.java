/*
 * Stand-in for the tracking server (it can't be reached from here): a small HTTP server on
 * loopback that answers the app's four calls at the paths api.ApiService names. It keeps in memory
 * the devices registered (by idDispositivo), the alerts acknowledged and each device's last
 * status, answers sync with its own clock, and prints each request it takes.
 */
package trackingserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackingServer {

    /** The fields of each device's last registration, by idDispositivo. */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();

    /** The fields of each alert acknowledgement (idAlert, usuario, ...), in order. */
    public final List<Map<String, String>> acknowledged = new CopyOnWriteArrayList<>();

    /** The fields of each device's last status, by idDispositivo. */
    public final Map<String, Map<String, String>> statuses = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final PrintStream out;

    public TrackingServer(PrintStream out) throws IOException {
        this.out = out;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new TreeMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int idx = pair.indexOf('=');
            if (idx > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, idx), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(idx + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        out.println("server: " + exchange.getRequestMethod() + " " + path + " " + fields);
        int status = 200;
        Map<String, Object> answer;
        switch (path) {
            case "/registerDevice":
                devices.put(fields.get("idDispositivo"), fields);
                answer = Map.of("registered", fields.get("idDispositivo"));
                break;
            case "/sendAlertUpdate":
                acknowledged.add(fields);
                answer = Map.of("acknowledged", fields.get("idAlert"));
                break;
            case "/sendDeviceStatus":
                statuses.put(fields.get("idDispositivo"), fields);
                answer = Map.of("status", "received");
                break;
            case "/syncDevice":
                answer = Map.of("time", System.currentTimeMillis());
                break;
            default:
                status = 404;
                answer = Map.of("error", "no such call: " + path);
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
