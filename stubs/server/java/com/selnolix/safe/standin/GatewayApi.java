// Stand-in for the app's back-end server: device_gateway/* (the user's gateways, and the gateways
// themselves: pairing mode, Wi-Fi, status, reboot), device/add and device/type_list.
// "gateway_stock" lists the gateways that exist but nobody has bound (code, password, version,
// network, pairable); binding one moves it into "gateways", deleting moves it back. A gateway in
// pairing mode reports the first device of its "pairable" list that is not added yet; in pairing
// mode for a dual-lock device (device_id given) it reports that device's other lock and marks it
// bound. Every command sent to a gateway is kept in "commands" ({gateway_id, command, params, at}).
package com.selnolix.safe.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.selnolix.safe.standin.State.empty;
import static com.selnolix.safe.standin.State.i;
import static com.selnolix.safe.standin.State.s;

final class GatewayApi {
    private GatewayApi() {
    }

    static void register(Routes r) {
        r.add("device/type_list", req -> req.state().list("device_types"));
        r.add("device_gateway/list", GatewayApi::list);
        r.add("device_gateway/search", req -> {
            JsonObject g = stock(req.state(), req.must("code"));
            JsonObject d = new JsonObject();
            d.addProperty("gateway_no", s(g, "code"));
            d.addProperty("gateway_version", s(g, "version"));
            return d;
        });
        r.add("device_gateway/add", GatewayApi::bind);
        r.add("device_gateway/replace", GatewayApi::replace);
        r.add("device_gateway/detail", req -> State.pick(mine(req), "id", "code", "name", "version", "expire_at",
                "network", "address", "wifi_name", "created_at"));
        r.add("device_gateway/update", req -> {
            String name = req.must("name");
            JsonObject g = mine(req);
            g.addProperty("name", name);
            for (JsonObject d : devicesOf(req.state(), s(g, "id"))) d.getAsJsonObject("gateway").addProperty("name", name);
            return null;
        });
        r.add("device_gateway/del", GatewayApi::delete);
        r.add("device_gateway/set_wifi", req -> {
            JsonObject g = command(req, "set_wifi", "wifi_name", "wifi_password");
            g.addProperty("wifi_name", req.must("wifi_name"));
            g.addProperty("wifi_password", req.param("wifi_password", ""));
            g.addProperty("network", 2);
            return Routes.Reply.ok("网关WiFi已设置", null);
        });
        r.add("device_gateway/set_work", req -> {
            command(req, "set_work", "type").addProperty("work_type", req.must("type"));
            return null;
        });
        r.add("device_gateway/reboot", req -> {
            JsonObject g = command(req, "reboot");
            g.addProperty("reboot_count", i(g, "reboot_count", 0) + 1);
            g.addProperty("rebooted_at", State.now());
            return Routes.Reply.ok("重启指令已发送", null);
        });
        r.add("device_gateway/query_gateway_status", req -> {
            JsonObject g = mine(req);
            JsonObject d = State.pick(g, "network", "version", "rebooted_at");
            d.addProperty("status", State.b(g, "offline") ? 0 : 1);
            d.addProperty("reboot_count", i(g, "reboot_count", 0));
            d.addProperty("device_count", devicesOf(req.state(), s(g, "id")).size());
            return d;
        });
        r.add("device_gateway/stop_voice", req -> {
            command(req, "stop_voice").addProperty("voice", false);
            return null;
        });
        r.add("device_gateway/sync_service_expire", req -> {
            JsonObject g = command(req, ShareApi.gateway(req), "sync_service_expire", "device_id");
            return Routes.Reply.ok("服务到期时间：" + s(g, "expire_at"), null);
        });
        r.add("device_gateway/go_banding_mode", req -> {
            JsonObject g = command(req, "go_banding_mode", "device_id");
            if (req.has("device_id")) lockOf(req, req.param("device_id"), g);
            g.addProperty("banding", true);
            g.addProperty("banding_device_id", req.param("device_id", ""));
            return Routes.Reply.ok("网关已进入配对模式", null);
        });
        r.add("device_gateway/get_banding_device", GatewayApi::bandingDevice);
        r.add("device/add", GatewayApi::addDevice);
    }

