/*
 * Tests the Prehlad tab. It has a tile for each measured group, and each tile opens a detail
 * screen with the last and average values, their ratings, a chart and an optional suggestion from
 * the menu. Tests enter readings on the Meranie tab with zadaj() or tep(), open a tile with tap(),
 * and check the texts by id. navrh() reads the suggestion dialog, and spat() checks that the back
 * arrow returns to the tabs.
 */
package com.beldabex.dennikzdravia;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldabex.dennikzdravia.fragments.ProfilFragment;
import com.beldabex.dennikzdravia.fragments.TabFragment;
import com.beldabex.dennikzdravia.fragments.TlakFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Zalozka Prehlad: dlazdice meranych skupin a obrazovky s poslednou a priemernou hodnotou.
 */
@RunWith(RobolectricTestRunner.class)
public class PrehladTest
{
    /**
     * Field initialisers run for each test instance JUnit creates, so every test gets its own
     * activity and Meranie view.
     */
    private MainActivity a = App.start().get();
    private View meranie = App.tab(a, 0).getView();

    private void is(View v, int id, Object text)
    {
        assertEquals(text instanceof Integer ? a.getString((Integer) text) : text,
                ((TextView) v.findViewById(id)).getText().toString());
    }

    /** V zalozke Meranie zapise dvojice (id pola, hodnota) a potvrdi. */
    private void zadaj(int okId, Object... poleHodnota)
    {
        for (int i = 0; i < poleHodnota.length; i += 2)
        {
            // Arguments alternate: an Integer field id, then the String to type into it.
            App.type(meranie, (Integer) poleHodnota[i], (String) poleHodnota[i + 1]);
        }
        App.click(meranie, okId);
    }

