/*
 * Records one calorie-burn measurement as a list of entries, filled either by a stopwatch or by
 * hand, and saves it to the activity's movement data. Each entry lives in a SpaleneKalorie object,
 * which a KalorieAdapter shows in the list; after each change refreshCelkData rewrites the totals
 * for time, average heart rate and calories. The typMerania field keeps the two ways of entry
 * apart until a reset. View tags on the start and lap buttons hold the stopwatch state, so the
 * click handlers branch on them. Saving goes through the OK button, which leaves the screen, or
 * through the reset dialog, which starts a fresh measurement.
 */
package com.beldabex.dennikzdravia.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldabex.dennikzdravia.General;
import com.beldabex.dennikzdravia.MainActivity;
import com.beldabex.dennikzdravia.R;
import com.beldabex.dennikzdravia.adapters.KalorieAdapter;
import com.beldabex.dennikzdravia.objekty.SpalenaKaloria;
import com.beldabex.dennikzdravia.objekty.SpaleneKalorie;

public class SpaleneKalorieFragment extends Fragment {

    private MainActivity mainActivity;

    private View view;

    /**
     * Holds minus the stopwatch time already run, so it is zero or negative; a value of -5000
     * after five seconds makes the next start set the base five seconds in the past, and the
     * display resumes at 00:00:05.
     */
    private long timeWhenStopped = 0;
    private Chronometer stopkyChrono;

    private SpaleneKalorie spaleneKalorie;

    /**
     * Request code that onActivityResult matches before passing a heart-rate result to the
     * adapter.
     */
    public static final int ACTIVITY_SCAN_HEART_RATE = 234;

    /**
     * Way of filling the current measurement: stopwatch, hand entry, or none yet, which allows
     * either.
     */
    public enum TYP_MERANIA {

        CASOVAC,
        MANUALNE,
        ZIADNE

    }

    public TYP_MERANIA typMerania = TYP_MERANIA.ZIADNE;

    private KalorieAdapter kalorieAdapter;

