/*
 * Serves a caller-supplied list of fragments to a DVViewPager through FragmentStatePagerAdapter,
 * and reports each instantiated page back to the pager with its index. getItemPosition always
 * returns POSITION_NONE, so every notifyDataSetChanged treats all pages as changed and recreates
 * them. instantiateItem then registers each page again.
 */
package ui.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.study.english.pronunciation.common.DVViewPager;

import java.util.ArrayList;

public class DetailPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The caller's list is stored as given. getCount reads its size on each call, so changes made
     * later appear after the next notify.
     */
    public ArrayList<Fragment> fragments;
    public DVViewPager viewPager;


    public DetailPagerAdapter(FragmentManager fm, DVViewPager vp, ArrayList<Fragment> iFragments) {
        super(fm);
        viewPager = vp;
        this.fragments = iFragments;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Only a non-null Fragment whose getView() returns this exact view matches. Any other object
        // type fails the cast.
        return object != null && ((Fragment) object).getView() == view;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int index) {
        Object ret = super.instantiateItem(container, index);
        // Called after the superclass supplies the fragment, so the pager is told about every page
        // it gets.
        this.viewPager.registerPage(ret, index);
        return ret;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
