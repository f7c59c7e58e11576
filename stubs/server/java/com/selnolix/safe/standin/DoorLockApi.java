// Stand-in for the app's back-end server: endpoints for door locks and safe boxes (the operation
// password device/auth_*, device/open, close, check_status, set_alarm, config_alarm, door_type_list;
// commands are kept in "device_commands" and told in the device's history) and for data cards
// (mobile_data/*): each gateway's SIM card (card_id = the gateway's code, expiring at its
// expire_at), the plans ("data_packages") and the orders ("pay_orders": status "0" unpaid, "1"
// paid; a paid order is applied to its card by pay_check).
package com.selnolix.safe.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.selnolix.safe.standin.State.empty;
import static com.selnolix.safe.standin.State.s;

final class DoorLockApi {
    private DoorLockApi() {
    }

    static void register(Routes r) {
        r.add("device/auth_add", DoorLockApi::authAdd);
        r.add("device/auth_check", req -> {
            checkPassword(req.user(), req.param("password"));
            return null;
        });
        r.add("device/auth_update", DoorLockApi::authUpdate);
        r.add("device/open", req -> command(req, "open"));
        r.add("device/close", req -> command(req, "close"));
        r.add("device/check_status", req -> ShareApi.view(req.state(), ShareApi.device(req, req.must("device_id")), req.userId()));
        r.add("device/set_alarm", DoorLockApi::setAlarm);
        r.add("device/config_alarm", DoorLockApi::setAlarm);
        r.add("device/door_type_list", req -> {
            List<JsonObject> types = new ArrayList<>();
            req.state().findBy("device_types", "name", "智能门锁").getAsJsonArray("list").forEach(e -> types.add(e.getAsJsonObject()));
            return page(types, 0, 0);
        });
        r.add("mobile_data/card_list", DoorLockApi::cardList);
        r.add("mobile_data/package_list", req -> page(req.state().list("data_packages"), 0, 0));
        r.add("mobile_data/pay", DoorLockApi::pay);
        r.add("mobile_data/pay_check", DoorLockApi::payCheck);
        r.add("mobile_data/pay_log_list", DoorLockApi::payLog);
    }

    // ---- operation password ----

    /** password: the first operation password; one already set is changed only by auth_update. */
    static Object authAdd(Req req) {
        JsonObject u = req.user();
        String password = req.must("password");
        if (!empty(s(u, "device_auth_password"))) throw new ApiError(1, "操作密码已设置");
        u.addProperty("device_auth_password", password);
        return Routes.Reply.ok("设置成功", null);
    }

    /** is_auth 1/0: asking for the password before door operations; or verify + password: a new password, the SMS code proving the phone. */
    static Object authUpdate(Req req) {
        JsonObject u = req.user();
        if (req.has("is_auth")) {
            boolean on = req.intParam("is_auth", 0) == 1;
            if (on && empty(s(u, "device_auth_password"))) throw new ApiError(1, "请先设置操作密码");
            u.addProperty("is_operate_device_auth", on);
        } else {
            String password = req.must("password");
            req.state().checkCode(s(u, "mobile"), req.param("verify"));
            u.addProperty("device_auth_password", password);
        }
        return Routes.Reply.ok("设置成功", null);
    }

    static void checkPassword(JsonObject u, String password) {
        String stored = s(u, "device_auth_password");
        if (empty(stored) || !stored.equals(password)) throw new ApiError(1, "操作密码错误");
    }

    // ---- lock commands ----

    /** device_id, type (1 first / 2 second lock body, no other): refused with -6 while the gateway's data card has expired. */
    static Object command(Req req, String command) {
        State st = req.state();
        JsonObject d = ShareApi.device(req, req.must("device_id"));
        String type = req.param("type", "1");
        if (!type.equals("1") && !type.equals("2")) throw new ApiError(1, "锁编号错误");
        JsonObject gw = gateway(st, d);
        if (gw != null && expired(s(gw, "expire_at"))) throw new ApiError(-6, "网关流量卡已到期");
        record(req, d, command, type);
        DeviceApi.trace(st, d, command.equals("open") ? "远程开锁" : "远程关锁");
        d.addProperty("state", command.equals("open"));
        return null;
    }

    /** device_id ("0": all of the user's own devices), alarm (config_alarm: is_alarm) 1 arms / 0 disarms. */
    static Object setAlarm(Req req) {
        State st = req.state();
        String id = req.must("device_id");
        boolean alarm = req.intParam("alarm", req.intParam("is_alarm", 0)) == 1;
        List<JsonObject> devices = id.equals("0") ? st.where("devices", "user_id", req.userId())
                : Collections.singletonList(ShareApi.device(req, id));
        for (JsonObject d : devices) {
            d.addProperty("is_alarm", alarm);
            record(req, d, alarm ? "arm" : "disarm", null);
            DeviceApi.trace(st, d, alarm ? "已布防" : "已撤防");
        }
        return null;
    }

    private static void record(Req req, JsonObject d, String command, String type) {
        JsonObject c = new JsonObject();
        c.addProperty("device_id", s(d, "id"));
        c.addProperty("user_id", req.userId());
        c.addProperty("command", command);
        c.addProperty("type", type);
        c.addProperty("created_at", State.now());
        req.state().add("device_commands", c);
    }

    // ---- data cards ----

