package com.selnolix.safe.kangjia.device.cateye.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnolix.safe.base.BaseFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * A page of the doorbell's records: inflates and binds its layout, then runs init(); knows whether
 * the page is in choose (multi-select for delete) mode.
 */
public abstract class BaseCateyePushFragment extends BaseFragment {
    private boolean mIsChoose;
    private Unbinder mUnbinder;

    public abstract int getLayoutId();

    public abstract boolean existDatas();

    public abstract void deleteChoose();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        mUnbinder = ButterKnife.bind(this, mRootView);
        init();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mUnbinder != null) mUnbinder.unbind();
    }

    public boolean isChoose() {
        return mIsChoose;
    }

    public void setChoose(boolean choose) {
        mIsChoose = choose;
    }
}
