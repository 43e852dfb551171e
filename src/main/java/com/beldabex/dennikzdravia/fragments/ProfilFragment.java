/*
 * Lets the user edit the shared profile held by MainActivity. onCreateView fills the widgets from
 * that profile, and the OK button hands off to okOnClick. okOnClick checks the height, writes
 * every field back into the same Profil object, serializes it and pops the back stack. The Profil
 * object is shared, so other screens see the new values as soon as OK is pressed.
 */
package com.beldabex.dennikzdravia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.beldabex.dennikzdravia.General;
import com.beldabex.dennikzdravia.MainActivity;
import com.beldabex.dennikzdravia.R;
import com.beldabex.dennikzdravia.objekty.Profil;

import java.util.Calendar;

/**
 * Edits the profile held by MainActivity, which Pohyb and the screens read, and stores it in
 * profile.xml.
 */
public class ProfilFragment extends Fragment
{
    private View view;
    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_profil, container, false);
        // Must be set before fillData runs, because fillData reads mainActivity.profil.
        mainActivity = (MainActivity) getActivity();

        fillData();

        view.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                okOnClick();
            }
        });

        // setActionBar turns on the up arrow. setHasOptionsMenu is needed so that pressing that
        // arrow reaches onOptionsItemSelected as android.R.id.home.
        mainActivity.setActionBar(R.string.profil);
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        switch(item.getItemId())
        {
            case android.R.id.home:
            {
                // Returns to the screen below. When the back stack becomes empty, the listener in
                // MainActivity restores the app title and hides the arrow.
                getFragmentManager().popBackStack();
                result = true;
            } break;
        }

        return result;
    }

    private void fillData()
    {
        Profil profil = mainActivity.profil;

        ((RadioButton) view.findViewById(profil.getPohlavie() == Profil.POHLAVIE.MUZ ? R.id.muzRb : R.id.zenaRb)).setChecked(true);
        ((RadioButton) view.findViewById(profil.getPohyb() == Profil.POHYB.AKTIVNY ? R.id.aktivnyRb : R.id.pasivnyRb)).setChecked(true);
        ((CheckBox) view.findViewById(R.id.fajciarCb)).setChecked(profil.isFajciar());

        // vyska 0 znamena, ze este nebola zadana
        if (profil.getVyska() > 0)
            ((EditText) view.findViewById(R.id.vyskaEdt)).setText(General.intToString(profil.getVyska()));

        // Goes through Calendar because DatePicker takes separate year, month and day. Both use
        // zero-based months, so the month passes through unchanged.
        Calendar cal = Calendar.getInstance();
        cal.setTime(profil.getNarodenie());
        DatePicker narodenieDp = (DatePicker) view.findViewById(R.id.narodenieDp);
        narodenieDp.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Stores the profile only with a height from 50 to 250 cm, then goes back.
     */
    private void okOnClick()
    {
        // stringToInt gives 0 for empty or non-numeric text, so such input always fails the range
        // check. For example, "175" is accepted, while "", "49" and "170.5" (which becomes 0) show
        // the toast and save nothing.
        int vyska = General.stringToInt(((EditText) view.findViewById(R.id.vyskaEdt)).getText().toString());
        if (vyska < 50 || vyska > 250)
        {
            Toast.makeText(mainActivity, getString(R.string.zlaHodnotaVysky), Toast.LENGTH_LONG).show();
            return;
        }

        DatePicker narodenieDp = (DatePicker) view.findViewById(R.id.narodenieDp);
        Calendar cal = Calendar.getInstance();
        // Clearing first zeroes the hour, minute, second and millisecond. The birth date is then
        // stored as midnight instead of carrying the current time of day.
        cal.clear();
        cal.set(narodenieDp.getYear(), narodenieDp.getMonth(), narodenieDp.getDayOfMonth());

        Profil profil = mainActivity.profil;
        profil.setPohlavie(((RadioGroup) view.findViewById(R.id.pohlavieRg)).getCheckedRadioButtonId() == R.id.muzRb ?
                Profil.POHLAVIE.MUZ : Profil.POHLAVIE.ZENA);
        profil.setNarodenie(cal.getTime());
        profil.setVyska(vyska);
        profil.setPohyb(((RadioGroup) view.findViewById(R.id.pohybRg)).getCheckedRadioButtonId() == R.id.aktivnyRb ?
                Profil.POHYB.AKTIVNY : Profil.POHYB.PASIVNY);
        profil.setFajciar(((CheckBox) view.findViewById(R.id.fajciarCb)).isChecked());
        // Called only after all setters, so the stored profile includes every edited field.
        profil.serialize(mainActivity);

        // The keyboard is hidden before popping, because the height field is about to leave the
        // screen.
        General.hideKeyboard(mainActivity);
        getFragmentManager().popBackStack();
    }
}
