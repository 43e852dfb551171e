/*
 * Records new health measurements entered on one screen and shows the latest stored value of each.
 * onCreateView inflates the layout and wires the OK buttons, the meal-timing switch, and the
 * buttons that open the scanner activities or the activity screen. fillData then copies the last
 * entry of each collection held on MainActivity into the fields, hiding rows whose collection
 * reports not visible. Each OK handler parses its fields and range-checks them, then saves
 * directly or, when the values equal the last stored entry, asks first through showAddItem. Saving
 * appends to the MainActivity collection, updates the time label, serializes and hides the
 * keyboard; scanner results come back through onActivityResult.
 */
package com.beldabex.dennikzdravia.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beldabex.dennikzdravia.General;
import com.beldabex.dennikzdravia.MainActivity;
import com.beldabex.dennikzdravia.R;
import com.beldabex.dennikzdravia.activities.ScanDigitsActivity;
import com.beldabex.dennikzdravia.activities.ScanHeartRateActivity;
import com.beldabex.dennikzdravia.objekty.Cholesterol;
import com.beldabex.dennikzdravia.objekty.Cukor;
import com.beldabex.dennikzdravia.objekty.Hmotnost;
import com.beldabex.dennikzdravia.objekty.Tep;
import com.beldabex.dennikzdravia.objekty.Tlak;

import java.util.Date;

public class MeranieFragment extends Fragment
{
    /**
     * Root of the inflated layout. Every lookup in fillData and the handlers goes through it, so
     * none of them may run before onCreateView has set it.
     */
    private View view;
    /**
     * Request code for the digit scanner, checked in onActivityResult to route the result to the
     * blood-pressure fields.
     */
    public static final int ACTIVITY_SCAN_DIGITS = 111;
    /**
     * Request code for the heart-rate scanner, checked in onActivityResult to route the result to
     * the pulse field and saveTep.
     */
    public static final int ACTIVITY_SCAN_HEART_RATE = 222;

    /**
     * Selects which save method the confirmation dialog in showAddItem calls and which class its
     * object is cast to.
     */
    private enum ITEM
    {
        TLAK, TEP, CHOLESTEROL, CUKOR, HMOTNOST
    }

