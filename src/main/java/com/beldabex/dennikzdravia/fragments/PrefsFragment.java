/*
 * Runs the settings screen built from the preferences XML resource and reacts to three of its
 * entries. The profile entry pushes a ProfilFragment, the recommendations entry collects an email
 * in a dialog and sends it with an asynchronous GET, and the measured-groups multi-select rejects
 * an empty choice. The fragment listens to the default shared preferences from onCreate until
 * onDestroy. A valid group change sets preferenceChanged before the value is stored, and the
 * storage callback then uses that flag to refresh the health page inside TabFragment. An accepted
 * email is kept under odporucaniaEmail and shown as the entry's summary.
 */
package com.beldabex.dennikzdravia.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.preference.PreferenceFragment;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.beldabex.dennikzdravia.General;
import com.beldabex.dennikzdravia.MainActivity;
import com.beldabex.dennikzdravia.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.Set;

import org.apache.http.Header;

public class PrefsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set by the meraneSkupiny change listener and read by onSharedPreferenceChanged; once a valid
     * change sets it true it stays true.
     */
    private boolean preferenceChanged = false;
    private MainActivity mainActivity;
    /**
     * Created in onStart of each request and dismissed in onFinish; only the latest request's
     * dialog is kept.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("CREATE FRAGMNETN", PrefsFragment.class.getSimpleName());
        mainActivity = (MainActivity) getActivity();
        addPreferencesFromResource(R.xml.preferences);

        // Registered here and unregistered in onDestroy, so storage changes reach
        // onSharedPreferenceChanged only while the fragment exists.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        // Restores the summary from a previously accepted email; an empty stored string leaves the
        // summary from the XML.
        if (!(sharedPref.getString("odporucaniaEmail", "").equals(""))) {
            Preference odporucaniaPref = findPreference("odporucania");
            odporucaniaPref.setSummary(sharedPref.getString("odporucaniaEmail", ""));
        }

        Preference customPref = findPreference("profil");
        customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                mainActivity.pushFragments(new ProfilFragment(), true);
                // Returning false leaves the click unconsumed after the profile screen has been
                // pushed.
                return false;
            }
        });

        Preference odporucaniaPref = findPreference("odporucania");
        odporucaniaPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // NOTE: Oznamit uzivatelovi ze je potrebne ma online
                if (!General.isOnline(mainActivity)) {
                    return false;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setTitle(R.string.odberNoviniek);
                final EditText edt = new EditText(mainActivity);
                edt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                edt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                edt.setHint(R.string.email);
                builder.setView(edt);

                builder.setCancelable(true);
                // The empty handlers only make the dialog create its buttons; the positive one is
                // replaced after show() below.
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });

                builder.setNegativeButton(R.string.zrusit,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

                final AlertDialog alert = builder.create();
                alert.show();
                // getButton is called after show() because the buttons exist only once the dialog
                // is shown. Replacing the listener stops the automatic dismiss, so an invalid
                // address keeps the dialog open with a toast, and only a matching address is sent
                // and closes it.
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String email = edt.getText().toString();

                        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            sendData(email);
                            alert.dismiss();
                        } else {
                            Toast.makeText(mainActivity, R.string.zadajSpravnyEmail, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                return true;
            }
        });

        MultiSelectListPreference meraneSkupiny = (MultiSelectListPreference) findPreference("meraneSkupiny");
        meraneSkupiny.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // This listener runs before the value is stored: a null or empty selection is
                // refused with a toast and never saved, while a non-empty one is accepted and
                // flags the later storage callback to refresh.
                Set<String> selections = (Set<String>) newValue;
                if (selections != null && selections.size() > 0) {
                    preferenceChanged = true;
                } else {
                    Toast.makeText(mainActivity, getString(R.string.minMeraneSkupiny), Toast.LENGTH_LONG).show();
                    preferenceChanged = false;
                    return false;
                }
                return true;
            }
        });
    }

    private void sendData(final String email) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        // The email goes out as the Email query parameter of a GET request over HTTPS.
        requestParams.add("Email", email);
        client.addHeader("ContentType", "text/html");

        client.get(mainActivity, "https://newsletter.example/dennikzdravia.php", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // A fresh progress dialog is shown for each request.
                progressDialog = new ProgressDialog(mainActivity);
                progressDialog.show();
            }


            @Override
            public void onUserException(Throwable err) {
                if (err == null) {
                    Log.i("TokenUpdate", "null");
                } else {
                    Log.i("TokenUpdate", err.toString());
                }
            }

            @Override
            public void onFinish() {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // A null body is ignored, so neither the summary nor the stored email changes.
                if (responseBody == null) {
                    return;
                }

                try {
                    String serverResponse = new String(responseBody, "UTF-8");
                    // Only a body equal to "0" or "1", ignoring case, counts as accepted; the
                    // address then becomes the summary and is saved so the next onCreate restores
                    // it. Any other reply is only logged.
                    if (serverResponse.equalsIgnoreCase("0") || serverResponse.equalsIgnoreCase("1")) {
                        Preference odporucaniaPref = findPreference("odporucania");
                        odporucaniaPref.setSummary(email);
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mainActivity);
                        sharedPref.edit().putString("odporucaniaEmail", email).apply();
                    }

                    Log.v("Server response", serverResponse);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures only log the body; the user gets no message, and the email dialog was
                // already dismissed when the request was sent.
                if (responseBody == null) {
                    Log.e("errorResponse", "null");
                    return;
                }

                try {
                    Log.e("errorResponse", new String(responseBody, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    public void onDestroy() {
        // Matches the registration in onCreate so the preferences no longer call back into a
        // destroyed fragment.
        PreferenceManager.getDefaultSharedPreferences(mainActivity).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts only to the measured-groups key, and only after the change listener has accepted
        // a non-empty set.
        if (key.equals("meraneSkupiny") && preferenceChanged) {
            // The tab host is looked up with its class name as the tag; the page at adapter
            // position 2 is cast to ZdravieFragment and refreshed, and a missing host or page
            // skips the refresh.
            TabFragment tabFragment = (TabFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(TabFragment.class.getName());

            if (tabFragment != null) {
                ZdravieFragment zdravieFragment = (ZdravieFragment) tabFragment.adapter.getRegisteredFragment(2);
                if (zdravieFragment != null) {
                    zdravieFragment.refreshView();
                }
            }
        }

    }
}
