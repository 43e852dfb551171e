/*
 * Shows one summary row per measured group. Each row carries the latest value and a verdict
 * produced by that group's own fragment helper, so the text and smiley match the detail screens.
 * The rows are rebuilt from scratch by refreshView whenever the page resumes or becomes visible in
 * the pager. When both a pressure and a cholesterol reading exist, a Kardio row gives the risk
 * percentage. The tlak and cholesterol fields expose those two readings to the screen that opens
 * from that row.
 */
package com.beldabex.dennikzdravia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldabex.dennikzdravia.General;
import com.beldabex.dennikzdravia.MainActivity;
import com.beldabex.dennikzdravia.R;
import com.beldabex.dennikzdravia.navrhy.NavrhKardioFragment;
import com.beldabex.dennikzdravia.objekty.Cholesterol;
import com.beldabex.dennikzdravia.objekty.Cukor;
import com.beldabex.dennikzdravia.objekty.Hmotnost;
import com.beldabex.dennikzdravia.objekty.Kardio;
import com.beldabex.dennikzdravia.objekty.Profil;
import com.beldabex.dennikzdravia.objekty.Tep;
import com.beldabex.dennikzdravia.objekty.Tlak;

/**
 * Health summary: the last value of every measured group with its verdict, and the cardiovascular
 * risk when a pressure and a cholesterol reading exist. Tapping the risk opens NavrhKardioFragment.
 */
