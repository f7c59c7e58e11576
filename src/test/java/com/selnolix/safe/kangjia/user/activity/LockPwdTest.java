package com.selnolix.safe.kangjia.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.selnolix.safe.AppTestBase;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.standin.StandInServer;
import com.selnolix.safe.standin.State;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;

public class LockPwdTest extends AppTestBase {
    /**
     * Gets every controller built by open() for close().
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts the screen as the caller's intent does. */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Destroys the screens, which drops their event subscriptions. */
    @After
    public void close() throws Exception {
        opened.forEach(ActivityController::destroy);
    }

    /** Signs in with the operation password "123456" set and turned on (or none), and opens it from the user tab. */
    private LockPwdActivity start(boolean withPassword) throws Exception {
        synchronized (StandInServer.class) {
            JsonObject u = StandInServer.state().find("users", "1");
            // With no password, the stored value is an empty string and the flag is false.
            u.addProperty("device_auth_password", withPassword ? "123456" : "");
            u.addProperty("is_operate_device_auth", withPassword);
        }
        return open(LockPwdActivity.class, fromUserTab(R.id.re_pwd, LockPwdActivity.class));
    }

    private static JsonObject user() {
        synchronized (StandInServer.class) {
            // deepCopy gives the assertions a snapshot taken under the lock, not the live object
            // the server may still be changing.
            return StandInServer.state().find("users", "1").deepCopy();
        }
    }

    /** Types pwd into the password popup now showing. */
    private static PopupWindow enter(String pwd) {
        PopupWindow popup = popup();
        // Fails at once if the tap did not bring up the popup, rather than typing into a hidden
        // one.
        assertTrue(popup.isShowing());
        ((EditText) popup.getContentView().findViewById(R.id.pswView)).setText(pwd);
        idle();
        return popup;
    }

    @Test
    public void turningItOnSetsThePassword() throws Exception {
        LockPwdActivity a = start(false);
        Switch on = a.findViewById(R.id.switch_message);
        click(a, R.id.switch_message);
        // The tap only opens the popup; the switch stays off until a password is entered.
        assertFalse(on.isChecked());

        PopupWindow popup = enter("246810");
        waitFor(on::isChecked);
        // The popup closes after a password is set.
        assertFalse(popup.isShowing());
        assertEquals("246810", State.s(user(), "device_auth_password"));
        assertTrue(State.b(user(), "is_operate_device_auth"));
        // The local UserBean is updated as well as the server record.
        assertTrue(UserBean.getInstance().isIs_operate_device_auth());
    }

    @Test
    public void turningItOffNeedsTheRightPassword() throws Exception {
        LockPwdActivity a = start(true);
        Switch on = a.findViewById(R.id.switch_message);
        assertTrue(on.isChecked());
        click(a, R.id.switch_message);
        // Turning the switch off also needs the password first.
        assertTrue(on.isChecked());

        PopupWindow popup = enter("000000");
        // A wrong password shows the warning in the popup and changes nothing on the server.
        waitFor(() -> popup.getContentView().findViewById(R.id.tv_warm).getVisibility() == View.VISIBLE);
        assertTrue(on.isChecked());
        assertTrue(State.b(user(), "is_operate_device_auth"));

        // The same popup is still showing, so the right password is typed into it.
        enter("123456");
        waitFor(() -> !on.isChecked());
        assertFalse(State.b(user(), "is_operate_device_auth"));
        assertFalse(UserBean.getInstance().isIs_operate_device_auth());
    }

    @Test
    public void fingerprintConfirmationTurnsOnAfterThePasswordAndOff() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The fingerprint row needs all three faked conditions: hardware detected, a fingerprint
        // enrolled and a secure keyguard.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        ShadowKeyguardManager keyguard = Shadow.extract(app.getSystemService(KeyguardManager.class));
        keyguard.setIsKeyguardSecure(true);
        LockPwdActivity a = start(true);
        Switch fingerprint = a.findViewById(R.id.switch_fingerprint);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_fingerprint).getVisibility());
        assertTrue(fingerprint.isEnabled());

        click(a, R.id.switch_fingerprint);
        // Turning fingerprint on asks for the operation password first, so the switch stays off
        // until it is entered.
        assertFalse(fingerprint.isChecked());
        enter("123456");
        waitFor(fingerprint::isChecked);
        assertTrue(UserBean.getInstance().isIs_verify_fingerprint());

        click(a, R.id.switch_fingerprint);
        // Turning it off needs no password: the switch clears at once, with no popup.
        assertFalse(fingerprint.isChecked());
        assertFalse(UserBean.getInstance().isIs_verify_fingerprint());
    }

    @Test
    public void changingThePasswordTakesTheSmsCode() throws Exception {
        LockPwdActivity a = start(true);
        click(a, R.id.re_revise_pwd);
        Intent intent = shadowOf(a).getNextStartedActivity();
        RevisePwdActivity revise = open(RevisePwdActivity.class, intent);

        click(revise, R.id.m_get_code);
        waitFor(() -> codeFromLog(DEMO_MOBILE) != null);
        type(revise, R.id.input_password, "135790");
        // Types a code that cannot match: "111111" if the real code is "000000", else "000000".
        type(revise, R.id.input_code, "000000".equals(codeFromLog(DEMO_MOBILE)) ? "111111" : "000000");
        click(revise, R.id.confirm_revise);
        waitForToast("验证码错误");
        // A rejected code leaves the stored password unchanged.
        assertEquals("123456", State.s(user(), "device_auth_password"));

        // Now types the code that was actually sent.
        type(revise, R.id.input_code, codeFromLog(DEMO_MOBILE));
        click(revise, R.id.confirm_revise);
        waitFor(revise::isFinishing);
        assertEquals("135790", State.s(user(), "device_auth_password"));
    }
}
