/*
 * Exercises the door-lock tab of MainActivity: the lock pager and its arrows, opening with and
 * without the device password, an open that is polled after a swipe, one-key arming, and the
 * data-card expiry popups. start adds a second dual lock to the server and sets the auth flags on
 * both the server user and UserBean; openMain then builds MainActivity and caches its pager. page
 * finds a lock's live page by id. Every controller that openMain builds is kept in opened, so the
 * @After step destroys each one. device reads a deep copy under the StandInServer.class lock, so
 * assertions compare a snapshot.
 */
package com.selnolix.safe.kangjia.doorlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.selnolix.safe.AppTestBase;
import com.selnolix.safe.MainActivity;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.user.activity.FlowCardRechargeActivity;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.standin.StandInServer;
import com.selnolix.safe.standin.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DoorLockTest extends AppTestBase {
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();
    /**
     * main and pager are replaced by each openMain call, so after a second call they point at the
     * newest screen.
     */
    private MainActivity main;
    private ViewPager pager;

    /** Destroys the screens, which drops their event subscriptions. */
    @After
    public void close() throws Exception {
        opened.forEach(ActivityController::destroy);
    }

    private void openMain() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(c);
        main = c.get();
        pager = main.findViewById(R.id.door_open_viewpager);
    }

    /**
     * Signs in (the demo's lock "1" made dual, main body chosen, and a second dual lock, "8", second body
     * chosen) and opens the door-lock tab.
     */
    private void start(boolean auth) throws Exception {
        signInDemo();
        synchronized (StandInServer.class) {
            State st = StandInServer.state();
            JsonObject first = st.find("devices", "1");
            first.addProperty("version", "2");
            // Lock 1 gets is_first, is_second and is_select all set to 1. The copy made next keeps
            // the first two but has is_select 2, so only lock 1 counts as selected.
            for (String f : new String[]{"is_first", "is_second", "is_select"}) first.addProperty(f, 1);
            // deepCopy keeps the edits made for lock 8 from also changing lock 1's record.
            JsonObject lock = first.deepCopy();
            lock.addProperty("id", "8");
            lock.addProperty("device_name", "后门门锁");
            lock.addProperty("is_select", 2);
            st.add("devices", lock);
            JsonObject u = st.find("users", "1");
            u.addProperty("device_auth_password", "123456");
            u.addProperty("is_operate_device_auth", auth);
        }
        // These flags are set after signInDemo, so they override whatever the sign-in loaded into
        // UserBean.
        UserBean.getInstance().setIs_operate_device_auth(auth);
        UserBean.getInstance().setHas_device_auth_password(true);
        UserBean.getInstance().setIs_verify_fingerprint(false);
        openMain();
        // Waits until both lock pages exist; the later lock, 8, is the last one expected to
        // appear.
        waitFor(() -> pager.getAdapter().getCount() == 2 && page("8") != null);
    }

    /** The live page of the lock with that id. */
    private View page(String id) {
        return lockPage(pager, id);
    }

    private static JsonObject device(String id) {
        synchronized (StandInServer.class) {
            return StandInServer.state().find("devices", id).deepCopy();
        }
    }

    @Test
    public void locksShowOnePageEachAndTheArrowsSwitchBetweenThem() throws Exception {
        start(false);
        assertTrue(texts(page("1")).contains("大门门锁"));
        assertTrue(texts(page("1")).contains("服务到期：2027-12-31"));
        assertTrue(texts(page("8")).contains("后门门锁"));
        assertEquals(0, pager.getCurrentItem());

        click(main, R.id.door_open_img_next);
        assertEquals(1, pager.getCurrentItem());
        // On the last of the two pages, next is disabled and last is enabled.
        assertFalse(main.findViewById(R.id.door_open_img_next).isEnabled());
        assertTrue(main.findViewById(R.id.door_open_img_last).isEnabled());

        // The choice is kept: a new start lands on the same lock.
        openMain();
        // The new screen loads asynchronously, so the test waits for it to restore page 1 rather
        // than checking right away.
        waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getCurrentItem() == 1);
    }

    @Test
    public void openAsksForThePasswordRefusesAWrongOneAndPollsTheResult() throws Exception {
        start(true);
        // the first lock's own choice flips, whatever the other page holds
        page("1").findViewById(R.id.ll_first).performClick();
        page("1").findViewById(R.id.tv_second).performClick();
        // After tv_second is chosen, tv_first shows the second-lock label.
        assertEquals(main.getString(R.string.device_second_clock),
                ((TextView) page("1").findViewById(R.id.tv_first)).getText().toString());
        page("1").findViewById(R.id.img_open_door).performClick();
        idle();
        PopupWindow pwd = popup();
        assertTrue(pwd.isShowing());

        ((EditText) pwd.getContentView().findViewById(R.id.pswView)).setText("000000");
        waitFor(() -> pwd.getContentView().findViewById(R.id.tv_warm).getVisibility() == View.VISIBLE);
        assertTrue(pwd.isShowing());
        assertFalse(device("1").get("state").getAsBoolean());

        ((EditText) pwd.getContentView().findViewById(R.id.pswView)).setText("123456");
        waitForToast(main.getString(R.string.operate_success));
        assertFalse(pwd.isShowing());
        assertTrue(device("1").get("state").getAsBoolean());
        // Only lock 1 opens; lock 8 on the other page stays closed.
        assertFalse(device("8").get("state").getAsBoolean());
        synchronized (StandInServer.class) {
            assertEquals("2", State.s(StandInServer.state().findBy("device_commands", "device_id", "1"), "type"));
        }
        // After a successful open, a countdown is shown and the open button stays disabled until
        // it ends.
        TextView countdown = page("1").findViewById(R.id.tv_open_time);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertFalse(page("1").findViewById(R.id.img_open_door).isEnabled());

        // Advancing the main looper by 16 seconds ends the countdown, so it runs no longer than
        // that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(View.GONE, countdown.getVisibility());
        assertTrue(page("1").findViewById(R.id.img_open_door).isEnabled());
    }

    @Test
    public void theOpenedLockIsPolledAfterASwipeToAnotherLock() throws Exception {
        start(false);
        synchronized (StandInServer.class) { // the server answers the open only after the swipe
            page("1").findViewById(R.id.img_open_door).performClick();
            idle();
            // The swipe happens while the lock is held, so the result for lock 1 is still being
            // polled after its page has left the screen.
            pager.setCurrentItem(1);
        }
        waitForToast(main.getString(R.string.operate_success));
        assertTrue(device("1").get("state").getAsBoolean());
    }

    @Test
    public void theOneKeyButtonArmsAndDisarmsTheSelectedLock() throws Exception {
        start(false);
        TextView onekey = main.findViewById(R.id.btn_onekey);
        assertEquals("一键布防", onekey.getText().toString());

        // Arming applies to the selected lock 1 only; lock 8, with is_select 2, keeps is_alarm
        // false.
        click(main, R.id.btn_onekey);
        waitFor(() -> "一键撤防".equals(onekey.getText().toString()));
        assertTrue(device("1").get("is_alarm").getAsBoolean());
        assertFalse(device("8").get("is_alarm").getAsBoolean());
        assertEquals(View.VISIBLE, page("1").findViewById(R.id.armview).getVisibility());

        click(main, R.id.btn_onekey);
        waitFor(() -> "一键布防".equals(onekey.getText().toString()));
        assertFalse(device("1").get("is_alarm").getAsBoolean());
        assertEquals(View.GONE, page("1").findViewById(R.id.armview).getVisibility());
    }

    @Test
    public void theExpiryPopupShowsTheCardAndItsRenewLinkOpensTheRecharge() throws Exception {
        start(false);
        page("1").findViewById(R.id.img_doubt).performClick();
        idle();
        View renew = popup().getContentView();
        // The end date shown comes from the card, which has not yet expired.
        assertEquals("流量卡2027-12-31到期", ((TextView) renew.findViewById(R.id.pop_tv_end_time)).getText().toString());

        renew.findViewById(R.id.pop_ll_renew).performClick();
        Intent next = waitForStarted(main);
        assertEquals(FlowCardRechargeActivity.class.getName(), next.getComponent().getClassName());
        // The recharge screen gets the gateway's code as card_id, and is_expire false because the
        // card is still valid.
        assertEquals("GW4000000001", next.getStringExtra("card_id"));
        assertFalse(next.getBooleanExtra("is_expire", true));
    }

    @Test
    public void anExpiredDataCardRefusesToOpenAndOffersARecharge() throws Exception {
        signInDemo();
        synchronized (StandInServer.class) {
            State st = StandInServer.state();
            st.find("gateways", "1").addProperty("expire_at", "2020-01-01");
            st.find("devices", "1").getAsJsonObject("gateway").addProperty("expire_at", "2020-01-01");
        }
        UserBean.getInstance().setIs_operate_device_auth(false);
        openMain();
        waitFor(() -> page("1") != null);

        page("1").findViewById(R.id.img_open_door).performClick();
        waitFor(() -> popup() != null && popup().isShowing());
        View offer = popup().getContentView();
        assertEquals(main.getString(R.string.please_info_lock_open_tips_gateway_no_money),
                ((TextView) offer.findViewById(R.id.tv_content)).getText().toString());
        // The refused open leaves the lock's state false on the server.
        assertFalse(device("1").get("state").getAsBoolean());

        offer.findViewById(R.id.tv_right).performClick();
        Intent next = waitForStarted(main);
        assertEquals(FlowCardRechargeActivity.class.getName(), next.getComponent().getClassName());
        // The offer's right button opens the recharge screen with is_expire true.
        assertTrue(next.getBooleanExtra("is_expire", false));
    }
}
