/*
 * Tests sensor and air monitor screens opened from the devices tab: a door sensor's battery and
 * name, a temperature and humidity sensor's readings and their update through an RxBus event, and
 * the air monitor's readings, refresh, history, settings, gateway page and deletion. Row positions
 * pick the device: 2 is the door sensor, 3 the humiture sensor and 4 the air monitor with server
 * id "5". Values the app saves are read back from the server's pm_monitors record through param,
 * and sent commands through command.
 */
package com.selnolix.safe.kangjia.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.device.activity.DeviceGatewayInfoActivity;
import com.selnolix.safe.kangjia.device.activity.HumitureDevInfoActivity;
import com.selnolix.safe.kangjia.device.activity.PM25DeviceInfoActivity;
import com.selnolix.safe.kangjia.device.activity.PMChooseDevicelnfoHistoryActivity;
import com.selnolix.safe.kangjia.device.activity.PMDeviceInfoHistoryActivity;
import com.selnolix.safe.kangjia.device.activity.PMDeviceSettingActivity;
import com.selnolix.safe.kangjia.device.activity.SafeDevInfoActivity;
import com.selnolix.safe.kangjia.event.HumitureDevEvent;
import com.selnolix.safe.standin.StandInServer;
import com.selnolix.safe.standin.State;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.widget.CircleProgressView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SensorAndAirTest extends DeviceTestBase {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void sensorShowsBatteryAndHumitureShowsReadings() throws Exception {
        openDevices(7, st -> { });
        SafeDevInfoActivity door = Robolectric.buildActivity(SafeDevInfoActivity.class, tapRow(2)).setup().get();
        // A battery of 70 shows both as text and as the circle's progress; the door sensor hides
        // its parameter icon.
        waitFor(() -> text(door, R.id.activity_safe_info_tv_power).equals("电量：70%"));
        assertEquals(70, ((CircleProgressView) door.findViewById(R.id.activity_safe_info_pb_power)).getProgress());
        assertEquals("前门门磁", text(door, R.id.activity_safe_info_tv_name));
        assertFalse(door.findViewById(R.id.activity_safe_info_img_parameter).isShown());

        // Tapping row 3 of the same list starts the humiture screen while main still holds the
        // list.
        HumitureDevInfoActivity humiture = Robolectric.buildActivity(HumitureDevInfoActivity.class, tapRow(3)).setup().get();
        waitFor(() -> text(humiture, R.id.activity_safe_info_tv_temperature).equals("23.5 ℃"));
        assertEquals("46 %", text(humiture, R.id.activity_safe_info_tv_humidity));
        assertEquals("电量：95%", text(humiture, R.id.activity_safe_info_tv_power));
        // An event carrying a temperature of "25" and a null humidity changes only the
        // temperature; humidity keeps its 46 %.
        RxBus.getDefault().post(new HumitureDevEvent("25", null));
        waitFor(() -> text(humiture, R.id.activity_safe_info_tv_temperature).equals("25 ℃"));
        assertEquals("46 %", text(humiture, R.id.activity_safe_info_tv_humidity));
    }

    /**
     * The refresh check below polls this until a command with the name exists.
     */
    private static JsonObject command(String name) {
        synchronized (StandInServer.class) {
            return StandInServer.state().findBy("device_commands", "command", name);
        }
    }

    /** The air monitor's setting as the server keeps it. */
    private static String param(String key) {
        synchronized (StandInServer.class) {
            // Reads one key, such as "PM25" or "time", from the param object of the monitor record
            // for device "5".
            return State.s(StandInServer.state().findBy("pm_monitors", "device_id", "5").getAsJsonObject("param"), key);
        }
    }

    private PM25DeviceInfoActivity openMonitor() throws Exception {
        openDevices(7, st -> { });
        return Robolectric.buildActivity(PM25DeviceInfoActivity.class, tapRow(4)).setup().get();
    }

    @Test
    public void airMonitorShowsSixReadingsRefreshesAndHistory() throws Exception {
        PM25DeviceInfoActivity pm = openMonitor();
        RecyclerView readings = pm.findViewById(R.id.activity_pm25_info_RecyclerView);
        // The six readings fill the RecyclerView, which is then measured and laid out by hand so
        // row 0 gets a view holder.
        waitFor(() -> readings.getAdapter().getItemCount() == 6);
        assertEquals("12:00:00", text(pm, R.id.activity_pm25_info_tv_time));
        readings.measure(0, 0);
        readings.layout(0, 0, 480, 800);
        TextView pm25 = readings.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_data);
        assertEquals("120", pm25.getText().toString());
        // A PM2.5 value of 120 is drawn in the text_ren colour.
        assertEquals(pm.getResources().getColor(R.color.text_ren), pm25.getCurrentTextColor());

        // Refresh shows the updating tip at once and then sends a search command.
        click(pm, R.id.activity_pm25_info_img_refresh);
        assertEquals("正在更新数据…", text(pm, R.id.activity_pm25_info_tv_tips));
        waitFor(() -> command("search") != null);
        // the screen reads the monitor again 10 s after the search answered
        waitFor(() -> {
            // Each poll moves the clock 1 s until the reading time shown differs from 12:00:00.
            later(1000);
            return !text(pm, R.id.activity_pm25_info_tv_time).equals("12:00:00");
        });

        click(pm, R.id.activity_pm25_info_tv_history);
        PMChooseDevicelnfoHistoryActivity choose = Robolectric.buildActivity(PMChooseDevicelnfoHistoryActivity.class,
                shadowOf(pm).getNextStartedActivity()).setup().get();
        // The CO2 entry starts the history screen with extra type "4"; that screen lists three
        // rows under the title "二氧化碳".
        click(choose, R.id.activity_pm_choose_history_rl_co2);
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals("4", next.getStringExtra("type"));
        PMDeviceInfoHistoryActivity history = Robolectric.buildActivity(PMDeviceInfoHistoryActivity.class, next).setup().get();
        RecyclerView rows = history.findViewById(R.id.activity_pm_info_history_recycleview);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals("二氧化碳", text(history, R.id.tv_title));
    }

    @Test
    public void airMonitorWithoutReadingsOpensItsMenu() throws Exception {
        // With pm_monitors emptied the monitor has no readings, so the screen toasts "设备暂无数据" and
        // menu entry 0 then starts no screen.
        openDevices(7, st -> st.list("pm_monitors").clear());
        PM25DeviceInfoActivity pm = Robolectric.buildActivity(PM25DeviceInfoActivity.class, tapRow(4)).setup().get();
        waitForToast("设备暂无数据");
        menu(pm, 0);
        assertEquals(null, shadowOf(pm).getNextStartedActivity());
    }

    @Test
    public void airMonitorSettingsGatewayInfoAndDelete() throws Exception {
        PM25DeviceInfoActivity pm = openMonitor();
        waitFor(() -> ((RecyclerView) pm.findViewById(R.id.activity_pm25_info_RecyclerView)).getAdapter().getItemCount() == 6);
        menu(pm, 0);
        PMDeviceSettingActivity set = Robolectric.buildActivity(PMDeviceSettingActivity.class,
                shadowOf(pm).getNextStartedActivity()).setup().get();
        // The stored PM2.5 alarm threshold is 115.
        assertEquals("115", text(set, R.id.activity_pm_setting_tv_alarm_pm25));
        assertFalse("440 is the only ethanol threshold", set.findViewById(R.id.tv_tips_aldehyde_add).isEnabled());
        // One step up goes from 115 to 120, the top of the range, so the plus button turns off.
        click(set, R.id.tv_tips_pm25_add);
        assertEquals("120", text(set, R.id.activity_pm_setting_tv_alarm_pm25));
        assertFalse("120 is the highest PM2.5 threshold", set.findViewById(R.id.tv_tips_pm25_add).isEnabled());
        // Saving writes "120" to the server's PM25 param; the save button is enabled again after
        // that, and the plus button stays off.
        click(set, R.id.activity_pm_setting_tv_save_alarm);
        waitFor(() -> "120".equals(param("PM25")));
        waitFor(() -> set.findViewById(R.id.activity_pm_setting_tv_save_alarm).isEnabled());
        assertFalse(set.findViewById(R.id.tv_tips_pm25_add).isEnabled());

        ((TextView) set.findViewById(R.id.activity_pm_setting_edit_report)).setText("");
        ((TextView) set.findViewById(R.id.activity_pm_setting_edit_report)).append("60");
        // The report interval field is cleared and given "60"; saving stores it as the time param.
        click(set, R.id.activity_pm_setting_tv_save_report);
        waitFor(() -> "60".equals(param("time")));

        // Entry 1 starts the gateway page, which shows "GW4000000001" among its texts.
        menu(pm, 1);
        Intent gw = shadowOf(pm).getNextStartedActivity();
        assertEquals(DeviceGatewayInfoActivity.class.getName(), gw.getComponent().getClassName());
        DeviceGatewayInfoActivity info = Robolectric.buildActivity(DeviceGatewayInfoActivity.class, gw).setup().get();
        assertTrue(texts(info.getWindow().getDecorView()).contains("GW4000000001"));

        // Entry 2 deletes once an androidx AlertDialog is confirmed; afterwards the device record
        // and every pm_monitors record are gone.
        menu(pm, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(pm::isFinishing);
        assertEquals(null, device("5"));
        assertTrue(StandInServer.state().list("pm_monitors").isEmpty());
    }
}