    /**
     * Host activity that owns the tlaky, tepy, cholesteroly, cukry, hmotnosti and pohyb
     * collections read and extended here. The cast in onCreateView throws ClassCastException if
     * the host is any other activity.
     */
    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_meranie, container, false);
        Log.i("CREATE FRAGMNETN", MeranieFragment.class.getSimpleName());

        // Stored before any listener or fillData runs, because all of them reach the data through
        // this field.
        mainActivity = (MainActivity) getActivity();

        view.findViewById(R.id.okTlakIv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                okTlakOnClick();
            }
        });

        view.findViewById(R.id.okTepIv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                okTepOnClick();
            }
        });

        view.findViewById(R.id.okCholesterolIv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                okCholesterolOnClick();
            }
        });

        view.findViewById(R.id.okCukorIv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                okCukorOnClick();
            }
        });

        // The switch keeps its state in the view tag as a Cukor.CAS_MERANIA: the on image means
        // PRED_JEDLOM and the off image means PO_JEDLE. Each click flips it, and a tag that is not
        // PRED_JEDLOM, including no tag at all, flips to PRED_JEDLOM.
        view.findViewById(R.id.cukorCasJedlaView).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Cukor.CAS_MERANIA casMerania =  (Cukor.CAS_MERANIA)v.getTag();
                if(casMerania == Cukor.CAS_MERANIA.PRED_JEDLOM)
                {
                    v.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_switch_off));
                    v.setTag(Cukor.CAS_MERANIA.PO_JEDLE);
                }
                else
                {
                    v.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_switch_on));
                    v.setTag(Cukor.CAS_MERANIA.PRED_JEDLOM);
                }
            }
        });

        view.findViewById(R.id.okHmotnostIv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                okHmotnostOnClick();
            }
        });

        view.findViewById(R.id.pohybIv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens PohybFragment, which shows ranges and BMI from the same mainActivity.pohyb
                // data that the last row here summarizes.
                mainActivity.pushFragments(new PohybFragment(), true);
            }
        });


        view.findViewById(R.id.zmeratTlakIv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Started on mainActivity rather than on the fragment, so the result is delivered
                // to the activity's onActivityResult. It reaches this fragment's handler only when
                // the activity passes it on.
                mainActivity.startActivityForResult(new Intent(getActivity(), ScanDigitsActivity.class), ACTIVITY_SCAN_DIGITS);
            }
        });

        view.findViewById(R.id.zmeratTepIv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mainActivity.startActivityForResult(new Intent(getActivity(), ScanHeartRateActivity.class), ACTIVITY_SCAN_HEART_RATE);
            }
        });

        // Fills the fields on creation. onResume calls fillData again, so on first display it runs
        // twice and then again on every return to this screen.
        fillData();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        fillData();
    }

    /**
     * Copies the newest stored value of each measurement into its row. A collection whose
     * isVisible returns false has its row set to GONE. A visible collection with no entries leaves
     * its fields as they are, except the sugar switch, which is reset to PRED_JEDLOM.
     */
    private void fillData()
    {
        // *********************** TLAK
        if (mainActivity.tlaky.isVisible(mainActivity))
        {
            Tlak tlak = mainActivity.tlaky.getLast();
            if(tlak != null)
            {
                ((EditText) view.findViewById(R.id.hornyTlakEdt)).setText(General.intToString(tlak.getHorny()));
                ((EditText) view.findViewById(R.id.dolnyTlakEdt)).setText(General.intToString(tlak.getDolny()));
                ((TextView) view.findViewById(R.id.casTlakTv)).setText(General.dateTimeToStringTv(tlak.getDatum()));
            }
        }
        else
        {
            view.findViewById(R.id.tlakRowLL).setVisibility(View.GONE);
        }
        // *********************** TEP
        if (mainActivity.tepy.isVisible(mainActivity))
        {
            Tep tep = mainActivity.tepy.getLast();
            if(tep != null)
            {
                ((EditText) view.findViewById(R.id.tepEdt)).setText(General.intToString(tep.getTep()));
                ((TextView) view.findViewById(R.id.casTepTv)).setText(General.dateTimeToStringTv(tep.getDatum()));
            }
        }
        else
        {
            view.findViewById(R.id.tepRowLL).setVisibility(View.GONE);
        }
        // *********************** CHOLESTEROL
        if (mainActivity.cholesteroly.isVisible(mainActivity))
        {
            Cholesterol cholesterol = mainActivity.cholesteroly.getLast();
            if(cholesterol != null)
            {
                ((EditText) view.findViewById(R.id.cchEdt)).setText(General.doubleToString(cholesterol.getCch(), 1));
                ((EditText) view.findViewById(R.id.hdlEdt)).setText(General.doubleToString(cholesterol.getHdl(), 1));
                ((EditText) view.findViewById(R.id.ldlEdt)).setText(General.doubleToString(cholesterol.getLdl(), 1));
                ((TextView) view.findViewById(R.id.casCholesterolTv)).setText(General.dateTimeToStringTv(cholesterol.getDatum()));
            }
        }
        else
        {
            view.findViewById(R.id.cholesterolRowLL).setVisibility(View.GONE);
        }
        // *********************** CUKOR
        if (mainActivity.cukry.isVisible(mainActivity))
        {
            Cukor cukor = mainActivity.cukry.getLast();
            if(cukor != null)
            {
                ((EditText) view.findViewById(R.id.cukorEdt)).setText(General.doubleToString(cukor.getCukor(), 1));
                ((TextView) view.findViewById(R.id.casCukorTv)).setText(General.dateTimeToStringTv(cukor.getDatum()));
                View cukorCasJedlaView = view.findViewById(R.id.cukorCasJedlaView);
                // Background and tag are set together so that the switch listener and
                // okCukorOnClick read the same state the image shows.
                if(cukor.getCasMerania() == Cukor.CAS_MERANIA.PRED_JEDLOM)
                {
                    cukorCasJedlaView.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_switch_on));
                    cukorCasJedlaView.setTag(Cukor.CAS_MERANIA.PRED_JEDLOM);
                }
                else
                {
                    cukorCasJedlaView.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_switch_off));
                    cukorCasJedlaView.setTag(Cukor.CAS_MERANIA.PO_JEDLE);
                }
            }
            else
            {
                View cukorCasJedlaView = view.findViewById(R.id.cukorCasJedlaView);
                cukorCasJedlaView.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_switch_on));
                cukorCasJedlaView.setTag(Cukor.CAS_MERANIA.PRED_JEDLOM);
            }
        }
        else
        {
            view.findViewById(R.id.cukorRowLL).setVisibility(View.GONE);
        }
        // *********************** HMOTNOST
        if (mainActivity.hmotnosti.isVisible(mainActivity))
        {
            // Weight is shown with General.doubleToStringWithoutZeros, unlike the one-decimal
            // format used for cholesterol and sugar.
            Hmotnost hmotnost = mainActivity.hmotnosti.getLast();
            if(hmotnost != null)
            {
                ((EditText) view.findViewById(R.id.hmotnostEdt)).setText(General.doubleToStringWithoutZeros(hmotnost.getHmotnost()));
                ((TextView) view.findViewById(R.id.casHmotnostTv)).setText(General.dateTimeToStringTv(hmotnost.getDatum()));
            }

        }
        else
        {
            view.findViewById(R.id.hmotnostRowLL).setVisibility(View.GONE);
        }
        // *********************** POHYB
        if (mainActivity.pohyb.isVisible(mainActivity))
        {
            // BMI is written whenever the row is visible. Calories are written only when positive
            // and the time only when a date exists, so a zero or missing value leaves the earlier
            // text in place.
            double bmi = mainActivity.pohyb.getBMI();
            ((EditText) view.findViewById(R.id.bmiEdt)).setText(General.doubleToString(bmi, 1));

            double spalKalorie = mainActivity.pohyb.getSpalKalorie();
            if(spalKalorie > 0)
            {
                ((EditText) view.findViewById(R.id.kalorieEdt)).setText(General.doubleToString(spalKalorie, 1));
            }
            Date spalKalorieDatum = mainActivity.pohyb.getSpalKalorieDatum();
            if(spalKalorieDatum != null)
            {
                ((TextView) view.findViewById(R.id.casPohybTv)).setText(General.dateTimeToStringTv(spalKalorieDatum));
            }

        }
        else
        {
            view.findViewById(R.id.pohybRowLL).setVisibility(View.GONE);
        }
    }

    /**
     * Accepts upper pressure strictly between 80 and 250 and lower pressure strictly between 40
     * and 180. Upper is checked first, so with both out of range only the upper-pressure toast
     * appears; for example, 120/80 passes and 80/60 fails on the upper value. When both numbers
     * equal the last stored reading, showAddItem asks before saving; otherwise the reading is
     * saved at once.
     */
    private void okTlakOnClick()
    {

        int horny = General.stringToInt(((EditText) view.findViewById(R.id.hornyTlakEdt)).getText().toString());
        int dolny = General.stringToInt(((EditText) view.findViewById(R.id.dolnyTlakEdt)).getText().toString());
        Date datum = new Date();
        if(horny > 80 && horny < 250)
        {
            if(dolny > 40 && dolny < 180)
            {
                Tlak tlak = new Tlak(horny, dolny, datum);
                if (mainActivity.tlaky.getLast() != null)
                {
                    Tlak lastTlak = mainActivity.tlaky.getLast();
                    if(lastTlak.getHorny() == horny && lastTlak.getDolny() == dolny)
                    {
                        // Returning here leaves saving to the dialog's positive button, which
                        // calls saveTlak with this same object and its original time.
                        showAddItem(ITEM.TLAK, String.format("%d/%d", horny, dolny), tlak);
                        return;
                    }
                }
                saveTlak(tlak);
            }
            else
            {
                Toast.makeText(mainActivity, getString(R.string.zlaHodnotaDolnehoTlaku), Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(mainActivity, getString(R.string.zlaHodnotaHornehoTlaku), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Appends to the list from getTlaky before calling serialize, so the write includes the new
     * reading. The pressure fields already hold the entered values, so only the time label is
     * updated.
     */
    private void saveTlak(Tlak tlak)
    {
        mainActivity.tlaky.getTlaky().add(tlak);
        ((TextView) view.findViewById(R.id.casTlakTv)).setText(General.dateTimeToStringTv(tlak.getDatum()));
        mainActivity.tlaky.serialize(mainActivity);
        General.hideKeyboard(mainActivity);
    }

    /**
     * Asks for the activity first and validates only afterwards. Each of the four choices calls
     * saveTep with its Tep.AKTIVITA and then closes the dialog, so an invalid pulse shows its
     * toast after the dialog is gone. Pulse readings have no duplicate prompt.
     */
    private void okTepOnClick()
    {
        final Dialog dialog = new Dialog(mainActivity);
        dialog.setContentView(R.layout.dialog_tep);
        dialog.setTitle(getString(R.string.vyberteAktivitu));
        dialog.findViewById(R.id.oddychLL).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveTep(Tep.AKTIVITA.ODDYCH);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rozcvickaLL).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveTep(Tep.AKTIVITA.ROZCVICKA);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.lahkyPohybLL).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveTep(Tep.AKTIVITA.LAHKY_POHYB);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tazkyPohybLL).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveTep(Tep.AKTIVITA.TAZKY_POHYB);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reads the pulse field at the moment of the call and accepts values strictly between 30 and
     * 500; for example, 72 is saved with the current time, while 30 gives the toast. Both the
     * activity dialog and the heart-rate scanner result end here.
     */
    private void saveTep(Tep.AKTIVITA aktivita)
    {
        int tepValue = General.stringToInt(((EditText) view.findViewById(R.id.tepEdt)).getText().toString());
        Date datum = new Date();
        if(tepValue > 30 && tepValue < 500)
        {
            mainActivity.tepy.getTepy().add(new Tep(tepValue, datum, aktivita));
            ((TextView) view.findViewById(R.id.casTepTv)).setText(General.dateTimeToStringTv(datum));
            mainActivity.tepy.serialize(mainActivity);
            General.hideKeyboard(mainActivity);
        }
        else
        {
            Toast.makeText(mainActivity, getString(R.string.zlaHodnotaTepu), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks total, HDL and LDL in that order, each strictly between 0 and 25, and reports only
     * the first one that fails. The duplicate test uses exact double equality on all three values,
     * so 5.2/1.4/3.1 against a stored 5.2/1.4/3.1 prompts, while any single differing value saves
     * directly.
     */
    private void okCholesterolOnClick()
    {
        double cch = General.stringToDouble(((EditText) view.findViewById(R.id.cchEdt)).getText().toString());
        double hdl = General.stringToDouble(((EditText) view.findViewById(R.id.hdlEdt)).getText().toString());
        double ldl = General.stringToDouble(((EditText) view.findViewById(R.id.ldlEdt)).getText().toString());
        Date datum = new Date();
        if(cch > 0.0 && cch < 25.0)
        {
            if(hdl > 0.0 && hdl < 25.0)
            {
                if(ldl > 0.0 && ldl < 25.0)
                {
                    Cholesterol cholesterol = new Cholesterol(cch, hdl, ldl, datum);
                    if(mainActivity.cholesteroly.getLast() != null)
                    {
                        Cholesterol lastCholesterol = mainActivity.cholesteroly.getLast();
                        if(lastCholesterol.getCch() == cch && lastCholesterol.getHdl() == hdl && lastCholesterol.getLdl() == ldl)
                        {
                            showAddItem(ITEM.CHOLESTEROL, String.format("CCH %.1f HDL %.1f LDL %.1f", cch, hdl, ldl), cholesterol);
                            return;
                        }
                    }
                    saveCholesterol(cholesterol);
                }
                else
                {
                    Toast.makeText(mainActivity, getString(R.string.zlaHodnotaLDL), Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(mainActivity, getString(R.string.zlaHodnotaHDL), Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(mainActivity, getString(R.string.zlaHodnotaCCH), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same order as saveTlak: add to the list, update the time label, serialize, then hide the
     * keyboard.
     */
    private void saveCholesterol(Cholesterol cholesterol)
    {
        mainActivity.cholesteroly.getCholesteroly().add(cholesterol);
        ((TextView) view.findViewById(R.id.casCholesterolTv)).setText(General.dateTimeToStringTv(cholesterol.getDatum()));
        mainActivity.cholesteroly.serialize(mainActivity);
        General.hideKeyboard(mainActivity);
    }

    /**
     * The meal timing comes from the switch tag, and the accepted range is strictly between 0 and
     * 30. A reading counts as a repeat only against the last entry with the same timing. With
     * stored PRED_JEDLOM 5.4 and PO_JEDLE 7.1, entering 5.4 as PO_JEDLE saves directly, while 7.1
     * as PO_JEDLE prompts.
     */
    private void okCukorOnClick()
    {
        double cukor = General.stringToDouble(((EditText) view.findViewById(R.id.cukorEdt)).getText().toString());
        Cukor.CAS_MERANIA casMerania = (Cukor.CAS_MERANIA)view.findViewById(R.id.cukorCasJedlaView).getTag();
        Date datum = new Date();
        if(cukor > 0.0 && cukor < 30.0)
        {
            Cukor cukorObj = new Cukor(cukor, casMerania, datum);
            if(mainActivity.cukry.getLast(Cukor.CAS_MERANIA.PRED_JEDLOM) != null && casMerania == Cukor.CAS_MERANIA.PRED_JEDLOM)
            {
                Cukor lastCukor = mainActivity.cukry.getLast(Cukor.CAS_MERANIA.PRED_JEDLOM);
                if(lastCukor.getCukor() == cukor)
                {
                    showAddItem(ITEM.CUKOR, String.format("%.1f", cukor), cukorObj);
                    return;
                }
            }
            if(mainActivity.cukry.getLast(Cukor.CAS_MERANIA.PO_JEDLE) != null && casMerania == Cukor.CAS_MERANIA.PO_JEDLE)
            {
                Cukor lastCukor = mainActivity.cukry.getLast(Cukor.CAS_MERANIA.PO_JEDLE);
                if(lastCukor.getCukor() == cukor)
                {
                    showAddItem(ITEM.CUKOR, String.format("%.1f", cukor), cukorObj);
                    return;
                }
            }
            saveCukor(cukorObj);
        }
        else
        {
            Toast.makeText(mainActivity, getString(R.string.zlaHodnotaCukru), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the timing chosen on the switch together with the value, and that timing is what the
     * per-timing duplicate check in okCukorOnClick reads later.
     */
    private void saveCukor(Cukor cukor)
    {
        mainActivity.cukry.getCukry().add(cukor);
        ((TextView) view.findViewById(R.id.casCukorTv)).setText(General.dateTimeToStringTv(cukor.getDatum()));
        mainActivity.cukry.serialize(mainActivity);
        General.hideKeyboard(mainActivity);
    }

    /**
     * Accepts weight strictly between 0 and 250 and prompts when it equals the last stored weight
     * exactly. The prompt formats the value with doubleToStringWithoutZeros, matching how fillData
     * displays it.
     */
    private void okHmotnostOnClick()
    {
        double hmotnost = General.stringToDouble(((EditText) view.findViewById(R.id.hmotnostEdt)).getText().toString());
        Date datum = new Date();
        if(hmotnost > 0.0 && hmotnost < 250.0)
        {
            Hmotnost hmotnostObj = new Hmotnost(hmotnost, datum);
            if(mainActivity.hmotnosti.getLast() != null)
            {
                Hmotnost lastHmotnost = mainActivity.hmotnosti.getLast();
                if(lastHmotnost.getHmotnost() == hmotnost)
                {
                    showAddItem(ITEM.HMOTNOST, General.doubleToStringWithoutZeros(hmotnost), hmotnostObj);
                    return;
                }
            }
            saveHmotnost(hmotnostObj);
        }
        else
        {
            Toast.makeText(mainActivity, getString(R.string.zlaHodnotaHmotnosti), Toast.LENGTH_LONG).show();
        }
    }

    private void saveHmotnost(Hmotnost hmotnost)
    {
        mainActivity.hmotnosti.getHmotnosti().add(hmotnost);
        ((TextView) view.findViewById(R.id.casHmotnostTv)).setText(General.dateTimeToStringTv(hmotnost.getDatum()));
        mainActivity.hmotnosti.serialize(mainActivity);
        General.hideKeyboard(mainActivity);
    }


    /**
     * Builds a yes/cancel dialog whose message is the repeated value followed by a fixed text. Yes
     * dispatches on item and casts object to the matching class, so item and object must agree or
     * the cast throws ClassCastException. Cancel discards the prepared object.
     */
    private void showAddItem(final ITEM item, String updatedValue, final Object object)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.pridatPolozku));
        builder.setMessage(updatedValue + " " + getString(R.string.ulozenaRovnakaHodnota));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch(item)
                {
                    case TLAK: saveTlak((Tlak)object); break;
                    case CHOLESTEROL: saveCholesterol((Cholesterol)object); break;
                    case CUKOR: saveCukor((Cukor) object); break;
                    case HMOTNOST: saveHmotnost((Hmotnost) object); break;
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Do nothing
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Handles the two scanner results only when the result is RESULT_OK. Digit-scan values come
     * from the recognizedHigh and recognizedLow extras, defaulting to 0. They are copied into the
     * pressure fields and saved at once through saveTlak, without the range checks or duplicate
     * prompt of okTlakOnClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // ACTIVITY SCAN DIGITS
        if(requestCode == ACTIVITY_SCAN_DIGITS && resultCode == Activity.RESULT_OK)
        {
            int highRecognizedValue = data.getIntExtra("recognizedHigh", 0);
            int lowRecognizedValue = data.getIntExtra("recognizedLow", 0);
            ((EditText) view.findViewById(R.id.hornyTlakEdt)).setText(General.intToString(highRecognizedValue));
            ((EditText) view.findViewById(R.id.dolnyTlakEdt)).setText(General.intToString(lowRecognizedValue));
            saveTlak(new Tlak(highRecognizedValue, lowRecognizedValue, new Date()));
        }
        // ACTIVITY HEART RATE
        else if(requestCode == ACTIVITY_SCAN_HEART_RATE && resultCode == Activity.RESULT_OK)
        {
            // The pulse string is put into the field first because saveTep reads and range-checks
            // the field, not the extra. The activity extra must be the exact name of a
            // Tep.AKTIVITA constant for valueOf to accept it.
            String heartRateValue = data.getStringExtra("recognizedValue");
            ((EditText) view.findViewById(R.id.tepEdt)).setText(heartRateValue);
            String aktivitaStr = data.getStringExtra("activity");
            saveTep(Tep.AKTIVITA.valueOf(aktivitaStr));
        }
    }



}
