/*
 * Hosts the four main screens as pages of a ViewPager. TabAdapter creates each page fragment on
 * demand and records which fragment is live at each position. Other code can then reach the
 * current instance of a tab through getRegisteredFragment; App.tab uses this in tests.
 */
package com.beldabex.dennikzdravia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldabex.dennikzdravia.R;

/**
 * Zalozky Meranie (0), Prehlad (1), Zdravie (2) a Nastavenia (3) v ViewPager-i.
 */
public class TabFragment extends Fragment
{
    public TabAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        // The pages are nested inside this fragment, so they belong to its child manager.
        // MainActivity.onActivityResult reaches them through that manager.
        adapter = new TabAdapter(getChildFragmentManager());
        ((ViewPager) view.findViewById(R.id.pager)).setAdapter(adapter);
        return view;
    }

    public class TabAdapter extends FragmentPagerAdapter
    {
        // zive fragmenty podla pozicie
        private SparseArray<Fragment> registeredFragments = new SparseArray<>();

        public TabAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // FragmentPagerAdapter calls this only when its manager holds no fragment for the
            // position yet. Each call therefore builds a fresh instance.
            switch (position)
            {
                case 0:
                    return new MeranieFragment();
                case 1:
                    return new PrehladFragment();
                case 2:
                    return new ZdravieFragment();
                // Covers position 3, the Nastavenia tab.
                default:
                    return new PrefsFragment();
            }
        }

        @Override
        public int getCount()
        {
            // Has to match the positions handled in getItem and getPageTitle.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            switch (position)
            {
                case 0:
                    return getString(R.string.tabMeranie);
                case 1:
                    return getString(R.string.tabPrehlad);
                case 2:
                    return getString(R.string.tabZdravie);
                default:
                    return getString(R.string.tabNastavenia);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // super returns the fragment already in the manager (for example, one restored after
            // recreation) or one from getItem. Registering here records whichever one is live,
            // including the cases where getItem is never called.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removing the entry stops the array from holding a destroyed fragment.
            // getRegisteredFragment then returns null for that position.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Zivy fragment na pozicii, alebo null ak nie je vytvoreny.
         */
        public Fragment getRegisteredFragment(int position)
        {
            return registeredFragments.get(position);
        }
    }
}
