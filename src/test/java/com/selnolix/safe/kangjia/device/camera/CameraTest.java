/*
 * Drives the camera screens end to end under Robolectric, against a StandInCamera and the
 * StandInServer state. Each test signs in and gets a camera with its own UID. It binds that camera
 * to the account through device/add and opens live view from the devices tab. From there, tests
 * move into presets, recordings, settings, password, schedule, card and deletion screens. Each one
 * checks screen text against the camera's fields or command log, and against the server's devices
 * rows. The helpers build activities, lay out lists to find rows, and wait on conditions, so each
 * step runs only after the previous screen has started.
 */
package com.selnolix.safe.kangjia.device.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.SeekBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selnolix.safe.AppTestBase;
import com.selnolix.safe.MainActivity;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.device.DeviceFragment;
import com.selnolix.safe.kangjia.device.activity.SuccessResultActivity;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.product.ProductFragment;
import com.selnolix.safe.standin.StandInServer;
import com.tutk.IOTC.StandInCamera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CameraTest extends AppTestBase {
    /**
     * Bumped by camera() so that two cameras made in one run get different UIDs even if the
     * nanoTime remainder repeats.
     */
    private static int next;

    /** A camera powered on with a UID of its own, so the tests do not share one. */
    private static StandInCamera camera(String password) {
        // Because % binds tighter than +, the number is the counter plus nanoTime mod 100000000,
        // zero-padded to 12 digits. For example, next=1 with a remainder of 12345678 gives
        // "K901TEST000012345679". Each camera starts with the user "admin" and the given password,
        // which mine() later sends as conn_user and conn_pwd.
        return StandInCamera.add(String.format("K901TEST%012d", ++next + System.nanoTime() % 100000000L), "admin", password);
    }

    private static void signIn() throws Exception {
        signInDemo();
        // Permissions are granted on the application's shadow after the demo sign-in, so
        // permission checks in every screen opened later already see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        // setup() runs create, start, resume and visible; idle() follows so work posted during
        // start-up can run before the caller inspects the activity.
        T a = Robolectric.buildActivity(c, intent).setup().get();
        idle();
        return a;
    }

    private static JsonObject device(String no) {
        // Scans every device row for a matching device_no and returns null when none matches;
        // tests use the null to assert that a device was never added or is gone.
        for (JsonObject d : StandInServer.state().list("devices")) {
            if (no.equals(d.get("device_no").getAsString())) return d;
        }
        return null;
    }

    /** The camera as added to the demo account (device/add), as the devices tab hands it on. */
    private static DeviceInfo mine(StandInCamera cam) throws Exception {
        // The signed-in user's access token authorises the call. The connection password sent is
        // the camera's current one, so later logins to the camera from the app use it. The device
        // name is the title liveView asserts.
        post("device/add", "x-access-token=" + LoginUserBean.getInstance().getAccess_token()
                + "&device_name=门口摄像头&type_id=12&gateway_id=0&server_device_id=0&device_id=" + cam.uid
                + "&conn_user=admin&conn_pwd=" + cam.password);
        // The row is read back from the server rather than built locally, so fields the server
        // assigns, such as id (used to find presets), are present in the DeviceInfo.
        return new Gson().fromJson(device(cam.uid), DeviceInfo.class);
    }

    /** The view of the home screen's tab, shown. */
    private static View tab(MainActivity main, int tabId, Class<? extends Fragment> cls) {
        click(main, tabId);
        // Returns the view of the first fragment of the wanted class; if the click did not bring
        // one up, the AssertionError names the class.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** The row of the list that shows text, once listed (every row laid out). */
    private static View laidOutRow(RecyclerView list, String text) throws InterruptedException {
        // A one-element array lets the lambda hand the row out, since a lambda cannot assign a
        // local variable.
        View[] found = new View[1];
        waitFor(() -> {
            list.measure(0, 0);
            // Laying out into a 10000 by 10000 box makes the RecyclerView bind as many rows as
            // fit, so rows below a normal screen become children and can be searched. When several
            // rows match, the last one wins.
            list.layout(0, 0, 10000, 10000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // activity has no such view.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Live view from the camera's row on the devices tab, until its video shows (the loading picture gone). */
    private static ActivityController<CameraInfoActivity> live(DeviceInfo d) throws InterruptedException {
        // External storage is reported as mounted before live view opens; liveView later reads
        // snapshots back from the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        laidOutRow(tab(main, R.id.tab_device, DeviceFragment.class).findViewById(R.id.listview), d.device_name).performClick();
        // The CameraInfoActivity is built from the intent the home screen started when the row was
        // clicked. The controller is returned so callers can drive its lifecycle and configuration
        // changes themselves.
        ActivityController<CameraInfoActivity> c = Robolectric.buildActivity(CameraInfoActivity.class, waitForStarted(main)).setup();
        // The loading picture turning GONE is taken as the sign that video has arrived.
        waitFor(() -> c.get().findViewById(R.id.activity_camera_info_iv_load_bg).getVisibility() == View.GONE);
        return c;
    }

    /** Clicks the snapshot button until a frame has come (the user tries again until it works). */
    private static void snapshot(Activity a, int id) throws InterruptedException {
        // The toast record is cleared first so a success toast from an earlier snapshot cannot
        // satisfy this wait; each attempt clicks again.
        ShadowToast.reset();
        waitFor(() -> {
            a.findViewById(id).performClick();
            return ShadowToast.showedToast("截图成功");
        });
    }

    /** Other screens and cameras may toast later, so a toast is looked for among all shown. */
    private static void shown(String text) throws InterruptedException {
        // Unlike snapshot(), this does not reset the toasts, so a toast shown before the call also
        // counts.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both the current uptime and the meta state is 0; idle()
        // lets the view's reaction to the event run.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle();
    }

    /** Video shows; snapshot, sound, talk, flip, pan/tilt each way, quality and full screen. */
    @Test
    public void liveView() throws Exception {
        signIn();
        StandInCamera cam = camera("admin");
        ActivityController<CameraInfoActivity> c = live(mine(cam));
        CameraInfoActivity a = c.get();
        assertEquals("门口摄像头", text(a, R.id.tv_title));
        // The quality label starts at one setting; one click later it shows the other, and the
        // camera's quality field must reach 0.
        assertEquals("流畅", text(a, R.id.activity_camera_info_tv_video_quality));

        snapshot(a, R.id.activity_camera_info_img_takephoto);
        // The snapshot is checked where the app stores it, under external storage; the first file
        // listed must have content.
        java.io.File[] shots = new java.io.File(Environment.getExternalStorageDirectory(), "lejia/camera_egg/egg_record").listFiles();
        assertTrue(shots.length > 0 && shots[0].length() > 0);

        click(a, R.id.activity_camera_info_img_mute);
        assertTrue(ShadowToast.showedToast("已开启声音"));
        click(a, R.id.activity_camera_info_img_voice);
        assertTrue(ShadowToast.showedToast("对讲已开启"));
        // Talk starts asynchronously on the camera side, so its flag is waited for rather than
        // asserted.
        waitFor(() -> cam.talking);

        click(a, R.id.activity_camera_info_img_up_down);
        click(a, R.id.activity_camera_info_img_left_right);
        // After both flip buttons the camera must report mode 3; the wait covers commands that
        // arrive after the clicks return.
        waitFor(() -> cam.mode == 3);

        View pad = a.findViewById(R.id.activity_camera_info_dv_direction_key);
        // Density turns 50 dp into pixels, so the touch lands the same distance from the pad's
        // centre on any screen. For example, density 2 gives 100 px.
        float dp = a.getResources().getDisplayMetrics().density;
        // Each pair holds the x and y signs in screen coordinates, where y grows downward, so
        // {0,-1} touches above the centre.
        for (int[] d : new int[][]{{0, -1}, {0, 1}, {-1, 0}, {1, 0}}) { // up, down, left, right on the pad
            int pan = cam.pan, tilt = cam.tilt;
            float x = pad.getWidth() / 2f + d[0] * 50 * dp, y = pad.getHeight() / 2f + d[1] * 50 * dp;
            touch(pad, MotionEvent.ACTION_DOWN, x, y);
            // Pan must move in the sign of d[0], and tilt must move against d[1]. For up, d =
            // {0,-1}: signum(tilt - cam.tilt) must be -1, so cam.tilt has to rise, while pan must
            // not change.
            waitFor(() -> Integer.signum(cam.pan - pan) == d[0] && Integer.signum(tilt - cam.tilt) == d[1]);
            touch(pad, MotionEvent.ACTION_UP, x, y);
            // Lifting the finger must leave "ptz 0 0" as the latest log entry, the command that
            // ends the motion.
            waitFor(() -> cam.log.get(cam.log.size() - 1).equals("ptz 0 0"));
        }
        int tilt = cam.tilt; // held up, then slid off the pad before lifting
        float x = pad.getWidth() / 2f, y = pad.getHeight() / 2f - 50 * dp;
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        waitFor(() -> cam.tilt > tilt);
        // The move goes a further 50 dp up from the touch point, so the finger lifts 100 dp above
        // the centre.
        touch(pad, MotionEvent.ACTION_MOVE, x, y - 50 * dp);
        touch(pad, MotionEvent.ACTION_UP, x, y - 50 * dp);
        waitFor(() -> cam.log.get(cam.log.size() - 1).equals("ptz 0 0"));

        click(a, R.id.activity_camera_info_tv_video_quality);
        assertEquals("高清", text(a, R.id.activity_camera_info_tv_video_quality));
        waitFor(() -> cam.quality == 0);

        click(a, R.id.activity_camera_info_img_full);
        // Robolectric does not rotate by itself, so the test switches the qualifiers to land and
        // delivers the change through the controller. It then checks the landscape layout: title
        // hidden, touch view shown, and the full-screen quality label carrying the quality chosen
        // earlier.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        assertEquals(View.GONE, a.findViewById(R.id.activity_camera_info_include_title).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_camera_info_touchview).getVisibility());
        assertEquals("高清", text(a, R.id.ctivity_camera_info_tv_full_video_quality));
        // In full screen, back asks for portrait again instead of leaving the screen; the title
        // bar returns after the portrait change.
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_camera_info_include_title).getVisibility());
    }

    /** A preset saved with its picture, loaded again on the next visit, and gone to. */
    @Test
    public void presets() throws Exception {
        signIn();
        StandInCamera cam = camera("admin");
        DeviceInfo d = mine(cam);
        ActivityController<CameraInfoActivity> first = live(d);
        CameraInfoActivity a = first.get();
        click(a, R.id.activity_camera_info_img_set_position_1);
        // A short click on a slot with no preset gives a hint toast and saves nothing.
        assertTrue(ShadowToast.showedToast("该位置未设置预置点，长按可设置"));
        // A working frame is waited for before the long press that saves the preset.
        snapshot(a, R.id.activity_camera_info_img_takephoto);

        // A known pan lets the test recognise the preset: slot 1 on the camera must store 7. Later
        // the pan is reset to 0 and going to the preset must bring it back to 7.
        cam.pan = 7;
        a.findViewById(R.id.activity_camera_info_img_set_position_1).performLongClick();
        View pop = popup().getContentView();
        ((EditText) pop.findViewById(R.id.edt_content)).setText("大门");
        pop.findViewById(R.id.tv_right).performClick();
        waitFor(() -> text(a, R.id.activity_camera_info_tv_set_position_1).equals("大门"));
        assertEquals(7, cam.presets.get(1)[0]);
        // The server row is found by device_id, which is the id mine() read back; its placeNum
        // must name slot 1.
        JsonObject p = StandInServer.state().findBy("camera_presets", "device_id", d.id);
        assertEquals("1", p.get("placeNum").getAsString());
        // The imagePath stored for the preset is fetched over HTTP and must return a non-empty
        // body.
        java.net.HttpURLConnection img = (java.net.HttpURLConnection) new java.net.URL(p.get("imagePath").getAsString()).openConnection();
        assertTrue(img.getInputStream().readAllBytes().length > 0);

        cam.pan = 0;
        // The first live view is fully torn down before the second opens, so the preset name shown
        // again must come from a fresh load.
        first.pause().stop().destroy();
        CameraInfoActivity again = live(d).get();
        waitFor(() -> text(again, R.id.activity_camera_info_tv_set_position_1).equals("大门"));
        snapshot(again, R.id.activity_camera_info_img_takephoto);
        click(again, R.id.activity_camera_info_img_set_position_1);
        assertTrue(ShadowToast.showedToast("正在转到预置点"));
        waitFor(() -> cam.pan == 7);
    }

    /** Wi-Fi, QR code, the camera found on the LAN, bound with a wrong and then its own password. */
    @Test
    public void addCamera() throws Exception {
        signIn();
        // The camera's password differs from the "admin" the bind popup fills in, so the first
        // bind attempt must fail.
        StandInCamera cam = camera("cam12345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View product = tab(main, R.id.tab_product, ProductFragment.class);
        laidOutRow(product.findViewById(R.id.fragment_product_recyclerView_tab), "摄像头").performClick();
        laidOutRow(product.findViewById(R.id.fragment_product_recyclerView_product), "智能摄像头").performClick();
        AddCameraActivity add = open(AddCameraActivity.class, waitForStarted(main));
        // Each step opens the activity the previous one started, so the screens must be taken in
        // this order.
        click(add, R.id.activity_add_camera_btn_next);

        CameraSetWifiActivity wifi = open(CameraSetWifiActivity.class, shadowOf(add).getNextStartedActivity());
        type(wifi, R.id.activity_camera_set_wifi_edt_wifi, "HomeWiFi");
        // A 5-character password fails the minimum-length check; "12345678", exactly 8 characters,
        // passes.
        type(wifi, R.id.activity_camera_set_wifi_edt_pwd, "short");
        click(wifi, R.id.activity_camera_set_wifi_btn_next);
        assertTrue(ShadowToast.showedToast("WiFi密码不能少于8位"));
        type(wifi, R.id.activity_camera_set_wifi_edt_pwd, "12345678");
        click(wifi, R.id.activity_camera_set_wifi_btn_next);

        CameraQRCodeActivity qr = open(CameraQRCodeActivity.class, shadowOf(wifi).getNextStartedActivity());
        assertNotNull(((ImageView) qr.findViewById(R.id.activity_camera_qr_code_img_code)).getDrawable());
        click(qr, R.id.activity_camera_qr_code_btn_next);

        SearchCameraActivity search = open(SearchCameraActivity.class, shadowOf(qr).getNextStartedActivity());
        laidOutRow(search.findViewById(R.id.activity_search_camera_recyclerview), cam.uid).findViewById(R.id.adapter_item_tv_bind).performClick();
        PopupWindow pop = popup();
        View v = pop.getContentView();
        assertEquals("admin", ((EditText) v.findViewById(R.id.pop_edt_pwd)).getText().toString());
        v.findViewById(R.id.pop_btn_sure).performClick();
        // With the wrong password, the network_error string is shown and no device row is created.
        shown(RuntimeEnvironment.getApplication().getString(R.string.network_error));
        assertNull(device(cam.uid));

        ((EditText) v.findViewById(R.id.pop_edt_dev_name)).setText("客厅摄像头");
        ((EditText) v.findViewById(R.id.pop_edt_pwd)).setText("cam12345");
        v.findViewById(R.id.pop_btn_sure).performClick();
        Intent result = waitForStarted(search);
        assertEquals(SuccessResultActivity.class.getName(), result.getComponent().getClassName());
        JsonObject d = device(cam.uid);
        assertEquals("客厅摄像头", d.get("device_name").getAsString());
        assertEquals("cam12345", d.get("conn_pwd").getAsString());
        // The server row carries the typed name, the camera's own password and the model "K901".
        assertEquals("K901", d.get("model").getAsString());
    }

    private static void rightButton() {
        // Used for confirmation popups: clicks the right button of the latest popup, then idles so
        // the reaction runs.
        View v = popup().getContentView();
        v.findViewById(R.id.tv_right).performClick();
        idle();
    }

    /** Today's list, yesterday's by the calendar, one played with a seek to its middle, a pause and on to its end; live view again after. */
    @Test
    public void recordings() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is restored in the finally block so other tests keep their own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")); // the app reads the camera's times as China time
        try {
            signIn();
            StandInCamera cam = camera("admin");
            // The camera's recordings are cleared so today has none and yesterday has exactly
            // these two; each entry is a start and end time in seconds.
            cam.recordings.clear();
            cam.recordings.add(new long[]{yesterday(8, 0), yesterday(8, 5)});
            cam.recordings.add(new long[]{yesterday(20, 0), yesterday(20, 10)});
            ActivityController<CameraInfoActivity> back = live(mine(cam));
            CameraInfoActivity live = back.get();
            click(live, R.id.activity_camera_info_img_recording);
            CameraVideoListActivity list = open(CameraVideoListActivity.class, shadowOf(live).getNextStartedActivity());
            // The date label starts at today. Locale.US keeps the formatted digits ASCII so the
            // comparison with the app's text holds.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), text(list, R.id.activity_camera_video_list_tv_date));
            shown("当天没有录像");

            click(list, R.id.iv_right);
            DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
            Calendar y = Calendar.getInstance();
            y.add(Calendar.DAY_OF_MONTH, -1);
            // Calendar.add handles month and year boundaries, so the picker gets yesterday's date
            // even on the first of a month.
            pick.updateDate(y.get(Calendar.YEAR), y.get(Calendar.MONTH), y.get(Calendar.DAY_OF_MONTH));
            pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            RecyclerView rv = list.findViewById(R.id.activity_camera_video_list_recyclerView);
            waitFor(() -> rv.getAdapter().getItemCount() == 2);
            // Rows only become children once laid out, and texts(rv) reads them.
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 1000);
            assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(y.getTime()), text(list, R.id.activity_camera_video_list_tv_date));
            // The list puts the later clip first: the 20:00 recording before the 08:00 one.
            assertEquals(Arrays.asList("20:00:00-20:10:00", "08:00:00-08:05:00"), texts(rv));

            rv.getChildAt(0).performClick();
            CameraVideoPlayActivity play = open(CameraVideoPlayActivity.class, shadowOf(list).getNextStartedActivity());
            assertEquals(Arrays.asList("20:00:00", "20:10:00"), Arrays.asList(text(play, R.id.activity_camera_video_play_tv_start_time), text(play, R.id.activity_camera_video_play_tv_end_time)));
            SeekBar bar = play.findViewById(R.id.activity_camera_video_play_seekBar);
            // Log entries are matched as literal strings: this one must appear once playback
            // starts.
            waitFor(() -> cam.log.contains("play 16 1"));
            // The listener is driven by hand as a drag would: start tracking, move to 50, stop;
            // setProgress alone would not go through the drag callbacks.
            SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
            drag.onStartTrackingTouch(bar);
            bar.setProgress(50);
            drag.onStopTrackingTouch(bar);
            waitFor(() -> cam.log.contains("play 6 1"));
            waitFor(() -> { // the player's time is read once a second
                // Each try advances the main looper's clock by one second, so the timer that reads
                // the player's time gets to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return bar.getProgress() > 50;
            });

            click(play, R.id.activity_camera_video_play_img_play);
            assertFalse(play.findViewById(R.id.activity_camera_video_play_img_play).isSelected());
            waitFor(() -> cam.log.contains("play 0 1"));

            // Playback is resumed, and then the test seeks to 99, near the end.
            click(play, R.id.activity_camera_video_play_img_play); // played on from near its end: the bar goes back to the start
            drag.onStartTrackingTouch(bar);
            bar.setProgress(99);
            drag.onStopTrackingTouch(bar);
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return bar.getProgress() == 0;
            });

            // The number of "511" entries before returning to live view is kept; bringing live
            // view back must add at least one.
            int opened = Collections.frequency(cam.log, "511"); // live streams asked for
            // The kept live view is moved through pause, stop, restart, start and resume, as
            // happens when going back to it.
            back.pause().stop().restart().start().resume();
            waitFor(() -> Collections.frequency(cam.log, "511") > opened);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A camera that can't be reached: the search fails, and the calendar still opens for another day. */
    @Test
    public void recordingsOfAnUnreachableCamera() throws Exception {
        signIn();
        StandInCamera cam = camera("admin");
        // The camera goes offline before binding, so the device is still added to the account.
        cam.online = false;
        DeviceInfo d = mine(cam);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        laidOutRow(tab(main, R.id.tab_device, DeviceFragment.class).findViewById(R.id.listview), d.device_name).performClick();
        // Opened with open() rather than live(), because video never arrives and live()'s wait on
        // the loading picture would not end.
        CameraInfoActivity live = open(CameraInfoActivity.class, waitForStarted(main));
        click(live, R.id.activity_camera_info_img_recording);
        CameraVideoListActivity list = open(CameraVideoListActivity.class, shadowOf(live).getNextStartedActivity());
        shown("查询录像失败");
        click(list, R.id.iv_right);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    /** A time of yesterday on the camera's clock (China time, counted as UTC). */
    private static long yesterday(int h, int m) {
        // The calendar uses the default zone, which recordings() sets to China time before calling
        // this.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, 0);
        // Seconds are truncated by the division, and 8 hours are added so the China wall time
        // reads the same when taken as UTC. For example, yesterday 08:00 in Shanghai is 00:00 UTC
        // as S seconds; S + 28800 read as UTC is 08:00.
        return c.getTimeInMillis() / 1000 + 8 * 3600;
    }

    private static CameraSetActivity settings(ActivityController<CameraInfoActivity> live) {
        // The settings menu is opened from the live view's right-hand title icon.
        click(live.get(), R.id.iv_right);
        CameraSetActivity set = open(CameraSetActivity.class, shadowOf(live.get()).getNextStartedActivity());
        return set;
    }

    /** The menu shows the camera's state; rename, device info, the camera's Wi-Fi. */
    @Test
    public void settingsRenameInfoWifi() throws Exception {
        signIn();
        StandInCamera cam = camera("admin");
        DeviceInfo d = mine(cam);
        CameraSetActivity set = settings(live(d));
        // Both labels fill only after the camera answers, so they are waited for; the card text is
        // compared literally, as used space over total.
        waitFor(() -> text(set, R.id.activity_camera_set_tv_tf).equals("11.88G/29.72G"));
        waitFor(() -> text(set, R.id.activity_camera_set_tv_video).equals("开启"));

        click(set, R.id.activity_camera_set_ll_name);
        View pop = popup().getContentView();
        ((EditText) pop.findViewById(R.id.edt_content)).setText("客厅");
        rightButton();
        waitFor(() -> text(set, R.id.activity_camera_set_tv_name).equals("客厅"));
        // Renaming updates both the menu label and the server's device row.
        assertEquals("客厅", device(cam.uid).get("device_name").getAsString());

        click(set, R.id.activity_camera_set_ll_info);
        CameraSetInfoActivity info = open(CameraSetInfoActivity.class, shadowOf(set).getNextStartedActivity());
        assertEquals(cam.uid, text(info, R.id.activity_camera_info_set_tv_dev_no));
        // The model and firmware are checked by prefix only, so any suffix the screen adds is
        // allowed.
        assertTrue(text(info, R.id.activity_camera_info_set_tv_dev_type).startsWith("K901"));
        assertTrue(text(info, R.id.activity_camera_info_set_tv_version).startsWith("V2.1.8"));
        assertEquals("在线", text(info, R.id.activity_camera_info_set_tv_status));

        click(set, R.id.activity_camera_set_ll_wifi);
        CameraInfoSetWifiActivity wifi = open(CameraInfoSetWifiActivity.class, shadowOf(set).getNextStartedActivity());
        type(wifi, R.id.activity_camera_set_wifi_edt_wifi, "Office");
        type(wifi, R.id.activity_camera_set_wifi_edt_pwd, "office888");
        click(wifi, R.id.activity_camera_set_wifi_btn_next);
        assertTrue(ShadowToast.showedToast("设置成功"));
        // The new SSID reaches the camera asynchronously after the success toast; the password is
        // checked once the SSID has changed.
        waitFor(() -> "Office".equals(cam.wifiSsid));
        assertEquals("office888", cam.wifiPwd);
    }

    /** The camera's password: refused when the old one is wrong, else changed on the camera and then the server. */
    @Test
    public void password() throws Exception {
        signIn();
        StandInCamera cam = camera("admin");
        CameraSetActivity set = settings(live(mine(cam)));
        click(set, R.id.activity_camera_set_ll_pwd);
        CameraSetPwdActivity pwd = open(CameraSetPwdActivity.class, shadowOf(set).getNextStartedActivity());
        // The screen shows the camera's user name, "admin".
        assertEquals("admin", text(pwd, R.id.activity_camera_set_pwd_tv_name));
        type(pwd, R.id.activity_camera_set_pwd_edit_pwd, "newpw123");
        type(pwd, R.id.activity_camera_set_pwd_edit_pwd_sure, "newpw124");
        click(pwd, R.id.activity_camera_set_pwd_btn_sure);
        // The mismatched confirmation is refused before anything is sent.
        assertTrue(ShadowToast.showedToast("两次输入的密码不一致"));

        // The camera's password no longer matches the "admin" the app holds, so the change fails
        // and the server's conn_pwd must stay unchanged.
        cam.password = "changed"; // changed at the camera since this phone signed in
        type(pwd, R.id.activity_camera_set_pwd_edit_pwd_sure, "newpw123");
        click(pwd, R.id.activity_camera_set_pwd_btn_sure);
        shown("密码修改失败");
        assertEquals("admin", device(cam.uid).get("conn_pwd").getAsString());

        cam.password = "admin";
        // With the old password valid again, the same form succeeds. The new password lands first
        // on the camera, then on the server, and the screen finishes.
        click(pwd, R.id.activity_camera_set_pwd_btn_sure);
        shown("密码修改成功");
        assertEquals("newpw123", cam.password);
        assertEquals("newpw123", device(cam.uid).get("conn_pwd").getAsString());
        assertTrue(pwd.isFinishing());
    }

    /** The recording schedule and the TF card's status and format. */
    @Test
    public void scheduleAndCard() throws Exception {
        signIn();
        StandInCamera cam = camera("admin");
        CameraInfoActivity live = live(mine(cam)).get();
        click(live, R.id.iv_right);
        // Controllers are kept for the menu and, later, the card screen, so the test can order
        // their lifecycle steps itself.
        ActivityController<CameraSetActivity> setc = Robolectric.buildActivity(CameraSetActivity.class, shadowOf(live).getNextStartedActivity()).setup();
        CameraSetActivity set = setc.get();
        waitFor(() -> text(set, R.id.activity_camera_set_tv_video).equals("开启"));
        click(set, R.id.activity_camera_set_ll_video);
        CameraRecordSetActivity rec = open(CameraRecordSetActivity.class, shadowOf(set).getNextStartedActivity());
        // The end-time label reading 23:59 shows that the schedule has loaded from the camera
        // before it is edited.
        waitFor(() -> text(rec, R.id.activity_camera_set_record_tv_end_time).equals("23:59"));
        // Each row gives the clickable row id, the hour and the minute set in its
        // TimePickerDialog.
        for (int[] t : new int[][]{{R.id.activity_camera_set_record_ll_start_time, 8, 30}, {R.id.activity_camera_set_record_ll_end_time, 18, 0}}) {
            click(rec, t[0]);
            TimePickerDialog pick = (TimePickerDialog) ShadowDialog.getLatestDialog();
            pick.updateTime(t[1], t[2]);
            pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertEquals("08:30", text(rec, R.id.activity_camera_set_record_tv_start_time));
        ((android.widget.Switch) rec.findViewById(R.id.activity_camera_set_record_switch)).setChecked(false);
        click(rec, R.id.activity_camera_set_record_btn_sure);
        shown("设置成功");
        // The camera's record type, start hour, start minutes, close hour and close minutes must
        // be, in that order, the switched-off type 0 and the times 08:30 and 18:00.
        assertEquals(Arrays.asList(0, 8, 30, 18, 0), Arrays.asList(cam.recordType, cam.startHour, cam.startMins, cam.closeHour, cam.closeMins));

        click(set, R.id.activity_camera_set_ll_tf);
        ActivityController<CameraTFSetActivity> tfc = Robolectric.buildActivity(CameraTFSetActivity.class, shadowOf(set).getNextStartedActivity()).setup();
        CameraTFSetActivity tf = tfc.get();
        assertEquals("11.88G", text(tf, R.id.activity_camera_set_tf_tv_num));
        click(tf, R.id.activity_camera_set_tf_btn_format);
        // Formatting goes through the confirmation popup. Afterwards the shown free space equals
        // the total, and the camera's recordings are empty.
        rightButton();
        shown("格式化成功");
        assertEquals("29.72G", text(tf, R.id.activity_camera_set_tf_tv_num));
        assertTrue(cam.recordings.isEmpty());

        // Back: the menu resumes before the card screen is destroyed, and shows the card's new state.
        tfc.pause();
        // The menu is stepped back to resumed before the card screen's stop and destroy.
        setc.pause().stop().restart().start().resume();
        tfc.stop().destroy();
        waitFor(() -> text(set, R.id.activity_camera_set_tv_tf).equals("29.72G/29.72G")
                && text(set, R.id.activity_camera_set_tv_video).equals("关闭"));
    }

    /** Deleting the camera after the confirmation. */
    @Test
    public void delete() throws Exception {
        signIn();
        StandInCamera cam = camera("admin");
        CameraSetActivity set = settings(live(mine(cam)));
        // Deleting asks for confirmation first. On success the device row disappears from the
        // server and the settings screen finishes.
        click(set, R.id.activity_camera_set_btn_delete);
        rightButton();
        shown("操作成功");
        assertNull(device(cam.uid));
        assertTrue(set.isFinishing());
    }
}
