package com.selnolix.safe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.garlefen.nimlib.observer.AVChatTimeoutObserver;
import cn.garlefen.nimlib.observer.PhoneCallStateObserver;
import cn.garlefen.nimlib.observer.event.OnlineStateEventCache;
import cn.garlefen.nimlib.observer.event.OnlineStateEventManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.device.cateye.AVChatProfile;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.standin.StandInServer;
import com.selnolix.safe.utils.RxBus;
import com.squareup.picasso.PicassoProvider;
import com.vs98.manager.NetDevManager;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Runs each test against a freshly seeded server stand-in, signed out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String DEMO_MOBILE = "13800000000";
    public static final String DEMO_PASSWORD = "123456";

    @Before
    public void startServer() {
        // Android creates the manifest's content providers with the app; Robolectric leaves Picasso's to us.
        Robolectric.setupContentProvider(PicassoProvider.class);
        StandInServer.start();
        StandInServer.reset();
        LoginUserBean.getInstance().reset();
        LoginUserBean.getInstance().save();
        UserBean.getInstance().reset();
        UserBean.getInstance().reset_cateye();
        UserBean.getInstance().setHas_device_auth_password(false);
        UserBean.getInstance().setIs_operate_device_auth(false);
        UserBean.getInstance().setIs_phone_alarm(false);
        UserBean.getInstance().setIs_sms_alarm(false);
        UserBean.getInstance().save();
    }

    /** Screens and bus subscribers of earlier tests in this sandbox hear no more events. */
    @Before
    public void forgetEarlierScreens() throws Exception {
        Field bus = RxBus.class.getDeclaredField("sDefault");
        bus.setAccessible(true);
        bus.set(null, null);
        BaseActivity.mActivities.clear();
        Field foreground = BaseActivity.class.getDeclaredField("sForegroundActivity");
        foreground.setAccessible(true);
        foreground.set(null, null);
        // endless animations (an armed lock's label) would keep idle() from returning
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        // ButterKnife's click guard, left shut by a test that ended mid-click
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
    }

    /** Lets the requests this test started end before the next test resets the server and signs out. */
    @After
    public void settle() throws Exception {
        quiet();
        AndroidSchedulers.reset();
        forgetThisTestsCalls();
    }

    /**
     * The IM and video-call stand-ins start afresh, this test's screens leave the call, online-state and
     * camera listeners, and its app's shared folders are forgotten. (After the test: the next app's start registers its own observers with the IM.)
     */
    private static void forgetThisTestsCalls() throws Exception {
        Field services = NIMClient.class.getDeclaredField("SERVICES");
        services.setAccessible(true);
        ((Map<?, ?>) services.get(null)).clear();
        NIMClient.setAccount(null);
        renew(AVChatManager.getInstance());
        renew(AVChatProfile.getInstance());
        renew(AVChatTimeoutObserver.getInstance());
        renew(PhoneCallStateObserver.getInstance());
        renew(OnlineStateEventManager.getOnlineStateChangeObservable());
        Field online = OnlineStateEventCache.class.getDeclaredField("sOnline");
        online.setAccessible(true);
        ((Map<?, ?>) online.get(null)).clear();
        Field shared = FileProvider.class.getDeclaredField("sCache"); // the folders this test's app shared
        shared.setAccessible(true);
        ((Map<?, ?>) shared.get(null)).clear();
        NetDevManager cameras = NetDevManager.getInstance();
        cameras.setWifiCallBack(null);
        cameras.setMessageCB(null);
        cameras.setConfigCB(null);
        for (NetDevManager.DevNode node : cameras.getAllNode(null)) {
            cameras.delDev(node.getDevID());
        }
    }

    /** Gives the object's fields the values a new one starts with. */
    private static void renew(Object o) throws Exception {
        Constructor<?> make = o.getClass().getDeclaredConstructor();
        make.setAccessible(true);
        Object fresh = make.newInstance();
        for (Field f : o.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(o, f.get(fresh));
            }
        }
    }

    /** Waits (up to 5 s) until the server has heard no request for a while and the main looper is idle. */
    protected static void quiet() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5_000;
        int seen;
        do {
            seen = StandInServer.log().size();
            Thread.sleep(200);
            idle();
        } while (seen != StandInServer.log().size() && System.currentTimeMillis() < deadline);
    }

    /** Signs the demo account in as the sign-in screen does, storing its token. */
    protected static void signInDemo() throws Exception {
        JsonObject reply = post("user/login", "type=0&mobile=" + DEMO_MOBILE + "&password=" + DEMO_PASSWORD);
        LoginUserBean.getInstance().setLogin(true);
        LoginUserBean.getInstance().setAccess_token(reply.getAsJsonObject("data").get("access_token").getAsString());
        LoginUserBean.getInstance().save();
    }

    /** Signs the demo account in and opens the home screen's user tab, once it shows the profile. */
    protected static MainActivity userTab() throws Exception {
        signInDemo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_user);
        waitFor(() -> "演示用户".equals(((TextView) main.findViewById(R.id.tv_neekname)).getText().toString()));
        return main;
    }

    /** Taps the user tab's row: the intent of the screen it starts, which must be screen. */
    protected static Intent fromUserTab(int row, Class<? extends Activity> screen) throws Exception {
        MainActivity main = userTab();
        click(main, row);
        Intent next = waitForStarted(main);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static JsonObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.base.url") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The verification code the server logged for mobile last. */
    protected static String codeFromLog(String mobile) {
        String code = null;
        Pattern p = Pattern.compile("verify code for " + mobile + ": (\\d+)");
        for (String line : StandInServer.log()) {
            Matcher m = p.matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The popup window shown last. */
    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Lets millis of the main looper's clock pass. */
    protected static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, for up to 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            idle();
        }
    }

    protected static Intent waitForStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The texts shown under root, in order. */
    /** Row pos of the list, bound by its adapter. */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView rv, int pos) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        return h.itemView;
    }

    /** The first row showing text, waiting for it to come. */
    protected static View row(RecyclerView rv, String text) throws InterruptedException {
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
                View v = row(rv, i);
                if (texts(v).contains(text)) {
                    found[0] = v;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The live door-lock page of the lock with that id, or null. */
    protected static View lockPage(ViewPager pager, String id) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (id.equals(pager.getChildAt(i).findViewById(R.id.armview).getTag())) return pager.getChildAt(i);
        }
        return null;
    }

    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
