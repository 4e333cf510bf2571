/*
 * Supplies a single page to a ViewPager: getCount is fixed at 1, and getItem ignores the position
 * and returns a new RecentsFragment each time it is called.
 */
package com.honeywell.enterprisebrowser;

/**
 * MainPagerAdapter: This adapter is used by a ViewPager to display different content pages
 */

public class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public MainPagerAdapter(android.support.v4.app.FragmentManager fm) {
        super(fm);
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        return RecentsFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 1;
    }
}
