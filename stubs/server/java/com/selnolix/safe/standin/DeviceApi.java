// Stand-in for the app's back-end server: endpoints for devices (device/*) and device_control/*:
// the device list and overall alarm state, renaming and deleting, operation history, sensor and
// air-monitor readings and settings, remote controls. Collections: devices (seed), device_traces,
// device_readings, pm_monitors, device_controls, device_commands (what the app sent to the hardware).
package com.selnolix.safe.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.selnolix.safe.standin.State.s;

final class DeviceApi {
    /** The six air readings: history type code "1".."6" and JSON key. */
    private static final String[] PM_KEYS = {"PM25", "PM10", "TVOC", "CO2", "jiaquan", "yichun"};

    private DeviceApi() {
    }

    static void register(Routes r) {
        r.add("device/list", DeviceApi::list);
        r.add("device/get_alarm", DeviceApi::getAlarm);
        r.add("device/update", DeviceApi::update);
        r.add("device/del", DeviceApi::del);
        r.add("device/trace_list", DeviceApi::traceList);
        r.add("device/security_detail", DeviceApi::securityDetail);
        r.add("device/detail", DeviceApi::pmDetail);
        r.add("device/search", DeviceApi::pmSearch);
        r.add("device/history", DeviceApi::pmHistory);
        r.add("device/set_alarm_value", req -> pmCommand(req, "set_alarm_value"));
        r.add("device/set_alarm_value_result", req -> pmResult(req, "set_alarm_value"));
        r.add("device/set_time", req -> pmCommand(req, "set_time"));
        r.add("device/set_time_result", req -> pmResult(req, "set_time"));
        r.add("device_control/list", DeviceApi::controlList);
        r.add("device_control/update", DeviceApi::controlRename);
        r.add("device_control/del", DeviceApi::controlDel);
        r.add("device_control/del_all", DeviceApi::controlDelAll);
        r.add("device_control/result", DeviceApi::controlResult);
    }

    // ---- device list and alarm ----

