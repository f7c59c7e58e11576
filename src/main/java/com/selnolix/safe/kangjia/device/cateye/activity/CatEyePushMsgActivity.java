/*
 * Shows a doorbell's pushed message records in a tabbed pager and lets the user switch the visible
 * page into a selection mode. toActivity stores the doorbell as a serializable extra under
 * "mDoorbell", and init reads it back and gives it to the pager adapter that builds the pages. The
 * right-hand text button flips mIsChoose and passes it to the adapter's current fragment. Each
 * page change reads that page's own selection state back, so the button label and flag follow
 * whichever page is shown.
 */
package com.selnolix.safe.kangjia.device.cateye.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.garlefen.nimlib.entity.Doorbell;

import com.google.android.material.tabs.TabLayout;
import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.device.cateye.DoorbellRecordPagerAdapter;
import com.selnolix.safe.kangjia.device.cateye.base.BaseCateyePushFragment;

public class CatEyePushMsgActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.activity_cat_eye_push_tl_tab)
    TabLayout tablTab;
    @BindView(R.id.activity_cat_eye_push_viewpager)
    ViewPager mViewpager;

    private Doorbell mDoorbell;
    private DoorbellRecordPagerAdapter mRecordAdapter;
    /**
     * Mirrors the selection state of the visible page and is overwritten on every page change
     * rather than kept across pages.
     */
    private boolean mIsChoose;


    public static void toActivity(Context context, Doorbell doorbell) {
        Intent intent = new Intent(context, CatEyePushMsgActivity.class);
        intent.putExtra("mDoorbell", doorbell);
        context.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_cat_eye_push_msg;
    }


    @Override
    public void init() {
        // The key must match the one written in toActivity.
        mDoorbell = (Doorbell) getIntent().getSerializableExtra("mDoorbell");
        tvTitle.setText(R.string.device_cat_eye_push_msg);
        tvRight.setText(R.string.cat_eye_push_msg_check);
        tvRight.setTextColor(getResources().getColor(R.color.text_ren_black));
        tvRight.setVisibility(View.VISIBLE);

        mRecordAdapter = new DoorbellRecordPagerAdapter(getSupportFragmentManager(), this, mDoorbell);
        mViewpager.setAdapter(mRecordAdapter);
        // With a limit of 2, up to two pages on each side stay alive, so their selection state
        // survives swiping.
        mViewpager.setOffscreenPageLimit(2);
        mViewpager.setCurrentItem(0);
        mViewpager.addOnPageChangeListener(this);
        tablTab.setupWithViewPager(mViewpager);
        // Called by hand because adding the listener does not report the initial page, so the
        // button label and mIsChoose are first set from page 0.
        onPageSelected(0);
    }


    @OnClick({R.id.iv_back, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                mIsChoose = !mIsChoose;
                tvRight.setText(mIsChoose ? R.string.cancel : R.string.cat_eye_push_msg_check);
                // Only the current fragment gets the new mode; other pages keep their own, which
                // onPageSelected reads back when they are shown.
                mRecordAdapter.getmCurrentFragment().setChoose(mIsChoose);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The cast assumes every page the adapter returns is a BaseCateyePushFragment.
        BaseCateyePushFragment fragment = (BaseCateyePushFragment) mViewpager.getAdapter().instantiateItem(mViewpager, position);
        if (fragment.isChoose()) {
            tvRight.setText(R.string.cancel);
            mIsChoose = true;
        } else {
            tvRight.setText(R.string.cat_eye_push_msg_check);
            mIsChoose = false;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
