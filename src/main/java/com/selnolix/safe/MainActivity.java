/*
 * Hosts six tab fragments in one container, building each lazily on its first click through
 * newFragment and switching them in menuItemClicked. A shown tab is capped at RESUMED and a hidden
 * one at STARTED. init clears fragments left from a restored state, wires the tabs, opens tab 0
 * and pre-adds the hidden messages tab. It also subscribes to dot and alarm events, checks for a
 * newer app version, and signs into the doorbell cloud with a token request followed by a login.
 */
package com.selnolix.safe;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import cn.garlefen.nimlib.entity.TokenRequest;
import cn.garlefen.nimlib.entity.TokenResponse;
import cn.garlefen.nimlib.http.HttpAction;
import cn.garlefen.nimlib.http.OnHttpRequestListener;

import com.selnolix.safe.kangjia.product.ProductFragment;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.CheckVersionBean;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.user.UserFragment;
import com.selnolix.safe.kangjia.user.event.UpdateEvent;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.utils.EncryptUtils;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.widget.UpdateAppPopupwindow;
import com.selnolix.safe.kangjia.doorlock.DoorLockFragment;
import com.selnolix.safe.kangjia.device.DeviceFragment;
import com.selnolix.safe.kangjia.bean.MessageBean;
import com.selnolix.safe.kangjia.event.PushWarnEvent;
import com.selnolix.safe.kangjia.event.ShowDotEvent;
import com.selnolix.safe.kangjia.intelligent.IntelligentFragment;
import com.selnolix.safe.kangjia.message.MessageFragment;
import com.selnolix.safe.widget.WarnPushDialog;
import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * The home screen: a bottom bar of six tabs, each showing its fragment (door locks, devices,
 * scenes, products, messages, me).
 */
