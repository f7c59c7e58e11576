/*
 * Serves two record pages to a ViewPager and remembers which one is on screen, so the hosting
 * screen can ask the visible page about its data or choose mode. Page 0 is the message list and
 * page 1 the snapshot and clip page; each is built new with the same doorbell argument. The
 * current page is only known once the pager has called setPrimaryItem.
 */
package com.selnolix.safe.kangjia.device.cateye;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.garlefen.nimlib.entity.Doorbell;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.device.cateye.base.BaseCateyePushFragment;
import com.selnolix.safe.kangjia.device.cateye.fragment.DoorbellRecordImgFragment;
import com.selnolix.safe.kangjia.device.cateye.fragment.DoorbellRecordMsgFragment;

/**
 * The doorbell's record pages: cloud messages, then the local snapshots and clips. Each page gets
 * the doorbell as its "doorbell" argument.
 */
public class DoorbellRecordPagerAdapter extends FragmentPagerAdapter {
    private final Context mContext;
    private final Doorbell mDoorbell;
    private BaseCateyePushFragment mCurrentFragment;

    public DoorbellRecordPagerAdapter(FragmentManager fm, Context context, Doorbell doorbell) {
        // With this behaviour only the page on screen is resumed; the page beside it is created
        // but held at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
        mDoorbell = doorbell;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the image page; getCount keeps positions to 0 and 1.
        BaseCateyePushFragment fragment = position == 0 ? new DoorbellRecordMsgFragment() : new DoorbellRecordImgFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("doorbell", mDoorbell);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(position == 0 ? R.string.cat_eye_record_msg : R.string.cat_eye_record_img);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast holds because getItem only builds BaseCateyePushFragment subclasses.
        mCurrentFragment = (BaseCateyePushFragment) object;
    }

    /**
     * Returns null until the pager first sets a primary item.
     */
    public BaseCateyePushFragment getmCurrentFragment() {
        return mCurrentFragment;
    }
}
