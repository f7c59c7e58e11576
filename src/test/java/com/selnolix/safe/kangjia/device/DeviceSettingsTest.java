/*
 * Exercises device settings screens against the server's data: renaming a sensor, switching alarm
 * channels and opening device information screens. Each test first calls openDevices to sign in
 * and wait for the seven rows of the devices tab. It then builds each next screen from the Intent
 * the previous one started, so screens must be built in the order the app opens them. Assertions
 * check both the views and the server's records, read through the State helpers.
 */
package com.selnolix.safe.kangjia.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.device.activity.DeviceModelInfoActivity;
import com.selnolix.safe.kangjia.device.activity.DeviceSettingActivity;
import com.selnolix.safe.kangjia.device.activity.DoorMagneticAlarmInfoActivity;
import com.selnolix.safe.kangjia.device.activity.EditDeviceNameActivity;
import com.selnolix.safe.kangjia.device.activity.InfraredDetectorDeviceInfoActivity;
import com.selnolix.safe.kangjia.device.activity.SafeDevInfoActivity;
import com.selnolix.safe.kangjia.device.activity.SmokeDetectorDeviceInfoActivity;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.standin.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DeviceSettingsTest extends DeviceTestBase {

    @Test
    public void renameRefusesEmptyAndAllSpaceNames() throws Exception {
        openDevices(7, st -> { });
        // Row 2 is the door sensor whose server record has id "3"; tapping it yields the Intent
        // its information screen is built from.
        SafeDevInfoActivity door = Robolectric.buildActivity(SafeDevInfoActivity.class, tapRow(2)).setup().get();
        // The rename entry's Intent is taken from the door screen's started activities, not from
        // main's.
        click(door, R.id.activity_safe_info_ll_rename);
        EditDeviceNameActivity edit = Robolectric.buildActivity(EditDeviceNameActivity.class,
                shadowOf(door).getNextStartedActivity()).setup().get();
        // The edit field starts filled with the current name, which is also what the server still
        // holds at this point.
        assertEquals("前门门磁", ((TextView) edit.findViewById(R.id.edit_name)).getText().toString());
        type(edit, R.id.edit_name, "");
        click(edit, R.id.tv_right);
        // An empty name is refused with its own toast, and the name on the server stays unchanged,
        // as checked further down.
        waitForToast(edit.getString(R.string.neekname_noempty));
        // Clearing the shown toasts means the next wait can only match the all-space message, not
        // the earlier one.
        ShadowToast.reset();
        // Three spaces are not empty, so this reaches a second check with a different message.
        type(edit, R.id.edit_name, "   ");
        click(edit, R.id.tv_right);
        waitForToast(edit.getString(R.string.neekname_no_all_space));
        assertEquals("前门门磁", State.s(device("3"), "device_name"));

        type(edit, R.id.edit_name, "后门门磁");
        click(edit, R.id.tv_right);
        // A valid name closes the edit screen; the server record, the door screen's title and the
        // list row must then all show it.
        waitFor(edit::isFinishing);
        assertEquals("后门门磁", State.s(device("3"), "device_name"));
        // The open door screen and the list row change without being rebuilt, so these wait rather
        // than assert at once.
        waitFor(() -> ((TextView) door.findViewById(R.id.activity_safe_info_tv_name)).getText().toString().equals("后门门磁"));
        waitFor(() -> "后门门磁".equals(((TextView) row(2).findViewById(R.id.tv_name)).getText().toString()));
    }

    @Test
    public void alarmChannelsKeepOneOn() throws Exception {
        openDevices(7, st -> { });
        // Waits until the user's SMS alarm flag has loaded, so the switches below start from the
        // server's values.
        waitFor(() -> UserBean.getInstance().isIs_sms_alarm());
        tab.findViewById(R.id.iv_left).performClick();
        DeviceSettingActivity set = Robolectric.buildActivity(DeviceSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Switch sms = set.findViewById(R.id.switch_message);
        Switch phone = set.findViewById(R.id.switch_phone);
        // Starting state: SMS on, phone off.
        assertTrue(sms.isChecked());
        assertFalse(phone.isChecked());
        // Turning off the only enabled channel must switch phone on, so at least one channel
        // always stays on.
        sms.setChecked(false);
        assertTrue("the last channel cannot be turned off", phone.isChecked());
        // After saving, the server's user "1" and the local UserBean must agree on both flags.
        click(set, R.id.tv_right);
        waitFor(set::isFinishing);
        assertFalse(State.b(com.selnolix.safe.standin.StandInServer.state().find("users", "1"), "is_sms_alarm"));
        assertTrue(State.b(com.selnolix.safe.standin.StandInServer.state().find("users", "1"), "is_phone_alarm"));
        assertTrue(UserBean.getInstance().isIs_phone_alarm());
    }

    @Test
    public void screensNothingStartsOpenThroughTheirStart() throws Exception {
        openDevices(7, st -> { });
        // Builds a DeviceInfo from the lock's server record, id "1", so toActivity gets the same
        // data the list would pass.
        DeviceInfo lock = new Gson().fromJson(device("1"), DeviceInfo.class);
        DeviceModelInfoActivity.toActivity(main, lock);
        Intent intent = shadowOf(main).getNextStartedActivity();
        DeviceModelInfoActivity model = Robolectric.buildActivity(DeviceModelInfoActivity.class, intent).setup().get();
        // The model screen must show "K501", "1" and the time string among the texts of its views.
        assertTrue(texts(model.getWindow().getDecorView()).containsAll(java.util.List.of("K501", "1", "2024-01-02 09:00:00")));
        // These three screens are built with no Intent and no extras, and each must stay open
        // rather than finish.
        for (Class<? extends android.app.Activity> c : java.util.List.of(InfraredDetectorDeviceInfoActivity.class,
                SmokeDetectorDeviceInfoActivity.class, DoorMagneticAlarmInfoActivity.class)) {
            assertFalse(Robolectric.buildActivity(c).setup().get().isFinishing());
        }
    }
}
