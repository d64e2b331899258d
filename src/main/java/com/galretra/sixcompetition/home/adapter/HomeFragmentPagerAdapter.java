/*
 * Feeds a ViewPager from a fragment list built by the caller: page i is the fragment at index i,
 * and the page count is the size of the same list object the constructor stored.
 */
package com.galretra.sixcompetition.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;


    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public HomeFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }
}
