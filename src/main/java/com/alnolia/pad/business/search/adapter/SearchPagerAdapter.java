/*
 * Feeds a ViewPager from a list of fragments that can be replaced. setFragments removes the
 * current fragments from the FragmentManager, runs that removal at once, and then swaps in the new
 * list. getItemPosition reports every item as gone, so when the data set changes the pager
 * rebuilds its pages from the new list.
 */
package com.alnolia.pad.business.search.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class SearchPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private FragmentManager fragmentManager;

    public SearchPagerAdapter(FragmentManager fm) {
        super(fm);

        fragmentManager = fm;
    }

    public void setFragments(ArrayList<Fragment> array) {
        FragmentTransaction mCurTransaction = fragmentManager.beginTransaction();

        for (Fragment f : fragments) {
            mCurTransaction.remove(f);
        }
        mCurTransaction.commit();
        // The removal runs now, so the old fragments are gone before the pager asks for the new
        // ones.
        fragmentManager.executePendingTransactions();

        fragments.clear();
        fragments.addAll(array);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        fragments.remove(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
