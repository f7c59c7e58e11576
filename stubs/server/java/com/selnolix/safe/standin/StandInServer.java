// Stand-in for the app's back-end server (and the doorbell cloud, which shares its base URL):
// a small HTTP server on 127.0.0.1 that answers the app's endpoints from the in-memory State.
// Tests call start() in-process; main() runs it on its own.
package com.selnolix.safe.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";
    private static final Routes ROUTES = new Routes();
    private static final List<String> LOG = new ArrayList<>();
    private static HttpServer server;
    private static String baseUrl;
    private static State state;

    static {
        UserApi.register(ROUTES);
        DeviceApi.register(ROUTES);
        GatewayApi.register(ROUTES);
        CameraApi.register(ROUTES);
        DoorLockApi.register(ROUTES);
        SceneApi.register(ROUTES);
        ShareApi.register(ROUTES);
        CatEyeApi.register(ROUTES);
        UserCentreApi.register(ROUTES);
    }

    private StandInServer() {
    }

    /** Starts the server once per JVM on a free port; sets and returns "api.base.url" ("http://127.0.0.1:PORT/"). */
    public static synchronized String start() {
        return start(0);
    }

    /** As start(), on the given port (0 = any free port). Later calls return the running server's URL. */
    public static synchronized String start(int port) {
        if (server != null) return baseUrl;
        if (state == null) state = State.load();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", StandInServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("api.base.url", baseUrl);
        log("stand-in server at " + baseUrl);
        return baseUrl;
    }

    /** Reloads the state from the seed data file and clears the log. */
    public static synchronized void reset() {
        state = State.load();
        LOG.clear();
    }

    /** The live state (load on first use). Hold the StandInServer.class lock to change it while the server runs. */
    public static synchronized State state() {
        if (state == null) state = State.load();
        return state;
    }

    public static synchronized Routes routes() {
        return ROUTES;
    }

    /** The server's log lines so far (a copy). */
    public static synchronized List<String> log() {
        return new ArrayList<>(LOG);
    }

    /** Adds a line to the server log and prints it. */
    public static synchronized void log(String line) {
        LOG.add(line);
        System.out.println("[stand-in] " + line);
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = JSON;
        byte[] out;
        try {
            Req req = new Req(ex);
            synchronized (StandInServer.class) {
                log(req.method + " " + req.path);
                Routes.Handler h = ROUTES.get(req.path);
                Object result;
                if (h == null) {
                    status = 404;
                    result = envelope(404, "not found: " + req.path, null);
                } else {
                    try {
                        Object data = h.handle(req);
                        if (data instanceof Routes.Reply r) result = envelope(r.code(), r.message(), r.data());
                        else result = data instanceof Routes.Raw ? data : envelope(0, "ok", data);
                    } catch (ApiError e) {
                        result = envelope(e.code, e.getMessage(), null);
                    }
                }
                if (result instanceof Routes.Raw raw) {
                    status = raw.status();
                    type = raw.contentType();
                    out = raw.body();
                } else {
                    out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException | IOException e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            log("error: " + trace);
            status = 500;
            out = GSON.toJson(envelope(500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        ex.close();
    }

    /** {"code": code, "message": message, "data": data}. */
    public static JsonObject envelope(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", GSON.toJsonTree(data));
        return o;
    }
}
