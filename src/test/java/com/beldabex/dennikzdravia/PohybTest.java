/*
 * Tests the Pohyb screen: heart-rate zones, BMI and info, calorie sessions entered by hand or with
 * the stopwatch, the Meranie row and the Pohyb chart. Before each test, profil() stores a profile
 * for a 40-year-old man, 180 cm tall, and enters a weight of 80. Tests reach the screens through
 * openPohyb() and openKalorie(). Rows in the calorie form are found by tags: c for cumulative
 * time, t for pulse and k for lap length, plus the row index. Saved sessions are checked in
 * movement.xml and after a restart.
 */
package com.beldabex.dennikzdravia;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.beldabex.dennikzdravia.fragments.PohybFragment;
import com.beldabex.dennikzdravia.fragments.PohybGrafFragment;
import com.beldabex.dennikzdravia.objekty.Profil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pohyb: pasma a BMI, meranie spalenych kalorii rucne aj stopkami, riadok v Meranie a graf.
 */
@RunWith(RobolectricTestRunner.class)
public class PohybTest
{
    /**
     * Reassigned on restart in movementRowAndGraphShowLastSessions, so the helpers always act on
     * the current activity.
     */
    private MainActivity activity;

    /** Muz, 40 rokov, 180 cm; hmotnost 80 zapisana v Meranie. */
    @Before
    public void profil()
    {
        activity = App.start().get();
        // A birth date 40 years and one month back makes the computed age 40 whatever the day of
        // the month.
        Calendar narodenie = Calendar.getInstance();
        narodenie.add(Calendar.YEAR, -40);
        narodenie.add(Calendar.MONTH, -1);
        activity.profil.setPohlavie(Profil.POHLAVIE.MUZ);
        activity.profil.setNarodenie(narodenie.getTime());
        activity.profil.setVyska(180);
        // serialize persists the profile so that the screens reading it see these values.
        activity.profil.serialize(activity);
        View meranie = App.tab(activity, 0).getView();
        App.type(meranie, R.id.hmotnostEdt, "80");
        App.click(meranie, R.id.okHmotnostIv);
    }

