// Stand-in for NetEase NIM (not served in the form used): the IM cloud. Services are plain singletons;
// the cloud, with the doorbells behind it, is the server stand-in's nim/* endpoints at the api.base.url
// setting. Calls go out on a worker thread and their answers come back on the main thread.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.event.EventSubscribeServiceObserve;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.uinfo.UserService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class NIMClient {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "nim-standin");
        t.setDaemon(true);
        return t;
    });
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static volatile String sAccount;

    private NIMClient() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object s = SERVICES.get(clazz);
        if (s == null) {
            try {
                s = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(clazz.getName(), e);
            }
            SERVICES.put(clazz, s);
        }
        return (T) s;
    }

    /** The signed-in account (set by AuthService.login), or null. */
    public static String account() {
        return sAccount;
    }

    /** Stand-in: set by AuthService.login once the cloud accepts the account. */
    public static void setAccount(String account) {
        sAccount = account;
    }

    /**
     * Posts body as JSON to {api.base.url}nim/{path}. On the main thread: done gets the reply's
     * "data" ({"code":-1} style failures give an object with "code" and "message" under "error").
     * Any "messages" and "friends" in the data are handed to the observers first.
     */
    public static void call(String path, JsonObject body, Observer<JsonObject> done) {
        IO.execute(() -> {
            JsonObject result;
            try {
                String base = System.getProperty("api.base.url", "https://api.example/");
                Request request = new Request.Builder().url(base + "nim/" + path)
                        .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), new Gson().toJson(body)))
                        .build();
                try (Response response = HTTP.newCall(request).execute()) {
                    JsonObject envelope = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    JsonElement data = envelope.get("data");
                    if (envelope.get("code").getAsInt() == 0) {
                        result = data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
                    } else {
                        result = error(envelope.get("code").getAsInt(), envelope.get("message").getAsString());
                    }
                }
            } catch (Exception e) {
                result = error(-1, String.valueOf(e));
            }
            JsonObject r = result;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (r.has("friends")) {
                    getService(UserService.class).update(r.getAsJsonArray("friends"));
                    getService(FriendService.class).update(r.getAsJsonArray("friends"));
                    getService(EventSubscribeServiceObserve.class).publish(r.getAsJsonArray("friends"));
                    getService(FriendServiceObserve.class).publish();
                }
                if (r.has("messages")) getService(MsgServiceObserve.class).publish(r.getAsJsonArray("messages"));
                if (done != null) done.onEvent(r);
            });
        });
    }

    private static JsonObject error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject r = new JsonObject();
        r.add("error", e);
        return r;
    }
}
