/*
 * Robolectric test that starts MainActivity and checks that the tabs it shows have four pages with
 * the expected titles. It also checks that selecting each position creates that tab's fragment
 * class.
 */
package com.beldabex.dennikzdravia;

import android.support.v4.view.ViewPager;

import com.beldabex.dennikzdravia.fragments.MeranieFragment;
import com.beldabex.dennikzdravia.fragments.PrefsFragment;
import com.beldabex.dennikzdravia.fragments.PrehladFragment;
import com.beldabex.dennikzdravia.fragments.TabFragment;
import com.beldabex.dennikzdravia.fragments.ZdravieFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void startShowsTheFourTabs()
    {
        MainActivity activity = App.start().get();
        // A fresh start has no saved state, so onCreate puts a TabFragment into the container.
        TabFragment tabFragment = (TabFragment) App.top(activity);
        ViewPager pager = tabFragment.getView().findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        // The titles come from string resources and are compared as the Slovak texts.
        assertEquals("Meranie", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Prehľad", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("Zdravie", pager.getAdapter().getPageTitle(2).toString());
        assertEquals("Nastavenia", pager.getAdapter().getPageTitle(3).toString());
        // App.tab switches the pager and returns the registered live fragment, so this checks what
        // getItem built for each position.
        assertTrue(App.tab(activity, 0) instanceof MeranieFragment);
        assertTrue(App.tab(activity, 1) instanceof PrehladFragment);
        assertTrue(App.tab(activity, 2) instanceof ZdravieFragment);
        assertTrue(App.tab(activity, 3) instanceof PrefsFragment);
    }
}
