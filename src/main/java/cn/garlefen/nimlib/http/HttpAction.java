/*
 * Wraps each doorbell-cloud call into one private post, which serializes the request object with
 * Gson and sends it asynchronously with OkHttp. post parses the reply envelope into the caller's
 * type and hands either the data or an error to the listener through deliver. Network failures,
 * parse errors and a non-zero code all end in onFailure, so each call reaches its listener once.
 * login chains a second step: after the HTTP login succeeds it starts the IM login and reports
 * only once the IM online status settles.
 */
package cn.garlefen.nimlib.http;

import android.os.Handler;
import android.os.Looper;

import cn.garlefen.nimlib.command.manager.ObserverManager;
import cn.garlefen.nimlib.entity.AddBindUserRequest;
import cn.garlefen.nimlib.entity.BindDoorbellUser;
import cn.garlefen.nimlib.entity.Doorbell;
import cn.garlefen.nimlib.entity.DoorbellRecordRequest;
import cn.garlefen.nimlib.entity.DoorbellRecords;
import cn.garlefen.nimlib.entity.DoorbellRequest;
import cn.garlefen.nimlib.entity.JsonDataRequest;
import cn.garlefen.nimlib.entity.RemoveBindUserRequest;
import cn.garlefen.nimlib.entity.TokenRequest;
import cn.garlefen.nimlib.entity.TokenResponse;
import cn.garlefen.nimlib.entity.UserDoorbellRequest;
import cn.garlefen.nimlib.entity.UserRequest;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The doorbell-cloud client. Requests are JSON posts to cateye/* under the api.base.url setting (the
 * app server's base); answers are the {code, message, data} envelope, code 0 being success, and reach
 * the listener on the main thread. Login also logs the account into the IM cloud (the doorbells'
 * commands and calls go that way) and succeeds once that is done.
 */
public class HttpAction {
    /**
     * The content type of every request body.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * volatile makes the double-checked locking in getHttpAction publish a fully built instance.
     * The one OkHttpClient and Gson are then shared by all calls.
     */
    private static volatile HttpAction sHttpAction;
    private final OkHttpClient mClient = new OkHttpClient();
    private final Gson mGson = new Gson();

    public static HttpAction getHttpAction() {
        if (sHttpAction == null) {
            synchronized (HttpAction.class) {
                if (sHttpAction == null) {
                    sHttpAction = new HttpAction();
                }
            }
        }
        return sHttpAction;
    }

    public void getToken(TokenRequest request, OnHttpRequestListener<TokenResponse> listener) {
        post("token", request, TokenResponse.class, listener);
    }

    public void login(LoginInfo loginInfo, OnHttpRequestListener<LoginInfo> listener) {
        // The server's answer is read back as a LoginInfo, and that returned info, not the
        // argument, is what the IM login uses.
        post("login", loginInfo, LoginInfo.class, new OnHttpRequestListener<LoginInfo>() {
            @Override
            public void onFailure(int errorCode, String desc) {
                listener.onFailure(errorCode, desc);
            }

            @Override
            public void onSuccess(LoginInfo info) {
                // success once the IM login is answered: a command sent before it goes out unauthenticated
                ObserverManager.observeOnlineStatus(new Observer<StatusCode>() {
                    @Override
                    public void onEvent(StatusCode code) {
                        // Skips the transient states, so the observer stays registered until a
                        // final status arrives.
                        if (code == StatusCode.LOGINING || code == StatusCode.CONNECTING || code == StatusCode.SYNCING) return;
                        // Unregisters itself before reporting, so a later status change, for
                        // example a logout, does not call the listener a second time.
                        ObserverManager.observeOnlineStatus(this, false);
                        if (code == StatusCode.LOGINED) {
                            listener.onSuccess(info);
                        } else {
                            // Any other final status, such as a kicked-out or wrong-password
                            // status, becomes code -1 with the status name as its description.
                            listener.onFailure(-1, code.name());
                        }
                    }
                }, true);
                // Registered before this call, so a status change caused by the login cannot
                // arrive before anyone is listening.
                NIMClient.getService(AuthService.class).login(info);
            }
        });
    }

