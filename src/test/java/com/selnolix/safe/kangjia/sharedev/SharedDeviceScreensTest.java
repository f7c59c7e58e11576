/*
 * Checks the detail screens that the second account reaches from its devices tab for a shared
 * lock, safe box and air monitor. openShared creates the share, signs the recipient in, taps the
 * single device row and returns the intent that tap started; each test builds the matching
 * activity from it. device and lastCommand read back what the screen sent through the server
 * helper, which holds the state lock while reading. Timed behaviour is driven with later, and
 * waitFor polls until an asynchronous reply has landed.
 */
package com.selnolix.safe.kangjia.sharedev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.selnolix.safe.MainActivity;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.device.DeviceFragment;
import com.selnolix.safe.standin.State;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The second account opens what the demo account shared from its own devices tab. */
public class SharedDeviceScreensTest extends ShareTestBase {

    /** Shares the device, signs the second account in and taps the device on its devices tab. */
    private static Intent openShared(String deviceId) throws Exception {
        demoSharesDevice(deviceId);
        signIn(SECOND_MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_device);
        // The device list lives inside the DeviceFragment's view, so the fragment manager is
        // searched for that fragment.
        RecyclerView list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceFragment) list = f.getView().findViewById(R.id.listview);
        }
        // Copied into an effectively final variable so that the lambdas below can capture it.
        RecyclerView devices = list;
        // Waits for the adapter to be set and to hold exactly one row, the shared device.
        waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() == 1);
        // Scrolling and then waiting for the holder make sure the row is laid out and bound before
        // it is clicked.
        devices.scrollToPosition(0);
        waitFor(() -> devices.findViewHolderForAdapterPosition(0) != null);
        devices.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        return waitForStarted(main);
    }

    private static JsonObject device(String id) {
        return server(st -> st.find("devices", id));
    }

    /** The last command the second account sent to the device, or null. */
    private static JsonObject lastCommand(String deviceId) {
        return server(st -> {
            JsonObject last = null;
            // Commands are scanned in list order and the last one from user "2" is kept, so after
            // an open followed by a close the close is returned.
            for (JsonObject c : st.where("device_commands", "device_id", deviceId)) {
                if ("2".equals(State.s(c, "user_id"))) last = c;
            }
            return last;
        });
    }

    @Test
    public void sharedLockOpensTheSecondLockAndIsArmed() throws Exception {
        // Before the share, device 1 gets version 2 and its first, second and select flags set, so
        // that the first/second lock row is shown.
        server(st -> {
            st.find("devices", "1").addProperty("version", "2");
            for (String f : new String[]{"is_first", "is_second", "is_select"}) st.find("devices", "1").addProperty(f, 1);
            return null;
        });
        ShareLockDeviceInfoActivity lock = open(ShareLockDeviceInfoActivity.class, openShared("1"));
        TextView gateway = lock.findViewById(R.id.tv_gateway);
        waitFor(() -> gateway.getText().toString().endsWith("GW4000000001"));
        ListView history = lock.findViewById(R.id.listview);
        waitFor(() -> history.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.activity_lock_info_ll_first_second).getVisibility());

        click(lock, R.id.activity_lock_info_ll_first);
        // Opening the first-lock chooser and picking the second switches the label to the
        // secondary-lock text. The open command then goes out with type "2".
        click(lock, R.id.activity_lock_info_tv_second);
        assertEquals("副锁", ((TextView) lock.findViewById(R.id.activity_lock_info_tv_first)).getText().toString());
        click(lock, R.id.activity_lock_info_ll_open);
        waitFor(() -> lastCommand("1") != null);
        assertEquals("open", State.s(lastCommand("1"), "command"));
        assertEquals("2", State.s(lastCommand("1"), "type"));
        // The open control stays disabled after the command has been sent.
        assertFalse(lock.findViewById(R.id.activity_lock_info_ll_open).isEnabled());

        ((Switch) lock.findViewById(R.id.activity_lock_info_switch_fortification)).setChecked(true);
        // Turning the fortification switch on must set is_alarm on the server's device record.
        waitFor(() -> State.b(device("1"), "is_alarm"));
    }

    @Test
    public void sharedSafeBoxClosesAfterTheCountdownAndSyncsItsServiceExpiry() throws Exception {
        ShareSafeBoxDeviceInfoActivity box = open(ShareSafeBoxDeviceInfoActivity.class, openShared("2"));
        View sync = box.findViewById(R.id.tv_right);
        // The sync button shows only once the box's details have loaded.
        waitFor(() -> sync.getVisibility() == View.VISIBLE);
        click(box, R.id.activity_safebox_info_ll_open);
        waitFor(() -> lastCommand("2") != null);
        // Close is disabled right after opening. 16 seconds of simulated time is past the
        // countdown, after which it is enabled again.
        assertFalse(box.findViewById(R.id.activity_safebox_info_ll_close).isEnabled());
        later(16_000);
        assertTrue(box.findViewById(R.id.activity_safebox_info_ll_close).isEnabled());
        click(box, R.id.activity_safebox_info_ll_close);
        waitFor(() -> "close".equals(State.s(lastCommand("2"), "command")));

        // Sync answers with the toast that asks to sync the settings on the device.
        click(box, R.id.tv_right);
        waitForToast(box.getString(R.string.please_info_lock_setting_sync_device));
    }

    @Test
    public void loadedSafeBoxHistoryStaysThroughTheTenSecondRefresh() throws Exception {
        // Adds 20 traces for device 2 to any it already had; total is the full count the list must
        // reach after paging.
        int total = server(st -> {
            for (int i = 0; i < 20; i++) {
                JsonObject t = new JsonObject();
                t.addProperty("device_id", "2");
                t.addProperty("content", "【书房保险箱】密码开箱");
                t.addProperty("created_at", "2024-05-01 09:00:" + (10 + i));
                st.add("device_traces", t);
            }
            return st.where("device_traces", "device_id", "2").size();
        });
        ShareSafeBoxDeviceInfoActivity box = open(ShareSafeBoxDeviceInfoActivity.class, openShared("2"));
        ListView history = box.findViewById(R.id.listview);
        // The first page shows 20 rows before load-more is triggered.
        waitFor(() -> history.getAdapter().getCount() == 20);
        assertTrue(((SmartRefreshLayout) box.findViewById(R.id.refreshLayout)).triggerLoadmore());
        waitFor(() -> history.getAdapter().getCount() == total);
        // The ten-second refresh must not cut the list back to one page. The sleep and idle give
        // the refresh's reply time to arrive before the count is checked.
        later(10_000);
        Thread.sleep(500);
        idle();
        assertEquals(total, history.getAdapter().getCount());
    }

    @Test
    public void sharedAirMonitorShowsAndRefreshesItsReadings() throws Exception {
        SharePM25DeviceInfoActivity air = open(SharePM25DeviceInfoActivity.class, openShared("5"));
        RecyclerView readings = air.findViewById(R.id.activity_pm25_info_RecyclerView);
        View pm25 = row(readings, "PM2.5");
        assertTrue(texts(pm25).size() >= 2);
        assertTrue(((TextView) air.findViewById(R.id.tv_gateway)).getText().toString().endsWith("客厅网关"));
        TextView time = air.findViewById(R.id.activity_pm25_info_tv_time);
        // The first reading time comes from the server's data for device 5.
        assertEquals("12:00:00", time.getText().toString());
        click(air, R.id.activity_pm25_info_img_refresh);
        // Refresh disables its icon until a new reading has been shown.
        assertFalse(air.findViewById(R.id.activity_pm25_info_img_refresh).isEnabled());
        // the screen reads the monitor again 10 s after the search answered
        waitFor(() -> {
            // Each poll advances simulated time by one second until the time label changes.
            later(1000);
            return !"12:00:00".equals(time.getText().toString());
        });
        assertTrue(air.findViewById(R.id.activity_pm25_info_img_refresh).isEnabled());
    }
}
