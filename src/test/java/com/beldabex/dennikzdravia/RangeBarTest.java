/*
 * Tests the date-range bar on the detail screens and the normal-value bands drawn in their charts,
 * under Robolectric. Each test puts readings into the activity's lists, serializes them and starts
 * the app again so the screens load them. It then opens a detail screen by tapping its tile on the
 * tab at index 1. Touches are sent as raw MotionEvents, or the pins are set by index, and the test
 * reads back the date labels, the average text and the chart lines. The helpers share no state,
 * and each test builds its own activity.
 */
package com.beldabex.dennikzdravia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.beldabex.dennikzdravia.objekty.Cholesterol;
import com.beldabex.dennikzdravia.objekty.Hmotnost;
import com.beldabex.dennikzdravia.objekty.Tep;
import com.beldabex.dennikzdravia.objekty.Tlak;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.computator.ChartComputator;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Rozsahova lista detailnych obrazoviek a pasma normalnych hodnot v grafoch.
 */
@RunWith(RobolectricTestRunner.class)
public class RangeBarTest
{
    /** Cas merania v marci 2024; ako pri new Date() v aplikacii nesie aj sekundy. */
    private static Date den(int den, int hodina)
    {
        // cal.clear() drops the current time fields, so the result depends only on the values set
        // below: day den of March 2024 at hodina:00:30.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2024, Calendar.MARCH, den, hodina, 0, 30);
        return cal.getTime();
    }

    /** Tlaky zapise do pressure.xml a spusti aplikaciu znova, aby ich nacitala. */
    private static MainActivity sTlakmi(Tlak... tlaky)
    {
        MainActivity activity = App.start().get();
        for (Tlak tlak : tlaky)
            activity.tlaky.getTlaky().add(tlak);
        // assertTrue stops the test here if writing the list fails, before the restart that reads
        // it back.
        assertTrue(activity.tlaky.serialize(activity));
        return App.start().get();
    }

    /** Tukne na dlazdicu Prehladu s danym nazvom a vrati otvorenu obrazovku. */
    private static View otvor(MainActivity activity, int nazov)
    {
        // Each child of parentLL is a row group, and each child of a row is a tile whose
        // R.id.textView holds its title, compared with the resolved string resource.
        ViewGroup parentLL = App.tab(activity, 1).getView().findViewById(R.id.parentLL);
        for (int r = 0; r < parentLL.getChildCount(); r++)
        {
            ViewGroup riadok = (ViewGroup) parentLL.getChildAt(r);
            for (int d = 0; d < riadok.getChildCount(); d++)
            {
                View dlazdica = riadok.getChildAt(d);
                if (text(dlazdica, R.id.textView).equals(activity.getString(nazov)))
                {
                    // A DOWN followed by an UP at x = 10 acts as a tap; the screen it opens is the
                    // top fragment returned by App.top.
                    dotyk(dlazdica, MotionEvent.ACTION_DOWN, 10);
                    dotyk(dlazdica, MotionEvent.ACTION_UP, 10);
                    return App.top(activity).getView();
                }
            }
        }
        // fail throws AssertionError, so the return below is never reached.
        fail("chyba dlazdica " + activity.getString(nazov));
        return null;
    }

    private static void dotyk(View view, int akcia, float x)
    {
        // The event has down time 0, the current uptime as its event time, x as given, y at half
        // the view's height and meta state 0. It goes back to the pool after dispatch, and
        // App.idle() runs before the next event or assertion.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), akcia, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        App.idle();
    }

