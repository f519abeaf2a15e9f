package com.hp.HPPOSManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of tab fragments, page i showing fragments.get(i). The tab titles
 * are set on the TabLayout by the callers. Pages are removed from the fragment manager when the
 * pager drops this adapter, so a new adapter with new fragments shows those, not the old ones.
 */
public class FragmentTabsAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    /**
     * The one-argument super constructor keeps the setUserVisibleHint calls on page changes, which
     * AgendaFragment reloads on.
     */
    public FragmentTabsAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