public class MainActivity extends BaseActivity {
    /**
     * The position of each id is its tab index, matching the cases of newFragment and the slots of
     * mFragments.
     */
    private static final int[] TAB_IDS = {R.id.tab_door_lock, R.id.tab_device, R.id.tab_intelligent,
            R.id.tab_product, R.id.tab_message, R.id.tab_user};
    /**
     * Index 4 is filled in init; the others stay null until their tab is first shown.
     */
    private final Fragment[] mFragments = new Fragment[TAB_IDS.length];
    /**
     * -1 means no tab is shown yet, so the first menuItemClicked has nothing to hide.
     */
    private int mCurrent = -1;
    private WarnPushDialog mWarnPushDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void init() {
        // After a recreation the manager restores the old tab fragments, but mFragments starts
        // empty, so they are removed here; otherwise new ones would be added on top of them.
        FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_container) {
                restored.remove(f);
            }
        }
        restored.commitAllowingStateLoss();
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(v -> menuItemClicked(index));
        }
        // Runs before the messages tab is pre-added, so tab 0 is added first and becomes mCurrent
        // = 0.
        menuItemClicked(0);
        // The messages tab is made at once, hidden, so that its unread dot shows from the start.
        mFragments[4] = newFragment(4);
        // The cap at STARTED keeps the hidden messages tab from being resumed until it is
        // selected. A later click on tab 4 finds the slot filled and only shows it.
        getSupportFragmentManager().beginTransaction().add(R.id.main_container, mFragments[4])
                .hide(mFragments[4]).setMaxLifecycle(mFragments[4], Lifecycle.State.STARTED).commitAllowingStateLoss();
        addRxBusSubscribe(ShowDotEvent.class, e ->
                findViewById(R.id.message_dot).setVisibility(e.isShow() ? View.VISIBLE : View.GONE));
        addRxBusSubscribe(PushWarnEvent.class, e -> showWarn(e.getMessageBean()));
        checkVersion();
        loginCatEye();
    }

    /**
     * The doorbell-cloud session of this sign-in, as CatEyeInfoActivity starts it: the account's token,
     * the login (its IM login fills the doorbell cache the call screen reads), the account kept in UserBean.
     */
    private void loginCatEye() {
        // The account nickname is derived from the signed-in user's id and stored with the cloud
        // account on success.
        String nickname = EncryptUtils.getCatEyeAccountCode(UserBean.getInstance().getId());
        HttpAction.getHttpAction().getToken(new TokenRequest(nickname), new OnHttpRequestListener<TokenResponse>() {
            @Override
            public void onFailure(int errorCode, String desc) {
            }

            @Override
            public void onSuccess(TokenResponse token) {
                // The IM login inside HttpAction.login must finish before onSuccess runs here.
                // Both steps' failures are ignored, so UserBean is left unchanged unless token and
                // login both succeed.
                HttpAction.getHttpAction().login(new LoginInfo(token.getUserId(), token.getAccessToken()), new OnHttpRequestListener<LoginInfo>() {
                    @Override
                    public void onFailure(int errorCode, String desc) {
                    }

                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        // Saved only after the full chain succeeds: nickname, the login's account
                        // and token, then persisted with save().
                        UserBean.getInstance().setCateye_nickname(nickname);
                        UserBean.getInstance().setCateye_userid(loginInfo.getAccount());
                        UserBean.getInstance().setCateye_token(loginInfo.getToken());
                        UserBean.getInstance().save();
                    }
                });
            }
        });
    }

    /** Offers the server's newer version (UpdateAppPopupwindow); its "update" opens the version's url. */
    private void checkVersion() {
        addRxBusSubscribe(UpdateEvent.class, e ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(e.url))));
        // A failed version check is dropped by the empty error handler.
        addSubscrebe(RetrofitHelper.getInstance().checkVersion(1, BuildConfig.VERSION_NAME)
                .compose(RxUtil.<DataInfo<CheckVersionBean>>rxSchedulerHelper())
                .subscribe(info -> {
                    // Checking isFinishing skips a popup whose activity is closing, and a failed
                    // or empty answer shows nothing.
                    if (info.success() && info.data() != null && !isFinishing()) {
                        new UpdateAppPopupwindow(this, info.data())
                                .showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    }
                }, e -> { }));
    }

    /** A pushed alarm: WarnPushDialog, whose button silences the gateway. */
    private void showWarn(MessageBean bean) {
        if (mWarnPushDialog == null) {
            mWarnPushDialog = new WarnPushDialog(this);
        }
        // One dialog is reused for all alarms; a second alarm replaces the bean shown in the open
        // dialog.
        mWarnPushDialog.show();
        mWarnPushDialog.setMessageBean(bean);
    }

    /** The fragment of each tab. */
    private Fragment newFragment(int index) {
        switch (index) {
            case 0: return DoorLockFragment.newInstance();
            case 1: return DeviceFragment.newInstance();
            case 2: return IntelligentFragment.newInstance();
            case 3: return ProductFragment.newInstance();
            case 4: return MessageFragment.newInstance();
            case 5: return UserFragment.newInstance();
            // An index outside 0 to 5 gives null; menuItemClicked only receives indices from
            // TAB_IDS and init.
            default:
                return null;
        }
    }

    /** Shows tab index (1 is the devices tab); only the shown tab is resumed. */
    public void menuItemClicked(int index) {
        // A click on the tab already shown does nothing.
        if (index == mCurrent) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The old tab is hidden and capped at STARTED, so it is paused but keeps its view and
        // state for the next visit.
        if (mCurrent >= 0) {
            ft.hide(mFragments[mCurrent]).setMaxLifecycle(mFragments[mCurrent], Lifecycle.State.STARTED);
        }
        // Example: on the first click on tab 2 the slot is null, so a new IntelligentFragment is
        // added. Later clicks on tab 2 only show that same fragment.
        if (mFragments[index] == null) {
            mFragments[index] = newFragment(index);
            ft.add(R.id.main_container, mFragments[index]);
        } else {
            ft.show(mFragments[index]);
        }
        // Only the tab being shown is allowed to reach RESUMED.
        ft.setMaxLifecycle(mFragments[index], Lifecycle.State.RESUMED).commitAllowingStateLoss();
        // Marks the clicked tab's view selected and clears the other five.
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        mCurrent = index;
    }
}
