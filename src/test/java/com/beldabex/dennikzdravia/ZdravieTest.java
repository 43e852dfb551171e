/*
 * Tests the health tab and the cardiovascular-risk table with Robolectric. Two tests enter
 * pressure and cholesterol on the Meranie tab and read the rows in zdravieLL on tab 2. They then
 * open the risk screen and check its 4x5 grid and which cell gained a circle. The other three call
 * Kardio directly to pin the age, sex and smoking bands, the pressure and cholesterol bands, and
 * the colour, text and smiley for each risk. Helpers look up strings and view ids by name through
 * the application context.
 */
package com.beldabex.dennikzdravia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldabex.dennikzdravia.fragments.TabFragment;
import com.beldabex.dennikzdravia.fragments.ZdravieFragment;
import com.beldabex.dennikzdravia.navrhy.NavrhKardioFragment;
import com.beldabex.dennikzdravia.objekty.Kardio;
import com.beldabex.dennikzdravia.objekty.Profil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZdravieTest
{
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void zdravieUkazeRizikoATabulkaMaKruzok()
    {
        // The birth date is 62 years and one month back, so the age comes out as 62 whatever
        // today's day is. The male profile with the smoking flag is serialized before the app
        // starts.
        Calendar narodenie = Calendar.getInstance();
        narodenie.add(Calendar.YEAR, -62);
        narodenie.add(Calendar.MONTH, -1);
        new Profil(Profil.POHLAVIE.MUZ, narodenie.getTime(), 180, Profil.POHYB.AKTIVNY, true, "").serialize(c);
        MainActivity a = App.start().get();
        // 155/90 falls in the 150..169 band (row index 2) and total cholesterol 6.0 in 5.5..6.49
        // (column index 2). The age-62 table checked below holds 17 there.
        zapis(a, "155", "90", "6.0", "1.2", "3.5");

        ViewGroup riadky = zdravie(a);
        assertEquals(Arrays.asList(
                s(R.string.krvnyTlak) + "|155/90 mmHg|" + s(R.string.tlakVysoky2st),
                s(R.string.cholesterol) + "|6.0 mmol/l|" + s(R.string.mierneZvyseneCCHCholesterol),
                s(R.string.kardiovaskPrihoda) + "|17 %|" + s(R.string.kardio7st)), texty(riadky));
        View riziko = riadky.getChildAt(2);
        // 17 is at least 15, which is stage 7: colour kardio7 and the ic_very_bad smiley.
        assertEquals(c.getColor(R.color.kardio7), ((TextView) riziko.findViewById(R.id.stavTv)).getCurrentTextColor());
        assertEquals(R.drawable.ic_very_bad,
                shadowOf(((ImageView) riziko.findViewById(R.id.smileyIv)).getDrawable()).getCreatedFromResId());

        riziko.performClick();
        App.idle();
        View t = ((NavrhKardioFragment) App.top(a)).getView();
        assertEquals("Muž (fajčiar)", ((TextView) t.findViewById(R.id.pohlavieTv)).getText().toString());
        assertEquals("Vek: 62", ((TextView) t.findViewById(R.id.vekTv)).getText().toString());
        StringBuilder hodnoty = new StringBuilder();
        for (int r = 1; r <= 4; r++)
            for (int s = 1; s <= 5; s++)
                hodnoty.append(((TextView) t.findViewById(id("kardio" + r + s + "Tv"))).getText()).append(s < 5 ? " " : "/");
        // Rows r = 1..4 and columns s = 1..5 are read, each row ending with "/". Row 3, column 3
        // holds the 17 shown on the health tab.
        assertEquals("6 7 8 10 12/8 10 12 14 17/12 14 17 20 24/18 21 24 28 33/", hodnoty.toString());
        assertEquals("kardio33RL ", kruzky(t));

        shadowOf(a).clickMenuItem(R.id.info);
        assertEquals(s(R.string.infoKardio), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void zdravieSledujeMeraniaAMeraneSkupiny()
    {
        MainActivity a = App.start().get();
        View m = App.tab(a, 0).getView();
        App.type(m, R.id.hornyTlakEdt, "135");
        App.type(m, R.id.dolnyTlakEdt, "85");
        App.click(m, R.id.okTlakIv);
        // bez cholesterolu nie je riziko
        assertEquals(Arrays.asList(s(R.string.krvnyTlak)), nazvy(zdravie(a)));

        // 135 lies in 130..149 (r = 2), and 7.8 is at or above 7.5 (s = 5), so the circle lands in
        // kardio25RL.
        zapis(a, "135", "85", "7.8", "1.0", "5.0");
        ViewGroup riadky = zdravie(a);
        assertEquals(Arrays.asList(s(R.string.krvnyTlak), s(R.string.cholesterol), s(R.string.kardiovaskPrihoda)), nazvy(riadky));
        // bunka mimo uhlopriecky: riadok tlaku 140, stlpec cholesterolu 8
        riadky.getChildAt(2).performClick();
        App.idle();
        assertEquals("kardio25RL ", kruzky(App.top(a).getView()));
        a.onBackPressed();
        App.idle();

        // odskrtnutie cholesterolu v dialogu meranych skupin
        ListView nastavenia = (ListView) App.tab(a, 3).getView().findViewById(android.R.id.list);
        // Position 1 of the settings list opens the measured-groups dialog. Position 2 in its list
        // toggles cholesterol, and the positive button applies the change.
        nastavenia.performItemClick(null, 1, 1);
        App.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        // The health fragment is taken from the tab adapter's registered page 2 to read its
        // refreshed rows.
        ZdravieFragment z = (ZdravieFragment) ((TabFragment) App.top(a)).adapter.getRegisteredFragment(2);
        List<String> po = nazvy((ViewGroup) z.getView().findViewById(R.id.zdravieLL));
        assertEquals(s(R.string.krvnyTlak), po.get(0));
        assertFalse(po.contains(s(R.string.cholesterol)));
    }

    @Test
    public void kardioPasmaVekuPohlaviaAFajcenia()
    {
        int[] veky = {49, 50, 54, 55, 59, 60, 64, 65};
        int[] rizika = {0, 2, 2, 4, 4, 7, 7, 12};
        // A non-smoking woman in the top cell, 180/8.0: the risk steps up at 50, 55, 60 and 65.
        // For example, 49 gives 0, 50 gives 2, 64 gives 7 and 65 gives 12.
        for (int i = 0; i < veky.length; i++)
            assertEquals("vek " + veky[i], rizika[i], new Kardio(c, Profil.POHLAVIE.ZENA, false, veky[i]).getResult(180, 8.0));
        // At 65 the same cell is 22 for a smoking woman, 26 for a non-smoking man and 47 for a
        // smoking man.
        assertEquals(22, new Kardio(c, Profil.POHLAVIE.ZENA, true, 65).getResult(180, 8.0));
        assertEquals(26, new Kardio(c, Profil.POHLAVIE.MUZ, false, 65).getResult(180, 8.0));
        assertEquals(47, new Kardio(c, Profil.POHLAVIE.MUZ, true, 65).getResult(180, 8.0));
    }

    @Test
    public void kardioPasmaTlakuACholesteroluAPolohaBunky()
    {
        Kardio k = new Kardio(c, Profil.POHLAVIE.MUZ, true, 65);
        // The male smoker's table at 65, with rows by pressure band and columns by cholesterol
        // band. Its last cell, 47, matches the previous test.
        int[][] mat = {{9, 10, 12, 14, 17}, {13, 15, 17, 20, 24}, {18, 21, 25, 29, 34}, {26, 30, 35, 41, 47}};
        // Each pair of values straddles a band edge: 129/130, 149/150 and 169/170 for pressure,
        // and 4.49/4.5 up to 7.49/7.5 for cholesterol.
        int[] tlaky = {129, 130, 149, 150, 169, 170};
        int[] riadky = {0, 1, 1, 2, 2, 3};
        double[] chol = {4.49, 4.5, 5.49, 5.5, 6.49, 6.5, 7.49, 7.5};
        int[] stlpce = {0, 1, 1, 2, 2, 3, 3, 4};
        for (int i = 0; i < tlaky.length; i++)
            for (int j = 0; j < chol.length; j++)
            {
                String bod = tlaky[i] + "/" + chol[j];
                // getResultPosition returns {column, row}. For example, 150/5.5 gives {2, 2}, and
                // the result is mat[2][2] = 25.
                assertArrayEquals(bod, new int[]{stlpce[j], riadky[i]}, k.getResultPosition(tlaky[i], chol[j]));
                assertEquals(bod, mat[riadky[i]][stlpce[j]], k.getResult(tlaky[i], chol[j]));
            }
    }

    @Test
    public void kardioFarbaTextASmajlikPodlaRizika()
    {
        Kardio k = new Kardio(c, Profil.POHLAVIE.MUZ, true, 65);
        // Risk maps to stage as follows: 0 to 1, 1 to 2, 2 to 3, 3..4 to 4, 5..9 to 5, 10..14 to
        // 6, and 15 and above to 7.
        int[] rizika = {0, 1, 2, 3, 4, 5, 9, 10, 14, 15, 47};
        int[] stupne = {1, 2, 3, 4, 4, 5, 5, 6, 6, 7, 7};
        int[] smajliky = {R.drawable.ic_very_good, R.drawable.ic_good, R.drawable.ic_medium, R.drawable.ic_bad, R.drawable.ic_bad};
        for (int i = 0; i < rizika.length; i++)
        {
            String n = "kardio" + stupne[i];
            // The expected colour and text are found by resource name, kardio<stage> and
            // kardio<stage>st.
            assertEquals(n, c.getColor(c.getResources().getIdentifier(n, "color", c.getPackageName())), k.getColor(rizika[i]));
            assertEquals(n, c.getString(c.getResources().getIdentifier(n + "st", "string", c.getPackageName())), k.getPopis(rizika[i]));
            // Risks at i below 5 (stages 1 to 4) use the listed smileys; from i = 5 on (stage 5
            // and up) ic_very_bad is expected.
            assertEquals(n, i < 5 ? smajliky[i] : R.drawable.ic_very_bad, shadowOf(k.getSmiley(rizika[i])).getCreatedFromResId());
        }
    }

    /** Zapise tlak a cholesterol v Merani. */
    private static void zapis(MainActivity a, String horny, String dolny, String cch, String hdl, String ldl)
    {
        // Pressure and cholesterol each have their own confirm button, so each group is typed and
        // then confirmed.
        View m = App.tab(a, 0).getView();
        App.type(m, R.id.hornyTlakEdt, horny);
        App.type(m, R.id.dolnyTlakEdt, dolny);
        App.click(m, R.id.okTlakIv);
        App.type(m, R.id.cchEdt, cch);
        App.type(m, R.id.hdlEdt, hdl);
        App.type(m, R.id.ldlEdt, ldl);
        App.click(m, R.id.okCholesterolIv);
    }

    private static ViewGroup zdravie(MainActivity a)
    {
        return (ViewGroup) App.tab(a, 2).getView().findViewById(R.id.zdravieLL);
    }

    private static List<String> texty(ViewGroup riadky)
    {
        List<String> texty = new ArrayList<>();
        // Each row becomes name|value|state for one list comparison.
        for (int i = 0; i < riadky.getChildCount(); i++)
            texty.add(text(riadky.getChildAt(i), R.id.nazovTv) + "|" + text(riadky.getChildAt(i), R.id.hodnotaTv)
                    + "|" + text(riadky.getChildAt(i), R.id.stavTv));
        return texty;
    }

    private static List<String> nazvy(ViewGroup riadky)
    {
        List<String> nazvy = new ArrayList<>();
        for (int i = 0; i < riadky.getChildCount(); i++)
            nazvy.add(text(riadky.getChildAt(i), R.id.nazovTv));
        return nazvy;
    }

    /** Bunky tabulky, do ktorych pribudol kruzok. */
    private String kruzky(View t)
    {
        StringBuilder kruzky = new StringBuilder();
        for (int r = 1; r <= 4; r++)
            for (int s = 1; s <= 5; s++)
                if (((ViewGroup) t.findViewById(id("kardio" + r + s + "RL"))).getChildCount() > 1)
                    kruzky.append("kardio").append(r).append(s).append("RL ");
        return kruzky.toString();
    }

    private static String text(View v, int id)
    {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String s(int id)
    {
        return c.getString(id);
    }

    private int id(String meno)
    {
        // getIdentifier returns 0 when no id has that name.
        return c.getResources().getIdentifier(meno, "id", c.getPackageName());
    }
}
