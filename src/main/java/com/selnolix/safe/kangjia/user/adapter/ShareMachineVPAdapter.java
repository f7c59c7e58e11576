/*
 * Serves the share screen's pages from two parallel lists: the fragment and the tab title at the
 * same index.
 */
package com.selnolix.safe.kangjia.user.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the share screen: page i shows fragments[i] under titles[i].
 */
public class ShareMachineVPAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;
    private final List<String> mTitles;

    public ShareMachineVPAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        // With this behaviour only the visible page's fragment is resumed; the others stop at the
        // started state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // mTitles needs at least as many entries as mFragments, because getCount is taken from the
        // fragments.
        return mTitles.get(position);
    }
}
