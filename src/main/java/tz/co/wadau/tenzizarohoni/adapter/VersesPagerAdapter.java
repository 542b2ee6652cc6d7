/*
 * Provides a pager with numberOfSongs pages and builds one VersePageFragment for each page. The
 * state-saving base class can destroy fragments that are far off-screen and recreate them later.
 */
package tz.co.wadau.tenzizarohoni.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import tz.co.wadau.tenzizarohoni.fragments.VersePageFragment;

public class VersesPagerAdapter extends FragmentStatePagerAdapter {

  private int titleNo;
  private int numberOfSongs;

  public VersesPagerAdapter(FragmentManager fm, int titleNo, int numberOfSongs) {
    super(fm);
    this.numberOfSongs = numberOfSongs;
    this.titleNo = titleNo;
  }

  @Override
  public Fragment getItem(int position) {
    // Pager positions start at 0, while the number passed to the fragment starts at 1, so position
    // 0 shows fragment 1.
    return VersePageFragment.newInstance(position + 1);
  }

  @Override
  public int getCount() {
    return numberOfSongs;
  }

}
