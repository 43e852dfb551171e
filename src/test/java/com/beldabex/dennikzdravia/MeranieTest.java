/*
 * Tests the Meranie tab: entering blood pressure, pulse, cholesterol, sugar and weight, the error
 * toasts for bad values, the confirmation dialog for a repeated reading, and which rows are shown
 * for the chosen groups. Each test calls meranie() again partway through to start a new activity.
 * It then checks the fields and stored lists that come back from storage, which shows the readings
 * were written out and not just kept in memory.
 */
package com.beldabex.dennikzdravia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.beldabex.dennikzdravia.objekty.Cukor;
import com.beldabex.dennikzdravia.objekty.Tep;
import com.beldabex.dennikzdravia.objekty.Tlaky;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Zapis merani v zalozke Meranie, kontroly rozsahu, dialog rovnakej hodnoty a navrat po restarte.
 */
@RunWith(RobolectricTestRunner.class)
public class MeranieTest
{
    /**
     * Activity from the latest meranie() call; toast() and the checks on stored data read through
     * it, so after a restart it points to the new instance.
     */
    private MainActivity a;

    /** Nova aktivita bez ulozeneho stavu (restart aplikacie), zalozka Meranie. */
    private View meranie()
    {
        a = App.start().get();
        // Tab 0 is the Meranie tab; every field and OK icon used here lives in its fragment view.
        return App.tab(a, 0).getView();
    }

    private void is(View v, int id, String text)
    {
        assertEquals(text, ((TextView) v.findViewById(id)).getText().toString());
    }