public class ZdravieFragment extends Fragment
{
    private View view;
    private MainActivity mainActivity;
    /**
     * Last pressure and cholesterol, read by NavrhKardioFragment to circle its cell.
     */
    public Tlak tlak;
    public Cholesterol cholesterol;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_zdravie, container, false);
        Log.i("CREATE FRAGMNETN", ZdravieFragment.class.getSimpleName());
        // refreshView depends on this value, and onResume always comes after onCreateView, so it
        // is set by the time the rows are built.
        mainActivity = (MainActivity) getActivity();

        // riadky sa naplnia v onResume
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refreshView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // Refreshing when the page becomes visible picks up data entered on other tabs. The pager
        // can keep this page alive without calling onResume again.
        super.setUserVisibleHint(isVisibleToUser);
        // ViewPager calls this also before the view exists
        if (isVisibleToUser && view != null)
            refreshView();
    }

    /**
     * Rebuilds all rows from the current measured groups and data.
     */
    public void refreshView()
    {
        LinearLayout parentLL = (LinearLayout) view.findViewById(R.id.zdravieLL);
        // Both onResume and the visibility hint call this method, so the old rows are removed
        // first; otherwise each call would add duplicates.
        parentLL.removeAllViews();
        Profil profil = mainActivity.profil;

        // Reassigned on every refresh, so NavrhKardioFragment always reads the readings shown
        // here. A group with no readings gives null and adds no row.
        tlak = mainActivity.tlaky.getLast();
        cholesterol = mainActivity.cholesteroly.getLast();

        // Rows appear in a fixed order: pressure, resting pulse, cholesterol, sugar, weight and
        // finally the risk row.
        if (mainActivity.tlaky.isVisible(mainActivity) && tlak != null)
        {
            View v = addRow(parentLL, R.drawable.ic_big_tlak, getString(R.string.krvnyTlak),
                    tlak.getHorny() + "/" + tlak.getDolny() + " mmHg");
            TlakFragment.setResultTlak(v, mainActivity, R.id.stavTv, R.id.smileyIv, tlak);
        }

        // pokojovy tep
        Tep tep = mainActivity.tepy.getLast(Tep.AKTIVITA.ODDYCH);
        if (mainActivity.tepy.isVisible(mainActivity) && tep != null)
        {
            View v = addRow(parentLL, R.drawable.ic_big_tep, getString(R.string.zdravieTepOddych),
                    tep.getTep() + " bpm");
            TepFragment.setResultTepValue(v, mainActivity, R.id.stavTv, R.id.smileyIv, tep);
        }

        if (mainActivity.cholesteroly.isVisible(mainActivity) && cholesterol != null)
        {
            // Total cholesterol is rounded to one decimal place; for example, 5.24 is shown as
            // "5.2 mmol/l".
            View v = addRow(parentLL, R.drawable.ic_big_chol, getString(R.string.cholesterol),
                    General.doubleToString(cholesterol.getCch(), 1) + " mmol/l");
            CholesterolFragment.setResultCholesterol(v, mainActivity, R.id.stavTv, R.id.smileyIv,
                    cholesterol, Cholesterol.TYP.CCH, profil);
        }

        Cukor cukor = mainActivity.cukry.getLast();
        if (mainActivity.cukry.isVisible(mainActivity) && cukor != null)
        {
            String cas = cukor.getCasMerania() == Cukor.CAS_MERANIA.PRED_JEDLOM ?
                    getString(R.string.zdraviePredJedlom) : getString(R.string.zdraviePoJedle);
            // The label names the meal timing of the reading. A value of 6.0 is shown as "6
            // mmol/l".
            View v = addRow(parentLL, R.drawable.ic_big_cukor, getString(R.string.cukor) + " (" + cas + ")",
                    General.doubleToStringWithoutZeros(cukor.getCukor()) + " mmol/l");
            CukorFragment.setResultCukor(v, mainActivity, R.id.stavTv, R.id.smileyIv, cukor, cukor.getCasMerania());
        }

        Hmotnost hmotnost = mainActivity.hmotnosti.getLast();
        if (mainActivity.hmotnosti.isVisible(mainActivity) && hmotnost != null)
        {
            // BMI is derived from the profile height. For example, 80.0 kg is shown as "80 kg",
            // followed by the BMI to one decimal place.
            View v = addRow(parentLL, R.drawable.ic_big_hmot, getString(R.string.hmotnost),
                    General.doubleToStringWithoutZeros(hmotnost.getHmotnost()) + " kg, BMI "
                            + General.doubleToString(hmotnost.getBMI(profil.getVyska()), 1));
            HmotnostFragment.setResultHmotnost(v, mainActivity, R.id.stavTv, R.id.smileyIv,
                    hmotnost, Hmotnost.TYP.BMI, profil.getVyska());
        }

        // kardiovaskularne riziko
        if (tlak != null && cholesterol != null)
        {
            // This row depends only on both readings existing, not on the visibility checks above.
            // The age is derived from the profile's birth date.
            Kardio kardio = new Kardio(mainActivity, profil.getPohlavie(), profil.isFajciar(),
                    Profil.getAge(profil.getNarodenie()));
            // The risk is taken from the systolic pressure and the total cholesterol, and is shown
            // as a whole percentage.
            int result = kardio.getResult(tlak.getHorny(), cholesterol.getCch());

            View v = addRow(parentLL, R.drawable.ic_heartbeat_on, getString(R.string.kardiovaskPrihoda),
                    General.intToString(result) + " %");
            TextView stavTv = (TextView) v.findViewById(R.id.stavTv);
            stavTv.setText(kardio.getPopis(result));
            stavTv.setTextColor(kardio.getColor(result));
            ((ImageView) v.findViewById(R.id.smileyIv)).setImageDrawable(kardio.getSmiley(result));

            // Adds NavrhKardioFragment to the back stack, so Back returns here. That fragment
            // reads the tlak and cholesterol fields set above.
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mainActivity.pushFragments(new NavrhKardioFragment(), true);
                }
            });
        }
    }

    private View addRow(LinearLayout parentLL, int ikona, String nazov, String hodnota)
    {
        // Inflating with attachToRoot false returns the row itself but with the parent's layout
        // params. addView then attaches it, and the row is returned so callers can fill its stavTv
        // and smileyIv.
        View v = LayoutInflater.from(mainActivity).inflate(R.layout.item_zdravie, parentLL, false);
        ((ImageView) v.findViewById(R.id.ikonaIv)).setImageDrawable(ContextCompat.getDrawable(mainActivity, ikona));
        ((TextView) v.findViewById(R.id.nazovTv)).setText(nazov);
        ((TextView) v.findViewById(R.id.hodnotaTv)).setText(hodnota);
        parentLL.addView(v);
        return v;
    }
}
