/*
 * Serves pages to a view pager from a list that the caller supplies and keeps, so the pages and
 * their count always follow that list's current contents.
 */
package app.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
  /**
   * This holds the caller's own list, not a copy, so changes made through either reference are
   * what the pager sees.
   */
  public List<Fragment> fragments;

  public FragmentListPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
    super(fragmentManager);
    this.fragments = fragments;
  }

  @Override
  public Fragment getItem(int i) {
    return fragments.get(i);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public int getItemPosition(Object object) {
    // A fragment taken out of the list leaves the pager on the next refresh.
    return fragments.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
  }
}
