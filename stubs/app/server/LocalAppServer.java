// Stand-in for the app's own servers (config, version, stats upload, and an echo/file endpoint for the page's requests): one small HTTP server on 127.0.0.1.
package app.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's servers, played on this machine. The app reaches it through its environment's base URL
 * (http://127.0.0.1:PORT/); answers are the app's biz envelope {errcode, errmsg, data}.
 * Endpoints: GET /mobile/config.ashx serves the app config that the operator set
 * ({@link #setGlobalConfig}); GET /mobile/version.ashx the newest version ({@link #setAppVersion});
 * POST /mobile/stat.ashx takes stats lines ({@link #statLines}); /echo answers any request with
 * what it received (status from ?status=, a cookie from ?setCookie=name=value); GET /files/NAME
 * serves a small text file.
 */
public final class LocalAppServer {

    /** Default port, the one in the shipped environment; the system property app.server.port overrides it. */
    public static final int DEFAULT_PORT = 18080;

    private static LocalAppServer running;

    private final HttpServer server;
    private volatile String globalConfig;
    private volatile String appVersion;
    private final List<String> statLines = new CopyOnWriteArrayList<>();

    private LocalAppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/mobile/config.ashx", exchange -> {
            String config = globalConfig;
            if (config == null) {
                send(exchange, 200, bizResult(404, "no config", "null"));
            } else {
                send(exchange, 200, bizResult(0, "", config));
            }
        });
        server.createContext("/mobile/version.ashx", exchange -> {
            String version = appVersion;
            send(exchange, 200, version == null ? bizResult(404, "no version", "null") : bizResult(0, "", version));
        });
        server.createContext("/mobile/stat.ashx", exchange -> {
            for (String line : read(exchange).split("\n")) {
                statLines.add(line);
            }
            send(exchange, 200, bizResult(0, "", "null"));
        });
        server.createContext("/echo", LocalAppServer::echo);
        server.createContext("/files/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/files/".length());
            byte[] bytes = ("file " + name + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** Answers {method, path, query, headers, bodyLength, body} for what the request sent. */
    private static void echo(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        int status = 200;
        JSONObject answer = new JSONObject();
        try {
            JSONObject headers = new JSONObject();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey(), String.join(", ", header.getValue()));
            }
            String body = read(exchange);
            answer.put("method", exchange.getRequestMethod())
                    .put("path", exchange.getRequestURI().getPath())
                    .put("query", query == null ? "" : URLDecoder.decode(query, "UTF-8"))
                    .put("headers", headers)
                    .put("bodyLength", body.length())
                    .put("body", body.length() > 4000 ? body.substring(0, 4000) : body);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[0].equals("status")) {
                    status = Integer.parseInt(kv[1]);
                } else if (kv.length == 2 && kv[0].equals("setCookie")) {
                    exchange.getResponseHeaders().add("Set-Cookie", URLDecoder.decode(kv[1], "UTF-8") + "; Path=/");
                }
            }
        }
        send(exchange, status, answer.toString());
    }

    private static String read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** The newest version (an AppVersionBean as JSON) that /mobile/version.ashx serves from now on. */
    public void setAppVersion(String json) {
        appVersion = json;
    }

    /** The stats lines uploaded so far. */
    public List<String> statLines() {
        return statLines;
    }

    /** Starts the server on the port (0: any free port), or returns the one already running. */
    public static synchronized LocalAppServer start(int port) throws IOException {
        if (running == null) {
            running = new LocalAppServer(port);
        }
        return running;
    }

    /** The port of app.server.port, else {@link #DEFAULT_PORT}. */
    public static int configuredPort() {
        return Integer.getInteger("app.server.port", DEFAULT_PORT);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The app config (JSON object) that /mobile/config.ashx serves from now on. */
    public void setGlobalConfig(String json) {
        globalConfig = json;
    }

    /** The biz envelope around a JSON value. */
    private static String bizResult(int errcode, String errmsg, String dataJson) {
        return "{\"errcode\":" + errcode + ",\"errmsg\":\"" + errmsg.replace("\"", "\\\"") + "\",\"data\":" + dataJson + "}";
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        System.out.println("[app server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code + " " + (body.length() > 200 ? body.substring(0, 200) + "..." : body));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
