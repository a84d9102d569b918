/*
 * Pager adapter that serves fragments from a fixed array in the order they were passed in.
 */
package app.tabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabPagerAdapter extends FragmentPagerAdapter {
    public Fragment[] fragments;

    public TabPagerAdapter(FragmentManager fm, int behavior, Fragment... fragments) {
        super(fm, behavior);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The position indexes the array directly.
        return fragments[position];
    }

    @Override
    public int getCount() {
        // A null array gives zero pages.
        return fragments != null ? fragments.length : 0;
    }
}
