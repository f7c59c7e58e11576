// Stand-in for the app's back-end server: one parsed request. Parameters come from the query
// string, x-www-form-urlencoded bodies, multipart/form-data bodies (text parts; file parts are in
// files()) and JSON object bodies; a body value wins over a query value of the same name.
package com.selnolix.safe.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Req {
    /** A multipart part that carried a filename. */
    public record FilePart(String name, String filename, String contentType, byte[] bytes) {}

    public final String method;
    /** Normalised path, e.g. "device_gateway/list" for both "device_gateway/list" and "index.php/device_gateway/list". */
    public final String path;
    /** The path as sent, e.g. "/index.php/device_gateway/list", for handlers that must tell the two apart. */
    public final String rawPath;
    public final Headers headers;
    public final byte[] body;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<FilePart> files = new ArrayList<>();
    private JsonElement json;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        rawPath = ex.getRequestURI().getPath();
        path = Routes.normalize(rawPath);
        headers = ex.getRequestHeaders();
        body = ex.getRequestBody().readAllBytes();
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        String type = headers.getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase();
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(bodyText());
        } else if (lower.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) parseMultipart(m.group(1));
        } else if (lower.contains("json") && body.length > 0) {
            json = JsonParser.parseString(bodyText());
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    params.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        }
    }

    // ---- parameters ----

    /** The parameter, or null. */
    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** The parameter; missing or empty -> ApiError(1, "缺少参数 name"). */
    public String must(String name) {
        String v = params.get(name);
        if (v == null || v.isEmpty()) throw new ApiError(1, "缺少参数 " + name);
        return v;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public boolean has(String name) {
        String v = params.get(name);
        return v != null && !v.isEmpty();
    }

    public Map<String, String> params() {
        return params;
    }

    public List<FilePart> files() {
        return files;
    }

    /** The first file part with that part name, or null. */
    public FilePart file(String name) {
        for (FilePart f : files) if (f.name().equals(name)) return f;
        return null;
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** A JSON body, parsed (null when the body was not JSON). */
    public JsonElement json() {
        return json;
    }

    // ---- user ----

    public State state() {
        return StandInServer.state();
    }

    /** The access token: header "x-access-token", else the query/form field of that name. */
    public String token() {
        String t = header("x-access-token");
        return t == null || t.isEmpty() ? param("x-access-token") : t;
    }

    /** The signed-in user's record, or null. */
    public JsonObject userOrNull() {
        String t = token();
        return t == null || t.isEmpty() ? null : state().userByToken(t);
    }

    /** The signed-in user's record; no or unknown token -> ApiError(-100, "登录失效，请重新登录"). */
    public JsonObject user() {
        JsonObject u = userOrNull();
        if (u == null) throw ApiError.loginExpired();
        return u;
    }

    public String userId() {
        return State.s(user(), "id");
    }

    // ---- parsing ----

    private void parseUrlEncoded(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");

    private void parseMultipart(String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String disposition = "", contentType = null;
            for (String line : head.split("\r\n")) {
                int c = line.indexOf(':');
                if (c < 0) continue;
                String k = line.substring(0, c).trim().toLowerCase();
                if (k.equals("content-disposition")) disposition = line.substring(c + 1).trim();
                if (k.equals("content-type")) contentType = line.substring(c + 1).trim();
            }
            Matcher n = NAME.matcher(disposition), f = FILENAME.matcher(disposition);
            String name = n.find() ? n.group(1) : "";
            if (f.find()) {
                files.add(new FilePart(name, f.group(1), contentType, content));
            } else {
                String text = new String(content, StandardCharsets.UTF_8);
                // Retrofit's Gson converter sends a @Part String as a JSON string literal: "\"text\"".
                if (contentType != null && contentType.contains("json") && text.startsWith("\"")) {
                    text = JsonParser.parseString(text).getAsString();
                }
                params.put(name, text);
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
