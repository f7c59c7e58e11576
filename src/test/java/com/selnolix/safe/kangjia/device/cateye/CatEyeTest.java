/*
 * Drives the doorbell-camera screens under Robolectric against the StandInServer state. signIn
 * logs the demo user in through LoginActivity, keeps the home screen in main, and waits for the
 * cloud user id; every test therefore calls it first. Tests open a device's info screen from the
 * devices tab and go on to adding by scan, settings, live video, incoming calls, and the message
 * and local album pages with paging and deletion. Server checks read the devices, doorbells and
 * doorbell_records collections while holding the StandInServer class lock. The state() helper
 * returns deep copies made under that lock.
 */
package com.selnolix.safe.kangjia.device.cateye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.PushManager;
import com.selnolix.safe.AppTestBase;
import com.selnolix.safe.MainActivity;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.device.DeviceFragment;
import com.selnolix.safe.kangjia.device.activity.SuccessResultActivity;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.device.cateye.activity.AddCatEyeActivity;
import com.selnolix.safe.kangjia.device.cateye.activity.CatEyeCallActivity;
import com.selnolix.safe.kangjia.device.cateye.activity.CatEyeInfoActivity;
import com.selnolix.safe.kangjia.device.cateye.activity.CatEyePushMsgActivity;
import com.selnolix.safe.kangjia.device.cateye.activity.CatEyeVideoActivity;
import com.selnolix.safe.kangjia.device.cateye.activity.PicActivity;
import com.selnolix.safe.kangjia.device.cateye.activity.SetCatEyeDoorbellActivity;
import com.selnolix.safe.kangjia.device.cateye.activity.SetCatEyeSensorActivity;
import com.selnolix.safe.kangjia.device.cateye.activity.VideoActivity;
import com.selnolix.safe.kangjia.device.cateye.utils.FileUtil;
import com.selnolix.safe.kangjia.device.machine.ChoiceMachineActivity;
import com.selnolix.safe.kangjia.login.LoginActivity;
import com.selnolix.safe.kangjia.service.GeTuiIntentService;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.standin.StandInServer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class CatEyeTest extends AppTestBase {
    /**
     * KE01 and KE02 are looked up as devices of the demo account, and adding KE02 again is
     * refused. NEW is the ID the scan yields and the one that gets bound.
     */
    private static final String KE01 = "ke01a1000001", KE02 = "ke02b2000002", NEW = "ke01c3000003";

    /**
     * Set by signIn(); devices() and info() read it, so they only work after signIn().
     */
    private MainActivity main;

    /** The demo user signs in on a fresh install and reaches the home screen, which logs into the doorbell cloud. */
    private void signIn() throws Exception {
        // The stored doorbell-cloud state is cleared first, so the later wait on the user id
        // cannot pass on a value left by an earlier test.
        UserBean.getInstance().reset_cateye();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.phone_et, DEMO_MOBILE);
        type(login, R.id.password_et, DEMO_PASSWORD);
        click(login, R.id.login_btn);
        main = open(MainActivity.class, started(login, MainActivity.class));
        // The cloud user id "100001" is also what later tests expect as a doorbell's admin and as
        // its in_call value.
        waitFor(() -> "100001".equals(UserBean.getInstance().getCateye_userid()));
    }

    /** The devices tab, shown. */
    private View devices() {
        click(main, R.id.tab_device);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceFragment) return f.getView();
        }
        throw new AssertionError("no devices tab");
    }

    private static JsonObject state(String collection, String id) {
        // The lock is held while reading, and the returned object is a deep copy. It is null when
        // the record is absent, which the delete test relies on.
        synchronized (StandInServer.class) {
            JsonObject o = StandInServer.state().find(collection, id);
            return o == null ? null : o.deepCopy();
        }
    }

    /** The demo user's cat eye, seeded on the server, as the devices tab lists it. */
    private static DeviceInfo catEye(String no) {
        synchronized (StandInServer.class) {
            return new Gson().fromJson(StandInServer.state().findBy("devices", "device_no", no), DeviceInfo.class);
        }
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Unlike CameraTest's open, this does not idle after setup.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent started(Activity from, Class<?> cls) throws InterruptedException {
        // Fails unless the next started activity is of the expected class, and returns its intent
        // so the caller can open that activity.
        Intent next = waitForStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the right button of the popup shown last. */
    private static void confirmPopup() {
        PopupWindow p = popup();
        p.getContentView().findViewById(R.id.tv_right).performClick();
        idle();
    }

    /** The info screen of the cat eye, opened from its row, once it has loaded the doorbell's settings. */
    private CatEyeInfoActivity info(DeviceInfo device) throws InterruptedException {
        row(devices().findViewById(R.id.listview), device.device_name).performClick();
        CatEyeInfoActivity info = open(CatEyeInfoActivity.class, started(main, CatEyeInfoActivity.class));
        // The screen counts as loaded only when the status reads the online text and the doorbell
        // row is visible, since the doorbell's settings arrive after the screen opens.
        waitFor(() -> "在线".equals(text(info, R.id.activity_cat_eye_info_tv_status))
                && info.findViewById(R.id.activity_cat_eye_info_tv_doorbell).getVisibility() == View.VISIBLE);
        return info;
    }

    @Test
    public void addsScannedCatEyeAndRefusesOneBoundElsewhere() throws Exception {
        signIn();
        devices().findViewById(R.id.iv_right).performClick();
        ChoiceMachineActivity choice = open(ChoiceMachineActivity.class, started(main, ChoiceMachineActivity.class));
        row(choice.findViewById(R.id.activity_choice_machine_rv_type), "智能猫眼").findViewById(R.id.tv_type_name).performClick();
        row(choice.findViewById(R.id.activity_choice_machine_rv_item_type), "智能猫眼").performClick();
        AddCatEyeActivity add = open(AddCatEyeActivity.class, started(choice, AddCatEyeActivity.class));

        type(add, R.id.activity_add_cateye_edt_id, KE02);
        click(add, R.id.activity_add_cateye_btn_add);
        // Typing an ID already on the account gets the already-bound toast and no success screen.
        waitForToast("设备已被绑定");

        // With this property set to NEW, the scan result puts NEW into the ID field, as the
        // assertion below checks. It is cleared in finally so no later test sees it.
        System.setProperty("lib_zxing.scan", NEW);
        try {
            click(add, R.id.activity_add_cateye_img_scan);
            Intent scan = started(add, CaptureActivity.class);
            // Only create() runs on the capture screen; its result code and intent, read from its
            // shadow, are handed to the add screen through receiveResult, as the system would
            // deliver them.
            CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).create().get();
            shadowOf(add).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        } finally {
            System.clearProperty("lib_zxing.scan");
        }
        assertEquals(NEW, ((EditText) add.findViewById(R.id.activity_add_cateye_edt_id)).getText().toString());
        click(add, R.id.activity_add_cateye_btn_add);
        started(add, SuccessResultActivity.class);
        // After binding, the doorbell's admin is the cloud user id, and the device row records
        // model "KE01" and user_id "1".
        assertEquals("100001", state("doorbells", NEW).get("admin").getAsString());
        synchronized (StandInServer.class) {
            JsonObject device = StandInServer.state().findBy("devices", "device_no", NEW);
            assertEquals("KE01", device.get("model").getAsString());
            assertEquals("1", device.get("user_id").getAsString());
        }
    }

    @Test
    public void infoShowsStatusAndSettingsThenRenamesAndDeletes() throws Exception {
        signIn();
        DeviceInfo device = catEye(KE01);
        CatEyeInfoActivity info = info(device);
        assertEquals("消息推送、录像、视频通话", text(info, R.id.activity_cat_eye_info_tv_doorbell));
        assertEquals("已开启", text(info, R.id.activity_cat_eye_info_tv_monitoring_status));
        assertEquals("消息推送、响铃报警", text(info, R.id.activity_cat_eye_info_tv_monitoring));

        click(info, R.id.activity_cat_eye_info_ll_edit_name);
        PopupWindow rename = popup();
        ((EditText) rename.getContentView().findViewById(R.id.edt_content)).setText("前门猫眼");
        rename.getContentView().findViewById(R.id.tv_right).performClick();
        waitFor(() -> "前门猫眼".equals(text(info, R.id.tv_name)));
        // The rename is checked on the server by the device's id as well as on screen.
        assertEquals("前门猫眼", state("devices", device.id).get("device_name").getAsString());

        click(info, R.id.activity_cat_eye_info_ll_delete);
        confirmPopup();
        waitFor(info::isFinishing);
        assertEquals(null, state("devices", device.id));
        // Deleting removes the device row and empties the doorbell's users array.
        assertEquals(0, state("doorbells", KE01).getAsJsonArray("users").size());
    }

    @Test
    public void doorbellModeAndMonitoringAreSavedToTheDoorbellAndReadBack() throws Exception {
        signIn();
        DeviceInfo device = catEye(KE01);
        CatEyeInfoActivity info = info(device);

        click(info, R.id.activity_cat_eye_info_ll_doorbell);
        SetCatEyeDoorbellActivity mode = open(SetCatEyeDoorbellActivity.class, started(info, SetCatEyeDoorbellActivity.class));
        click(mode, R.id.activity_cat_eye_doorbell_rl_message);
        // Choosing the message row leaves the video checkbox unticked.
        assertFalse(((android.widget.CheckBox) mode.findViewById(R.id.activity_cat_eye_doorbell_cb_video)).isChecked());
        click(mode, R.id.activity_cat_eye_doorbell_btn_commit);
        waitFor(mode::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        JsonObject saved = state("doorbells", KE01).getAsJsonObject("mode");
        assertEquals(1, saved.get("leaveMessage").getAsInt());
        // The two video fields are checked only as a sum of 0.
        assertEquals(0, saved.get("videotap").getAsInt() + saved.get("videoCall").getAsInt());
        waitFor(() -> "消息推送、留言".equals(text(info, R.id.activity_cat_eye_info_tv_doorbell)));

        click(info, R.id.activity_cat_eye_info_ll_monitoring);
        SetCatEyeSensorActivity sensor = open(SetCatEyeSensorActivity.class, started(info, SetCatEyeSensorActivity.class));
        // One click flips the monitoring switch off, which must save monitor 0 on the doorbell.
        click(sensor, R.id.activity_cat_eye_sensor_switch);
        click(sensor, R.id.activity_cat_eye_sensor_btn_commit);
        waitFor(sensor::isFinishing);
        assertEquals(0, state("doorbells", KE01).getAsJsonObject("sensor").get("monitor").getAsInt());
        waitFor(() -> "已关闭".equals(text(info, R.id.activity_cat_eye_info_tv_monitoring_status)));

        // read back from the doorbell by a fresh screen
        CatEyeInfoActivity again = info(device);
        assertEquals("消息推送、留言", text(again, R.id.activity_cat_eye_info_tv_doorbell));
        // A fresh info screen reads the settings back from the doorbell; with monitoring off, the
        // monitoring detail row is hidden.
        assertEquals(View.GONE, again.findViewById(R.id.activity_cat_eye_info_tv_monitoring).getVisibility());
    }

    @Test
    public void liveVideoControlsAndHangUp() throws Exception {
        signIn();
        CatEyeInfoActivity info = info(catEye(KE02));
        click(info, R.id.activity_cat_eye_info_btn_video);
        CatEyeVideoActivity video = open(CatEyeVideoActivity.class, started(info, CatEyeVideoActivity.class));
        waitFor(() -> video.findViewById(R.id.iv_load_bg).getVisibility() == View.GONE);
        // While video is open, the doorbell's in_call holds the cloud user id; hanging up must set
        // it to the empty string.
        assertEquals("100001", state("doorbells", KE02).get("in_call").getAsString());
        File album = new File(FileUtil.getDoorBellRecordFileSrc(KE02));

        click(video, R.id.activity_cat_eye_video_ll_photograph);
        waitForToast("截图成功");
        click(video, R.id.activity_cat_eye_video_ll_record);
        assertTrue(video.findViewById(R.id.activity_cat_eye_video_img_record).isSelected());
        click(video, R.id.activity_cat_eye_video_ll_record);
        assertFalse(video.findViewById(R.id.activity_cat_eye_video_img_record).isSelected());
        // One snapshot and one start-stop recording must leave exactly one .mp4 and one .jpg
        // across the album's day folders.
        waitFor(() -> count(album, ".mp4") == 1);
        assertEquals(1, count(album, ".jpg"));

        click(video, R.id.activity_cat_eye_video_ll_silence);
        assertTrue(video.findViewById(R.id.activity_cat_eye_video_img_silence).isSelected());
        click(video, R.id.activity_cat_eye_video_ll_talkback);
        assertTrue(video.findViewById(R.id.activity_cat_eye_video_img_talkback).isSelected());
        click(video, R.id.activity_cat_eye_video_btn_switch_camera);
        waitForToast("切换成功");
        // Switching camera must set the doorbell's camera field to 1.
        assertEquals(1, state("doorbells", KE02).get("camera").getAsInt());

        click(video, R.id.activity_cat_eye_video_btn_close);
        confirmPopup();
        assertTrue(video.isFinishing());
        waitFor(() -> state("doorbells", KE02).get("in_call").getAsString().isEmpty());
    }

    @Test
    public void incomingCallIsAnsweredIntoVideoOrDroppedDuringOne() throws Exception {
        signIn();
        String push = "{\"type\":\"2\",\"m_type\":\"9\",\"title\":\"门铃\",\"noticeType\":\"0\",\"videoPush\":true,\"deviceId\":\"" + KE01
                + "\",\"imageUrl\":\"" + System.getProperty("api.base.url") + "snapshot.jpg\"}";
        Intent sent = PushManager.getInstance().deliver(RuntimeEnvironment.getApplication(), push.getBytes(StandardCharsets.UTF_8));
        // The intent from deliver is run through GeTuiIntentService with flags 0 and start id 1;
        // the ringing screen it brings up is then awaited as an activity started from main.
        Robolectric.buildService(GeTuiIntentService.class, sent).create().startCommand(0, 1);
        Intent ring = started(main, CatEyeCallActivity.class);
        CatEyeCallActivity call = open(CatEyeCallActivity.class, ring);
        assertEquals("智能猫眼", text(call, R.id.tv_call_name));
        assertEquals("有人按门铃", text(call, R.id.tv_msg));
        click(call, R.id.ibtn_accept);
        Intent next = started(call, CatEyeVideoActivity.class);
        // Accepting opens video for the pushed device, passed as the device_id extra, and closes
        // the ringing screen.
        assertEquals(KE01, next.getStringExtra("device_id"));
        assertTrue(call.isFinishing());

        // With a chat marked as ongoing, accepting a second ring shows a toast and starts nothing.
        // The flag is cleared in finally so the third ring and later tests see no ongoing chat.
        AVChatProfile.getInstance().setAVChatting(true);
        try {
            CatEyeCallActivity second = open(CatEyeCallActivity.class, ring);
            click(second, R.id.ibtn_accept);
            assertEquals("正在视频通话中", ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(second).getNextStartedActivity());
        } finally {
            AVChatProfile.getInstance().setAVChatting(false);
        }
        CatEyeCallActivity third = open(CatEyeCallActivity.class, ring);
        click(third, R.id.ibtn_reject);
        assertTrue(third.isFinishing());
    }

    @Test
    public void cloudMessagesAndLocalAlbumAreListedOpenedAndDeleted() throws Exception {
        signIn();
        CatEyeInfoActivity info = info(catEye(KE01));
        // One day folder under KE01's album gets a picture and a clip, each named with an IMG_ or
        // VID_ prefix and a timestamp.
        File day = new File(FileUtil.getDoorBellRecordFileSrc(KE01), "2024-06-03");
        day.mkdirs();
        File pic = write(new File(day, "IMG_20240603101010.jpg"));
        File clip = write(new File(day, "VID_20240603101020.mp4"));

        click(info, R.id.activity_cat_eye_info_ll_msg);
        CatEyePushMsgActivity msgs = open(CatEyePushMsgActivity.class, started(info, CatEyePushMsgActivity.class));
        RecyclerView list = page(msgs, 0).findViewById(R.id.rv_content);
        // Page 0 holds the cloud messages; the three items are the records the server already
        // holds for KE01.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        List<String> first = texts(row(list, 0));
        assertTrue(first.toString(), first.contains("2024-06-02") && first.contains("有人按门铃"));
        row(list, 0).findViewById(R.id.adapter_rl_item_push_msg).performClick();
        started(msgs, PicActivity.class);

        // The right title button switches the pages into choosing mode; pressed again after the
        // delete, it leaves that mode before the page changes.
        click(msgs, R.id.tv_right);
        tap(page(msgs, 0).findViewById(R.id.ll_all_choose));
        tap(page(msgs, 0).findViewById(R.id.ll_delete));
        confirmPopup();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        synchronized (StandInServer.class) {
            // Deleting all on page 0 removes every doorbell_records entry for KE01 on the server,
            // not only the rows shown.
            assertTrue(StandInServer.state().where("doorbell_records", "deviceId", KE01).isEmpty());
        }
        click(msgs, R.id.tv_right);

        ((ViewPager) msgs.findViewById(R.id.activity_cat_eye_push_viewpager)).setCurrentItem(1);
        idle();
        RecyclerView album = page(msgs, 1).findViewById(R.id.rv_content);
        waitFor(() -> album.getAdapter().getItemCount() == 1);
        RecyclerView grid = row(album, 0).findViewById(R.id.adapter_recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The two grid cells open different viewers, chosen by the path extra's suffix:
        // VideoActivity for .mp4, PicActivity otherwise.
        for (int i = 0; i < 2; i++) {
            row(grid, i).performClick();
            Intent viewer = waitForStarted(msgs);
            String path = viewer.getStringExtra("path");
            Class<? extends Activity> cls = path.endsWith(".mp4") ? VideoActivity.class : PicActivity.class;
            assertEquals(cls.getName(), viewer.getComponent().getClassName());
            open(cls, viewer);
        }

        click(msgs, R.id.tv_right);
        tap(page(msgs, 1).findViewById(R.id.ll_all_choose));
        tap(page(msgs, 1).findViewById(R.id.ll_delete));
        confirmPopup();
        // Deleting all on the album page removes the files themselves.
        waitFor(() -> !pic.exists() && !clip.exists());
    }

    @Test
    public void olderCloudMessagesLoadPastTheFirstPage() throws Exception {
        signIn();
        synchronized (StandInServer.class) {
            // Adds 21 records, for i from 10 to 30, to the 3 already held. The first page shows 20
            // of the 24, and loading more brings the count to 24.
            for (int i = 10; i < 31; i++) {
                StandInServer.state().add("doorbell_records", JsonParser.parseString("{\"deviceId\":\"" + KE01
                        + "\",\"date\":\"2024-05-" + i + "\",\"time\":\"10:00:00\",\"title\":\"门铃\",\"content\":\"有人按门铃\",\"imageUrl\":\"\"}").getAsJsonObject());
            }
        }
        CatEyeInfoActivity info = info(catEye(KE01));
        click(info, R.id.activity_cat_eye_info_ll_msg);
        CatEyePushMsgActivity msgs = open(CatEyePushMsgActivity.class, started(info, CatEyePushMsgActivity.class));
        RecyclerView list = page(msgs, 0).findViewById(R.id.rv_content);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        SmartRefreshLayout refresh = page(msgs, 0).findViewById(R.id.srl_refresh);
        // In choosing mode, choose-all ticks every row, and clicking row 0 then unticks it.
        click(msgs, R.id.tv_right); // all chosen but the first, then the next page
        tap(page(msgs, 0).findViewById(R.id.ll_all_choose));
        row(list, 0).findViewById(R.id.adapter_rl_item_push_msg).performClick();
        assertTrue(refresh.triggerLoadmore());
        waitFor(() -> list.getAdapter().getItemCount() == 24);
        assertTrue(texts(row(list, 23)).contains("2024-05-10"));
        // Rows from the next page arrive ticked, since choose-all still holds, while the unticked
        // first row stays unticked. The last row, 23, holds the record added with i = 10.
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.item_push_msg_cb_choose)).isChecked());
        assertTrue(((CheckBox) row(list, 23).findViewById(R.id.item_push_msg_cb_choose)).isChecked());
    }

    @Test
    public void albumLoadsOlderDaysPastADayWhosePicturesWereAllDeleted() throws Exception {
        signIn();
        CatEyeInfoActivity info = info(catEye(KE01));
        long now = System.currentTimeMillis();
        // Eight day folders are made, and all but the 7th get one picture.
        for (int i = 1; i <= 8; i++) {
            File day = new File(FileUtil.getDoorBellRecordFileSrc(KE01), "2024-06-0" + i);
            day.mkdirs();
            if (i != 7) write(new File(day, "IMG_2024060" + i + "101010.jpg")); // the 7th's were deleted
            // Later days get later modification times. i = 8 is a minute ago and i = 1 is eight
            // minutes ago (now minus 480000 ms).
            day.setLastModified(now - (9 - i) * 60_000L);
        }
        click(info, R.id.activity_cat_eye_info_ll_msg);
        CatEyePushMsgActivity msgs = open(CatEyePushMsgActivity.class, started(info, CatEyePushMsgActivity.class));
        ((ViewPager) msgs.findViewById(R.id.activity_cat_eye_push_viewpager)).setCurrentItem(1);
        idle();
        RecyclerView album = page(msgs, 1).findViewById(R.id.rv_content);
        waitFor(() -> album.getAdapter().getItemCount() == 5);
        click(msgs, R.id.tv_right); // all chosen but the newest picture, then older days
        tap(page(msgs, 1).findViewById(R.id.ll_all_choose));
        row(row(album, 0).findViewById(R.id.adapter_recyclerView), 0).performClick();
        assertTrue(((SmartRefreshLayout) page(msgs, 1).findViewById(R.id.srl_refresh)).triggerLoadmore());
        idle();
        // Seven rows after loading more, one per day holding a picture, so the emptied day adds no
        // row. The first of them stays unticked and the last loaded one is ticked.
        assertEquals(7, album.getAdapter().getItemCount());
        assertFalse(picture(album, 0).isChecked());
        assertTrue(picture(album, 6).isChecked());
    }

    /** A click, then the main looper idles (ButterKnife ignores a second click before that). */
    private static void tap(View v) {
        v.performClick();
        idle();
    }

    private static File write(File f) throws Exception {
        // Three bytes are written so the file is non-empty; the file is returned so callers can
        // keep it for later checks.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f;
    }

    private static int count(File dir, String suffix) {
        int n = 0;
        // Counts files by suffix one level down, inside each day folder; a missing album directory
        // counts as 0.
        File[] days = dir.listFiles();
        for (File d : days == null ? new File[0] : days) {
            for (File f : d.listFiles()) if (f.getName().endsWith(suffix)) n++;
        }
        return n;
    }

    /** The box of the first picture of the album's day at pos. */
    private static CheckBox picture(RecyclerView album, int pos) {
        // Goes from the day's row to its inner grid, then to the first cell's checkbox.
        return row(row(album, pos).findViewById(R.id.adapter_recyclerView), 0).findViewById(R.id.adapter_push_img_cb);
    }

    /** The view of the records page at pos. */
    private static View page(CatEyePushMsgActivity msgs, int pos) {
        return msgs.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.activity_cat_eye_push_viewpager + ":" + pos).getView();
    }
}
