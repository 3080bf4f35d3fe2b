// Stand-in for the app's own servers (config; others add version, stats upload): one small HTTP server on 127.0.0.1.
package app.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The app's servers, played on this machine. The app reaches it through its environment's base URL
 * (http://127.0.0.1:PORT/); answers are the app's biz envelope {errcode, errmsg, data}.
 * Endpoints: GET /mobile/config.ashx serves the app config that the operator set
 * ({@link #setGlobalConfig}). More endpoints: {@link #addHandler}.
 */
public final class LocalAppServer {

    /** Default port, the one in the shipped environment; the system property app.server.port overrides it. */
    public static final int DEFAULT_PORT = 18080;

    private static LocalAppServer running;

    private final HttpServer server;
    private volatile String globalConfig;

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
        server.start();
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

    public void addHandler(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** The biz envelope around a JSON value. */
    public static String bizResult(int errcode, String errmsg, String dataJson) {
        return "{\"errcode\":" + errcode + ",\"errmsg\":\"" + errmsg.replace("\"", "\\\"") + "\",\"data\":" + dataJson + "}";
    }

    public static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
