/*
 * Robolectric tests of push handling. push feeds a JSON payload to PushManager.deliver, checks
 * that the returned intent targets GeTuiIntentService and runs that service by hand. notifications
 * reads everything the NotificationManager shadow holds. The tests then check the effects: an
 * alarm notification, the message dot, WarnPushDialog and the stop_voice command it sends, device
 * and sensor-reading pushes refreshing open screens, a doorbell ring opening CatEyeCallActivity,
 * and which payloads produce no notification. Server records are changed under the StandInServer
 * class lock before a push, so the app's follow-up requests find them.
 */
package com.selnolix.safe.kangjia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.PushManager;
import com.selnolix.safe.AppTestBase;
import com.selnolix.safe.MainActivity;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.device.DeviceFragment;
import com.selnolix.safe.kangjia.device.activity.HumitureDevInfoActivity;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.device.cateye.activity.CatEyeCallActivity;
import com.selnolix.safe.standin.StandInServer;
import com.selnolix.safe.standin.State;
import com.selnolix.safe.widget.WarnPushDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PushTest extends AppTestBase {

    /** Delivers the payload through the push stand-in and runs the intent service it starts. */
    private static void push(String json) {
        Intent sent = PushManager.getInstance().deliver(RuntimeEnvironment.getApplication(), json.getBytes(StandardCharsets.UTF_8));
        assertEquals(GeTuiIntentService.class.getName(), sent.getComponent().getClassName());
        // create then startCommand (flags 0, start id 1) runs the service as one start would.
        Robolectric.buildService(GeTuiIntentService.class, sent).create().startCommand(0, 1);
        idle();
    }

    private static List<Notification> notifications() {
        Application app = RuntimeEnvironment.getApplication();
        // The list holds every notification posted so far in the test, so get(0) is the first one.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushedAlarmNotifiesLightsTheDotAndItsDialogSilencesTheGateway() throws Exception {
        synchronized (StandInServer.class) {
            // Marking every message read first makes the dot start hidden, so only the pushed
            // alarm can light it.
            StandInServer.state().list("messages").forEach(m -> m.addProperty("is_read", 1));
        }
        signInDemo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dot = main.findViewById(R.id.message_dot);
        idle();
        assertEquals(View.GONE, dot.getVisibility());

        String alarm = "{\"id\":\"4\",\"user_id\":\"1\",\"type\":\"2\",\"m_type\":\"6\",\"title\":\"烟雾报警\","
                + "\"content\":\"客厅烟雾浓度超标\",\"created_at\":\"2024-06-02 20:00:00\",\"gateway_id\":\"2\",\"is_read\":0}";
        synchronized (StandInServer.class) {
            // The alarm is added to the server as unread message 4 as well as pushed, so a reload
            // after the push finds it.
            StandInServer.state().add("messages", JsonParser.parseString(alarm).getAsJsonObject());
        }
        push(alarm);
        assertTrue(PushManager.getInstance().getFeedback().get(0).endsWith("/90001"));
        assertEquals("烟雾报警", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        waitFor(() -> dot.getVisibility() == View.VISIBLE);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WarnPushDialog && dialog.isShowing());
        assertEquals("客厅烟雾浓度超标", ((TextView) dialog.findViewById(R.id.dialog_push_warn_tv_content)).getText().toString());
        View end = dialog.findViewById(R.id.dialog_push_warn_btn_end);
        // The end button starts disabled. Four seconds of main-looper time must be enough to
        // enable it.
        assertFalse(end.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(end.isEnabled());
        end.performClick();
        waitFor(() -> !dialog.isShowing());
        synchronized (StandInServer.class) {
            State st = StandInServer.state();
            // The last command recorded must be stop_voice for gateway 2, the alarm's gateway_id.
            JsonObject last = st.list("commands").get(st.list("commands").size() - 1);
            assertEquals("stop_voice", State.s(last, "command"));
            assertEquals("2", State.s(last, "gateway_id"));
        }
    }

    @Test
    public void pushedDeviceAndReadingsRefreshTheirScreens() throws Exception {
        signInDemo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_device);
        View devices = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceFragment) devices = f.getView();
        }
        View tab = devices;
        waitFor(() -> texts(tab).contains("前门门磁"));
        quiet(); // the tab's first show refreshes twice: a late answer would bring back the list before the push
        synchronized (StandInServer.class) {
            // deepCopy keeps device 3's own record unchanged while the copy gets id 9 and a new
            // name.
            JsonObject d = StandInServer.state().find("devices", "3").deepCopy();
            d.addProperty("id", "9");
            d.addProperty("device_name", "后门门磁");
            StandInServer.state().list("devices").add(0, d); // first row: on screen
        }
        push("{\"type\":\"1\",\"m_type\":\"1\",\"title\":\"设备绑定成功\",\"content\":\"后门门磁已绑定\"}");
        waitFor(() -> {
            later(16); // a frame: the list lays out its new rows
            return texts(tab).contains("后门门磁");
        });

        DeviceInfo info;
        synchronized (StandInServer.class) {
            // Device 4's record is turned into a DeviceInfo with the server's Gson and passed as
            // the screen's device_info extra.
            info = StandInServer.GSON.fromJson(StandInServer.state().find("devices", "4"), DeviceInfo.class);
        }
        HumitureDevInfoActivity humiture = Robolectric.buildActivity(HumitureDevInfoActivity.class,
                new Intent().putExtra("device_info", info)).setup().get();
        TextView temperature = humiture.findViewById(R.id.activity_safe_info_tv_temperature);
        TextView humidity = humiture.findViewById(R.id.activity_safe_info_tv_humidity);
        waitFor(() -> temperature.getText().length() > 0);
        // m_type 10 carries the temperature and 11 the humidity, as the field each value appears
        // in shows.
        push("{\"type\":\"2\",\"m_type\":\"10\",\"value\":\"31.5\"}");
        push("{\"type\":\"2\",\"m_type\":\"11\",\"value\":\"77\"}");
        waitFor(() -> temperature.getText().toString().startsWith("31.5"));
        assertTrue(humidity.getText().toString().startsWith("77"));
    }

    @Test
    public void doorbellRingOpensTheCallScreenWithItsPicture() throws Exception {
        signInDemo();
        // The ring payload is the data object of the server's cateye/ring answer for this device
        // id, pushed as it is.
        push(post("cateye/ring", "deviceId=ke01a1000001").getAsJsonObject("data").toString());
        // No activity is open, so the call screen is started from the application context and read
        // from its shadow.
        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CatEyeCallActivity.class.getName(), ring.getComponent().getClassName());
        CatEyeCallActivity call = Robolectric.buildActivity(CatEyeCallActivity.class, ring).setup().get();
        ImageView picture = call.findViewById(R.id.iv_image);
        waitFor(() -> {
            later(200); // Picasso hands on finished loads in batches after 200 ms
            return picture.getDrawable() != null;
        });
        // the home screen is not open, so the IM has not listed the user's doorbells yet
        click(call, R.id.ibtn_accept);
        assertTrue(call.isFinishing());
    }

    @Test
    public void noNotificationWhenSignedOutAndTypeFiveOrMoreIgnored() throws Exception {
        // Signed out, a type 1 push with a kind gives no notification.
        push("{\"type\":\"1\",\"m_type\":\"2\",\"title\":\"系统通知\",\"content\":\"内容\"}");
        assertTrue(notifications().isEmpty());
        signInDemo();
        // Signed in, type 5 is still dropped.
        push("{\"type\":\"5\",\"m_type\":\"2\",\"title\":\"系统通知\",\"content\":\"内容\"}");
        assertTrue(notifications().isEmpty());
        push("{\"type\":\"1\",\"title\":\"系统通知\",\"content\":\"内容\"}"); // no kind: no notification
        assertTrue(notifications().isEmpty());
        // Type 3 with m_type 2 is the first push here that notifies, so it is the only
        // notification present.
        push("{\"type\":\"3\",\"m_type\":\"2\",\"title\":\"系统公告\",\"content\":\"内容\"}");
        assertEquals("系统公告", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