    /**
     * Stays false until the stopwatch first starts, so the lap button does nothing before then;
     * resetMeranie clears it again.
     */
    private boolean koloEnable = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_spalene_kalorie, container, false);

        mainActivity = (MainActivity) getActivity();

        // These tags are the button state: spustitIv switches between "start" and "stop", and
        // koloIv between "kolo" and "reset".
        view.findViewById(R.id.spustitIv).setTag("start");
        view.findViewById(R.id.koloIv).setTag("kolo");

        // The body weight passed in comes from the last record of the activity's weight list.
        spaleneKalorie = new SpaleneKalorie(mainActivity.hmotnosti.getLast().getHmotnost()); //pokusi sa ziskat vahu z hmotnostnej tabulky
        kalorieAdapter = new KalorieAdapter(mainActivity, spaleneKalorie, this);

        ListView listView = (ListView) view.findViewById(R.id.spaleneKalorieLv);
        listView.setAdapter(kalorieAdapter);

        stopkyChrono = (Chronometer) view.findViewById(R.id.stopkyChrono);
        // Shown before the first start, because the tick listener below only rewrites the text
        // while the stopwatch runs.
        stopkyChrono.setText("00:00:00");
        stopkyChrono.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            public void onChronometerTick(Chronometer chronometer) {
                // The time since the base is formatted by SpalenaKaloria, so the display and the
                // stored entries use the same format.
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                chronometer.setText(SpalenaKaloria.formatEllapsedTime(time));
            }
        });

        view.findViewById(R.id.spustitIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stopwatch is refused once entries were added by hand; otherwise this click
                // fixes the measurement to stopwatch mode.
                if(typMerania == TYP_MERANIA.MANUALNE){
                    Toast.makeText(mainActivity, getString(R.string.manualneMeranie), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    typMerania = TYP_MERANIA.CASOVAC;
                }

                int poc = spaleneKalorie.getCount();

                if(v.getTag() != null && v.getTag().equals("start")){

                    // If any entry exists, the last one's heart rate must lie within 90 to 150
                    // inclusive; 89 or 151 shows a toast and leaves the stopwatch as it is.
                    if(poc > 0 && (spaleneKalorie.getTep(poc - 1) < 90 || spaleneKalorie.getTep(poc - 1) > 150)){
                        Toast.makeText(mainActivity, getString(R.string.tepRozsah), Toast.LENGTH_LONG).show();
                        return;
                    }

                    General.hideKeyboard(mainActivity);

                    // Adding the stored negative offset resumes from the earlier reading instead
                    // of from zero.
                    stopkyChrono.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
                    stopkyChrono.start();
                    v.setTag("stop");
                    ((ImageView)v).setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_float_stop));

                    ((TextView) view.findViewById(R.id.spustitTv)).setText(getString(R.string.zastavit));
                    ((TextView) view.findViewById(R.id.spustitTv)).setTextColor(getResources().getColor(R.color.red));

                    ((ImageView) view.findViewById(R.id.koloIv)).setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_float_lap_on));
                    view.findViewById(R.id.koloIv).setBackground(null);
                    view.findViewById(R.id.koloIv).setTag("kolo");

                    ((TextView) view.findViewById(R.id.koloTv)).setText(getString(R.string.kolo));
                    ((TextView) view.findViewById(R.id.koloTv)).setTextColor(getResources().getColor(R.color.blue));

                    // From now on the lap button records entries.
                    koloEnable = true;

                } else {

                    if(poc > 0 && (spaleneKalorie.getTep(poc - 1) < 90 || spaleneKalorie.getTep(poc - 1) > 150)){
                        Toast.makeText(mainActivity, getString(R.string.tepRozsah), Toast.LENGTH_LONG).show();
                        return;
                    }

                    General.hideKeyboard(mainActivity);

                    // Taken before stop, this stores minus the elapsed time; base 10000 and now
                    // 17000 give -7000, which the next start uses.
                    timeWhenStopped = stopkyChrono.getBase() - SystemClock.elapsedRealtime();
                    stopkyChrono.stop();
                    v.setTag("start");
                    ((ImageView)v).setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_float_start));

                    ((TextView) view.findViewById(R.id.spustitTv)).setText(getString(R.string.spustit));
                    ((TextView) view.findViewById(R.id.spustitTv)).setTextColor(getResources().getColor(R.color.green));

                    ((ImageView) view.findViewById(R.id.koloIv)).setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_float_repeat));
                    view.findViewById(R.id.koloIv).setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.back_circle_red));
                    view.findViewById(R.id.koloIv).setTag("reset");

                    ((TextView) view.findViewById(R.id.koloTv)).setText(getString(R.string.resetovat));
                    ((TextView) view.findViewById(R.id.koloTv)).setTextColor(getResources().getColor(R.color.red));

                    long elapsedTime = SystemClock.elapsedRealtime() - stopkyChrono.getBase();
                    // Cuts the time to whole seconds: 12345 ms becomes 12000 ms.
                    elapsedTime = (elapsedTime / 1000) * 1000;

                    // The stored time is the full stopwatch reading since it started, carried
                    // across pauses by timeWhenStopped, not only the part since the last entry.
                    spaleneKalorie.addSpalenaKaloria(new SpalenaKaloria(elapsedTime, 0));
                    kalorieAdapter.notifyDataSetChanged();
                    refreshCelkData();

                }

            }
        });

        view.findViewById(R.id.koloIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With the stopwatch stopped the tag is "reset", so the else branch asks whether
                // to save before clearing.
                if(v.getTag().equals("kolo")){

                    if(koloEnable){
                        int poc = spaleneKalorie.getCount();
                        // A lap is refused if the last entry has no positive time or its heart
                        // rate is outside 90 to 150.
                        if (poc > 0 && spaleneKalorie.getCas(poc - 1) <= 0) {
                            Toast.makeText(mainActivity, getString(R.string.nezadaliCas), Toast.LENGTH_LONG).show();
                        } else if (poc > 0 && (spaleneKalorie.getTep(poc - 1) < 90 || spaleneKalorie.getTep(poc - 1) > 150)) {
                            Toast.makeText(mainActivity, getString(R.string.tepRozsah), Toast.LENGTH_LONG).show();
                        } else {
                            General.hideKeyboard(mainActivity);
                            long elapsedTime = SystemClock.elapsedRealtime() - stopkyChrono.getBase();
                            elapsedTime = (elapsedTime / 1000) * 1000;
                            spaleneKalorie.addSpalenaKaloria(new SpalenaKaloria(elapsedTime, 0));
                            kalorieAdapter.notifyDataSetChanged();
                            refreshCelkData();
                        }

                    }

                } else {
                    showDialog();
                }

            }
        });

        // Adds a blank entry by hand; that is refused during stopwatch mode and while the last
        // entry lacks a positive time or a heart rate from 90 to 150.
        view.findViewById(R.id.addIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(typMerania == TYP_MERANIA.CASOVAC){
                    Toast.makeText(mainActivity, getString(R.string.casovacMeranie), Toast.LENGTH_LONG).show();
                } else {
                    int poc = spaleneKalorie.getCount();
                    if (poc > 0 && spaleneKalorie.getCas(poc - 1) <= 0) {
                        Toast.makeText(mainActivity, getString(R.string.nezadaliCas), Toast.LENGTH_LONG).show();
                    } else if (poc > 0 && (spaleneKalorie.getTep(poc - 1) < 90 || spaleneKalorie.getTep(poc - 1) > 150)) {
                        Toast.makeText(mainActivity, getString(R.string.tepRozsah), Toast.LENGTH_LONG).show();
                    } else {

                        // Set only once an entry is really added, so a refused click leaves the
                        // mode unchanged.
                        typMerania = TYP_MERANIA.MANUALNE;
                        General.hideKeyboard(mainActivity);
                        spaleneKalorie.addSpalenaKaloria();
                        kalorieAdapter.notifyDataSetChanged();
                        refreshCelkData();

                    }
                }

            }
        });

        view.findViewById(R.id.okIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same checks on the last entry run before saving, so an unfinished entry
                // cannot be stored.
                int poc = spaleneKalorie.getCount();
                if (poc > 0 && spaleneKalorie.getCas(poc - 1) <= 0) {
                    Toast.makeText(mainActivity, getString(R.string.nezadaliCas), Toast.LENGTH_LONG).show();
                } else if (poc > 0 && (spaleneKalorie.getTep(poc - 1) < 90 || spaleneKalorie.getTep(poc - 1) > 150)) {
                    Toast.makeText(mainActivity, getString(R.string.tepRozsah), Toast.LENGTH_LONG).show();
                } else {

                    // Calories are computed from the activity's profile; a result of zero or below
                    // is not saved and the screen stays open.
                    if(spaleneKalorie.getSpaleneKalorie(mainActivity.profil) > 0){
                        General.hideKeyboard(mainActivity);

                        mainActivity.pohyb.getSpalKaloMerania().getSpaleneKalorie().add(spaleneKalorie);
                        // Writes the updated list of measurements to storage right after adding
                        // this one.
                        mainActivity.pohyb.getSpalKaloMerania().serialize(mainActivity);

                        // Closes this screen once saved.
                        getFragmentManager().popBackStack();
                    } else {
                        Toast.makeText(mainActivity, getString(R.string.ulzitSpalKalorie), Toast.LENGTH_LONG).show();
                    }

                }

            }
        });

        mainActivity.setActionBar(R.string.spaleneKalorie);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the totals from spaleneKalorie and writes them to the three total fields, calories
     * with two decimals; every change to the entries calls it.
     */
    public void refreshCelkData() {

        long celkovyCas = spaleneKalorie.getCelkovyCas();

        ((EditText) view.findViewById(R.id.casCelkEdt)).setText(SpalenaKaloria.formatEllapsedTime(celkovyCas));

        int tep = spaleneKalorie.getAverageTep();
        ((EditText) view.findViewById(R.id.tepCelkEdt)).setText(General.intToString(tep));

        double spalKalorie = spaleneKalorie.getSpaleneKalorie(mainActivity.profil);
        ((EditText) view.findViewById(R.id.kalorieCelkEdt)).setText(General.doubleToString(spalKalorie,2));
    }

    /**
     * Choosing yes saves and resets, but only when the calories are above zero; otherwise it shows
     * a toast and keeps the measurement. Choosing no resets without saving, and the neutral button
     * closes the dialog with no change.
     */
    private void showDialog(){

        General.hideKeyboard(mainActivity);

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

        builder.setMessage(getString(R.string.ulozitNoveMeranieKalorii)); //message
        builder.setPositiveButton(R.string.ano, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {

                if(spaleneKalorie.getSpaleneKalorie(mainActivity.profil) > 0) {
                    mainActivity.pohyb.getSpalKaloMerania().getSpaleneKalorie().add(spaleneKalorie);
                    mainActivity.pohyb.getSpalKaloMerania().serialize(mainActivity);
                    resetMeranie();
                } else {
                    Toast.makeText(mainActivity, getString(R.string.ulzitSpalKalorie), Toast.LENGTH_LONG).show();
                }

            }
        });

        builder.setNegativeButton(R.string.nie, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {

                resetMeranie();

            }
        });

        builder.setNeutralButton(R.string.zrusit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Replaces the measurement with a new empty one using the latest weight, and swaps in a new
     * adapter so the list stops showing the old entries.
     */
    private void resetMeranie() {
        timeWhenStopped = 0;
        stopkyChrono.setText("00:00:00");
        typMerania = TYP_MERANIA.ZIADNE;

        spaleneKalorie = new SpaleneKalorie(mainActivity.hmotnosti.getLast().getHmotnost());
        kalorieAdapter = new KalorieAdapter(mainActivity, spaleneKalorie, this);
        ListView listView = (ListView) view.findViewById(R.id.spaleneKalorieLv);
        listView.setAdapter(kalorieAdapter);

        refreshCelkData();

        ((TextView) view.findViewById(R.id.spustitTv)).setTextColor(getResources().getColor(R.color.green));
        ((TextView) view.findViewById(R.id.koloTv)).setTextColor(getResources().getColor(R.color.grayText));
        ((TextView) view.findViewById(R.id.koloTv)).setText(getString(R.string.kolo));
        ((ImageView) view.findViewById(R.id.koloIv)).setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_float_lap_off));
        view.findViewById(R.id.koloIv).setBackground(null);
        // Restores the start tags, so the next start click begins a new stopwatch run from zero.
        view.findViewById(R.id.spustitIv).setTag("start");
        view.findViewById(R.id.koloIv).setTag("kolo");

        koloEnable = false;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful heart-rate scan result is passed on to the adapter; every other result
        // is ignored here.
        if(requestCode == ACTIVITY_SCAN_HEART_RATE){
            if(resultCode == Activity.RESULT_OK){
                kalorieAdapter.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_info, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {

            // The home button goes back by popping the fragment back stack and reports the item as
            // handled.
            case android.R.id.home:
                getFragmentManager().popBackStack();
                handled = true;
                break;

            case R.id.info:
                // Shows the info text, but returns false, so the item is reported as not handled.
                General.showUpozornenie(mainActivity, getString(R.string.infoSpaleneKalorie), getString(R.string.upozornenie));
                handled = false;
                break;

        }
        return handled;
    }

}
