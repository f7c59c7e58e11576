/*
 * Tests the lock's remote control screens, reached through entry 1 of its menu: listing, renaming,
 * deleting one control or all of them, and the dual-lock list with a tab per lock.
 * remotesOfTheLock opens the devices tab with the given server changes, opens the lock and returns
 * the Intent its menu started, which each test builds into the list screen it expects. Each
 * deletion is checked twice: first the count of the server's device_controls records for device
 * "1", then the shown list, which may refresh only after delayed steps that later1 lets run.
 */
package com.selnolix.safe.kangjia.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import android.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.device.activity.EditNameActivity;
import com.selnolix.safe.kangjia.device.activity.LockDeviceInfoActivity;
import com.selnolix.safe.kangjia.device.activity.RemoteControlListActivity;
import com.selnolix.safe.kangjia.device.activity.RemoteControlMoreListActivity;
import com.selnolix.safe.standin.StandInServer;
import com.selnolix.safe.standin.State;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RemoteControlTest extends DeviceTestBase {

    /** The lock's menu entry 1 (remote controls), from the devices tab. */
    private Intent remotesOfTheLock(java.util.function.Consumer<State> setUp) throws Exception {
        openDevices(7, setUp);
        LockDeviceInfoActivity lock = Robolectric.buildActivity(LockDeviceInfoActivity.class, tapRow(0)).setup().get();
        menu(lock, 1);
        return shadowOf(lock).getNextStartedActivity();
    }

    /**
     * Gathers every text of every row in order, inflating each row fresh; a row holding several
     * texts adds several entries.
     */
    private static List<String> names(ListView l) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) r.addAll(texts(l.getAdapter().getView(i, null, l)));
        return r;
    }

    /**
     * Counts the controls the server keeps for the lock, id "1"; it starts with three.
     */
    private static int controls() {
        synchronized (StandInServer.class) {
            return StandInServer.state().where("device_controls", "device_id", "1").size();
        }
    }

    @Test
    public void listRenameDeleteOneAndAll() throws Exception {
        RemoteControlListActivity remotes = Robolectric.buildActivity(RemoteControlListActivity.class, remotesOfTheLock(st -> { })).setup().get();
        ListView l = remotes.findViewById(R.id.listview);
        // The list shows the server's three controls, with the exact texts asserted next.
        waitFor(() -> l.getAdapter().getCount() == 3);
        assertEquals(List.of("遥控一", "RC00000002", "副锁遥控"), names(l));

        // Each row has its own edit and delete icons; the edit icon on row 0 starts
        // EditNameActivity.
        l.getAdapter().getView(0, null, l).findViewById(R.id.item_img_edit).performClick();
        EditNameActivity edit = Robolectric.buildActivity(EditNameActivity.class, shadowOf(remotes).getNextStartedActivity()).setup().get();
        // Empty and all-space names are refused with the same two toasts used for device renaming.
        type(edit, R.id.activity_edit_name_edt_name, "");
        click(edit, R.id.activity_edit_name_btn_sure);
        waitForToast(edit.getString(R.string.neekname_noempty));
        type(edit, R.id.activity_edit_name_edt_name, "   ");
        click(edit, R.id.activity_edit_name_btn_sure);
        waitForToast(edit.getString(R.string.neekname_no_all_space));
        type(edit, R.id.activity_edit_name_edt_name, "大门遥控");
        click(edit, R.id.activity_edit_name_btn_sure);
        waitFor(edit::isFinishing);
        // The server's control "1" takes the new name, and the open list shows it in row 0 without
        // being rebuilt.
        assertEquals("大门遥控", State.s(StandInServer.state().find("device_controls", "1"), "name"));
        waitFor(() -> names(l).get(0).equals("大门遥控"));

        // Deleting row 1 asks first, and the popup's right button confirms.
        l.getAdapter().getView(1, null, l).findViewById(R.id.item_img_del).performClick();
        popup().getContentView().findViewById(R.id.tv_right).performClick();
        waitFor(() -> controls() == 2);
        // The list may shrink only after delayed work, so each poll moves the clock 1 s until two
        // rows show.
        waitFor(() -> l.getAdapter().getCount() == 2 || later1());
        assertEquals(List.of("大门遥控", "副锁遥控"), names(l));

        // The title bar's right button deletes all controls once the AlertDialog is confirmed.
        click(remotes, R.id.tv_right);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> controls() == 0);
        waitFor(() -> l.getAdapter().getCount() == 0 || later1());
    }

    /** Lets a second of the app's delayed steps run; false, so a waitFor keeps polling. */
    private static boolean later1() {
        later(1_000);
        return false;
    }

    @Test
    public void dualLockListHasATabPerLockAndDeletesOneLocksControls() throws Exception {
        // These fields mark the lock as having two locks; the menu's Intent is built here as
        // RemoteControlMoreListActivity.
        RemoteControlMoreListActivity remotes = Robolectric.buildActivity(RemoteControlMoreListActivity.class, remotesOfTheLock(st -> {
            st.find("devices", "1").addProperty("is_more", 1);
            st.find("devices", "1").addProperty("version", "2");
            st.find("devices", "1").addProperty("is_first", 1);
            st.find("devices", "1").addProperty("is_second", 1);
        })).setup().get();
        ListView l = remotes.findViewById(R.id.listview);
        // The first tab lists two controls.
        waitFor(() -> l.getAdapter().getCount() == 2);
        TabLayout tabs = remotes.findViewById(R.id.tabLayout);
        // Tab 1 lists the second lock's single control.
        tabs.getTabAt(1).select();
        idle();
        assertEquals(List.of("副锁遥控"), names(l));

        // With tab 1 selected, delete-all removes only that lock's control: the server keeps two
        // and the open tab empties.
        click(remotes, R.id.tv_right);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> controls() == 2);
        waitFor(() -> l.getAdapter().getCount() == 0 || later1());
        // Tab 0 still lists the first lock's two controls, and the delete-all button stays
        // visible.
        tabs.getTabAt(0).select();
        idle();
        assertEquals(List.of("遥控一", "RC00000002"), names(l));
        assertTrue(remotes.findViewById(R.id.tv_right).isShown());
    }
}