    /** The data cards of the user's gateways. */
    static Object cardList(Req req) {
        List<JsonObject> cards = new ArrayList<>();
        for (JsonObject gw : req.state().where("gateways", "user_id", req.userId())) {
            JsonObject c = new JsonObject();
            c.addProperty("gateway_id", s(gw, "id"));
            c.addProperty("card_id", s(gw, "code"));
            c.addProperty("is_expire", expired(s(gw, "expire_at")));
            c.addProperty("expire_at", s(gw, "expire_at"));
            cards.add(c);
        }
        return page(cards, req.intParam("offset", 0), req.intParam("size", 10));
    }

    /** package_id, card_id, pay_type (1 WeChat / 2 Alipay): a new unpaid order. */
    static Object pay(Req req) {
        State st = req.state();
        JsonObject pkg = st.need("data_packages", req.must("package_id"), "套餐不存在");
        JsonObject gw = card(req, req.must("card_id"));
        String payType = req.must("pay_type");
        if (!payType.equals("1") && !payType.equals("2")) throw new ApiError(1, "不支持的支付方式");
        JsonObject o = new JsonObject();
        o.addProperty("id", st.nextId("pay_orders"));
        o.addProperty("user_id", req.userId());
        o.addProperty("out_trade_no", "DC" + State.now().replaceAll("\\D", "") + s(o, "id"));
        o.addProperty("gateway_id", s(gw, "id"));
        o.addProperty("card_id", s(gw, "code"));
        o.addProperty("package_id", s(pkg, "id"));
        o.addProperty("month", s(pkg, "month"));
        o.addProperty("fee", s(pkg, "fee"));
        o.addProperty("pay_type", payType);
        o.addProperty("status", "0");
        o.addProperty("created_at", State.now());
        st.add("pay_orders", o);
        JsonObject r = State.pick(o, "out_trade_no");
        if (payType.equals("2")) {
            r.addProperty("order_info", "out_trade_no=" + s(o, "out_trade_no") + "&total_amount=" + s(o, "fee")
                    + "&subject=" + s(o, "card_id") + " " + s(o, "month") + "个月");
        }
        return r;
    }

    /** out_trade_no: a paid order renews its card by its months (from its expiry, or from today once expired); an unpaid one is refused. */
    static Object payCheck(Req req) {
        State st = req.state();
        JsonObject o = st.findBy("pay_orders", "out_trade_no", req.must("out_trade_no"));
        if (o == null || !req.userId().equals(s(o, "user_id"))) throw new ApiError(1, "订单不存在");
        if (!"1".equals(s(o, "status"))) throw new ApiError(1, "订单未支付");
        if (empty(s(o, "expire_at"))) {
            JsonObject gw = st.need("gateways", s(o, "gateway_id"), "流量卡不存在");
            LocalDate from = expired(s(gw, "expire_at")) ? LocalDate.now() : LocalDate.parse(s(gw, "expire_at"));
            String expireAt = from.plusMonths(State.i(o, "month", 0)).toString();
            gw.addProperty("expire_at", expireAt);
            for (JsonObject d : st.list("devices")) {
                if (d.has("gateway") && d.get("gateway").isJsonObject() && s(gw, "id").equals(s(d.getAsJsonObject("gateway"), "id"))) {
                    d.getAsJsonObject("gateway").addProperty("expire_at", expireAt);
                }
            }
            o.addProperty("expire_at", expireAt);
        }
        return Routes.Reply.ok("充值成功，流量卡" + s(o, "expire_at") + "到期", null);
    }

    /** gateway_id (empty: all of the user's cards): the applied orders, newest first. */
    static Object payLog(Req req) {
        String gatewayId = req.param("gateway_id", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : req.state().where("pay_orders", "user_id", req.userId())) {
            if (empty(s(o, "expire_at")) || !(gatewayId.isEmpty() || gatewayId.equals(s(o, "gateway_id")))) continue;
            rows.add(0, State.pick(o, "id", "card_id", "month", "fee", "pay_type", "status", "created_at", "expire_at"));
        }
        return page(rows, req.intParam("offset", 0), req.intParam("size", 10));
    }

    // ---- helpers ----

    /** The user's gateway whose code is card_id. */
    private static JsonObject card(Req req, String cardId) {
        JsonObject gw = req.state().findBy("gateways", "code", cardId);
        if (gw == null || !req.userId().equals(s(gw, "user_id"))) throw new ApiError(1, "流量卡不存在");
        return gw;
    }

    /** The gateway record the device hangs on, or null. */
    private static JsonObject gateway(State st, JsonObject d) {
        if (!d.has("gateway") || !d.get("gateway").isJsonObject()) return null;
        return st.find("gateways", s(d.getAsJsonObject("gateway"), "id"));
    }

    /** True when the "yyyy-MM-dd" date is before today. */
    private static boolean expired(String date) {
        return !empty(date) && LocalDate.parse(date).isBefore(LocalDate.now());
    }

    /** {size: items in this page, offset, list} (size 0: all). */
    private static JsonObject page(List<JsonObject> all, int offset, int size) {
        JsonArray list = new JsonArray();
        State.page(all, offset, size).forEach(list::add);
        JsonObject r = new JsonObject();
        r.addProperty("size", list.size());
        r.addProperty("offset", offset);
        r.add("list", list);
        return r;
    }
}
