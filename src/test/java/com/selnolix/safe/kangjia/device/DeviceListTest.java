package com.selnolix.safe.kangjia.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.device.activity.HumitureDevInfoActivity;
import com.selnolix.safe.kangjia.device.activity.LockDeviceInfoActivity;
import com.selnolix.safe.kangjia.device.activity.PM25DeviceInfoActivity;
import com.selnolix.safe.kangjia.device.activity.SafeBoxDeviceInfoActivity;
import com.selnolix.safe.kangjia.device.activity.SafeDevInfoActivity;
import com.selnolix.safe.kangjia.device.cateye.activity.CatEyeInfoActivity;
import com.selnolix.safe.standin.StandInServer;
import com.selnolix.safe.standin.State;

import androidx.fragment.app.Fragment;

import org.junit.Test;

public class DeviceListTest extends DeviceTestBase {

    @Test
    public void listPagesByTwentyAndPullRefreshes() throws Exception {
        // Twenty copies of device 3, ids 10 to 29, join the seven seeded devices: 27 in all, more
        // than one page.
        openDevices(20, st -> {
            for (int i = 0; i < 20; i++) {
                JsonObject d = st.find("devices", "3").deepCopy();
                d.addProperty("id", String.valueOf(10 + i));
                st.add("devices", d);
            }
        });
        assertEquals("大门门锁", ((TextView) row(0).findViewById(R.id.tv_name)).getText().toString());
        SmartRefreshLayout refresh = tab.findViewById(R.id.refreshLayout);
        quiet(); // the tab's first show refreshes page 1 twice: a late answer would clear the next page
        assertTrue(refresh.triggerLoadmore());
        // Page 2 brings the last 7; being shorter than 20, it ends paging.
        waitFor(() -> list.getAdapter().getItemCount() == 27);
        later(200);
        assertFalse("a short page is the last", refresh.triggerLoadmore());

        synchronized (StandInServer.class) {
            device("1").addProperty("device_name", "新大门");
        }
        assertTrue(refresh.autoRefresh());
        // A refresh reloads page 1 only, so the count falls from 27 back to 20; each pass advances
        // the main looper clock 16 ms so the refresh's timed steps run.
        waitFor(() -> {
            later(16);
            return list.getAdapter().getItemCount() == 20;
        });
        assertEquals("新大门", ((TextView) row(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void armOneDeviceThenAll() throws Exception {
        openDevices(7, st -> { });
        Switch all = tab.findViewById(R.id.fragment_device_switch_all);
        waitFor(() -> tab.findViewById(R.id.fragment_device_rl_switch_all).isShown());
        quiet(); // the tab asks get_alarm twice at start: a late answer would reset the master switch
        assertFalse(all.isChecked());

        ((Switch) row(0).findViewById(R.id.switch_arm)).setChecked(true);
        waitFor(() -> State.b(device("1"), "is_alarm") && answered());
        assertFalse(State.b(device("2"), "is_alarm"));

        all.setChecked(true);
        // The master switch arms every device; once device 5 is armed, devices 1 to 4 are checked.
        waitFor(() -> State.b(device("5"), "is_alarm") && answered());
        for (String id : new String[]{"1", "2", "3", "4"}) assertTrue(State.b(device(id), "is_alarm"));
        assertTrue(all.isChecked());

        all.setChecked(false);
        waitFor(() -> !State.b(device("1"), "is_alarm") && answered());
        // row(0) binds a fresh view from the adapter, so this waits until the tab's data shows
        // device 1 disarmed.
        waitFor(() -> !((Switch) row(0).findViewById(R.id.switch_arm)).isChecked());

        // arming each device that has a switch, one by one, turns the master switch on: the doorbells have none
        for (int i = 0; i < 5; i++) {
            ((Switch) row(i).findViewById(R.id.switch_arm)).setChecked(true);
            // Each change waits for its answer, since the tab only takes a new one after applying
            // the last.
            waitFor(this::answered);
        }
        assertTrue(State.b(device("5"), "is_alarm"));
        assertTrue(all.isChecked());
    }

    /** The tab takes a switch change again once it has applied the last answer. */
    private boolean answered() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Without a DeviceFragment the tab counts as not ready.
            if (f instanceof DeviceFragment) return ((DeviceFragment) f).isEnableToSetAlarm;
        }
        return false;
    }

    @Test
    public void eachModelOpensItsDetailScreen() throws Exception {
        openDevices(7, st -> { });
        // One screen per row 0 to 6; both doorbell rows open the cat-eye screen.
        Class<?>[] screens = {LockDeviceInfoActivity.class, SafeBoxDeviceInfoActivity.class, SafeDevInfoActivity.class,
                HumitureDevInfoActivity.class, PM25DeviceInfoActivity.class, CatEyeInfoActivity.class, CatEyeInfoActivity.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), tapRow(i).getComponent().getClassName());
        }
    }
}