    /**
     * offset, size (default 20), has_share (1: devices shared to me too, marked is_share), type_id
     * (a device category of device_types: only its models). size in the reply is this page's length.
     */
    static Object list(Req req) {
        State st = req.state();
        String me = req.userId();
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject d : st.where("devices", "user_id", me)) all.add(ShareApi.view(st, d, me));
        if ("1".equals(req.param("has_share"))) all.addAll(ShareApi.sharedDevices(st, me));
        if (req.has("type_id")) {
            JsonObject category = st.find("device_types", req.param("type_id"));
            all.removeIf(d -> category == null || !inCategory(category, s(d.getAsJsonObject("type"), "model")));
        }
        List<JsonObject> page = State.page(all, req.intParam("offset", 0), req.intParam("size", 20));
        JsonObject data = new JsonObject();
        data.addProperty("size", page.size());
        data.addProperty("offset", req.intParam("offset", 0));
        data.add("list", StandInServer.GSON.toJsonTree(page));
        return data;
    }

    private static boolean inCategory(JsonObject category, String model) {
        for (JsonElement m : category.getAsJsonArray("list")) {
            if (model != null && model.equals(s(m.getAsJsonObject(), "model"))) return true;
        }
        return false;
    }

    /** My devices that have an alarm switch (a type with is_must_call 1 has none). */
    private static List<JsonObject> armable(State st, String me) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : st.where("devices", "user_id", me)) {
            if (State.i(d.getAsJsonObject("type"), "is_must_call", 0) != 1) l.add(d);
        }
        return l;
    }

    /** alarm: -1 no armable device, 0 none armed, 1 some armed, 2 all armed. */
    static Object getAlarm(Req req) {
        List<JsonObject> l = armable(req.state(), req.userId());
        int armed = 0;
        for (JsonObject d : l) if (State.b(d, "is_alarm")) armed++;
        JsonObject data = new JsonObject();
        data.addProperty("alarm", l.isEmpty() ? -1 : armed == 0 ? 0 : armed == l.size() ? 2 : 1);
        return data;
    }

    /** device_id, device_name: renames the device; an empty or all-space name is refused. */
    static Object update(Req req) {
        JsonObject d = mine(req, req.must("device_id"));
        String name = req.param("device_name");
        if (name == null || name.trim().isEmpty()) throw new ApiError(1, "设备名称不能为空");
        d.addProperty("device_name", name);
        if (req.has("name")) d.addProperty("name", req.param("name"));
        return null;
    }

    /** device_id: removes my device and its history, readings and remote controls. */
    static Object del(Req req) {
        State st = req.state();
        String id = s(mine(req, req.must("device_id")), "id");
        st.remove("devices", id);
        for (String c : new String[]{"device_traces", "device_readings", "pm_monitors", "device_controls", "shares"}) {
            st.list(c).removeIf(o -> id.equals(s(o, "device_id")));
        }
        return null;
    }

    /** device_id, offset, size: the device's history, newest first. */
    static Object traceList(Req req) {
        State st = req.state();
        String id = s(visible(req, req.must("device_id")), "id");
        List<JsonObject> l = new ArrayList<>(st.where("device_traces", "device_id", id));
        l.sort((a, b) -> s(b, "created_at").compareTo(s(a, "created_at")));
        List<JsonObject> page = State.page(l, req.intParam("offset", 0), req.intParam("size", 20));
        JsonObject data = new JsonObject();
        data.addProperty("size", page.size());
        data.addProperty("offset", req.intParam("offset", 0));
        data.add("list", StandInServer.GSON.toJsonTree(page));
        return data;
    }

    /** Adds "【device name】what" to the device's history. */
    static void trace(State st, JsonObject device, String what) {
        JsonObject t = new JsonObject();
        t.addProperty("id", st.nextId("device_traces"));
        t.addProperty("device_id", s(device, "id"));
        t.addProperty("content", "【" + s(device, "device_name") + "】" + what);
        t.addProperty("type", "1");
        t.addProperty("created_at", State.now());
        st.add("device_traces", t);
    }

    // ---- sensors ----

    /** device_id: battery percentage, and the last temperature and humidity (empty when none). */
    static Object securityDetail(Req req) {
        JsonObject d = visible(req, req.must("device_id"));
        JsonObject r = req.state().findBy("device_readings", "device_id", s(d, "id"));
        JsonObject data = new JsonObject();
        data.addProperty("percentage", d.has("battery") ? s(d, "battery") : "");
        data.addProperty("temperature", r == null ? "" : State.s(r, "temperature"));
        data.addProperty("humidity", r == null ? "" : State.s(r, "humidity"));
        return data;
    }

    // ---- air monitor ----

    private static JsonObject monitor(Req req) {
        JsonObject d = visible(req, req.must("device_id"));
        JsonObject m = req.state().findBy("pm_monitors", "device_id", s(d, "id"));
        if (m == null) throw new ApiError(1, "设备暂无数据");
        return m;
    }

    /** device_id: time, record (each reading with status 1 when above its threshold), param. */
    static Object pmDetail(Req req) {
        JsonObject m = monitor(req);
        JsonObject param = m.getAsJsonObject("param");
        JsonObject record = new JsonObject();
        JsonObject last = latest(m);
        for (String k : PM_KEYS) {
            JsonObject v = new JsonObject();
            v.addProperty("value", s(last, k));
            v.addProperty("status", above(last, param, k) ? 1 : 0);
            record.add(k, v);
        }
        JsonObject data = new JsonObject();
        data.addProperty("time", s(last, "time"));
        data.add("record", record);
        data.add("param", param.deepCopy());
        return data;
    }

    private static JsonObject latest(JsonObject m) {
        JsonArray h = m.getAsJsonArray("history");
        return h.get(h.size() - 1).getAsJsonObject();
    }

    private static boolean above(JsonObject reading, JsonObject param, String k) {
        try {
            return Double.parseDouble(s(reading, k)) > Double.parseDouble(s(param, k));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** device_id: asks the monitor to report now; it answers with its readings, stamped now. */
    static Object pmSearch(Req req) {
        JsonObject m = monitor(req);
        JsonObject now = latest(m).deepCopy();
        now.addProperty("time", State.now());
        m.getAsJsonArray("history").add(now);
        command(req.state(), s(m, "device_id"), "search", null);
        return null;
    }

    /** device_id, type ("1".."6": PM2.5, PM1.0, TVOC, CO2, formaldehyde, ethanol): newest first. */
    static Object pmHistory(Req req) {
        JsonObject m = monitor(req);
        int t = req.intParam("type", 0);
        if (t < 1 || t > PM_KEYS.length) throw new ApiError(1, "类型错误");
        String k = PM_KEYS[t - 1];
        JsonArray list = new JsonArray();
        JsonArray h = m.getAsJsonArray("history");
        for (int i = h.size() - 1; i >= 0; i--) {
            JsonObject x = h.get(i).getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("time", s(x, "time"));
            o.addProperty("value", s(x, k));
            o.addProperty("status", above(x, m.getAsJsonObject("param"), k) ? 1 : 0);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("offset", req.intParam("offset", 0));
        data.add("list", list);
        return data;
    }

    /**
     * set_alarm_value (PM25, PM10, TVOC, CO2, jiaquan, yichun) or set_time (time, minutes 1..1440):
     * sent to the monitor, which applies it when the app next asks for the result.
     */
    static Object pmCommand(Req req, String what) {
        JsonObject m = monitor(req);
        JsonObject values = new JsonObject();
        for (String k : what.equals("set_time") ? new String[]{"time"} : PM_KEYS) {
            String v = req.must(k);
            int n;
            try {
                n = Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new ApiError(1, "参数错误 " + k);
            }
            if (n < 0 || (k.equals("time") && (n < 1 || n > 1440))) throw new ApiError(1, "参数错误 " + k);
            values.addProperty(k, v);
        }
        command(req.state(), s(m, "device_id"), what, values);
        return null;
    }

    /** The monitor applies the pending command and confirms; with none pending -> refused. */
    static Object pmResult(Req req, String what) {
        JsonObject m = monitor(req);
        JsonObject c = pending(req.state(), s(m, "device_id"), what);
        if (c == null) throw new ApiError(1, "设备未响应");
        JsonObject param = m.getAsJsonObject("param");
        for (String k : c.getAsJsonObject("values").keySet()) param.add(k, c.getAsJsonObject("values").get(k));
        c.addProperty("done", true);
        return null;
    }

    private static JsonObject command(State st, String deviceId, String what, JsonObject values) {
        JsonObject c = new JsonObject();
        c.addProperty("device_id", deviceId);
        c.addProperty("command", what);
        if (values != null) c.add("values", values);
        c.addProperty("done", false);
        c.addProperty("created_at", State.now());
        return st.add("device_commands", c);
    }

    private static JsonObject pending(State st, String deviceId, String what) {
        JsonObject found = null;
        for (JsonObject c : st.where("device_commands", "device_id", deviceId)) {
            if (what.equals(s(c, "command")) && !State.b(c, "done")) found = c;
        }
        return found;
    }

    // ---- remote controls ----

    /** device_id, size, offset: {list: [{id, name, code, type (lock 1/2), is_select}]}. */
    static Object controlList(Req req) {
        String id = s(visible(req, req.must("device_id")), "id");
        List<JsonObject> page = State.page(req.state().where("device_controls", "device_id", id),
                req.intParam("offset", 0), req.intParam("size", 10));
        JsonObject data = new JsonObject();
        data.add("list", StandInServer.GSON.toJsonTree(page));
        return data;
    }

    /** control_id, device_id, name. */
    static Object controlRename(Req req) {
        JsonObject c = control(req, req.must("control_id"));
        String name = req.param("name");
        if (name == null || name.trim().isEmpty()) throw new ApiError(1, "名称不能为空");
        c.addProperty("name", name);
        return null;
    }

    private static JsonObject control(Req req, String controlId) {
        String id = s(mine(req, req.must("device_id")), "id");
        JsonObject c = req.state().find("device_controls", controlId);
        if (c == null || !id.equals(s(c, "device_id"))) throw new ApiError(1, "遥控不存在");
        return c;
    }

    /** device_id, type "0" + control_id (one) or "1" (all): the gateway removes them from the lock. */
    static Object controlDel(Req req) {
        String id = s(mine(req, req.must("device_id")), "id");
        String type = req.must("type");
        JsonObject values = new JsonObject();
        values.addProperty("type", type);
        if (type.equals("0")) {
            JsonObject c = control(req, req.must("control_id"));
            req.state().remove("device_controls", s(c, "id"));
            values.addProperty("control_id", s(c, "id"));
        } else {
            req.state().list("device_controls").removeIf(c -> id.equals(s(c, "device_id")));
        }
        command(req.state(), id, "control_del", values).addProperty("done", true);
        return null;
    }

    /** device_id, type (lock 1 or 2): removes every remote control of that lock. */
    static Object controlDelAll(Req req) {
        String id = s(mine(req, req.must("device_id")), "id");
        String lock = req.must("type");
        req.state().list("device_controls").removeIf(c -> id.equals(s(c, "device_id")) && lock.equals(s(c, "type")));
        JsonObject values = new JsonObject();
        values.addProperty("type", "1");
        values.addProperty("lock", lock);
        command(req.state(), id, "control_del", values).addProperty("done", true);
        return null;
    }

    /** device_id, type, control_id: 0 once the last delete sent for the device has been carried out. */
    static Object controlResult(Req req) {
        String id = s(mine(req, req.must("device_id")), "id");
        JsonObject last = null;
        for (JsonObject c : req.state().where("device_commands", "device_id", id)) {
            if ("control_del".equals(s(c, "command"))) last = c;
        }
        if (last == null || !State.b(last, "done")) throw new ApiError(1, "删除中");
        JsonObject v = last.getAsJsonObject("values");
        String controlId = req.param("control_id", "");
        if ("0".equals(req.param("type")) && !controlId.equals(s(v, "control_id"))) throw new ApiError(1, "删除中");
        return null;
    }

    // ---- access ----

    /** A device I own; otherwise code 1. */
    static JsonObject mine(Req req, String id) {
        JsonObject d = req.state().find("devices", id);
        if (d == null || !req.userId().equals(s(d, "user_id"))) throw new ApiError(1, "设备不存在");
        return d;
    }

    /** A device I own or that is shared to me; otherwise code 1. */
    static JsonObject visible(Req req, String id) {
        return ShareApi.device(req, id);
    }
}
