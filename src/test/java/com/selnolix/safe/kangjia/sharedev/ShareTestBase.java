package com.selnolix.safe.kangjia.sharedev;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.selnolix.safe.AppTestBase;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.standin.StandInServer;
import com.selnolix.safe.standin.State;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.robolectric.Robolectric;

/** Sign-in of either account, rows of a RecyclerView, the shares the server keeps. */
abstract class ShareTestBase extends AppTestBase {
    static final String SECOND_MOBILE = "13900000000";

    /** Signs in as the sign-in screen does and fills UserBean from user/me as the user tab does. */
    static void signIn(String mobile) throws Exception {
        JsonObject reply = post("user/login", "type=0&mobile=" + mobile + "&password=" + DEMO_PASSWORD);
        String token = reply.getAsJsonObject("data").get("access_token").getAsString();
        LoginUserBean.getInstance().setLogin(true);
        LoginUserBean.getInstance().setAccess_token(token);
        LoginUserBean.getInstance().save();
        JsonObject me = post("user/me", "x-access-token=" + token).getAsJsonObject("data");
        UserBean.getInstance().setId(me.get("id").getAsString());
        UserBean.getInstance().setNickname(me.get("nickname").getAsString());
        UserBean.getInstance().save();
    }

    /** The demo account shares its device with the second account (is_push on, no records). */
    static void demoSharesDevice(String deviceId) throws Exception {
        String token = post("user/login", "type=0&mobile=" + DEMO_MOBILE + "&password=" + DEMO_PASSWORD)
                .getAsJsonObject("data").get("access_token").getAsString();
        post("index.php/device/share", "x-access-token=" + token + "&device_id=" + deviceId + "&user_id=2&is_push=1&record_user_id=-1");
    }

    static List<JsonObject> shares() {
        return server(st -> new ArrayList<>(st.list("shares")));
    }

    /** Reads the server's state while it holds still. */
    static <T> T server(Function<State, T> read) {
        synchronized (StandInServer.class) {
            return read.apply(StandInServer.state());
        }
    }


    /** Taps the right button of the confirm popup that is showing. */
    static void confirmPopup() {
        PopupWindow popup = popup();
        popup.getContentView().findViewById(R.id.tv_right).performClick();
        idle();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
