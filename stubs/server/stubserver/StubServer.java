/*
 * Stand-in for the app's web server (AppConfig.baseUrl): a small working replacement on the JDK's HTTP server,
 * on a loopback port, keeping its state in memory. It answers each "<name>.aspx" request the app makes, with its
 * parameters in the query or in a form body, with the XML its callers parse. Run it alone with
 * `java stubserver.StubServer [port]`; the start command and the tests start it in-process with StubServer.start(0)
 * and point AppConfig.baseUrl at baseUrl().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    /** One endpoint: answers the query parameters of a request with the reply body. */
    public interface Endpoint {
        String handle(Map<String, String> query) throws Exception;
    }

    public final State state = new State();
    /** The address of each request, as an access log keeps it. */
    public final List<String> addresses = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer http;

    private StubServer(int port) throws IOException {
        Endpoints.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    /** Registers the endpoint for "name.aspx" (matched without regard to case). */
    public void on(String name, Endpoint endpoint) {
        endpoints.put(name.toLowerCase(), endpoint);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        addresses.add(exchange.getRequestURI().toString());
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        params.putAll(query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
        if (name.endsWith(".aspx")) name = name.substring(0, name.length() - 5);
        Endpoint endpoint = endpoints.get(name);
        String body;
        int code = 200;
        if (endpoint == null) {
            code = 404;
            body = Xml.status("Failure", "Unknown page " + path);
        } else {
            try {
                synchronized (state) {
                    body = endpoint.handle(params);
                }
            } catch (Exception e) {
                body = Xml.status("Failure", String.valueOf(e.getMessage()));
            }
        }
        boolean png = name.endsWith(".png"); // an image endpoint's body holds one byte per char
        byte[] bytes = body.getBytes(png ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", png ? "image/png" : body.startsWith("<") ? "text/xml; charset=utf-8" : "application/octet-stream");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                // a repeated key reads as its values joined by commas, as ASP.NET's Request.QueryString gives it
                q.merge(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"), (a, b) -> a + "," + b);
            } catch (IllegalArgumentException | IOException e) {
                q.put(key, value);
            }
        }
        return q;
    }

    /** Writes what the real server would text (an OTP, a new password) to this server's own log. */
    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }
}
