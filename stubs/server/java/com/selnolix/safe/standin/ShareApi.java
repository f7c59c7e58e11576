// Stand-in for the app's back-end server: device sharing. user/search, device/share (both paths),
// device/unshare, device/share_users_list, device/share_list (both paths), device/get_device_share_users
// and device/device_detail (the shared lock and safe-box screens). A share is a record of the
// collection "shares": {id, owner_id, device_id, user_id (the recipient), is_push, record_user_ids}.
// device(req, id), gateway(req) and sharedDevices() let the other areas' calls serve the recipient too.
package com.selnolix.safe.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.selnolix.safe.standin.State.empty;
import static com.selnolix.safe.standin.State.s;

public final class ShareApi {
    private ShareApi() {
    }

    static void register(Routes r) {
        r.add("user/search", ShareApi::search);
        r.add("device/share", ShareApi::share);
        r.add("device/unshare", ShareApi::unshare);
        r.add("device/share_users_list", ShareApi::shareUsers);
        r.add("device/share_list", ShareApi::shareList);
        r.add("device/get_device_share_users", ShareApi::deviceShareUsers);
        r.add("device/device_detail", req -> view(req.state(), device(req, req.must("device_id")), req.userId()));
    }

    /** keyword: an 11-digit mobile must be registered; otherwise users whose mobile or nickname contain it. */
    static Object search(Req req) {
        State st = req.state();
        String me = req.userId(), kw = req.must("keyword").trim();
        if (kw.matches("\\d{11}") && st.findBy("users", "mobile", kw) == null) throw new ApiError(1, "该用户不存在");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : st.list("users")) {
            if (me.equals(s(u, "id"))) continue;
            if (str(u, "mobile").contains(kw) || str(u, "nickname").contains(kw)) found.add(person(u));
        }
        return page(found, req.intParam("offset", 0), req.intParam("size", 10));
    }

    /**
     * device_id: ids joined by ","; user_id: the recipient. is_push and record_user_id (the newer path)
     * hold one entry per device ("," between devices; record ids joined by "_", "0"/"-1" for none).
     * Sharing again with the same user updates that share.
     */
    static Object share(Req req) {
        State st = req.state();
        String me = req.userId(), to = req.must("user_id");
        if (st.find("users", to) == null) throw new ApiError(1, "该用户不存在");
        if (me.equals(to)) throw new ApiError(1, "不能分享给自己");
        String[] ids = req.must("device_id").split(",");
        String[] push = req.param("is_push", "").split(","), records = req.param("record_user_id", "").split(",");
        for (String id : ids) {
            JsonObject d = st.need("devices", id.trim(), "设备不存在");
            if (!me.equals(s(d, "user_id"))) throw new ApiError(1, "只能分享自己的设备");
        }
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i].trim();
            JsonObject sh = shareOf(st, id, to);
            if (sh == null) {
                sh = new JsonObject();
                sh.addProperty("owner_id", me);
                sh.addProperty("device_id", id);
                sh.addProperty("user_id", to);
                sh.addProperty("created_at", State.now());
                st.add("shares", sh);
            }
            sh.addProperty("is_push", i < push.length && push[i].trim().equals("0") ? 0 : 1);
            JsonArray rec = new JsonArray();
            if (i < records.length) {
                for (String x : records[i].split("_")) {
                    long n = toLong(x);
                    if (n > 0) rec.add(String.valueOf(n));
                }
            }
            sh.add("record_user_ids", rec);
        }
        return new Routes.Reply(0, "分享成功", null);
    }

    /** share_id: the owner removes a recipient, or the recipient leaves the share. */
    static Object unshare(Req req) {
        State st = req.state();
        String me = req.userId();
        JsonObject sh = st.need("shares", req.must("share_id"), "分享不存在");
        if (!me.equals(s(sh, "owner_id")) && !me.equals(s(sh, "user_id"))) throw new ApiError(1, "无权操作");
        st.remove("shares", s(sh, "id"));
        return new Routes.Reply(0, "已取消分享", null);
    }

    /** type 0: the users I share with; 1: the users who share with me. ShareUserBean: data.list of people. */
    static Object shareUsers(Req req) {
        State st = req.state();
        String me = req.userId();
        boolean sent = req.intParam("type", 0) == 0;
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject sh : st.list("shares")) {
            if (me.equals(s(sh, sent ? "owner_id" : "user_id"))) ids.add(s(sh, sent ? "user_id" : "owner_id"));
        }
        List<JsonObject> people = new ArrayList<>();
        for (String id : ids) people.add(person(st.find("users", id)));
        return page(people, req.intParam("offset", 0), req.intParam("size", 50));
    }

    /**
     * type 0: my devices that I share; 1: devices shared with me (the other path may name a user_id
     * to keep only the shares with that user). Each with its members (owner first) in users.
     */
    static Object shareList(Req req) {
        State st = req.state();
        String me = req.userId(), with = req.rawPath.contains("index.php") ? null : req.param("user_id");
        boolean sent = req.intParam("type", 0) == 0;
        Set<String> deviceIds = new LinkedHashSet<>();
        for (JsonObject sh : st.list("shares")) {
            if (!me.equals(s(sh, sent ? "owner_id" : "user_id"))) continue;
            if (!empty(with) && !with.equals("0") && !with.equals(s(sh, sent ? "user_id" : "owner_id"))) continue;
            deviceIds.add(s(sh, "device_id"));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (String id : deviceIds) {
            JsonObject d = st.find("devices", id);
            if (d == null) continue;
            JsonObject type = type(d);
            JsonObject row = new JsonObject();
            row.addProperty("device_id", toLong(id));
            row.addProperty("device_name", str(d, "device_name"));
            row.addProperty("device_no", str(d, "device_no"));
            row.addProperty("device_share_pic", str(type, "device_share_pic"));
            row.addProperty("device_category_name", str(d, "device_category_name"));
            row.addProperty("model", str(type, "model"));
            row.addProperty("is_record", State.i(type, "is_record", 0));
            row.addProperty("is_must_call", State.i(type, "is_must_call", 0));
            JsonArray users = new JsonArray();
            for (JsonObject m : members(st, d)) {
                JsonObject u = st.find("users", s(m, "user_id"));
                JsonObject x = new JsonObject();
                x.addProperty("id", toLong(s(m, "user_id")));
                x.addProperty("nickname", str(u, "nickname"));
                x.addProperty("head_pic", str(u, "head_pic"));
                users.add(x);
            }
            row.add("users", users);
            rows.add(row);
        }
        return page(rows, req.intParam("offset", 0), req.intParam("size", 50));
    }

    /**
     * The device's members: the owner (is_hold 1) and each recipient with its share_id and is_push.
     * user_id names whose permissions the ticks show: a recipient's is_record marks the members whose
     * records it sees, and is_push is its share's; for the owner (or none) everything is on.
     */
    static Object deviceShareUsers(Req req) {
        State st = req.state();
        JsonObject d = device(req, req.must("device_id"));
        JsonObject of = shareOf(st, s(d, "id"), req.param("user_id"));
        Set<String> seen = new LinkedHashSet<>();
        if (of != null) for (JsonElement e : of.getAsJsonArray("record_user_ids")) seen.add(e.getAsString());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : members(st, d)) {
            JsonObject u = st.find("users", s(m, "user_id"));
            JsonObject x = new JsonObject();
            x.addProperty("user_id", toLong(s(m, "user_id")));
            x.addProperty("share_id", toLong(s(m, "share_id")));
            x.addProperty("nickname", str(u, "nickname"));
            x.addProperty("head_pic", str(u, "head_pic"));
            x.addProperty("is_push", State.i(m, "is_push", 1));
            x.addProperty("is_record", of == null || seen.contains(s(m, "user_id")) ? 1 : 0);
            x.addProperty("is_hold", State.i(m, "is_hold", 0));
            list.add(x);
        }
        JsonObject r = page(list, req.intParam("offset", 0), req.intParam("size", 50));
        r.addProperty("is_push", of == null ? 1 : State.i(of, "is_push", 1));
        return r;
    }

    // ---- helpers for the other areas ----

    /** The device the signed-in user owns or has been shared; else ApiError(1). */
    public static JsonObject device(Req req, String id) {
        State st = req.state();
        String me = req.userId();
        JsonObject d = st.need("devices", id, "设备不存在");
        if (!me.equals(s(d, "user_id")) && shareOf(st, id, me) == null) throw new ApiError(1, "无权操作该设备");
        return d;
    }

    /**
     * The gateway "gateway_id" that the signed-in user owns, or that carries a device shared with
     * the user (the shared lock and safe-box screens sync its service expiry); else ApiError(1).
     */
    public static JsonObject gateway(Req req) {
        State st = req.state();
        String me = req.userId(), id = req.must("gateway_id");
        JsonObject g = st.find("gateways", id);
        if (g != null && me.equals(s(g, "user_id"))) return g;
        for (JsonObject d : sharedDevices(st, me)) {
            if (g != null && d.has("gateway") && id.equals(s(d.getAsJsonObject("gateway"), "id"))) return g;
        }
        throw new ApiError(1, "网关不存在");
    }

    /** The share of the device with that recipient, or null. */
    public static JsonObject shareOf(State st, String deviceId, String userId) {
        for (JsonObject sh : st.where("shares", "device_id", deviceId)) if (s(sh, "user_id").equals(userId)) return sh;
        return null;
    }

    /** Copies of the devices shared with the user, marked is_share (for device/list with has_share). */
    public static List<JsonObject> sharedDevices(State st, String userId) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject sh : st.where("shares", "user_id", userId)) {
            JsonObject d = st.find("devices", s(sh, "device_id"));
            if (d != null) r.add(view(st, d, userId));
        }
        return r;
    }

    /** The device record as the user sees it: is_share is true for a recipient. */
    public static JsonObject view(State st, JsonObject d, String userId) {
        JsonObject v = d.deepCopy();
        v.addProperty("is_share", !userId.equals(s(d, "user_id")));
        return v;
    }

    // ---- private ----

    /** {user_id, share_id, is_push, is_hold}: the owner, then the recipients in share order. */
    private static List<JsonObject> members(State st, JsonObject d) {
        List<JsonObject> r = new ArrayList<>();
        JsonObject owner = new JsonObject();
        owner.addProperty("user_id", s(d, "user_id"));
        owner.addProperty("share_id", "0");
        owner.addProperty("is_push", 1);
        owner.addProperty("is_hold", 1);
        r.add(owner);
        for (JsonObject sh : st.where("shares", "device_id", s(d, "id"))) {
            JsonObject m = new JsonObject();
            m.addProperty("user_id", s(sh, "user_id"));
            m.addProperty("share_id", s(sh, "id"));
            m.addProperty("is_push", State.i(sh, "is_push", 1));
            m.addProperty("is_hold", 0);
            r.add(m);
        }
        return r;
    }

    /** A user as user/search and share_users_list show it. */
    private static JsonObject person(JsonObject u) {
        JsonObject p = new JsonObject();
        for (String f : new String[]{"id", "nickname", "head_pic", "mobile"}) p.addProperty(f, str(u, f));
        return p;
    }

    private static JsonObject type(JsonObject d) {
        return d.has("type") && d.get("type").isJsonObject() ? d.getAsJsonObject("type") : new JsonObject();
    }

    /** {size: items in this page, offset, list}. */
    private static JsonObject page(List<JsonObject> all, int offset, int size) {
        JsonArray list = new JsonArray();
        State.page(all, offset, size).forEach(list::add);
        JsonObject r = new JsonObject();
        r.addProperty("size", list.size());
        r.addProperty("offset", offset);
        r.add("list", list);
        return r;
    }

    private static String str(JsonObject o, String f) {
        String v = s(o, f);
        return v == null ? "" : v;
    }

    private static long toLong(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
