/*
 * Feeds a ViewPager one page per fragment of the given list, in list order; the list is kept by
 * reference, so getCount reads its size at each call.
 */
package com.solvimex.bedding.customatic.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 调节页面 ViewPager adapter: one page per fragment, in list order.
 */
public class FunctionFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments;

    public FunctionFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
