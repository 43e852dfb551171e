/*
 * Tests the settings tab through its list items, which open the profile, the measured-groups
 * choice, the display type and the newsletter subscription. Each test starts the activity and
 * opens an item with otvor(), then acts on the dialog or screen that opens. The test then checks
 * SharedPreferences and the screens that depend on the setting: Meranie rows, Prehlad tiles, the
 * exercise zones, the cardio screen and the scanner mode. The subscription test talks to a
 * NewsletterServer started once in the static block and waits for its asynchronous reply with
 * cakaj().
 */
package com.beldabex.dennikzdravia;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beldabex.dennikzdravia.activities.ScanDigitsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import newsletter.NewsletterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Nastavenia: profil, merane skupiny, typ displeja a odber noviniek proti zastupnemu serveru.
 */
@RunWith(RobolectricTestRunner.class)
public class NastaveniaTest
{
    /**
     * Robolectric can load a test class more than once, so this block may run again; the JVM-wide
     * system property keeps the server from being started a second time.
     */
    static
    {
        // server raz za JVM (newsletter.example -> 127.0.0.1 cez stubs/hosts)
        if (System.getProperty("newsletter.port") == null)
        {
            try
            {
                // The same port, 443, is passed to the server and then recorded as
                // newsletter.port.
                NewsletterServer.main(new String[]{"443"});
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
            System.setProperty("newsletter.port", "443");
        }
    }

    @Test
    public void profilPrezijeRestartAPlatiVKardioAPohybe()
    {
        MainActivity activity = App.start().get();
        View meranie = App.tab(activity, 0).getView();
        App.type(meranie, R.id.hornyTlakEdt, "150");
        App.type(meranie, R.id.dolnyTlakEdt, "90");
        App.click(meranie, R.id.okTlakIv);
        App.type(meranie, R.id.cchEdt, "6");
        App.type(meranie, R.id.hdlEdt, "1.2");
        App.type(meranie, R.id.ldlEdt, "4");
        App.click(meranie, R.id.okCholesterolIv);

        // Item 0 pushes the profile screen instead of a dialog, so otvorProfil returns the top
        // fragment's view.
        View profil = otvorProfil(activity);
        ((RadioButton) profil.findViewById(R.id.zenaRb)).setChecked(true);
        ((DatePicker) profil.findViewById(R.id.narodenieDp)).updateDate(1960, Calendar.MAY, 10);
        App.type(profil, R.id.vyskaEdt, "168");
        ((RadioButton) profil.findViewById(R.id.pasivnyRb)).setChecked(true);
        ((CheckBox) profil.findViewById(R.id.fajciarCb)).setChecked(true);
        App.click(profil, R.id.okBtn);

        // A restart must restore every profile field from storage.
        activity = App.start().get();
        profil = otvorProfil(activity);
        DatePicker narodenie = profil.findViewById(R.id.narodenieDp);
        assertTrue(((RadioButton) profil.findViewById(R.id.zenaRb)).isChecked());
        // DatePicker months are zero-based, so Calendar.MAY reads back as 4, giving 1960-4-10.
        assertEquals("1960-4-10", narodenie.getYear() + "-" + narodenie.getMonth() + "-" + narodenie.getDayOfMonth());
        assertEquals("168", text(profil, R.id.vyskaEdt));
        assertTrue(((RadioButton) profil.findViewById(R.id.pasivnyRb)).isChecked());
        assertTrue(((CheckBox) profil.findViewById(R.id.fajciarCb)).isChecked());
        activity.onBackPressed();
        App.idle();

        // Age in whole years as of today; it changes with the run date, so the expected texts are
        // computed, not fixed.
        int vek = Period.between(LocalDate.of(1960, 5, 10), LocalDate.now()).getYears();
        App.click(App.tab(activity, 0).getView(), R.id.pohybIv);
        // For a woman the test expects a maximum pulse of 210 - age/2, and the extreme zone runs
        // from 90% to 100% of it, each end rounded. For example, age 64 gives 178, and 0.9 × 178 =
        // 160.2, so the text is 160 - 178.
        double maxPulz = 210 - vek / 2.0;
        assertEquals(Math.round(0.9 * maxPulz) + " - " + Math.round(maxPulz),
                text(App.top(activity).getView(), R.id.extremnaZatazEdt));
        activity.onBackPressed();
        App.idle();

        // The last child of tab 2's zdravieLL opens the cardio screen, which must show sex with
        // the smoker mark and the age taken from the profile.
        ViewGroup zdravie = App.tab(activity, 2).getView().findViewById(R.id.zdravieLL);
        zdravie.getChildAt(zdravie.getChildCount() - 1).performClick();
        App.idle();
        View kardio = App.top(activity).getView();
        assertEquals("Žena (fajčiar)", text(kardio, R.id.pohlavieTv));
        assertEquals("Vek: " + vek, text(kardio, R.id.vekTv));
    }

    @Test
    public void meraneSkupinyAspolJednaACukorSaSkryje()
    {
        MainActivity activity = App.start().get();
        View meranie = App.tab(activity, 0).getView();
        App.type(meranie, R.id.cukorEdt, "5.5");
        App.click(meranie, R.id.okCukorIv);
        View zdravie = App.tab(activity, 2).getView();
        String cukor = activity.getString(R.string.cukor);
        assertTrue(texty(zdravie).contains(cukor));

        // Clicking all six items unticks every group; OK is then refused with minMeraneSkupiny,
        // and the stored set still has all six.
        AlertDialog dialog = otvor(activity, 1);
        for (int i = 0; i < 6; i++)
        {
            dialog.getListView().performItemClick(null, i, i);
        }
        ok(dialog);
        assertEquals(activity.getString(R.string.minMeraneSkupiny), ShadowToast.getTextOfLatestToast());
        assertEquals(6, prefs(activity).getStringSet("meraneSkupiny", null).size());

        dialog = otvor(activity, 1);
        // Item 3 is sugar; unticking it alone leaves five groups. Sugar then disappears from tab
        // 2, the Meranie row and the Prehlad tab, while weight stays.
        dialog.getListView().performItemClick(null, 3, 3);
        ok(dialog);
        assertEquals(5, prefs(activity).getStringSet("meraneSkupiny", null).size());
        assertFalse(texty(zdravie).contains(cukor));
        assertEquals(View.GONE, App.tab(activity, 0).getView().findViewById(R.id.cukorRowLL).getVisibility());
        String prehlad = texty(App.tab(activity, 1).getView());
        assertFalse(prehlad.contains(cukor));
        assertTrue(prehlad.contains(activity.getString(R.string.hmotnost)));
    }

    @Test
    public void typDisplejaPouzijeSkenovanie()
    {
        MainActivity activity = App.start().get();
        AlertDialog dialog = otvor(activity, 2);
        // Item 1 of the display-type dialog selects a mode in which measuring pressure starts
        // ScanDigitsActivity for a result.
        dialog.getListView().performItemClick(null, 1, 1);
        App.idle();
        App.click(App.tab(activity, 0).getView(), R.id.zmeratTlakIv);
        // Robolectric only records started activities, so the recorded intent is used to build and
        // create the activity here before its static lcdMode is checked.
        Robolectric.buildActivity(ScanDigitsActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).create();
        assertEquals(ScanDigitsActivity.LCD_MODE_WHITE, ScanDigitsActivity.lcdMode);
    }

    @Test
    public void odberNoviniekCezServer() throws InterruptedException
    {
        final MainActivity activity = App.start().get();
        AlertDialog dialog = otvor(activity, 3);
        // The dialog's custom view is the e-mail EditText.
        EditText email = (EditText) shadowOf(dialog).getView();
        email.setText("abc");
        ok(dialog);
        assertEquals(activity.getString(R.string.zadajSpravnyEmail), ShadowToast.getTextOfLatestToast());
        // An invalid address keeps the dialog open.
        assertTrue(dialog.isShowing());

        email.setText("jana@example.org");
        ok(dialog);
        assertFalse(dialog.isShowing());
        cakaj(() -> prefs(activity).contains("odporucaniaEmail"));
        assertEquals("jana@example.org", prefs(activity).getString("odporucaniaEmail", ""));
        PreferenceFragment nastavenia = (PreferenceFragment) App.tab(activity, 3);
        assertEquals("jana@example.org", nastavenia.findPreference("odporucania").getSummary());
        // The first subscription is logged with server response 1.
        assertEquals("1", ShadowLog.getLogsForTag("Server response").get(0).msg);

        // ta ista adresa znova: odpoved 0 ju tiez ulozi
        prefs(activity).edit().remove("odporucaniaEmail").commit();
        // The stored address was removed first, so the next cakaj waits for a fresh save.
        dialog = otvor(activity, 3);
        ((EditText) shadowOf(dialog).getView()).setText("jana@example.org");
        ok(dialog);
        cakaj(() -> prefs(activity).contains("odporucaniaEmail"));
        // The second log entry shows the server answering 0 for the repeated address, and the
        // address is stored anyway.
        assertEquals("0", ShadowLog.getLogsForTag("Server response").get(1).msg);
        assertEquals("jana@example.org", prefs(activity).getString("odporucaniaEmail", ""));
    }

    private static View otvorProfil(MainActivity activity)
    {
        otvor(activity, 0);
        return App.top(activity).getView();
    }

    /** Klik na polozku nastaveni (0 profil, 1 merane skupiny, 2 displej, 3 odber noviniek). */
    private static AlertDialog otvor(MainActivity activity, int polozka)
    {
        // Tab 3's view is a ListView; the item index is passed as both position and id.
        ListView list = (ListView) App.tab(activity, 3).getView();
        list.performItemClick(null, polozka, polozka);
        App.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog)
    {
        // idle() lets work posted by the button handler run before the caller checks results.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    /** AsyncHttpClient odpoveda z vlastneho vlakna cez hlavny looper: najviac 10 s. */
    private static void cakaj(BooleanSupplier podmienka) throws InterruptedException
    {
        // 200 tries of 50 ms give the 10 s bound; each App.idle() runs callbacks posted to the
        // main looper. On timeout the loop just ends, and the caller's assertions then fail.
        for (int i = 0; i < 200 && !podmienka.getAsBoolean(); i++)
        {
            Thread.sleep(50);
            App.idle();
        }
    }

    private static SharedPreferences prefs(MainActivity activity)
    {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String texty(View view)
    {
        // Depth-first walk that joins the text of every TextView, each followed by "|", so
        // contains() can search the whole tree. For example, labels A then B give "A|B|".
        String result = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                result += texty(((ViewGroup) view).getChildAt(i));
            }
        }
        return result;
    }
}