    private void tep(String tep, int aktivitaId)
    {
        // Pulse OK opens the activity dialog; clicking the given row stores the reading.
        zadaj(R.id.okTepIv, R.id.tepEdt, tep);
        App.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), aktivitaId);
    }

    private View dlazdica(int i)
    {
        ViewGroup parent = App.tab(a, 1).getView().findViewById(R.id.parentLL);
        // Tiles sit two per row: i / 2 picks the row and i % 2 the column, so 3 is row 1, column
        // 1.
        return ((ViewGroup) parent.getChildAt(i / 2)).getChildAt(i % 2);
    }

    /** Dotyk dlazdice i, vrati zobrazenu obrazovku. */
    private View tap(int i)
    {
        View tile = dlazdica(i);
        // The tile is opened by a down/up touch pair.
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        App.idle();
        return App.top(a).getView();
    }

    private Menu menu()
    {
        return shadowOf(a).getOptionsMenu();
    }

    /** Navrh z menu, vrati spravu dialogu. */
    private String navrh()
    {
        // The suggest item must be visible before it is triggered.
        assertTrue(menu().findItem(R.id.suggest).isVisible());
        menu().performIdentifierAction(R.id.suggest, 0);
        App.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.odporucanie), shadowOf(dialog).getTitle().toString());
        return shadowOf(dialog).getMessage().toString();
    }

    /** Sipka spat vrati zalozky s nazvom aplikacie a bez sipky. */
    private void spat()
    {
        // A detail screen shows the up arrow; after home is pressed it must be cleared and the
        // title reset.
        assertTrue((a.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(a).clickMenuItem(android.R.id.home);
        App.idle();
        assertTrue(App.top(a) instanceof TabFragment);
        assertEquals(a.getString(R.string.app_name), a.getActionBar().getTitle().toString());
        assertEquals(0, a.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void dlazdicaZaKazduMeranuSkupinu()
    {
        int[] nazvy = {R.string.krvnyTlak, R.string.tepovaFrekvencia, R.string.cholesterol, R.string.cukor,
                R.string.hmotnost, R.string.pohyb};
        for (int i = 0; i < 6; i++)
        {
            is(dlazdica(i), R.id.textView, nazvy[i]);
        }
        // After the restart only weight and pulse are measured: one row of two tiles, pulse before
        // weight, in the same order as the full tile list.
        PreferenceManager.getDefaultSharedPreferences(a).edit()
                .putStringSet("meraneSkupiny", new HashSet<>(Arrays.asList("Ehmotnost", "BtepovaFrekvencia"))).commit();
        a = App.start().get();
        assertEquals(1, ((ViewGroup) App.tab(a, 1).getView().findViewById(R.id.parentLL)).getChildCount());
        is(dlazdica(0), R.id.textView, nazvy[1]);
        is(dlazdica(1), R.id.textView, nazvy[4]);
    }

    @Test
    public void prazdnaSkupinaLenUpozorni()
    {
        // With no readings stored, every tile only shows a toast and the tab screen stays on top.
        for (int i = 0; i < 6; i++)
        {
            tap(i);
            assertEquals(a.getString(R.string.nevyplniliZiadnuHodnotu), ShadowToast.getTextOfLatestToast());
            assertTrue(App.top(a) instanceof TabFragment);
        }
    }

    @Test
    public void tlak()
    {
        zadaj(R.id.okTlakIv, R.id.hornyTlakEdt, "125", R.id.dolnyTlakEdt, "82");
        zadaj(R.id.okTlakIv, R.id.hornyTlakEdt, "135", R.id.dolnyTlakEdt, "85");
        View v = tap(0);
        assertTrue(App.top(a) instanceof TlakFragment);
        assertEquals(a.getString(R.string.krvnyTlak), a.getActionBar().getTitle().toString());
        is(v, R.id.lastTv, "135/85 mmHg");
        // (125+135)/2 = 130 and (82+85)/2 = 83.5, shown as 83.
        is(v, R.id.averageTv, "130/83 mmHg");
        is(v, R.id.averageTextTv, R.string.tlakVysoky1st);
        assertEquals(View.VISIBLE, v.findViewById(R.id.averageSmili).getVisibility());
        LineChartView chart = v.findViewById(R.id.chart);
        assertEquals(2, chart.getLineChartData().getLines().get(0).getValues().size());
        assertEquals(a.getString(R.string.odporucanieHranicnyTlak), navrh());
        spat();
    }

    /** Tep sa hodnoti a navrhuje len pri oddychu, ina aktivita ukaze info. */
    @Test
    public void tepPodlaAktivity()
    {
        tep("72", R.id.oddychLL);
        tep("58", R.id.oddychLL);
        tep("110", R.id.rozcvickaLL);
        View v = tap(1);
        is(v, R.id.lastTv, "58 bpm");
        is(v, R.id.lastTextTv, R.string.nizkyTep);
        // (72+58)/2 = 65 counts only the resting readings; the 110 taken after warm-up is left
        // out.
        is(v, R.id.averageTv, "65 bpm");
        is(v, R.id.averageTextTv, R.string.optimalnyTep);
        assertEquals(a.getString(R.string.odporucanieNormalnyTep), navrh());

        // The warm-up view shows 110 with info text, no smiley and no suggestion.
        App.click(v, R.id.rozcvickaLL);
        is(v, R.id.lastTv, "110 bpm");
        is(v, R.id.infoTv, R.string.infoTep);
        assertEquals(View.GONE, v.findViewById(R.id.lastSmily).getVisibility());
        assertFalse(menu().findItem(R.id.suggest).isVisible());
        spat();
    }

    /** Zacina LDL, navrh je len pri celkovom cholesterole. */
    @Test
    public void cholesterolPodlaTypu()
    {
        zadaj(R.id.okCholesterolIv, R.id.cchEdt, "5.2", R.id.hdlEdt, "1.3", R.id.ldlEdt, "3.1");
        zadaj(R.id.okCholesterolIv, R.id.cchEdt, "6.0", R.id.ldlEdt, "3.7");
        View v = tap(2);
        // The screen opens on LDL, whose last value is 3.7.
        is(v, R.id.lastTv, "3.7 mmol/l");
        is(v, R.id.lastTextTv, R.string.zvyseneHDLCholesterol);
        assertFalse(menu().findItem(R.id.suggest).isVisible());

        App.click(v, R.id.cchLL);
        // Average total cholesterol: (5.2+6.0)/2 = 5.6.
        is(v, R.id.averageTv, "5.6 mmol/l");
        is(v, R.id.averageTextTv, R.string.mierneZvyseneCCHCholesterol);
        assertEquals(a.getString(R.string.odporucanieCholesterol1st), navrh());
        spat();
    }

    /** Prepinac pred/po jedle vyberie hodnoty aj hranice hodnotenia. */
    @Test
    public void cukorPredAPoJedle()
    {
        zadaj(R.id.okCukorIv, R.id.cukorEdt, "5.4");
        App.click(meranie, R.id.cukorCasJedlaView);
        zadaj(R.id.okCukorIv, R.id.cukorEdt, "7.9");
        View v = tap(3);
        is(v, R.id.lastTv, "5.4 mmol/l");
        is(v, R.id.lastTextTv, R.string.normalnyCukor);
        // Only one before-meal value exists, and the chart needs at least two, so a toast is
        // shown.
        assertEquals(a.getString(R.string.grafMin2Hodnoty), ShadowToast.getTextOfLatestToast());

        App.click(v, R.id.cukorCasJedlaView);
        // The after-meal view has the single value 7.9 and its own rating thresholds.
        is(v, R.id.averageTv, "7.9 mmol/l");
        is(v, R.id.averageTextTv, R.string.lahkoZvysenyCukor);
        assertEquals(a.getString(R.string.odporucanieCukorVyssi), navrh());
        spat();
    }

    /** Hmotnost bez hodnotenia, BMI z vysky v profile s hodnotenim a navrhom. */
    @Test
    public void hmotnostABmi()
    {
        // Height 180 is set through the profile screen, and the Meranie view is fetched again
        // afterwards.
        a.pushFragments(new ProfilFragment(), true);
        App.idle();
        App.type(App.top(a).getView(), R.id.vyskaEdt, "180");
        App.click(App.top(a).getView(), R.id.okBtn);
        meranie = App.tab(a, 0).getView();
        zadaj(R.id.okHmotnostIv, R.id.hmotnostEdt, "80.5");
        zadaj(R.id.okHmotnostIv, R.id.hmotnostEdt, "81.5");
        View v = tap(4);
        is(v, R.id.lastTv, "81.5 kg");
        // (80.5+81.5)/2 = 81.
        is(v, R.id.averageTv, "81 kg");
        assertFalse(menu().findItem(R.id.suggest).isVisible());

        App.click(v, R.id.bmiLL);
        // BMI = 81.5 / 1.8² = 81.5 / 3.24 ≈ 25.15.
        is(v, R.id.lastTv, "25.15");
        is(v, R.id.averageTextTv, R.string.nadvahaBMI);
        assertEquals(a.getString(R.string.odporucanieNadvahaBMI), navrh());
        spat();
    }
}
