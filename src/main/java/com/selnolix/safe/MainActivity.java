package com.selnolix.safe;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selnolix.safe.kangjia.product.ProductFragment;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.CheckVersionBean;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.user.UserFragment;
import com.selnolix.safe.kangjia.user.event.UpdateEvent;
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

/**
 * The home screen: a bottom bar of six tabs, each showing its fragment (door locks, devices,
 * scenes, products, messages, me). A tab joins as its fragment comes into the build.
 */
public class MainActivity extends BaseActivity {
    private static final int[] TAB_IDS = {R.id.tab_door_lock, R.id.tab_device, R.id.tab_intelligent,
            R.id.tab_product, R.id.tab_message, R.id.tab_user};
    private final Fragment[] mFragments = new Fragment[TAB_IDS.length];
    private int mCurrent = -1;
    private WarnPushDialog mWarnPushDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void init() {
        int first = -1;
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            View tab = findViewById(TAB_IDS[i]);
            boolean present = newFragment(i) != null;
            tab.setVisibility(present ? View.VISIBLE : View.GONE);
            tab.setOnClickListener(v -> menuItemClicked(index));
            if (present && first < 0) {
                first = i;
            }
        }
        if (first >= 0) {
            menuItemClicked(first);
        }
        // The messages tab is made at once, hidden, so that its unread dot shows from the start.
        if (mFragments[4] == null && (mFragments[4] = newFragment(4)) != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, mFragments[4])
                    .hide(mFragments[4]).commitAllowingStateLoss();
        }
        addRxBusSubscribe(ShowDotEvent.class, e ->
                findViewById(R.id.message_dot).setVisibility(e.isShow() ? View.VISIBLE : View.GONE));
        addRxBusSubscribe(PushWarnEvent.class, e -> showWarn(e.getMessageBean()));
        checkVersion();
    }

    /** Offers the server's newer version (UpdateAppPopupwindow); its "update" opens the version's url. */
    private void checkVersion() {
        addRxBusSubscribe(UpdateEvent.class, e ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(e.url))));
        addSubscrebe(RetrofitHelper.getInstance().checkVersion(1, BuildConfig.VERSION_NAME)
                .compose(RxUtil.<DataInfo<CheckVersionBean>>rxSchedulerHelper())
                .subscribe(info -> {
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
            default:
                return null;
        }
    }

    /** Shows tab index (1 is the devices tab). */
    public void menuItemClicked(int index) {
        if (index == mCurrent) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrent >= 0 && mFragments[mCurrent] != null) {
            ft.hide(mFragments[mCurrent]);
        }
        if (mFragments[index] == null) {
            mFragments[index] = newFragment(index);
            if (mFragments[index] != null) {
                ft.add(R.id.main_container, mFragments[index]);
            }
        } else {
            ft.show(mFragments[index]);
        }
        ft.commitAllowingStateLoss();
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        mCurrent = index;
    }
}
