// Stand-in for the app's web app, which can't be had here: serves the horoscopes held in a JSON
// file and keeps the set of subscribed e-mail addresses.
// Start: java stubs/webapp/webapp/WebApp.java [port [file]]  (defaults: 8765, stubs/webapp/provlepseis.json)
package webapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WebApp {
    private final HttpServer server;
    private final Path horoscopes;
    private final Set<String> subscribers = Collections.synchronizedSet(new HashSet<>());

    public WebApp(int port, Path horoscopes) throws IOException {
        this.horoscopes = horoscopes;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public Set<String> subscribers() {
        return subscribers;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && path.equals("/sample/provlepseis.json")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            answer(exchange, 200, Files.readAllBytes(horoscopes));
        } else if (method.equals("POST") && path.equals("/sample/subscriptions/")) {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String email = form.get("email");
            if ("1".equals(form.get("unsubscribed"))) {
                subscribers.remove(email);
                System.out.println("unsubscribed " + email);
            } else {
                subscribers.add(email);
                System.out.println("subscribed " + email);
            }
            answer(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
        } else {
            answer(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/webapp/provlepseis.json");
        new WebApp(port, file);
        System.out.println("web app stand-in on http://localhost:" + port + ", serving " + file);
    }
}
