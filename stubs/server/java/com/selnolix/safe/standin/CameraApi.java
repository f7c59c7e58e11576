// Stand-in for the app's back-end server: the camera endpoints. camera/detail lists a camera's
// preset slots (collection "camera_presets": device_id, placeNum, placeName, imagePath),
// camera/add_update adds or renames a slot with its picture, device/camera_update_password keeps the
// camera's new login password (conn_pwd), index/upload keeps a picture (served by upload/pic).
// Adding, renaming and deleting the camera itself are device/add (GatewayApi), device/update and
// device/del (DeviceApi).
package com.selnolix.safe.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.selnolix.safe.standin.State.s;

final class CameraApi {
    private CameraApi() {
    }

    static void register(Routes r) {
        r.add("camera/detail", req -> {
            JsonObject d = DeviceApi.visible(req, req.must("device_id"));
            JsonArray list = new JsonArray();
            for (JsonObject p : req.state().where("camera_presets", "device_id", s(d, "id"))) {
                list.add(State.pick(p, "placeNum", "placeName", "imagePath"));
            }
            JsonObject out = new JsonObject();
            out.addProperty("device_name", s(d, "device_name"));
            out.add("list", list);
            return out;
        });
        r.add("camera/add_update", req -> {
            JsonObject d = DeviceApi.mine(req, req.must("device_id"));
            String num = req.must("placeNum"), name = req.must("placeName").trim();
            int n;
            try {
                n = Integer.parseInt(num);
            } catch (NumberFormatException e) {
                n = 0;
            }
            if (n < 1 || n > 5) throw new ApiError(1, "预置点位置错误");
            if (name.isEmpty()) throw new ApiError(1, "预置点名称不能为空");
            JsonObject p = null;
            for (JsonObject o : req.state().where("camera_presets", "device_id", s(d, "id"))) {
                if (num.equals(s(o, "placeNum"))) p = o;
            }
            if (p == null) {
                p = new JsonObject();
                p.addProperty("device_id", s(d, "id"));
                p.addProperty("placeNum", num);
                req.state().add("camera_presets", p);
            }
            p.addProperty("placeName", name);
            p.addProperty("imagePath", req.param("imagePath", ""));
            return null;
        });
        r.add("device/camera_update_password", req -> {
            JsonObject d = DeviceApi.mine(req, req.must("device_id"));
            String pwd = req.must("conn_pwd");
            if (pwd.length() < 5) throw new ApiError(1, "密码不能少于5位");
            d.addProperty("conn_pwd", pwd);
            return null;
        });
        r.add("index/upload", req -> {
            req.user();
            Req.FilePart f = req.file("pic");
            if (f == null || f.bytes().length == 0) throw new ApiError(1, "请选择图片");
            JsonObject out = new JsonObject();
            out.addProperty("url", UserCentreApi.keep(req.state(), f));
            return out;
        });
    }
}
