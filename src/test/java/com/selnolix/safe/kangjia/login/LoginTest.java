/*
 * Robolectric tests of sign-in: LoginActivity with and without a stored token, password sign-in,
 * password reset by SMS code, third-party sign-in that must bind a mobile number, and forced
 * sign-out on an expired token. Tests type into fields and click buttons. They then check
 * StandInServer: codeFromLog reads the code sent to a number, and post calls the login endpoint
 * directly to prove new credentials work. The singletons LoginUserBean, UserBean and PushManager
 * carry state between screens, and the tests check them after each flow.
 */
package com.selnolix.safe.kangjia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.selnolix.safe.AppTestBase;
import com.selnolix.safe.MainActivity;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.kangjia.user.widget.SetPwdPopup;
import com.selnolix.safe.standin.StandInServer;
import com.selnolix.safe.utils.EncryptUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppTestBase {

    /**
     * setup runs the create, start and resume steps, so any redirect in LoginActivity's start-up
     * has already happened when this returns.
     */
    private LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void freshInstallOpensSignInAndStoredTokenOpensMain() throws Exception {
        // With no sign-in the screen stays open and starts nothing. After signInDemo stores a
        // token, a new LoginActivity forwards to MainActivity and finishes.
        LoginActivity login = start();
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        signInDemo();
        LoginActivity again = start();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void homeScreenRecreatedShowsOneTab() throws Exception {
        signInDemo();
        // Recreating must not stack restored and new tab fragments: exactly one visible fragment
        // means the tabs were not added twice.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.recreate();
        idle();
        assertEquals(1, main.get().getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).count());
    }

    @Test
    public void signInWithPasswordReachesMainAndBindsPushAlias() throws Exception {
        // The server-side user has the operation password on while the local copy says off. The
        // popup at the end can only appear if sign-in reloads the user from the server.
        synchronized (StandInServer.class) {
            JsonObject u = StandInServer.state().find("users", "1");
            u.addProperty("device_auth_password", "123456");
            u.addProperty("is_operate_device_auth", true);
        }
        UserBean.getInstance().setIs_operate_device_auth(false);
        LoginActivity login = start();
        type(login, R.id.phone_et, DEMO_MOBILE);
        // A wrong password first must only toast and keep the screen open.
        type(login, R.id.password_et, "wrong");
        click(login, R.id.login_btn);
        waitForToast("账号或密码错误");
        assertFalse(login.isFinishing());

        type(login, R.id.password_et, DEMO_PASSWORD);
        click(login, R.id.login_btn);
        Intent next = waitForStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(LoginUserBean.getInstance().getAccess_token().length() > 0);
        assertEquals(DEMO_MOBILE, UserBean.getInstance().getMobile());
        // The push alias is the lowercase MD5 hex string of the mobile number.
        assertEquals(EncryptUtils.encryptMD5ToString(DEMO_MOBILE).toLowerCase(), PushManager.getInstance().getAlias());

        // the door-lock tab asks for the operation password that user/me has on
        ViewPager locks = Robolectric.buildActivity(MainActivity.class, next).setup().get().findViewById(R.id.door_open_viewpager);
        waitFor(() -> locks.getChildCount() > 0);
        locks.getChildAt(0).findViewById(R.id.img_open_door).performClick();
        idle();
        assertTrue(popup() instanceof SetPwdPopup && popup().isShowing());
    }

    @Test
    public void forgotPasswordResetsWithTheCodeAndSignsIn() throws Exception {
        LoginActivity login = start();
        click(login, R.id.forget_pwd_tv);
        Intent intent = shadowOf(login).getNextStartedActivity();
        ActivityController<ForgetPwdActivity> c = Robolectric.buildActivity(ForgetPwdActivity.class, intent).setup();
        ForgetPwdActivity forget = c.get();
        type(forget, R.id.phone_et, DEMO_MOBILE);
        click(forget, R.id.send_code_btn);
        waitFor(() -> codeFromLog(DEMO_MOBILE) != null);
        type(forget, R.id.password_et, "654321");
        // The wrong code is 000000, or 111111 when the real code happens to be 000000, so it
        // always differs from the code sent.
        type(forget, R.id.code_et, "000000".equals(codeFromLog(DEMO_MOBILE)) ? "111111" : "000000");
        click(forget, R.id.register_btn);
        waitForToast("验证码错误");
        assertFalse(forget.isFinishing());

        type(forget, R.id.code_et, codeFromLog(DEMO_MOBILE));
        click(forget, R.id.register_btn);
        // The reset screen finishes with RESULT_OK, and a direct login with the new password
        // 654321 then answers code 0.
        waitFor(forget::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());
        assertEquals(0, post("user/login", "type=0&mobile=" + DEMO_MOBILE + "&password=654321").get("code").getAsInt());

        // Delivering RESULT_OK for the reset intent to LoginActivity must make it go on to
        // MainActivity.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
    }

    @Test
    public void thirdPartyWithoutAccountBindsAMobile() throws Exception {
        LoginActivity login = start();
        click(login, R.id.wechat_login_iv);
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it while
        // polling.
        waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        Intent bind = started[0];
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(LoginActivity.TYPE_WECHAT, bind.getStringExtra("type"));
        // The open_id handed to BindPhoneActivity is linked to the new number on register, so a
        // later login by openid answers code 0.
        String openId = bind.getStringExtra("open_id");

        BindPhoneActivity phone = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup().get();
        type(phone, R.id.phone_et, "13700000000");
        click(phone, R.id.send_code_btn);
        waitFor(() -> codeFromLog("13700000000") != null);
        type(phone, R.id.code_et, codeFromLog("13700000000"));
        type(phone, R.id.password_et, "abc123");
        click(phone, R.id.register_btn);
        waitFor(phone::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        assertEquals(0, post("user/login", "type=" + LoginActivity.TYPE_WECHAT + "&openid=" + openId).get("code").getAsInt());
    }

    @Test
    public void codeMinus100SignsOutAndReturnsToSignIn() throws Exception {
        // The expired token is saved before MainActivity starts. A user-info request with it must
        // fail with the sign-out message, clear the token, start LoginActivity and finish the home
        // screen.
        LoginUserBean.getInstance().setAccess_token("expired");
        LoginUserBean.getInstance().save();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Throwable[] error = new Throwable[1];
        RetrofitHelper.getInstance().getUserInfo("expired").subscribe(r -> { }, e -> error[0] = e);
        assertEquals("登录失效，请重新登录", error[0].getMessage());
        assertEquals("", LoginUserBean.getInstance().getAccess_token());
        Intent again = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(main.get().isFinishing());

        // signing in again (once the screens' other expired requests are answered) starts push again and binds the alias
        quiet();
        // The login screen is built from the intent the sign-out started, as it would run after a
        // forced sign-out.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
        type(login, R.id.phone_et, DEMO_MOBILE);
        type(login, R.id.password_et, DEMO_PASSWORD);
        click(login, R.id.login_btn);
        waitFor(() -> EncryptUtils.encryptMD5ToString(DEMO_MOBILE).toLowerCase().equals(PushManager.getInstance().getAlias()));
    }
}
