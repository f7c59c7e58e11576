// Stand-in for the app's back-end server: the path -> handler registry. Each area class
// (UserApi, DeviceApi, ...) adds its endpoints in its own static register(Routes).
package com.selnolix.safe.standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class Routes {
    /** Returns the envelope's "data" (any Gson-serialisable object, a JsonElement, null), a Reply or a Raw. */
    public interface Handler {
        Object handle(Req req) throws ApiError;
    }

    /** Full control of the envelope: {"code": code, "message": message, "data": data}. */
    public record Reply(int code, String message, Object data) {
        public static Reply ok(String message, Object data) {
            return new Reply(0, message, data);
        }
    }

    /** A body written as is, without the envelope (for clients that expect another format). */
    public record Raw(int status, String contentType, byte[] body) {
        public static Raw json(Object o) {
            return new Raw(200, "application/json; charset=utf-8",
                    StandInServer.GSON.toJson(o).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    private final Map<String, Handler> handlers = new LinkedHashMap<>();

    /** Registers a path ("user/login"; "index.php/" and a leading "/" are ignored). Twice is an error. */
    public void add(String path, Handler handler) {
        String p = normalize(path);
        if (handlers.putIfAbsent(p, handler) != null) {
            throw new IllegalStateException("stand-in route registered twice: " + p);
        }
    }

    public Handler get(String path) {
        return handlers.get(normalize(path));
    }

    public Set<String> paths() {
        return Collections.unmodifiableSet(handlers.keySet());
    }

    /** "/index.php/user/login/" -> "user/login". */
    public static String normalize(String path) {
        String p = path == null ? "" : path;
        while (p.startsWith("/")) p = p.substring(1);
        if (p.startsWith("index.php/")) p = p.substring("index.php/".length());
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }
}
