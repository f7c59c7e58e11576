package com.selnolix.safe;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selnolix.safe.base.BaseActivity;

/**
 * The home screen: a bottom bar of six tabs, each showing its fragment (door locks, devices,
 * scenes, products, messages, me). A tab joins as its fragment comes into the build.
 */
public class MainActivity extends BaseActivity {
    private static final int[] TAB_IDS = {R.id.tab_door_lock, R.id.tab_device, R.id.tab_intelligent,
            R.id.tab_product, R.id.tab_message, R.id.tab_user};
    private final Fragment[] mFragments = new Fragment[TAB_IDS.length];
    private int mCurrent = -1;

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
    }

    /** The fragment of each tab. */
    private Fragment newFragment(int index) {
        switch (index) {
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
