// Stand-in for the app's back-end server: the user centre. Profile (user/update_info with nickname,
// address, the alarm flags or a photo part; user/update_head; user/update_mobile; user/update_password), customer
// service, about/urls (and the pages it names, about/page), install records, feedback (multipart,
// its images kept), problems (FAQ), versions and the update check. Uploaded pictures are kept in
// the collection "pictures" and served by upload/pic?id=N.
package com.selnolix.safe.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static com.selnolix.safe.standin.State.empty;
import static com.selnolix.safe.standin.State.s;

final class UserCentreApi {
    /** version/check's os value for Android. */
    static final String OS_ANDROID = "1";

    private UserCentreApi() {
    }

    static void register(Routes r) {
        r.add("user/update_info", UserCentreApi::updateInfo);
        r.add("user/update_head", req -> {
            req.user().addProperty("head_pic", req.must("head_pic"));
            return Routes.Reply.ok("修改成功", null);
        });
        r.add("user/update_mobile", UserCentreApi::updateMobile);
        r.add("user/update_password", req -> {
            State st = req.state();
            String mobile = UserApi.mobile(req);
            JsonObject u = st.findBy("users", "mobile", mobile);
            if (u == null) throw new ApiError(1, "该手机号未注册");
            String password = req.must("password");
            st.checkCode(mobile, req.param("verify"));
            u.addProperty("password", password);
            return null;
        });
        r.add("customer_service/list", req -> page(req, req.state().list("customer_service")));
        r.add("about/urls", UserCentreApi::aboutUrls);
        r.add("about/page", req -> {
            String type = req.must("type");
            JsonObject page = req.state().obj("about_urls").getAsJsonObject(type);
            if (page == null) throw new ApiError(1, "页面不存在");
            String html = "<html><body><h3>" + s(page, "title") + "</h3><p>" + s(page, "content") + "</p></body></html>";
            return new Routes.Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
        r.add("upload/pic", req -> {
            JsonObject p = req.state().need("pictures", req.must("id"), "图片不存在");
            return new Routes.Raw(200, s(p, "content_type"), Base64.getDecoder().decode(s(p, "bytes")));
        });
        r.add("install_record/list", req -> page(req, newestFirst(req.state().where("install_records", "user_id", req.userId()))));
        r.add("install_record/add", req -> {
            JsonObject rec = new JsonObject();
            rec.addProperty("user_id", req.userId());
            rec.addProperty("name", req.must("name"));
            rec.addProperty("mobile", req.must("mobile"));
            rec.addProperty("address", req.must("address"));
            rec.addProperty("description", req.param("description"));
            rec.addProperty("created_at", State.now());
            req.state().add("install_records", rec);
            return Routes.Reply.ok("提交成功", null);
        });
        r.add("feedback/list", req -> page(req, newestFirst(req.state().where("feedback", "user_id", req.userId()))));
        r.add("feedback/add", UserCentreApi::addFeedback);
        r.add("problem/list", req -> {
            req.user();
            return page(req, req.state().list("problems"));
        });
        r.add("version/list", req -> page(req, newestFirst(req.state().where("versions", "os", OS_ANDROID))));
        r.add("version/check", UserCentreApi::checkVersion);
    }

    /** nickname, address, is_sms_alarm, is_phone_alarm and/or a photo file part: sets what is sent. */
    static Object updateInfo(Req req) {
        JsonObject u = req.user();
        if (req.params().containsKey("nickname")) {
            String nickname = req.param("nickname", "").trim();
            if (nickname.isEmpty()) throw new ApiError(1, "昵称不能为空");
            u.addProperty("nickname", nickname);
        }
        if (req.params().containsKey("address")) u.addProperty("address", req.param("address", ""));
        for (String flag : new String[]{"is_sms_alarm", "is_phone_alarm"}) {
            if (req.has(flag)) u.addProperty(flag, "1".equals(req.param(flag)) || "true".equals(req.param(flag)));
        }
        if (!req.files().isEmpty()) u.addProperty("head_pic", keep(req.state(), req.files().get(0)));
        return Routes.Reply.ok("修改成功", null);
    }

    /** mobile (the new one), password (the current one), verify (the code sent to the new mobile). */
    static Object updateMobile(Req req) {
        State st = req.state();
        JsonObject u = req.user();
        String mobile = UserApi.mobile(req);
        if (!req.must("password").equals(s(u, "password"))) throw new ApiError(1, "密码错误");
        JsonObject other = st.findBy("users", "mobile", mobile);
        if (other != null && other != u) throw new ApiError(1, "该手机号已注册");
        st.checkCode(mobile, req.param("verify"));
        u.addProperty("mobile", mobile);
        return Routes.Reply.ok("修改成功", null);
    }

    /** The seed's about_urls, each page's url made absolute (a relative one names a page of this server). */
    static Object aboutUrls(Req req) {
        JsonObject urls = req.state().obj("about_urls").deepCopy();
        for (String key : urls.keySet()) {
            JsonObject page = urls.getAsJsonObject(key);
            page.addProperty("url", abs(s(page, "url")));
        }
        return urls;
    }

    /** content and the file parts pic1..picN: a feedback record whose pic lists the kept images' urls. */
    static Object addFeedback(Req req) {
        String content = req.param("content", "").trim();
        if (content.isEmpty() && req.files().isEmpty()) throw new ApiError(1, "请输入反馈内容");
        JsonObject fb = new JsonObject();
        fb.addProperty("user_id", req.userId());
        fb.addProperty("content", content);
        JsonArray pics = new JsonArray();
        for (Req.FilePart f : req.files()) pics.add(keep(req.state(), f));
        fb.add("pic", pics);
        fb.addProperty("created_at", State.now());
        req.state().add("feedback", fb);
        return Routes.Reply.ok("提交成功", null);
    }

    /** os, version_num: the newest version of that os when it is newer than version_num, else null. */
    static Object checkVersion(Req req) {
        String current = req.must("version_num");
        JsonObject newest = null;
        for (JsonObject v : req.state().where("versions", "os", req.param("os", OS_ANDROID))) {
            if (newest == null || compare(s(v, "number"), s(newest, "number")) > 0) newest = v;
        }
        if (newest == null || compare(s(newest, "number"), current) <= 0) return Routes.Reply.ok("已是最新版本", null);
        JsonObject d = new JsonObject();
        d.addProperty("version_num", s(newest, "number"));
        d.addProperty("content", s(newest, "content"));
        d.addProperty("url", abs(s(newest, "url")));
        d.addProperty("upgrade_type", State.i(newest, "upgrade_type", 1));
        return d;
    }

    /** Dotted version numbers compared part by part ("1.10" > "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0, q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /** Keeps an uploaded picture; returns the url that serves it. */
    static String keep(State st, Req.FilePart f) {
        JsonObject p = new JsonObject();
        p.addProperty("name", f.filename());
        p.addProperty("content_type", empty(f.contentType()) ? "application/octet-stream" : f.contentType());
        p.addProperty("bytes", Base64.getEncoder().encodeToString(f.bytes()));
        st.add("pictures", p);
        return base() + "upload/pic?id=" + s(p, "id");
    }

    /** A relative url names a page of this server. */
    static String abs(String url) {
        return url == null || url.startsWith("http") ? url : base() + url;
    }

    static String base() {
        return System.getProperty("api.base.url", "http://127.0.0.1/");
    }

    /** A copy with the last added first. */
    static List<JsonObject> newestFirst(List<JsonObject> l) {
        List<JsonObject> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    /** ListInfo's shape: {size (of this page), offset, list}, by the offset and size parameters. */
    static JsonObject page(Req req, List<JsonObject> all) {
        int offset = req.intParam("offset", 0);
        JsonArray list = new JsonArray();
        State.page(all, offset, req.intParam("size", 10)).forEach(list::add);
        JsonObject r = new JsonObject();
        r.addProperty("size", list.size());
        r.addProperty("offset", offset);
        r.add("list", list);
        return r;
    }
}
