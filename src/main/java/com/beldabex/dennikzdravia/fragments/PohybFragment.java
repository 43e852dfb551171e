/*
 * Shows the exercise ranges and BMI held in mainActivity.pohyb without changing them. onCreateView
 * inflates the layout, wires the button that opens SpaleneKalorieFragment, and fills the fields
 * once through fillData. It then sets the action bar title and enables the options menu, where the
 * home item pops the back stack and the info item shows a notice.
 */
package com.beldabex.dennikzdravia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.beldabex.dennikzdravia.General;
import com.beldabex.dennikzdravia.MainActivity;
import com.beldabex.dennikzdravia.R;
import com.beldabex.dennikzdravia.objekty.Pohyb;

public class PohybFragment extends Fragment
{
    private View view;
    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pohyb, container, false);
        mainActivity = (MainActivity)getActivity();

        view.findViewById(R.id.meratSpaleneKalorieIv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mainActivity.pushFragments(new SpaleneKalorieFragment(), true);
            }
        });

        fillData();
        mainActivity.setActionBar(R.string.pohyb);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_info, menu);
    }

    /**
     * Returns true only for the home item; the info item shows its notice but leaves result false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        switch(item.getItemId())
        {
            case android.R.id.home:
            {
                getFragmentManager().popBackStack();
                result = true;
            } break;
            case R.id.info:
            {
                General.showUpozornenie(mainActivity, getString(R.string.infoPohyb), getString(R.string.odporucanie));
            } break;
        }

        return result;
    }

    private void fillData()
    {
        Pohyb pohyb = mainActivity.pohyb;
        ((EditText) view.findViewById(R.id.udrziavanieVahyEdt)).setText(formatDoubleToString(pohyb.getUdrziavanieVahy()));
        ((EditText) view.findViewById(R.id.spalovanieTukovEdt)).setText(formatDoubleToString(pohyb.getSpalovanieTukov()));
        ((EditText) view.findViewById(R.id.rozvojKondicieEdt)).setText(formatDoubleToString(pohyb.getRozvojKondicie()));
        ((EditText) view.findViewById(R.id.narocnaZatazEdt)).setText(formatDoubleToString(pohyb.getNarocnaZataz()));
        ((EditText) view.findViewById(R.id.extremnaZatazEdt)).setText(formatDoubleToString(pohyb.getExtremnaZataz()));

        double bmi = pohyb.getBMI();
        ((EditText) view.findViewById(R.id.bmiEdt)).setText(General.doubleToString(bmi, 1));
        ((EditText) view.findViewById(R.id.stavEdt)).setText(getStavBMI(bmi));
    }

    /**
     * Needs at least two values and rounds each to the nearest whole number, with halves rounded
     * up: {98.6, 117.5} gives "99 - 118". A shorter array gives an empty string.
     */
    private String formatDoubleToString(double[] pole)
    {
        String result = "";
        if(pole.length >= 2)
            result = General.longToString(Math.round(pole[0])) + " - " + General.longToString(Math.round(pole[1]));
        return result;
    }

    /**
     * Maps BMI to a category by half-open bands: below 18.5, 18.5 to under 25, 25 to under 30, 30
     * to under 40, and 40 and above. For example, 24.9 is ideal and 25.0 is overweight. NaN
     * matches no band and yields an empty string.
     */
    private String getStavBMI(double bmi)
    {
        String result = "";
        if(bmi < 18.5)
        {
            result = getString(R.string.podvyzivaBMI);
        }
        else if(bmi >= 18.5 && bmi < 25)
        {
            result = getString(R.string.idealneBMI);
        }
        else if(bmi >= 25 && bmi < 30)
        {
            result = getString(R.string.nadvahaBMI);
        }
        else if(bmi >= 30 && bmi < 40)
        {
            result = getString(R.string.obezitaBMI);
        }
        else if(bmi >= 40)
        {
            result = getString(R.string.tazkaObezitaBMI);
        }
        return result;
    }
}