    private void toast(int stringId)
    {
        // Compares only against the latest toast, so each check must directly follow the action
        // that should raise it.
        assertEquals(a.getString(stringId), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tlakSaUlozi_zlaHodnotaNie_rovnakaSaPyta()
    {
        View v = meranie();
        App.type(v, R.id.hornyTlakEdt, "125");
        App.type(v, R.id.dolnyTlakEdt, "82");
        App.click(v, R.id.okTlakIv);
        // A fresh Tlaky read from storage, not a.tlaky, shows the reading was persisted.
        Tlaky tlaky = new Tlaky();
        tlaky.read(a);
        assertEquals(82, tlaky.getLast().getDolny());
        is(v, R.id.casTlakTv, General.dateTimeToStringTv(tlaky.getLast().getDatum()));

        // Only the upper field changes and the lower keeps 82, so 300/82 is rejected for the upper
        // value and the count stays at one.
        App.type(v, R.id.hornyTlakEdt, "300");
        App.click(v, R.id.okTlakIv);
        toast(R.string.zlaHodnotaHornehoTlaku);
        assertEquals(1, a.tlaky.getTlaky().size());

        // 125/82 equals the last stored reading, so OK asks with a dialog instead of saving at
        // once; confirming stores the repeat, giving two readings.
        App.type(v, R.id.hornyTlakEdt, "125");
        App.click(v, R.id.okTlakIv);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.pridatPolozku), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();

        v = meranie();
        assertEquals(2, a.tlaky.getTlaky().size());
        is(v, R.id.hornyTlakEdt, "125");
        is(v, R.id.dolnyTlakEdt, "82");
        is(v, R.id.casTlakTv, General.dateTimeToStringTv(a.tlaky.getLast().getDatum()));
    }

    @Test
    public void tepSaUloziSAktivitouZDialogu()
    {
        View v = meranie();
        App.type(v, R.id.tepEdt, "72");
        // OK opens an activity-choice dialog; picking a row stores the pulse and closes the
        // dialog.
        App.click(v, R.id.okTepIv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        App.click(dialog.getWindow().getDecorView(), R.id.rozcvickaLL);
        assertFalse(dialog.isShowing());

        // 30 is out of range; the toast is checked only after an activity is picked, and after
        // restart the last pulse is still 72 with ROZCVICKA.
        App.type(v, R.id.tepEdt, "30");
        App.click(v, R.id.okTepIv);
        App.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.oddychLL);
        toast(R.string.zlaHodnotaTepu);

        v = meranie();
        is(v, R.id.tepEdt, "72");
        assertEquals(Tep.AKTIVITA.ROZCVICKA, a.tepy.getLast().getAktivita());
    }

    /** Po restarte su posledne hodnoty spat v poliach, zle hodnoty sa neulozili. */
    @Test
    public void cholesterolSaUlozi()
    {
        View v = meranie();
        App.type(v, R.id.cchEdt, "5.2");
        App.type(v, R.id.hdlEdt, "1.3");
        App.type(v, R.id.ldlEdt, "3.1");
        App.click(v, R.id.okCholesterolIv);
        // Only LDL changes, to 25; the whole triple is rejected, so 5.2/1.3/3.1 stays the last
        // record.
        App.type(v, R.id.ldlEdt, "25");
        App.click(v, R.id.okCholesterolIv);
        toast(R.string.zlaHodnotaLDL);

        v = meranie();
        is(v, R.id.cchEdt, "5.2");
        is(v, R.id.hdlEdt, "1.3");
        is(v, R.id.ldlEdt, "3.1");
    }

    @Test
    public void cukorPredAPoJedle()
    {
        View v = meranie();
        App.type(v, R.id.cukorEdt, "5.4");
        App.click(v, R.id.okCukorIv);
        // Switches the meal-time toggle to after-meal; the tag on this view is what the restart
        // check reads back.
        App.click(v, R.id.cukorCasJedlaView);
        App.type(v, R.id.cukorEdt, "7.9");
        App.click(v, R.id.okCukorIv);
        // rovnaka hodnota ako posledna pred jedlom, ale po jedle: bez otazky
        App.type(v, R.id.cukorEdt, "5.4");
        App.click(v, R.id.okCukorIv);
        App.type(v, R.id.cukorEdt, "30");
        App.click(v, R.id.okCukorIv);
        toast(R.string.zlaHodnotaCukru);

        // Three records remain: 5.4 before the meal, then 7.9 and 5.4 after it; get(0) of the
        // after-meal list is 7.9, so that list keeps insertion order, oldest first.
        v = meranie();
        is(v, R.id.cukorEdt, "5.4");
        assertEquals(Cukor.CAS_MERANIA.PO_JEDLE, v.findViewById(R.id.cukorCasJedlaView).getTag());
        assertEquals(5.4, a.cukry.getLast(Cukor.CAS_MERANIA.PRED_JEDLOM).getCukor(), 0);
        assertEquals(7.9, a.cukry.getCukry(Cukor.CAS_MERANIA.PO_JEDLE).get(0).getCukor(), 0);
        assertEquals(3, a.cukry.getCukry().size());
    }

    @Test
    public void hmotnostSaUlozi_textNieJeCislo()
    {
        View v = meranie();
        App.type(v, R.id.hmotnostEdt, "80.5");
        App.click(v, R.id.okHmotnostIv);
        // Non-numeric text gets the same toast as an out-of-range weight.
        App.type(v, R.id.hmotnostEdt, "abc");
        App.click(v, R.id.okHmotnostIv);
        toast(R.string.zlaHodnotaHmotnosti);

        v = meranie();
        is(v, R.id.hmotnostEdt, "80.5");
    }

    /** Kazde citanie ulozenej hmotnosti a tepu svoj subor zavrie. */
    @Test
    public void citanieZatvaraSubor()
    {
        View v = meranie();
        App.type(v, R.id.hmotnostEdt, "80.5");
        App.click(v, R.id.okHmotnostIv);
        App.type(v, R.id.tepEdt, "72");
        App.click(v, R.id.okTepIv);
        App.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.oddychLL);
        // One read of each before counting, so anything opened once on the first read is already
        // in the baseline.
        a.hmotnosti.read(a);
        a.tepy.read(a);
        // /proc/self/fd lists this process's open descriptors (Linux only). The 50 loops make 100
        // reads, so a leak of one descriptor per read would add about 100; the margin of 25 leaves
        // room for unrelated descriptors.
        int subory = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++)
        {
            a.hmotnosti.read(a);
            a.tepy.read(a);
        }
        assertTrue(new File("/proc/self/fd").list().length - subory < 25);
        assertEquals(80.5, a.hmotnosti.getLast().getHmotnost(), 0);
        assertEquals(72, a.tepy.getLast().getTep());
    }

    @Test
    public void riadkyNemeranychSkupinSuSkryte()
    {
        // Written with commit() before the activity starts, so the Meranie tab is built with only
        // blood pressure and sugar as measured groups.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("meraneSkupiny", new HashSet<>(Arrays.asList("AkrvnyTlak", "Dcukor"))).commit();
        View v = meranie();
        assertEquals(View.VISIBLE, v.findViewById(R.id.tlakRowLL).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.cukorRowLL).getVisibility());
        for (int id : new int[]{R.id.tepRowLL, R.id.cholesterolRowLL, R.id.hmotnostRowLL, R.id.pohybRowLL})
        {
            assertEquals(View.GONE, v.findViewById(id).getVisibility());
        }
    }
}
