// Small replacement of android.support.v4.preference.PreferenceFragment, which is not served here:
// a support-v4 Fragment showing the preferences of an XML resource in a ListView. The hidden
// members of android.preference.PreferenceManager are reached by reflection.
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Method;

public class PreferenceFragment extends Fragment
{
    private PreferenceManager preferenceManager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(getActivity(), 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ListView listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // klik na polozku zavola Preference.performClick: listener a dialog preferencie
        getPreferenceScreen().bind((ListView) view);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        call("dispatchActivityStop");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // zavrie otvorene dialogy preferencii
        call("dispatchActivityDestroy");
    }

    public void addPreferencesFromResource(int preferencesResId)
    {
        PreferenceScreen screen = preferenceManager.inflateFromResource(getActivity(), preferencesResId, getPreferenceScreen());
        // Unlike the library's PreferenceFragment, which rebinds the list when setPreferences
        // reports a change, this stub ignores that result, and the list is bound only in
        // onViewCreated.
        call("setPreferences", screen);
    }

    public Preference findPreference(CharSequence key)
    {
        return preferenceManager.findPreference(key);
    }

    private PreferenceScreen getPreferenceScreen()
    {
        return (PreferenceScreen) call("getPreferenceScreen");
    }

    private Object call(String name, PreferenceScreen... args)
    {
        try
        {
            Method method = args.length == 0 ? PreferenceManager.class.getDeclaredMethod(name)
                    : PreferenceManager.class.getDeclaredMethod(name, PreferenceScreen.class);
            method.setAccessible(true);
            return method.invoke(preferenceManager, (Object[]) args);
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }
}
