// Stand-in for the app's back-end server: accounts. Verification codes, password and third-party
// login, password reset, phone binding, registration and user/me.
package com.selnolix.safe.standin;

import com.google.gson.JsonObject;

import static com.selnolix.safe.standin.State.empty;
import static com.selnolix.safe.standin.State.s;

public final class UserApi {
    private UserApi() {
    }

    static void register(Routes r) {
        r.add("user/send_verify_code", UserApi::sendVerifyCode);
        r.add("user/login", UserApi::login);
        r.add("user/retake_password", UserApi::retakePassword);
        r.add("user/bind_mobile", UserApi::bindMobile);
        r.add("user/register", UserApi::signUp);
        r.add("user/me", req -> info(req.state(), req.user()));
    }

    /** mobile, is_voice ("1" call / "0" SMS), zone_code: a new code per mobile, written to the log. */
    static Object sendVerifyCode(Req req) {
        req.state().newCode(mobile(req));
        return null;
    }

    /**
     * type "0" (or none): mobile + password. Any other type: third-party login by openid (or, for
     * the int-typed client, authorization_code standing for it) bound to that type; none -> -3.
     */
    static Object login(Req req) {
        State st = req.state();
        String type = req.param("type", "0");
        JsonObject u;
        if (type.equals("0")) {
            u = st.findBy("users", "mobile", req.param("mobile"));
            String password = req.param("password");
            if (u == null || password == null || !password.equals(s(u, "password"))) {
                throw new ApiError(1, "账号或密码错误");
            }
        } else {
            String openid = req.param("openid", req.param("authorization_code"));
            if (empty(openid)) throw new ApiError(1, "缺少参数 openid");
            u = null;
            for (JsonObject o : st.list("users")) if (openid.equals(s(openids(o), type))) u = o;
            if (u == null) throw new ApiError(-3, "该账号未绑定手机号");
        }
        if (req.has("token")) u.addProperty("push_token", req.param("token"));
        return loginData(st, u);
    }

    /** mobile, password, verify: sets a new password. */
    static Object retakePassword(Req req) {
        State st = req.state();
        String mobile = mobile(req);
        JsonObject u = st.findBy("users", "mobile", mobile);
        if (u == null) throw new ApiError(1, "该手机号未注册");
        String password = req.must("password");
        st.checkCode(mobile, req.param("verify"));
        u.addProperty("password", password);
        return null;
    }

    /**
     * openid, type, mobile, password, verify: binds the third-party account to the user with that
     * mobile (whose password becomes the one given, the code proving the phone), or creates that user.
     */
    static Object bindMobile(Req req) {
        State st = req.state();
        String mobile = mobile(req);
        String password = req.must("password");
        st.checkCode(mobile, req.param("verify"));
        JsonObject u = st.findBy("users", "mobile", mobile);
        if (u == null) u = newUser(st, mobile, password);
        u.addProperty("password", password);
        String openid = req.param("openid"), type = req.param("type");
        if (!empty(openid) && !empty(type)) {
            for (JsonObject o : st.list("users")) if (openid.equals(s(openids(o), type))) openids(o).remove(type);
            openids(u).addProperty(type, openid);
        }
        return null;
    }

    /** mobile, password, verify: creates the account. */
    static Object signUp(Req req) {
        State st = req.state();
        String mobile = mobile(req);
        if (st.findBy("users", "mobile", mobile) != null) throw new ApiError(1, "该手机号已注册");
        String password = req.must("password");
        st.checkCode(mobile, req.param("verify"));
        newUser(st, mobile, password);
        return null;
    }

    // ---- shared helpers ----

    /** The "mobile" parameter, which must be 11 digits. */
    public static String mobile(Req req) {
        String m = req.param("mobile");
        if (m == null || !m.matches("\\d{11}")) throw new ApiError(1, "手机号格式不正确");
        return m;
    }

    /** A new user record with the defaults the seed users have. */
    public static JsonObject newUser(State st, String mobile, String password) {
        JsonObject u = new JsonObject();
        u.addProperty("id", st.nextId("users"));
        u.addProperty("mobile", mobile);
        u.addProperty("password", password);
        u.addProperty("nickname", "用户" + mobile.substring(mobile.length() - 4));
        u.addProperty("head_pic", "");
        u.addProperty("address", "");
        u.addProperty("type", "1");
        u.addProperty("is_sms_alarm", false);
        u.addProperty("is_phone_alarm", false);
        u.addProperty("is_operate_device_auth", false);
        u.addProperty("device_auth_password", "");
        u.add("openids", new JsonObject());
        u.addProperty("created_at", State.now());
        return st.add("users", u);
    }

    /** The user's {login type: openid} map. */
    public static JsonObject openids(JsonObject u) {
        if (!u.has("openids") || !u.get("openids").isJsonObject()) u.add("openids", new JsonObject());
        return u.getAsJsonObject("openids");
    }

    /** user/login's data: a new access_token plus the user (LoginBean.data and the User bean's fields). */
    public static JsonObject loginData(State st, JsonObject u) {
        JsonObject d = State.pick(u, "id", "nickname", "mobile", "head_pic", "type");
        d.addProperty("access_token", st.newToken(u));
        d.addProperty("name", s(u, "nickname"));
        d.addProperty("tel", s(u, "mobile"));
        d.addProperty("status", 1);
        d.addProperty("created_at", System.currentTimeMillis() / 1000);
        return d;
    }

    /**
     * UserInfoBean's shape. Counts: devices and gateways the user owns (user_id), and the distinct
     * devices the user shares out (collection "shares", owner_id).
     */
    public static JsonObject info(State st, JsonObject u) {
        String id = s(u, "id");
        JsonObject d = new JsonObject();
        for (String f : new String[]{"id", "head_pic", "nickname", "mobile", "address", "type"}) {
            String v = s(u, f);
            d.addProperty(f, v == null ? "" : v);
        }
        d.addProperty("device_count", String.valueOf(st.where("devices", "user_id", id).size()));
        d.addProperty("gateway_count", String.valueOf(st.where("gateways", "user_id", id).size()));
        d.addProperty("share_device_count", String.valueOf(st.where("shares", "owner_id", id).stream()
                .map(x -> s(x, "device_id")).distinct().count()));
        d.addProperty("is_operate_device_auth", State.b(u, "is_operate_device_auth"));
        d.addProperty("has_device_auth_password", !empty(s(u, "device_auth_password")));
        d.addProperty("is_sms_alarm", State.b(u, "is_sms_alarm"));
        d.addProperty("is_phone_alarm", State.b(u, "is_phone_alarm"));
        return d;
    }
}