    private static String text(View root, int id)
    {
        // A missing id gives null from findViewById and then a NullPointerException; a view that
        // is not a TextView gives ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Ciary grafu s hodnotou y v prvom bode; graf sa musi dat nakreslit. */
    private static Line ciara(View obrazovka, float y)
    {
        LineChartView chart = obrazovka.findViewById(R.id.chart);
        // A zero width or height would make Bitmap.createBitmap throw. Drawing the chart once into
        // an offscreen bitmap makes a chart that cannot be drawn fail here.
        assertTrue(chart.getWidth() > 0 && chart.getHeight() > 0);
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        // A line is chosen by the Y of its first point, compared exactly as float, so y must match
        // the stored value, e.g. 1.3f and not 1.3.
        for (Line line : chart.getLineChartData().getLines())
            if (line.getValues().get(0).getY() == y)
                return line;
        fail("chyba ciara " + y);
        return null;
    }

    /** Farba nakresleneho grafu v strede jeho sirky pri hodnote y. */
    private static int farba(View obrazovka, float y)
    {
        LineChartView chart = obrazovka.findViewById(R.id.chart);
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        ChartComputator computator = chart.getChartComputator();
        // computeRawY turns a chart value into a pixel row, read at the horizontal centre of the
        // content rect. The result is an ARGB int, 0 (Color.TRANSPARENT) where nothing was
        // painted.
        return bitmap.getPixel(computator.getContentRectMinusAllMargins().centerX(), (int) computator.computeRawY(y));
    }

    @Test
    public void leftPinDraggedToTheThirdDayNarrowsChartAndAverage()
    {
        // Five days: systolic (100+110+130+140+150)/5 = 126 and diastolic (70+75+80+85+90)/5 = 80,
        // as asserted below.
        MainActivity activity = sTlakmi(new Tlak(100, 70, den(1, 8)), new Tlak(110, 75, den(2, 8)),
                new Tlak(130, 80, den(3, 8)), new Tlak(140, 85, den(4, 8)), new Tlak(150, 90, den(5, 8)));
        View tlak = otvor(activity, R.string.krvnyTlak);
        View rangeBar = tlak.findViewById(R.id.rangeBar);
        assertTrue(rangeBar.isEnabled());
        assertEquals("2024-03-01", text(tlak, R.id.leftTv));
        assertEquals("2024-03-05", text(tlak, R.id.rightTv));
        assertEquals("126/80 mmHg", text(tlak, R.id.averageTv));
        assertEquals(5, ciara(tlak, 100).getValues().size());

        // lavy bezec z kraja na prostredny z piatich dni
        assertTrue(rangeBar.getWidth() > 0);
        // Pressing at x = 0 takes the left pin, and the release lands at half the width. With five
        // ticks (indices 0..4) that is index 2, the third day.
        dotyk(rangeBar, MotionEvent.ACTION_DOWN, 0);
        dotyk(rangeBar, MotionEvent.ACTION_MOVE, rangeBar.getWidth() / 3f);
        dotyk(rangeBar, MotionEvent.ACTION_MOVE, rangeBar.getWidth() / 2f);
        dotyk(rangeBar, MotionEvent.ACTION_UP, rangeBar.getWidth() / 2f);

        assertEquals("2024-03-03", text(tlak, R.id.leftTv));
        assertEquals("2024-03-05", text(tlak, R.id.rightTv));
        // Only days 3..5 remain: (130+140+150)/3 = 140 and (80+85+90)/3 = 85. The systolic line
        // now starts at 130 and has three points, ending at 150.
        assertEquals("140/85 mmHg", text(tlak, R.id.averageTv));
        List<PointValue> horny = ciara(tlak, 130).getValues();
        assertEquals(3, horny.size());
        assertEquals(150, horny.get(2).getY(), 0);
    }

    @Test
    @Config(qualifiers = "h720dp") // obrazovka tepu ma nad grafom aj aktivity
    public void pinsOnOneDayOrOnDaysWithoutReadingsShowOnlyThoseDays()
    {
        MainActivity activity = App.start().get();
        // Pulses go straight into tepy and are serialized and reloaded, as sTlakmi does for
        // pressures.
        activity.tepy.getTepy().add(new Tep(60, den(1, 8), Tep.AKTIVITA.ODDYCH));
        activity.tepy.getTepy().add(new Tep(62, den(1, 20), Tep.AKTIVITA.ODDYCH));
        activity.tepy.getTepy().add(new Tep(80, den(2, 8), Tep.AKTIVITA.ODDYCH));
        activity.tepy.getTepy().add(new Tep(70, den(5, 8), Tep.AKTIVITA.ODDYCH));
        assertTrue(activity.tepy.serialize(activity));
        activity = App.start().get();
        View tep = otvor(activity, R.string.tepovaFrekvencia);
        RangeBar rangeBar = tep.findViewById(R.id.rangeBar);

        // oba bezce na prvom dni: len jeho merania, nie aj druheho dna
        rangeBar.setRangePinsByIndices(0, 0);
        // The span March 1..5 gives one index per day, so index 0 is March 1. Its readings 60 and
        // 62 average to 61 and form a two-point line, without the day-2 reading of 80.
        assertEquals("2024-03-01", text(tep, R.id.rightTv));
        assertEquals("61 bpm", text(tep, R.id.averageTv));
        assertEquals(2, ciara(tep, 60).getValues().size());

        // dni bez merani: ziadny priemer, ani hodnotenie predosleho
        rangeBar.setRangePinsByIndices(2, 3);
        // Indices 2 and 3 are March 3 and 4, which have no readings.
        assertEquals("", text(tep, R.id.averageTv));
        assertEquals(View.GONE, tep.findViewById(R.id.averageTextTv).getVisibility());
    }

    @Test
    public void singleDaySpanKeepsTheBarDisabled()
    {
        // Both readings fall on March 1, so the span is one day. The average still covers both:
        // (120+130)/2 = 125 and (80+90)/2 = 85.
        MainActivity activity = sTlakmi(new Tlak(120, 80, den(1, 8)), new Tlak(130, 90, den(1, 20)));
        View tlak = otvor(activity, R.string.krvnyTlak);
        assertFalse(tlak.findViewById(R.id.rangeBar).isEnabled());
        assertEquals("125/85 mmHg", text(tlak, R.id.averageTv));
    }

    /**
     * Native graphics mode makes the drawn bitmap hold real pixels, which farba reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pressureHdlAndBmiChartsDrawWithTheirBands()
    {
        // Cholesterol, weight and a height of 180 are serialized on this activity. sTlakmi then
        // adds the pressures and restarts, so the activity it returns loads all of them.
        MainActivity activity = App.start().get();
        activity.cholesteroly.getCholesteroly().add(new Cholesterol(5.0, 1.3, 3.0, den(1, 8)));
        activity.cholesteroly.getCholesteroly().add(new Cholesterol(5.5, 1.1, 3.2, den(2, 8)));
        activity.hmotnosti.getHmotnosti().add(new Hmotnost(80, den(1, 8)));
        activity.hmotnosti.getHmotnosti().add(new Hmotnost(82, den(2, 8)));
        activity.profil.setVyska(180);
        assertTrue(activity.cholesteroly.serialize(activity) && activity.hmotnosti.serialize(activity)
                && activity.profil.serialize(activity));
        activity = sTlakmi(new Tlak(115, 75, den(1, 8)), new Tlak(125, 85, den(2, 8)));

        View tlak = otvor(activity, R.string.krvnyTlak);
        // Band lines are chosen by their first Y: 120 on the systolic side and 80 on the diastolic
        // side.
        assertEquals(activity.getResources().getColor(R.color.orangeTrans), ciara(tlak, 120).getColor());
        assertEquals(activity.getResources().getColor(R.color.greenTrans), ciara(tlak, 80).getColor());
        // pasma 110-120 (oranzove) a 70-80 (zelene) su vyplnene, medzi nimi nic
        int horne = farba(tlak, 112), dolne = farba(tlak, 72);
        // Only the alpha and one channel of each sample are checked: 0x66 alpha on both, full red
        // above and 0xAF green below.
        assertEquals(0x66, Color.alpha(horne));
        assertEquals(0xFF, Color.red(horne));
        assertEquals(0x66, Color.alpha(dolne));
        assertEquals(0xAF, Color.green(dolne));
        assertEquals(Color.TRANSPARENT, farba(tlak, 100));
        // Back returns to the tile screen before the next tile is opened.
        activity.onBackPressed();
        App.idle();

        View cholesterol = otvor(activity, R.string.cholesterol);
        // Clicking hdlLL switches the chart to HDL. The first reading's 1.3 starts a two-point
        // line, and the band line starting at 1.0 is checked for its colour.
        App.click(cholesterol, R.id.hdlLL);
        assertEquals(2, ciara(cholesterol, 1.3f).getValues().size());
        assertEquals(activity.getResources().getColor(R.color.orangeTrans), ciara(cholesterol, 1f).getColor());
        activity.onBackPressed();
        App.idle();

        View hmotnost = otvor(activity, R.string.hmotnost);
        App.click(hmotnost, R.id.bmiLL);
        // BMI with height 180 cm: 80 / 1.8² ≈ 24.69 for the first reading, expected as the exact
        // float 24.7f. 82 kg gives ≈ 25.31.
        assertEquals(2, ciara(hmotnost, 24.7f).getValues().size());
        assertEquals(activity.getResources().getColor(R.color.orangeTrans), ciara(hmotnost, 25f).getColor());
    }
}
