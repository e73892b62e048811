/*
 * Serves a fixed list of fragments to a ViewPager: getItem returns the list's own instance at each
 * position, and getCount returns the list's size. FragmentPagerAdapter keeps the fragments it has
 * made in the manager, so getItem is called only for a page the manager does not already hold.
 */
package cn.bralavia.usercarnations.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.trello.rxlifecycle2.components.support.RxFragment;

import java.util.List;

/**
 * One page per fragment, in list order.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<RxFragment> mFragments;

    public MyFragmentPagerAdapter(FragmentManager fm, List<RxFragment> fragments) {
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