    /** offset, size (10 when not sent): the user's gateways, in both list shapes the app reads. */
    static Object list(Req req) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : req.state().where("gateways", "user_id", req.userId())) {
            out.add(State.pick(g, "id", "code", "name", "version", "expire_at", "network"));
        }
        int offset = req.intParam("offset", 0);
        List<JsonObject> page = State.page(out, offset, req.intParam("size", 10));
        JsonObject d = new JsonObject();
        d.addProperty("size", page.size());
        d.addProperty("offset", offset);
        d.add("list", StandInServer.GSON.toJsonTree(page));
        return d;
    }

    /** code, password (and name, address from the longer form): binds an unbound gateway. */
    static Object bind(Req req) {
        State st = req.state();
        String user = req.userId();
        JsonObject g = stock(st, req.must("code"));
        if (!s(g, "password").equals(req.param("password"))) throw new ApiError(1, "网关密码错误");
        st.list("gateway_stock").remove(g);
        g.addProperty("user_id", user);
        g.addProperty("name", req.param("name", "网关" + s(g, "code").substring(s(g, "code").length() - 4)));
        JsonObject u = st.find("users", user);
        g.addProperty("address", req.param("address", s(u, "address")));
        g.addProperty("expire_at", req.param("expire_at", "2027-12-31"));
        g.addProperty("created_at", State.now());
        g.remove("id");
        st.add("gateways", g);
        return null;
    }

    /** gateway_id, code, password, verify (sent to the user's mobile): a new gateway takes the old one's place. */
    static Object replace(Req req) {
        State st = req.state();
        JsonObject old = mine(req);
        JsonObject fresh = stock(st, req.must("code"));
        if (!s(fresh, "password").equals(req.param("password"))) throw new ApiError(1, "网关密码错误");
        st.checkCode(s(req.user(), "mobile"), req.param("verify"));
        st.list("gateway_stock").remove(fresh);
        JsonObject back = State.pick(old, "code", "password", "version", "network", "pairable");
        for (String f : new String[]{"code", "password", "version", "network", "pairable"}) {
            if (fresh.has(f)) old.add(f, fresh.get(f));
        }
        st.list("gateway_stock").add(back);
        for (JsonObject d : devicesOf(st, s(old, "id"))) d.add("gateway", embedded(old));
        return null;
    }

    /** gateway_id: unbinds the gateway and the devices wired to it; the gateway goes back to the stock. */
    static Object delete(Req req) {
        State st = req.state();
        JsonObject g = mine(req);
        for (JsonObject d : devicesOf(st, s(g, "id"))) st.remove("devices", s(d, "id"));
        st.remove("gateways", s(g, "id"));
        st.list("gateway_stock").add(State.pick(g, "code", "password", "version", "network", "pairable"));
        return null;
    }

    /** gateway_id: what the gateway found in pairing mode (ServerDeviceInfo), or no data while it finds nothing. */
    static Object bandingDevice(Req req) {
        State st = req.state();
        JsonObject g = mine(req);
        if (!State.b(g, "banding")) throw new ApiError(1, "网关未处于配对模式");
        String lockId = s(g, "banding_device_id");
        if (!empty(lockId)) {
            JsonObject d = lockOf(req, lockId, g);
            d.addProperty(i(d, "is_first", 0) == 0 ? "is_first" : "is_second", 1);
            g.addProperty("banding", false);
            JsonObject found = new JsonObject();
            found.addProperty("server_device_id", s(d, "server_device_id"));
            found.addProperty("device_id", s(d, "device_no"));
            found.addProperty("is_more", 1);
            return found;
        }
        for (JsonElement e : g.getAsJsonArray("pairable")) {
            JsonObject p = e.getAsJsonObject();
            if (st.findBy("devices", "device_no", s(p, "device_id")) == null) {
                return State.pick(p, "server_device_id", "device_id", "is_more");
            }
        }
        return Routes.Reply.ok("未发现新设备", null);
    }

    /**
     * device_name, type_id, gateway_id ("0": a device that joins the network itself, e.g. a camera),
     * server_device_id, device_id, conn_user, conn_pwd. Through a gateway the device must be one that
     * the gateway reported, of the type chosen.
     */
    static Object addDevice(Req req) {
        State st = req.state();
        String user = req.userId();
        String name = req.must("device_name"), typeId = req.must("type_id"), serverId = req.must("server_device_id");
        JsonObject type = null;
        for (JsonObject t : st.list("device_types")) {
            for (JsonElement e : t.getAsJsonArray("list")) {
                if (typeId.equals(s(e.getAsJsonObject(), "id"))) type = e.getAsJsonObject();
            }
        }
        if (type == null) throw new ApiError(1, "设备类型不存在");
        String gatewayId = req.param("gateway_id", "0");
        JsonObject g = null, p = null;
        if (!gatewayId.equals("0")) {
            g = mine(req);
            for (JsonElement e : g.getAsJsonArray("pairable")) {
                if (serverId.equals(s(e.getAsJsonObject(), "server_device_id"))) p = e.getAsJsonObject();
            }
            if (p == null) throw new ApiError(1, "网关未发现该设备");
            if (!typeId.equals(s(p, "type_id"))) throw new ApiError(1, "设备类型不符");
        }
        String no = p != null ? s(p, "device_id") : req.param("device_id", serverId);
        if (st.findBy("devices", "device_no", no) != null) throw new ApiError(1, "该设备已被绑定");
        int more = p == null ? 0 : i(p, "is_more", 0);
        JsonObject d = new JsonObject();
        d.addProperty("user_id", user);
        d.addProperty("device_name", name);
        d.addProperty("name", name);
        d.addProperty("address", g != null ? s(g, "address") : s(st.find("users", user), "address"));
        d.addProperty("device_no", no);
        d.addProperty("server_device_id", serverId);
        d.addProperty("conn_user", req.param("conn_user", ""));
        d.addProperty("conn_pwd", req.param("conn_pwd", ""));
        d.addProperty("model", s(type, "model"));
        d.addProperty("device_category_name", s(type, "name"));
        d.addProperty("version", more == 1 ? "2" : "1");
        String now = State.now();
        for (String f : new String[]{"band_at", "last_conn_time", "created_at"}) d.addProperty(f, now);
        for (String f : new String[]{"state", "is_alarm", "is_share"}) d.addProperty(f, false);
        d.addProperty("status", true);
        d.addProperty("is_more", more);
        d.addProperty("is_first", more == 1 ? 1 : 0);
        d.addProperty("is_second", 0);
        d.addProperty("is_select", more == 1 ? 1 : 0);
        d.addProperty("battery", 100);
        d.add("type", type.deepCopy());
        d.add("gateway", g != null ? embedded(g) : embedded(new JsonObject()));
        if (g != null) g.addProperty("banding", false);
        st.add("devices", d);
        JsonObject out = new JsonObject();
        out.addProperty("device_id", s(d, "id"));
        return out;
    }

    // ---- helpers ----

    /** The gateway "gateway_id" of the signed-in user. */
    static JsonObject mine(Req req) {
        JsonObject g = req.state().find("gateways", req.must("gateway_id"));
        if (g == null || !req.userId().equals(s(g, "user_id"))) throw new ApiError(1, "网关不存在");
        return g;
    }

    /** mine(), with the command and the named parameters recorded. */
    static JsonObject command(Req req, String command, String... params) {
        return command(req, mine(req), command, params);
    }

    /** The command on gateway g, recorded with the named parameters. */
    static JsonObject command(Req req, JsonObject g, String command, String... params) {
        JsonObject c = new JsonObject();
        c.addProperty("gateway_id", s(g, "id"));
        c.addProperty("command", command);
        JsonObject ps = new JsonObject();
        for (String p : params) if (req.has(p)) ps.addProperty(p, req.param(p));
        c.add("params", ps);
        c.addProperty("at", State.now());
        req.state().add("commands", c);
        return g;
    }

    /** An unbound gateway by code; a bound or unknown code is refused. */
    static JsonObject stock(State st, String code) {
        JsonObject g = st.findBy("gateway_stock", "code", code);
        if (g != null) return g;
        throw new ApiError(1, st.findBy("gateways", "code", code) != null ? "该网关已被绑定" : "网关序列号不存在");
    }

    /** The user's dual-lock device wired to gateway g that still has a lock to bind. */
    static JsonObject lockOf(Req req, String deviceId, JsonObject g) {
        JsonObject d = req.state().find("devices", deviceId);
        if (d == null || !req.userId().equals(s(d, "user_id")) || !devicesOf(req.state(), s(g, "id")).contains(d)) {
            throw new ApiError(1, "设备不存在");
        }
        if (i(d, "is_more", 0) != 1 || (i(d, "is_first", 0) == 1 && i(d, "is_second", 0) == 1)) {
            throw new ApiError(1, "该设备没有待绑定的锁");
        }
        return d;
    }

    static List<JsonObject> devicesOf(State st, String gatewayId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : st.list("devices")) {
            JsonElement g = d.get("gateway");
            if (g != null && g.isJsonObject() && gatewayId.equals(s(g.getAsJsonObject(), "id"))) out.add(d);
        }
        return out;
    }

    /** A device's copy of its gateway (GatewayInfo); "0" and blanks for none. */
    static JsonObject embedded(JsonObject g) {
        JsonObject e = new JsonObject();
        for (String f : new String[]{"id", "code", "name", "version", "expire_at"}) {
            String v = s(g, f);
            e.addProperty(f, v == null ? (f.equals("id") || f.equals("version") ? "0" : "") : v);
        }
        return e;
    }
}