    @Test
    public void pohybShowsZonesBmiAndInfo()
    {
        View pohyb = openPohyb();
        // The zones are 50/60/70/80/90/100% of a 185 maximum, rounded: 92.5 becomes 93, then 111,
        // 129.5 becomes 130, 148, 166.5 becomes 167, and 185.
        assertEquals("93 - 111", text(pohyb, R.id.udrziavanieVahyEdt));
        assertEquals("111 - 130", text(pohyb, R.id.spalovanieTukovEdt));
        assertEquals("130 - 148", text(pohyb, R.id.rozvojKondicieEdt));
        assertEquals("148 - 167", text(pohyb, R.id.narocnaZatazEdt));
        assertEquals("167 - 185", text(pohyb, R.id.extremnaZatazEdt));
        // BMI = 80 / 1.8² = 80 / 3.24 ≈ 24.69, shown as 24.7.
        assertEquals("24.7", text(pohyb, R.id.bmiEdt));
        assertEquals(activity.getString(R.string.idealneBMI), text(pohyb, R.id.stavEdt));

        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.info).isVisible());
        shadowOf(activity).clickMenuItem(R.id.info);
        App.idle();
        assertEquals(activity.getString(R.string.infoPohyb),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void manualSessionIsStored() throws Exception
    {
        View kalorie = manualSession(openPohyb(), "120", "130");
        // Row times are cumulative, so the second row ends at 20 min; the pulse 125 is the mean of
        // 120 and 130.
        assertEquals("00:20:00", text(kalorie, R.id.casCelkEdt));
        assertEquals("125", text(kalorie, R.id.tepCelkEdt));
        assertEquals("228.34", text(kalorie, R.id.kalorieCelkEdt));

        // OK saves the session and returns to the Pohyb screen.
        App.click(kalorie, R.id.okIv);
        assertTrue(App.top(activity) instanceof PohybFragment);
        String xml = movementXml();
        // movement.xml stores each row's cumulative time in milliseconds: 10 min is 600000 and 20
        // min is 1200000.
        assertTrue(xml.contains("cas=\"600000\" tep=\"120\""));
        assertTrue(xml.contains("cas=\"1200000\" tep=\"130\""));
    }

    @Test
    public void stopwatchSessionIsStoredFromResetDialog() throws Exception
    {
        View kalorie = openKalorie(openPohyb());
        // pockaj advances the main looper's clock, which the stopwatch measures.
        App.click(kalorie, R.id.spustitIv);
        pockaj(5);
        // A lap while running closes row 0 at 5 min; its pulse goes into t0.
        App.click(kalorie, R.id.koloIv);
        type(kalorie, "t0", "120");
        pockaj(5);
        // Stopping after another 5 min closes row 1: c1 holds the total, 10 min, and k1 the lap
        // length, 5 min.
        App.click(kalorie, R.id.spustitIv);
        type(kalorie, "t1", "130");
        assertEquals("00:05:00", text(kalorie, "c0"));
        assertEquals("00:10:00", text(kalorie, "c1"));
        assertEquals("00:05:00", text(kalorie, "k1"));
        // Same pulses over half the time of the manual session: 228.34 / 2 = 114.17.
        assertEquals("114.17", text(kalorie, R.id.kalorieCelkEdt));

        // A lap while stopped asks whether to save; confirming writes the rows and resets the form
        // for a new measurement.
        App.click(kalorie, R.id.koloIv);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ulozitNoveMeranieKalorii), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        String xml = movementXml();
        assertTrue(xml.contains("cas=\"300000\" tep=\"120\""));
        assertTrue(xml.contains("cas=\"600000\" tep=\"130\""));
        // po ulozeni zacina nove meranie
        assertEquals("00:00:00", text(kalorie, R.id.stopkyChrono));
        assertEquals("00:00:00", text(kalorie, R.id.casCelkEdt));
    }

    @Test
    public void movementRowAndGraphShowLastSessions()
    {
        // pred and po bracket both saves; the shown time is accepted if it matches either, since
        // the formatted text may change between them.
        Date pred = new Date();
        App.click(manualSession(openPohyb(), "120", "130"), R.id.okIv);
        // After the first OK the Pohyb screen is on top again, so the second session starts from
        // its view.
        App.click(manualSession(App.top(activity).getView(), "130", "140"), R.id.okIv);
        Date po = new Date();

        // po restarte z movement.xml
        activity = App.start().get();
        View meranie = App.tab(activity, 0).getView();
        // The Meranie row shows the calories of the last session, 258.5, the one with pulses 130
        // and 140.
        assertEquals("258.5", text(meranie, R.id.kalorieEdt));
        String cas = text(meranie, R.id.casPohybTv);
        assertTrue(cas.equals(General.dateTimeToStringTv(pred)) || cas.equals(General.dateTimeToStringTv(po)));

        ArrayList<View> texty = new ArrayList<>();
        App.tab(activity, 1).getView().findViewsWithText(texty, activity.getString(R.string.pohyb), View.FIND_VIEWS_WITH_TEXT);
        // The tile is the parent of the view with the pohyb label; it is opened by a down/up touch
        // pair.
        View dlazdica = (View) texty.get(0).getParent();
        dlazdica.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        dlazdica.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        App.idle();
        assertTrue(App.top(activity) instanceof PohybGrafFragment);
        View graf = App.top(activity).getView();
        assertEquals("258.5 cal", text(graf, R.id.lastTv));
        // The two sessions total 486.85, and the average is 486.85 / 2 = 243.425, shown as 243.42.
        assertEquals("243.42 cal", text(graf, R.id.averageTv));
        assertEquals("486.85 cal", text(graf, R.id.celkomTv));
        LineChartView chart = graf.findViewById(R.id.chart);
        // One chart point for each saved session.
        assertEquals(2, chart.getLineChartData().getLines().get(0).getValues().size());
    }

    @Test
    public void buttonsRefuseWrongRows()
    {
        View kalorie = openKalorie(openPohyb());
        // The first add creates row 0; a second add while row 0 has no time is refused.
        App.click(kalorie, R.id.addIv);
        App.click(kalorie, R.id.addIv);
        assertToast(R.string.nezadaliCas);

        pickTime(kalorie, "c0", 10);
        // Pulse 80 is refused by both add and OK.
        type(kalorie, "t0", "80");
        App.click(kalorie, R.id.addIv);
        assertToast(R.string.tepRozsah);
        App.click(kalorie, R.id.okIv);
        assertToast(R.string.tepRozsah);

        type(kalorie, "t0", "120");
        App.click(kalorie, R.id.addIv);
        // Row 1 starts at 00:20:00; picking 5 min, earlier than row 0's 10, is refused and the
        // field keeps 00:20:00.
        pickTime(kalorie, "c1", 5);
        assertToast(R.string.zlyCas);
        assertEquals("00:20:00", text(kalorie, "c1"));

        // Starting the stopwatch while manual rows exist is refused; nothing was saved, so
        // movement.xml does not exist.
        App.click(kalorie, R.id.spustitIv);
        assertToast(R.string.manualneMeranie);
        assertFalse(activity.getFileStreamPath("movement.xml").exists());

        // stopky a rucne zaznamy sa nemiesaju
        activity.onBackPressed();
        App.idle();
        // Reopened from the Pohyb screen as a new form: once the stopwatch runs, adding a manual
        // row is refused.
        kalorie = openKalorie(App.top(activity).getView());
        App.click(kalorie, R.id.spustitIv);
        App.click(kalorie, R.id.addIv);
        assertToast(R.string.casovacMeranie);
    }

    private View openPohyb()
    {
        App.click(App.tab(activity, 0).getView(), R.id.pohybIv);
        return App.top(activity).getView();
    }

    private View openKalorie(View pohyb)
    {
        App.click(pohyb, R.id.meratSpaleneKalorieIv);
        return App.top(activity).getView();
    }

    /** Dva riadky rucne: 00:10:00 a dalsi s rovnakym kolom (00:20:00), s tepmi. */
    private View manualSession(View pohyb, String tep1, String tep2)
    {
        View kalorie = openKalorie(pohyb);
        App.click(kalorie, R.id.addIv);
        pickTime(kalorie, "c0", 10);
        type(kalorie, "t0", tep1);
        App.click(kalorie, R.id.addIv);
        // The new row's time defaults to the previous time plus the same lap: 10 + 10 = 20 min.
        assertEquals("00:20:00", text(kalorie, "c1"));
        type(kalorie, "t1", tep2);
        return kalorie;
    }

    /** Klik na pole casu riadku, v dialogu minuty a OK. */
    private void pickTime(View root, String tag, int minuty)
    {
        root.findViewWithTag(tag).performClick();
        App.idle();
        // The second child of the picker dialog's view is the picker whose value is set to the
        // minutes.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) shadowOf(picker).getView()).getChildAt(1)).setValue(minuty);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    private void pockaj(int minuty)
    {
        // Runs everything due on the main looper within that many minutes of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minuty));
    }

    private void type(View root, String tag, String text)
    {
        ((TextView) root.findViewWithTag(tag)).setText(text);
        App.idle();
    }

    private String text(View root, Object idOrTag)
    {
        // An Integer is a view id; anything else is a tag such as c0, t1 or k1.
        View v = idOrTag instanceof Integer ? root.findViewById((Integer) idOrTag) : root.findViewWithTag(idOrTag);
        return ((TextView) v).getText().toString();
    }

    private void assertToast(int stringId)
    {
        assertEquals(activity.getString(stringId), ShadowToast.getTextOfLatestToast());
        // Clearing the toast keeps a later check from passing on an old one.
        ShadowToast.reset();
    }

    private String movementXml() throws Exception
    {
        return new String(Files.readAllBytes(activity.getFileStreamPath("movement.xml").toPath()), "UTF-8");
    }
}
