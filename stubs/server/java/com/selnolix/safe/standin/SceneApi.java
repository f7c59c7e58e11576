// Stand-in for the app's back-end server: scenes (intelligence_scene/*) and messages (user/message_list,
// message_detail, read, unread; notification/list by type). A scene ("scenes": {user_id, name, task: [{device_id, action}]}) lists
// its tasks with the devices' current names and types; running it sets each device's state to the
// task's action and is kept in "scene_runs". Messages ("messages", newest last) belong to a user;
// opening one marks it read. (device_gateway/stop_voice is served by GatewayApi.)
package com.selnolix.safe.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.selnolix.safe.standin.State.s;

final class SceneApi {
    private SceneApi() {
    }

    static void register(Routes r) {
        r.add("intelligence_scene/list", SceneApi::list);
        r.add("intelligence_scene/put", SceneApi::put);
        r.add("intelligence_scene/run", SceneApi::run);
        r.add("intelligence_scene/del", req -> {
            req.state().remove("scenes", s(scene(req), "id"));
            return Routes.Reply.ok("删除成功", null);
        });
        r.add("user/message_list", SceneApi::messages);
        r.add("user/message_detail", req -> {
            JsonObject m = req.state().find("messages", req.must("id"));
            if (m == null || !req.userId().equals(s(m, "user_id"))) throw new ApiError(1, "消息不存在");
            m.addProperty("is_read", 1);
            return message(m);
        });
        r.add("user/unread", req -> {
            JsonObject d = new JsonObject();
            d.addProperty("is_unread", (int) mine(req).stream().filter(m -> State.i(m, "is_read", 0) != 1).count());
            return d;
        });
        r.add("notification/list", req -> {
            List<JsonObject> all = mine(req);
            Collections.reverse(all);
            all.removeIf(m -> req.has("type") && !req.param("type").equals(s(m, "type")));
            all.replaceAll(SceneApi::message);
            return UserCentreApi.page(req, all);
        });
        r.add("user/read", req -> {
            mine(req).forEach(m -> m.addProperty("is_read", 1));
            return null;
        });
    }

    /** offset, size: the user's scenes, each task with its device's name, device_name and type. */
    static Object list(Req req) {
        State st = req.state();
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject sc : st.where("scenes", "user_id", req.userId())) {
            JsonObject v = State.pick(sc, "id", "name", "created_at");
            JsonArray tasks = new JsonArray();
            for (JsonElement e : sc.getAsJsonArray("task")) {
                JsonObject d = st.find("devices", s(e.getAsJsonObject(), "device_id"));
                if (d == null) continue;
                JsonObject t = State.pick(d, "device_name", "name", "type");
                t.addProperty("device_id", s(d, "id"));
                t.addProperty("action", State.i(e.getAsJsonObject(), "action", 0));
                tasks.add(t);
            }
            v.add("task", tasks);
            all.add(v);
        }
        List<JsonObject> page = State.page(all, req.intParam("offset", 0), req.intParam("size", 20));
        JsonObject data = new JsonObject();
        data.addProperty("size", page.size());
        data.addProperty("offset", req.intParam("offset", 0));
        data.add("list", StandInServer.GSON.toJsonTree(page));
        return data;
    }

    /** name, task (JSON [{device_id, action}]), and intelligence_scene_id to edit one: a title and a task are needed. */
    static Object put(Req req) {
        State st = req.state();
        String me = req.userId();
        String name = req.param("name", "").trim();
        if (name.isEmpty()) throw new ApiError(1, "请输入场景名称");
        JsonArray task = new JsonArray();
        JsonElement given;
        try {
            given = JsonParser.parseString(req.param("task", "[]"));
        } catch (RuntimeException e) {
            throw new ApiError(1, "任务格式错误");
        }
        if (!given.isJsonArray()) throw new ApiError(1, "任务格式错误");
        for (JsonElement e : given.getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            JsonObject d = st.find("devices", s(t, "device_id"));
            if (d == null || !me.equals(s(d, "user_id"))) throw new ApiError(1, "设备不存在");
            JsonObject kept = new JsonObject();
            kept.addProperty("device_id", s(d, "id"));
            kept.addProperty("action", State.i(t, "action", 0) == 1 ? 1 : 0);
            task.add(kept);
        }
        if (task.isEmpty()) throw new ApiError(1, "请添加任务");
        JsonObject sc;
        if (req.has("intelligence_scene_id")) {
            sc = scene(req);
        } else {
            sc = new JsonObject();
            sc.addProperty("user_id", me);
            sc.addProperty("created_at", State.now());
            st.add("scenes", sc);
        }
        sc.addProperty("name", name);
        sc.add("task", task);
        return Routes.Reply.ok("保存成功", null);
    }

    /** intelligence_scene_id: each task's device takes the task's action; the run is kept. */
    static Object run(Req req) {
        State st = req.state();
        JsonObject sc = scene(req);
        for (JsonElement e : sc.getAsJsonArray("task")) {
            JsonObject d = st.find("devices", s(e.getAsJsonObject(), "device_id"));
            if (d != null) d.addProperty("state", State.i(e.getAsJsonObject(), "action", 0) == 1);
        }
        JsonObject run = new JsonObject();
        run.addProperty("scene_id", s(sc, "id"));
        run.addProperty("user_id", s(sc, "user_id"));
        run.addProperty("created_at", State.now());
        st.add("scene_runs", run);
        return Routes.Reply.ok("场景已执行", null);
    }

    /** page (from 1), limit: the user's messages, newest first. */
    static Object messages(Req req) {
        List<JsonObject> all = mine(req);
        Collections.reverse(all);
        int limit = Math.max(1, req.intParam("limit", 20));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : State.page(all, (Math.max(1, req.intParam("page", 1)) - 1) * limit, limit)) out.add(message(m));
        return out;
    }

    /** The user's scene named by intelligence_scene_id. */
    private static JsonObject scene(Req req) {
        JsonObject sc = req.state().find("scenes", req.must("intelligence_scene_id"));
        if (sc == null || !req.userId().equals(s(sc, "user_id"))) throw new ApiError(1, "场景不存在");
        return sc;
    }

    private static List<JsonObject> mine(Req req) {
        return req.state().where("messages", "user_id", req.userId());
    }

    private static JsonObject message(JsonObject m) {
        return State.pick(m, "id", "title", "content", "created_at", "type", "m_type", "is_read", "gateway_id");
    }
}