    public void bindDoorbell(UserDoorbellRequest request, OnHttpRequestListener<Boolean> listener) {
        post("bind", request, Boolean.class, listener);
    }

    public void unbindDoorbell(UserDoorbellRequest request, OnHttpRequestListener<Boolean> listener) {
        post("unbind", request, Boolean.class, listener);
    }

    public void adminUnbindDoorbell(UserDoorbellRequest request, OnHttpRequestListener<Boolean> listener) {
        post("admin_unbind", request, Boolean.class, listener);
    }

    public void getDoorbells(UserRequest request, OnHttpRequestListener<List<Doorbell>> listener) {
        // An anonymous TypeToken subclass keeps the List<Doorbell> element type, which a plain
        // class literal would lose to erasure, so Gson builds Doorbell objects rather than maps.
        post("doorbells", request, new TypeToken<List<Doorbell>>() {
        }.getType(), listener);
    }

    public void getDoorbellMsgRecords(DoorbellRecordRequest request, OnHttpRequestListener<DoorbellRecords> listener) {
        post("records", request, DoorbellRecords.class, listener);
    }

    public void deleteDoorbellMsgRecords(JsonDataRequest request, OnHttpRequestListener<Boolean> listener) {
        post("records_delete", request, Boolean.class, listener);
    }

    public void addUserDeviceBind(AddBindUserRequest request, OnHttpRequestListener<Boolean> listener) {
        post("add_user", request, Boolean.class, listener);
    }

    public void removeBindUser(RemoveBindUserRequest request, OnHttpRequestListener<Boolean> listener) {
        post("remove_user", request, Boolean.class, listener);
    }

    public void getBindDoorbellUsers(DoorbellRequest request, OnHttpRequestListener<List<BindDoorbellUser>> listener) {
        post("users", request, new TypeToken<List<BindDoorbellUser>>() {
        }.getType(), listener);
    }

    /**
     * Example: bindDoorbell posts the Gson JSON of its UserDoorbellRequest to the base setting
     * followed by cateye/bind. The reply {code:0, data:true} gives onSuccess(true), and {code:3,
     * message:"x"} gives onFailure(3, "x").
     */
    private <T> void post(String path, Object body, Type type, OnHttpRequestListener<T> listener) {
        // The base is read from the system property on every call, so changing it affects later
        // requests without rebuilding the client.
        Request request = new Request.Builder()
                .url(System.getProperty("api.base.url", "https://api.example/") + "cateye/" + path)
                .post(RequestBody.create(JSON, mGson.toJson(body)))
                .build();
        // enqueue runs the request and these callbacks on OkHttp's worker threads, which is why
        // each result goes through deliver.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null" instead of
                // passing null.
                deliver(() -> listener.onFailure(-1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A body that is not a JSON object, or an envelope without code, throws a
                    // RuntimeException. The catch below turns it into onFailure(-1, ...).
                    JsonObject envelope = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    int code = envelope.get("code").getAsInt();
                    if (code != 0) {
                        // A JSON null message becomes an empty description.
                        String message = envelope.get("message").isJsonNull() ? "" : envelope.get("message").getAsString();
                        deliver(() -> listener.onFailure(code, message));
                        return;
                    }
                    JsonElement data = envelope.get("data");
                    // type is either a Class or a TypeToken type; the unchecked assignment to T
                    // relies on the caller passing the type that matches its listener.
                    T t = mGson.fromJson(data, type);
                    deliver(() -> listener.onSuccess(t));
                } catch (IOException | RuntimeException e) {
                    deliver(() -> listener.onFailure(-1, String.valueOf(e.getMessage())));
                } finally {
                    // Closes the response on every path, including the early return for a non-zero
                    // code.
                    response.close();
                }
            }
        });
    }

    /**
     * Posts to the main looper, so every listener callback runs on the UI thread whatever thread
     * produced the result.
     */
    private static void deliver(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
