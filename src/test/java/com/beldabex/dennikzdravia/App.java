package com.beldabex.dennikzdravia;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.beldabex.dennikzdravia.fragments.TabFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the app as its launcher does and runs what it has posted.
 */
public class App
{
    public static ActivityController<MainActivity> start()
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The live fragment of tab position (0 Meranie, 1 Prehlad, 2 Zdravie, 3 Nastavenia), shown. */
    public static Fragment tab(MainActivity activity, int position)
    {
        TabFragment tabFragment = (TabFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TabFragment.class.getName());
        ((android.support.v4.view.ViewPager) tabFragment.getView().findViewById(R.id.pager)).setCurrentItem(position, false);
        idle();
        return tabFragment.adapter.getRegisteredFragment(position);
    }

    /** The fragment shown in MainActivity's container (a pushed screen or the tabs). */
    public static Fragment top(MainActivity activity)
    {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static void type(View root, int id, String text)
    {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id)
    {
        root.findViewById(id).performClick();
        idle();
    }
}
