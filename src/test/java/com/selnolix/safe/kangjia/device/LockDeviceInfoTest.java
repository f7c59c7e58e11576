/*
 * Tests the lock and safe box detail screens against the server's data: the timed history refresh,
 * open and close commands for the main and second lock, arming, the operation password, an expired
 * gateway card and the drop-down menu. Commands the app sends are read back from the server's
 * device_commands records as "command:type" strings, so a test can wait for a given one. Five
 * tests open the lock through openLock, which waits for the seven device rows and builds the
 * screen from the Intent row 0 starts; the safe box test uses row 1 the same way. Time-driven
 * behaviour is moved on with later(ms) instead of real waiting.
 */
package com.selnolix.safe.kangjia.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.device.activity.EditDeviceNameActivity;
import com.selnolix.safe.kangjia.device.activity.LockDeviceInfoActivity;
import com.selnolix.safe.kangjia.device.activity.RemoteControlListActivity;
import com.selnolix.safe.kangjia.device.activity.SafeBoxDeviceInfoActivity;
import com.selnolix.safe.kangjia.user.activity.FlowCardRechargeActivity;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.standin.StandInServer;
import com.selnolix.safe.standin.State;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LockDeviceInfoTest extends DeviceTestBase {

    /**
     * The lock screen built by openLock and used by every step of a test after it.
     */
    private LockDeviceInfoActivity lock;

    private void openLock(java.util.function.Consumer<State> setUp) throws Exception {
        // setUp changes the server's data before the home screen loads, so the lock screen reads
        // the changed records.
        openDevices(7, setUp);
        // Row 0 is the lock whose server id is "1".
        lock = Robolectric.buildActivity(LockDeviceInfoActivity.class, tapRow(0)).setup().get();
    }

    /** The commands the app sent for the device: "open:1", "close:2"... */
    private static List<String> commands(String id) {
        // Example: a record with command "open" and type "2" becomes "open:2".
        List<String> l = new ArrayList<>();
        // Holding the server's class lock keeps this scan from overlapping a change to its data.
        synchronized (StandInServer.class) {
            for (JsonObject c : StandInServer.state().where("device_commands", "device_id", id)) {
                l.add(State.s(c, "command") + ":" + State.s(c, "type"));
            }
        }
        return l;
    }

    private static String historyText(ListView l) {
        StringBuilder b = new StringBuilder();
        // Each row is inflated fresh through getView with no recycled view, and its texts are
        // joined into one string so a substring check can match any row.
        for (int i = 0; i < l.getAdapter().getCount(); i++) b.append(texts(l.getAdapter().getView(i, null, l)));
        return b.toString();
    }

    @Test
    public void historyShowsAndRefreshesEveryTenSeconds() throws Exception {
        openLock(st -> { });
        ListView history = lock.findViewById(R.id.listview);
        // The lock starts with two history entries on the server.
        waitFor(() -> history.getAdapter().getCount() == 2);
        assertTrue(historyText(history).contains("【大门门锁】已布防"));
        // Adds a third trace straight to the server's data, dated now, without any action in the
        // app.
        synchronized (StandInServer.class) {
            JsonObject t = new JsonObject();
            t.addProperty("device_id", "1");
            t.addProperty("content", "【大门门锁】密码开门");
            t.addProperty("created_at", State.now());
            StandInServer.state().add("device_traces", t);
        }
        // Moving the clock 10 s lets the screen's timed refresh run and fetch the new trace.
        later(10_000);
        waitFor(() -> history.getAdapter().getCount() == 3);
        assertTrue(historyText(history).contains("【大门门锁】密码开门"));
    }

    @Test
    public void openWithSecondLockCloseAndArm() throws Exception {
        // These four fields on device 1 make the screen show the first/second lock chooser, which
        // the first assertion checks.
        openLock(st -> {
            JsonObject d = st.find("devices", "1");
            d.addProperty("version", "2");
            d.addProperty("is_first", 1);
            d.addProperty("is_second", 1);
            d.addProperty("is_select", 1);
        });
        assertTrue(lock.findViewById(R.id.activity_lock_info_ll_first_second).isShown());
        // Picking the second lock changes the label to "副锁", and the open and close commands sent
        // afterwards carry type 2.
        click(lock, R.id.activity_lock_info_ll_first);
        click(lock, R.id.activity_lock_info_tv_second);
        assertEquals("副锁", ((TextView) lock.findViewById(R.id.activity_lock_info_tv_first)).getText().toString());
        click(lock, R.id.activity_lock_info_ll_open);
        waitFor(() -> commands("1").contains("open:2"));
        // While opening, the button shows a 15 s countdown and close is disabled; moving the clock
        // 16 s ends it and enables close again.
        assertEquals("开门中(15S)", ((TextView) lock.findViewById(R.id.activity_lock_info_tv_open)).getText().toString());
        assertFalse(lock.findViewById(R.id.activity_lock_info_ll_close).isEnabled());
        later(16_000);
        assertTrue(lock.findViewById(R.id.activity_lock_info_ll_close).isEnabled());

        click(lock, R.id.activity_lock_info_ll_close);
        waitFor(() -> commands("1").contains("close:2"));

        ((Switch) lock.findViewById(R.id.activity_lock_info_switch_fortification)).setChecked(true);
        // Checking the arm switch must set is_alarm on the server's device record.
        waitFor(() -> State.b(device("1"), "is_alarm"));
        ListView history = lock.findViewById(R.id.listview);
        // One more 10 s refresh must take the history from two entries to five.
        later(10_000);
        waitFor(() -> history.getAdapter().getCount() == 5);
    }

    @Test
    public void operationPasswordIsAskedAndAWrongOneRefused() throws Exception {
        // Gives the user the operation password "123456" and turns on the setting that asks for
        // it.
        openLock(st -> {
            JsonObject u = st.find("users", "1");
            u.addProperty("device_auth_password", "123456");
            u.addProperty("is_operate_device_auth", true);
        });
        // The local UserBean flags are set as well, with fingerprint off, so opening asks for the
        // password.
        UserBean.getInstance().setIs_operate_device_auth(true);
        UserBean.getInstance().setIs_verify_fingerprint(false);
        click(lock, R.id.activity_lock_info_ll_open);
        // Instead of sending a command, opening now shows a popup holding the password field.
        View pwd = popup().getContentView();
        ((EditText) pwd.findViewById(R.id.pswView)).setText("000000");
        // No confirm button is pressed: entering the six digits alone runs the check, and a wrong
        // one shows the warning, keeps the popup open and sends nothing.
        waitFor(() -> pwd.findViewById(R.id.tv_warm).getVisibility() == View.VISIBLE);
        assertTrue(popup().isShowing());
        assertTrue(commands("1").isEmpty());

        ((EditText) pwd.findViewById(R.id.pswView)).setText("123456");
        // The right password sends "open:1" and closes the popup.
        waitFor(() -> commands("1").contains("open:1"));
        waitFor(() -> !popup().isShowing());
    }

    @Test
    public void expiredGatewayOffersTheDataCardRecharge() throws Exception {
        openLock(st -> {
            // Both the gateway record and its copy nested in the device record get a past expire
            // date, so either one the screen reads is expired.
            st.find("gateways", "1").addProperty("expire_at", "2020-01-01");
            st.find("devices", "1").getAsJsonObject("gateway").addProperty("expire_at", "2020-01-01");
        });
        click(lock, R.id.activity_lock_info_ll_open);
        // Opening is refused with a recharge popup; its right button starts
        // FlowCardRechargeActivity from the lock screen.
        waitFor(() -> popup() != null && texts(popup().getContentView()).contains("网关流量卡已到期，请充值后再开锁"));
        popup().getContentView().findViewById(R.id.tv_right).performClick();
        Intent next = shadowOf(lock).getNextStartedActivity();
        assertEquals(FlowCardRechargeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void menuRenamesOpensRemotesSyncsAndDeletes() throws Exception {
        openLock(st -> { });
        // Menu entries in order: 0 rename, 1 remote controls, 2 sync the service period, 3 delete.
        menu(lock, 0);
        assertEquals(EditDeviceNameActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        menu(lock, 1);
        assertEquals(RemoteControlListActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        menu(lock, 2);
        waitForToast("服务期已同步");
        synchronized (StandInServer.class) {
            // The sync entry must have stored a sync_service_expire command for gateway "1" whose
            // params name device "1".
            JsonObject sync = StandInServer.state().findBy("commands", "command", "sync_service_expire");
            assertEquals("1", State.s(sync, "gateway_id"));
            assertEquals("1", State.s(sync.getAsJsonObject("params"), "device_id"));
        }
        menu(lock, 3);
        // Delete asks first; confirming removes device "1" from the server, closes the screen and
        // leaves six rows on the devices tab.
        assertTrue(texts(popup().getContentView()).contains("确定删除该设备吗？"));
        popup().getContentView().findViewById(R.id.tv_right).performClick();
        waitFor(lock::isFinishing);
        assertEquals(null, device("1"));
        waitFor(() -> list.getAdapter().getItemCount() == 6);
    }

    @Test
    public void safeBoxOpensClosesAndDeletes() throws Exception {
        openDevices(7, st -> { });
        // Row 1 is the safe box, server id "2", which starts with one history entry.
        SafeBoxDeviceInfoActivity box = Robolectric.buildActivity(SafeBoxDeviceInfoActivity.class, tapRow(1)).setup().get();
        ListView history = box.findViewById(R.id.listview);
        waitFor(() -> history.getAdapter().getCount() == 1);
        click(box, R.id.activity_safebox_info_ll_open);
        waitFor(() -> commands("2").contains("open:1"));
        // Moves past the 15 s opening countdown so the close button is enabled again.
        later(16_000);
        click(box, R.id.activity_safebox_info_ll_close);
        waitFor(() -> commands("2").contains("close:1"));
        // Entry 3 of the safe box menu is delete as well.
        menu(box, 3);
        popup().getContentView().findViewById(R.id.tv_right).performClick();
        waitFor(box::isFinishing);
        assertEquals(null, device("2"));
    }
}
