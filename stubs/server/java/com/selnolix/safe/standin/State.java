// Stand-in for the app's back-end server: all server state, in memory, seeded from
// standin-data.json. Each top-level array of the seed file is a collection (a live
// List<JsonObject>: "users", "gateways", "devices", "device_types", ...); each top-level object is
// a singleton (obj(name)). Records keep the JSON field names the app reads.
package com.selnolix.safe.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class State {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, List<JsonObject>> lists = new LinkedHashMap<>();
    private final Map<String, JsonObject> objects = new LinkedHashMap<>();
    /** mobile -> pending verification code. */
    public final Map<String, String> codes = new HashMap<>();
    /** access token -> user id. */
    public final Map<String, String> tokens = new HashMap<>();

    /**
     * Loads the seed: the file named by system property "standin.data", else the class-path
     * resource "/standin-data.json", else stubs/server/data/standin-data.json under the working dir.
     */
    static State load() {
        try (InputStream in = open()) {
            return fromJson(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static InputStream open() throws IOException {
        String file = System.getProperty("standin.data");
        if (file != null) return new FileInputStream(file);
        InputStream in = State.class.getResourceAsStream("/standin-data.json");
        return in != null ? in : new FileInputStream("stubs/server/data/standin-data.json");
    }

    public static State fromJson(JsonObject root) {
        State s = new State();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> l = s.list(e.getKey());
                for (JsonElement x : e.getValue().getAsJsonArray()) l.add(x.getAsJsonObject().deepCopy());
            } else if (e.getValue().isJsonObject()) {
                s.objects.put(e.getKey(), e.getValue().getAsJsonObject().deepCopy());
            }
        }
        return s;
    }

    /** A snapshot of the whole state in the seed file's layout. */
    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        objects.forEach((k, v) -> o.add(k, v.deepCopy()));
        lists.forEach((k, v) -> {
            JsonArray a = new JsonArray();
            v.forEach(x -> a.add(x.deepCopy()));
            o.add(k, a);
        });
        return o;
    }

    // ---- collections ----

    /** The live list of a collection (created empty if the seed has none). */
    public List<JsonObject> list(String name) {
        return lists.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** A top-level singleton object of the seed (created empty if missing). */
    public JsonObject obj(String name) {
        return objects.computeIfAbsent(name, k -> new JsonObject());
    }

    public JsonObject find(String name, String id) {
        return findBy(name, "id", id);
    }

    /** find(), or ApiError(1, message) when there is no such record. */
    public JsonObject need(String name, String id, String message) {
        JsonObject o = find(name, id);
        if (o == null) throw new ApiError(1, message);
        return o;
    }

    /** The first record whose field, read as a string, equals value. */
    public JsonObject findBy(String name, String field, String value) {
        if (value == null) return null;
        for (JsonObject o : list(name)) if (value.equals(s(o, field))) return o;
        return null;
    }

    public List<JsonObject> where(String name, String field, String value) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : list(name)) if (value != null && value.equals(s(o, field))) r.add(o);
        return r;
    }

    /** One more than the largest numeric id of the collection, as a string ("1" for an empty one). */
    public String nextId(String name) {
        long max = 0;
        for (JsonObject o : list(name)) {
            try {
                max = Math.max(max, Long.parseLong(s(o, "id")));
            } catch (RuntimeException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    /** Appends a record, giving it nextId() when it has no "id"; returns it. */
    public JsonObject add(String name, JsonObject o) {
        if (s(o, "id") == null) o.addProperty("id", nextId(name));
        list(name).add(o);
        return o;
    }

    public boolean remove(String name, String id) {
        return id != null && list(name).removeIf(o -> id.equals(s(o, "id")));
    }

    /** Offset/size paging over a list (bounds clipped). */
    public static <T> List<T> page(List<T> l, int offset, int size) {
        int from = Math.min(Math.max(offset, 0), l.size());
        int to = size <= 0 ? l.size() : Math.min(l.size(), from + size);
        return new ArrayList<>(l.subList(from, to));
    }

    // ---- users, tokens, verification codes ----

    public JsonObject userByToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : find("users", id);
    }

    /** A new random access token for the user. */
    public String newToken(JsonObject user) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, s(user, "id"));
        return t;
    }

    /** Generates a random 6-digit code for the mobile, keeps it and logs "verify code for <mobile>: <code>". */
    public String newCode(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(mobile, code);
        StandInServer.log("verify code for " + mobile + ": " + code);
        return code;
    }

    /** Checks and consumes the mobile's code; wrong or missing -> ApiError(1, "验证码错误"). */
    public void checkCode(String mobile, String code) {
        if (mobile == null || code == null || code.isEmpty() || !code.equals(codes.get(mobile))) {
            throw new ApiError(1, "验证码错误");
        }
        codes.remove(mobile);
    }

    // ---- field helpers ----

    /** The field as a string (numbers and booleans as text), or null when missing or JSON null. */
    public static String s(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int i(JsonObject o, String field, int def) {
        try {
            return Integer.parseInt(s(o, field));
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** true for JSON true, 1, "1" and "true". */
    public static boolean b(JsonObject o, String field) {
        String v = s(o, field);
        return "true".equals(v) || "1".equals(v);
    }

    public static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** A new object with just those fields copied (missing ones skipped). */
    public static JsonObject pick(JsonObject o, String... fields) {
        JsonObject r = new JsonObject();
        for (String f : fields) if (o.has(f)) r.add(f, o.get(f).deepCopy());
        return r;
    }

    /** "yyyy-MM-dd HH:mm:ss", the format the app shows. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
