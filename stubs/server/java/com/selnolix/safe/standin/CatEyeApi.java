// Stand-in for the doorbell (cat eye) cloud that the app's HttpAction reaches on the same base URL
// (cateye/*: accounts, binding, the doorbell list and bound users, message records), for the IM cloud
// of the NIM stand-in (nim/*: login, messages, video calls) and for the doorbells behind it: each
// doorbell of collection "doorbells" keeps its settings, binding and call, answers the CommandJson
// commands sent to it and records them (field "commands"). A doorbell takes a picture for each of its
// records (cateye/ring adds one when it is rung), served as a small PNG by cateye/picture?id=N.
package com.selnolix.safe.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import static com.selnolix.safe.standin.State.b;
import static com.selnolix.safe.standin.State.empty;
import static com.selnolix.safe.standin.State.s;

final class CatEyeApi {
    private static final byte SWITCH_CAMERA = 66;
    private static final byte UNLOCK = 67;

    private CatEyeApi() {
    }

    static void register(Routes r) {
        r.add("cateye/token", CatEyeApi::token);
        r.add("cateye/login", req -> {
            JsonObject a = login(req.state(), req.param("account"), req.param("token"));
            JsonObject d = new JsonObject();
            d.addProperty("account", s(a, "id"));
            d.addProperty("token", s(a, "token"));
            return d;
        });
        r.add("cateye/bind", CatEyeApi::bind);
        r.add("cateye/unbind", req -> {
            JsonObject d = doorbell(req);
            if (!users(d).remove(new com.google.gson.JsonPrimitive(req.must("userId")))) throw new ApiError(1, "未绑定该设备");
            return true;
        });
        r.add("cateye/admin_unbind", req -> {
            JsonObject d = adminDoorbell(req, req.must("userId"));
            d.addProperty("admin", "");
            d.add("users", new JsonArray());
            return true;
        });
        r.add("cateye/doorbells", req -> {
            String me = req.must("userId");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject d : req.state().list("doorbells")) {
                if (bound(d, me)) list.add(doorbellInfo(d));
            }
            return list;
        });
        r.add("cateye/records", CatEyeApi::records);
        r.add("cateye/ring", CatEyeApi::ring);
        r.add("cateye/picture", req -> {
            // The id is only checked to exist, and every record gets the same fixed image from
            // picture(), whereas the doorbell cloud this imitates serves the picture taken for
            // that record.
            req.state().need("doorbell_records", req.must("id"), "图片不存在");
            return new Routes.Raw(200, "image/png", picture());
        });
        r.add("cateye/records_delete", req -> {
            JsonArray ids = JsonParser.parseString(req.must("json")).getAsJsonArray();
            for (JsonElement e : ids) req.state().remove("doorbell_records", s(e.getAsJsonObject(), "id"));
            return true;
        });
        r.add("cateye/add_user", req -> {
            JsonObject d = adminDoorbell(req, req.must("userId"));
            JsonObject a = req.state().findBy("cateye_accounts", "nickname", req.must("nickName"));
            if (a == null) throw new ApiError(1, "用户不存在");
            if (!bound(d, s(a, "id"))) users(d).add(s(a, "id"));
            return true;
        });
        r.add("cateye/remove_user", req -> {
            JsonObject d = adminDoorbell(req, req.must("adminUserId"));
            String user = req.must("userId");
            if (user.equals(s(d, "admin"))) throw new ApiError(1, "不能移除管理员");
            users(d).remove(new com.google.gson.JsonPrimitive(user));
            return true;
        });
        r.add("cateye/users", req -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement u : users(doorbell(req))) {
                JsonObject a = req.state().find("cateye_accounts", u.getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("userId", u.getAsString());
                o.addProperty("nickName", s(a, "nickname"));
                list.add(o);
            }
            return list;
        });
        r.add("nim/login", req -> {
            JsonObject a = login(req.state(), req.param("account"), req.param("token"));
            JsonObject d = new JsonObject();
            d.add("friends", friends(req.state(), s(a, "id")));
            return d;
        });
        r.add("nim/send", CatEyeApi::send);
        r.add("nim/avchat", CatEyeApi::avchat);
    }

    // ---- the doorbell cloud ----

    /** nickname: the account of that name (created on first use) with its id and token. */
    static Object token(Req req) {
        State st = req.state();
        String nickname = req.must("nickname");
        JsonObject a = st.findBy("cateye_accounts", "nickname", nickname);
        if (a == null) {
            a = new JsonObject();
            a.addProperty("id", String.valueOf(100000 + st.list("cateye_accounts").size() + 1));
            a.addProperty("nickname", nickname);
            a.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            st.add("cateye_accounts", a);
        }
        JsonObject d = new JsonObject();
        d.addProperty("userId", s(a, "id"));
        d.addProperty("accessToken", s(a, "token"));
        return d;
    }

    static JsonObject login(State st, String account, String token) {
        JsonObject a = st.find("cateye_accounts", account);
        if (a == null || empty(token) || !token.equals(s(a, "token"))) throw new ApiError(401, "账号或令牌错误");
        return a;
    }

    /** userId, deviceId: the admin binds the doorbell that has just agreed to it (bind_doorbell_request). */
    static Object bind(Req req) {
        String me = req.must("userId");
        JsonObject d = doorbell(req);
        if (!empty(s(d, "admin"))) throw new ApiError(302, "设备已被绑定");
        if (!me.equals(s(d, "binding"))) throw new ApiError(1, "设备未同意绑定");
        d.addProperty("admin", me);
        d.addProperty("binding", "");
        JsonArray users = new JsonArray();
        users.add(me);
        d.add("users", users);
        return true;
    }

    /** userId, deviceId, page, pageSize: the doorbell's messages, newest first, a page grouped by date. */
    static Object records(Req req) {
        JsonObject d = doorbell(req);
        if (!bound(d, req.param("userId"))) throw new ApiError(1, "未绑定该设备");
        List<JsonObject> all = new ArrayList<>(req.state().where("doorbell_records", "deviceId", s(d, "id")));
        all.sort(Comparator.comparing((JsonObject o) -> s(o, "date") + " " + s(o, "time")).reversed());
        int size = Math.max(1, req.intParam("pageSize", 20));
        int page = Math.max(1, req.intParam("page", 1));
        JsonArray groups = new JsonArray();
        JsonArray group = null;
        String date = null;
        for (JsonObject rec : State.page(all, (page - 1) * size, size)) {
            if (group == null || !s(rec, "date").equals(date)) {
                group = new JsonArray();
                groups.add(group);
                date = s(rec, "date");
            }
            JsonObject copy = rec.deepCopy();
            copy.addProperty("imageUrl", pictureUrl(rec));
            group.add(copy);
        }
        JsonObject out = new JsonObject();
        out.addProperty("totalPage", (all.size() + size - 1) / size);
        out.add("records", groups);
        return out;
    }

    /** deviceId: the doorbell is rung; it keeps a record with its picture and returns the push the app gets. */
    static Object ring(Req req) {
        JsonObject d = doorbell(req);
        String[] now = State.now().split(" ");
        JsonObject rec = new JsonObject();
        rec.addProperty("deviceId", s(d, "id"));
        rec.addProperty("date", now[0]);
        rec.addProperty("time", now[1]);
        rec.addProperty("title", "门铃");
        rec.addProperty("content", "有人按门铃");
        req.state().add("doorbell_records", rec);
        JsonObject push = State.pick(rec, "deviceId", "title", "content");
        push.addProperty("type", "1");
        push.addProperty("m_type", "9");
        push.addProperty("noticeType", "0");
        push.addProperty("videoPush", true);
        push.addProperty("imageUrl", pictureUrl(rec));
        return push;
    }

    /** The url of the picture the doorbell took for a record, on this server's own base. */
    static String pictureUrl(JsonObject rec) {
        return UserCentreApi.base() + "cateye/picture?id=" + s(rec, "id");
    }

    /** The doorbell's picture: a small solid-colour PNG. */
    static byte[] picture() {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x5C6BC0));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static JsonObject doorbell(Req req) {
        return req.state().need("doorbells", req.must("deviceId"), "设备不存在");
    }

    static JsonObject adminDoorbell(Req req, String me) {
        JsonObject d = doorbell(req);
        if (!me.equals(s(d, "admin"))) throw new ApiError(1, "只有管理员可以操作");
        return d;
    }

    static JsonObject doorbellInfo(JsonObject d) {
        JsonObject o = new JsonObject();
        o.addProperty("deviceId", s(d, "id"));
        o.addProperty("deviceName", s(d, "name"));
        return o;
    }

    static JsonArray users(JsonObject d) {
        if (!d.has("users") || !d.get("users").isJsonArray()) d.add("users", new JsonArray());
        return d.getAsJsonArray("users");
    }

    static boolean bound(JsonObject d, String account) {
        if (d == null || account == null) return false;
        for (JsonElement u : users(d)) if (account.equals(u.getAsString())) return true;
        return false;
    }

    /** The account's doorbells as IM friends: [{account, name, online}]. */
    static JsonArray friends(State st, String account) {
        JsonArray a = new JsonArray();
        for (JsonObject d : st.list("doorbells")) {
            if (!bound(d, account)) continue;
            JsonObject f = new JsonObject();
            f.addProperty("account", s(d, "id"));
            f.addProperty("name", s(d, "name"));
            f.addProperty("online", b(d, "online"));
            a.add(f);
        }
        return a;
    }

    // ---- the IM cloud and the doorbells behind it ----

    /** from, to, content: a message to a doorbell, which answers (if online) from its state. */
    static Object send(Req req) {
        State st = req.state();
        String from = req.must("from");
        if (st.find("cateye_accounts", from) == null) throw new ApiError(401, "未登录");
        JsonArray messages = new JsonArray();
        JsonObject d = st.find("doorbells", req.param("to"));
        JsonObject cmd = JsonParser.parseString(req.must("content")).getAsJsonObject();
        if (d != null && b(d, "online")) {
            commands(d).add(cmd.deepCopy());
            JsonObject reply = answer(d, from, cmd);
            if (reply != null) {
                JsonObject m = new JsonObject();
                m.addProperty("from", s(d, "id"));
                m.addProperty("content", StandInServer.GSON.toJson(reply));
                messages.add(m);
            }
        }
        JsonObject out = new JsonObject();
        out.add("messages", messages);
        out.add("friends", friends(st, from));
        return out;
    }

    /** The doorbell's reply to a command from account (null: none). */
    static JsonObject answer(JsonObject d, String from, JsonObject cmd) {
        String type = s(cmd, "commandType");
        JsonObject reply = new JsonObject();
        switch (type == null ? "" : type) {
            case "bind_doorbell_request":
                // flag: the user account that asks to become the admin
                reply.addProperty("commandType", "bind_doorbell_response");
                if (!empty(s(d, "admin"))) {
                    reply.addProperty("flag", "2");
                } else if (!from.equals(s(cmd, "flag"))) {
                    reply.addProperty("flag", "0");
                } else {
                    d.addProperty("binding", from);
                    reply.addProperty("flag", "1");
                }
                return reply;
            case "doorbell_params_get_request":
                if (!bound(d, from)) return null;
                JsonObject all = new JsonObject();
                all.add("doorbellModelParam", d.get("mode").deepCopy());
                all.add("doorbellSensorParam", d.get("sensor").deepCopy());
                reply.addProperty("commandType", "doorbell_params_get_response");
                reply.addProperty("flag", StandInServer.GSON.toJson(all));
                return reply;
            case "doorbell_params_request":
                if (!bound(d, from)) return null;
                reply.addProperty("commandType", "doorbell_params_response");
                JsonObject p = JsonParser.parseString(s(cmd, "flag")).getAsJsonObject();
                boolean mode = "mode".equals(s(cmd, "command"));
                // leaving a message excludes recording and the video call
                boolean valid = !mode || State.i(p, "leaveMessage", 0) == 0
                        || State.i(p, "videotap", 0) == 0 && State.i(p, "videoCall", 0) == 0;
                if (valid) d.add(mode ? "mode" : "sensor", p);
                reply.addProperty("flag2", valid ? 1 : 0);
                return reply;
            default:
                // bind_doorbell_refresh, unlock, room and multi-video requests are only recorded
                return null;
        }
    }

    /** action call/join (from, to), hangup (chatId), control (chatId, command): the doorbell's side of a call. */
    static Object avchat(Req req) {
        State st = req.state();
        JsonObject out = new JsonObject();
        String action = req.must("action");
        if (action.equals("call") || action.equals("join")) {
            String from = req.must("from");
            JsonObject d = st.find("doorbells", req.param("to"));
            if (d == null || !b(d, "online")) throw new ApiError(11001, "对方不在线");
            if (!bound(d, from)) throw new ApiError(403, "无权查看");
            if (!empty(s(d, "in_call"))) throw new ApiError(9103, "对方忙");
            long chatId = st.obj("avchat").has("next") ? st.obj("avchat").get("next").getAsLong() : 1;
            st.obj("avchat").addProperty("next", chatId + 1);
            d.addProperty("in_call", from);
            d.addProperty("chat_id", chatId);
            d.addProperty("calls", State.i(d, "calls", 0) + 1);
            out.addProperty("chatId", chatId);
            return out;
        }
        JsonObject d = st.findBy("doorbells", "chat_id", req.must("chatId"));
        if (d == null || empty(s(d, "in_call"))) throw new ApiError(404, "通话不存在");
        if (action.equals("hangup")) {
            d.addProperty("in_call", "");
            d.remove("chat_id");
        } else if (action.equals("control")) {
            byte c = Byte.parseByte(req.must("command"));
            JsonObject rec = new JsonObject();
            rec.addProperty("control", c);
            commands(d).add(rec);
            if (c == SWITCH_CAMERA && "KE02".equals(s(d, "model"))) {
                d.addProperty("camera", 1 - State.i(d, "camera", 0));
                out.addProperty("echo", c);
            } else if (c == UNLOCK) {
                out.addProperty("echo", c);
            }
        }
        return out;
    }

    static JsonArray commands(JsonObject d) {
        if (!d.has("commands") || !d.get("commands").isJsonArray()) d.add("commands", new JsonArray());
        return d.getAsJsonArray("commands");
    }
}
