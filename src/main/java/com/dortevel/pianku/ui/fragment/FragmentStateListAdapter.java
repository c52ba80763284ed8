/*
 * Serves fragments by position from a list the caller owns. getItemCount reads the list size on
 * every call, so additions made by the caller show up once the pager's adapter is notified of the
 * change.
 */
package com.dortevel.pianku.ui.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Feeds a ViewPager2 from a list of fragment instances that is held by reference, not copied.
 */
public class FragmentStateListAdapter<T extends Fragment> extends FragmentStateAdapter {
  private List<T> fragments;

  public FragmentStateListAdapter(FragmentActivity fragmentActivity, List<T> fragments) {
    super(fragmentActivity);
    this.fragments = fragments;
  }

  /**
   * The fragment is created elsewhere, so the same object comes back each time its position is
   * asked for.
   */
  @Override public Fragment createFragment(int position) {
    // Returns the stored instance. The position must lie between 0 and size minus one.
    return fragments.get(position);
  }

  @Override public int getItemCount() {
    return fragments.size();
  }
}
