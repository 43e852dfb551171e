/*
 * Shows a user's cholesterol measurements for one selected measure (LDL, HDL or CCH) as a line
 * chart with a shaded reference level, plus panels with the latest value and the average over a
 * date window. onCreateView takes the shared Cholesteroly list from MainActivity, sets the
 * start..end window from the first and last measurement, and wires up the range bar, the chart and
 * the three type buttons. Moving the range bar rewrites start and end in place, then redraws the
 * chart and the average. A type button changes typ, then refreshes everything that reads it.
 * setResultCholesterol grades a value and returns a STAV; the fragment keeps the STAV for the
 * average, and the suggest menu item reads it to choose its advice text.
 */
package com.beldabex.dennikzdravia.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appyvet.rangebar.RangeBar;
import com.beldabex.dennikzdravia.General;
import com.beldabex.dennikzdravia.MainActivity;
import com.beldabex.dennikzdravia.R;
import com.beldabex.dennikzdravia.objekty.Cholesterol;
import com.beldabex.dennikzdravia.objekty.Cholesterol.STAV;
import com.beldabex.dennikzdravia.objekty.Cholesterol.TYP;
import com.beldabex.dennikzdravia.objekty.Cholesteroly;
import com.beldabex.dennikzdravia.objekty.Profil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

public class CholesterolFragment extends Fragment {

    private View view;
    /**
     * Host activity, cast once in onCreateView; its cholesteroly list and profil are read
     * throughout, so the fragment only works inside MainActivity.
     */
    private MainActivity mainActivity;
    private LineChartView lineChartView;
    private RangeBar rangeBar;
    private TextView leftTv, rightTv;
    /**
     * Lower bound of the visible window, passed to getCholesteroly(start, end) and
     * getAverage(start, end); the range bar listener changes its time in place rather than
     * replacing the object.
     */
    private Date start;
    /**
     * Upper bound of the window; after a range bar move it is one second before the midnight that
     * follows the right pin's day.
     */
    private Date end;
    private Cholesteroly cholesteroly;
    /**
     * Selected measure; the chart, both value panels, the button highlight and the suggest item's
     * visibility all depend on it, so it must be set before any of them is refreshed.
     */
    private TYP typ;
    /**
     * Written only by setAverageCholesterol, from setResultCholesterol's result for the average;
     * it holds something other than ZIADNY only while typ is CCH.
     */
    private STAV stav = STAV.ZIADNY; //pre vyhodnotenie cholesterolu

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_cholesterol, container, false);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        mainActivity = (MainActivity) getActivity();

        cholesteroly = mainActivity.cholesteroly;
        // Every new view starts on LDL, so the highlight set by setActiveTv and the data shown
        // agree.
        typ = TYP.LDL;
        // Copies, so that the setTime calls in the range bar listener change only these fields and
        // never the Date objects returned by getDatum; both stay null with no measurement.
        start = cholesteroly.getFirst() == null ? null : new Date(cholesteroly.getFirst().getDatum().getTime());
        end = cholesteroly.getLast() == null ? null : new Date(cholesteroly.getLast().getDatum().getTime());

        leftTv = (TextView) view.findViewById(R.id.leftTv);
        rightTv = (TextView) view.findViewById(R.id.rightTv);
        lineChartView = (LineChartView) view.findViewById(R.id.chart);
        rangeBar = (RangeBar) view.findViewById(R.id.rangeBar);

        // The range bar is enabled only when at least one measurement exists and
        // General.getIntervalDays reports a span of more than 2 days. The else branch only
        // disables the bar; the date labels are hidden later, and only in the zero- or
        // one-measurement branches.
        if (start != null && General.getIntervalDays(start, end) > 2) {
            setEnableRB(true);
            setRangeBar();
        } else {
            view.findViewById(R.id.rangeBar).setEnabled(false);
        }

        // Highlights the LDL button to match the default typ.
        setActiveTv();

        // There are three cases: no measurement (start and end are null), exactly one, or several.
        // Only the last case builds a chart.
        if (start != null && end != null) {
            if (cholesteroly.getCholesteroly().size() == 1) {
                //ak je prave v databaze 1 merani cholesterolu
                setEnableRB(false);
                lineChartView.setEnabled(false);
                setLastCholesterol(true);
                setAverageCholesterol(true);
                Toast.makeText(mainActivity, getString(R.string.grafMin2Hodnoty), Toast.LENGTH_LONG).show();
            } else {
                lineChartView.setEnabled(true);
                setLastCholesterol(true);
                setAverageCholesterol(true);
                // setChart runs only here; it needs the start..end window set above.
                setChart();
            }
        } else {
            // No measurements: the panels are cleared, which also resets stav to ZIADNY and
            // refreshes the menu.
            setEnableRB(false);
            lineChartView.setEnabled(false);
            setLastCholesterol(false);
            setAverageCholesterol(false);
            Toast.makeText(mainActivity, getString(R.string.grafMin2Hodnoty), Toast.LENGTH_LONG).show();
        }



        // The type listeners are attached in every case, including when there is no data.
        setAktivitaBtn();

        mainActivity.setActionBar(R.string.cholesterol);
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Each of the three containers sets typ first, then redraws the chart, the highlight, the
     * average and the last value. The average refresh also updates stav and invalidates the menu,
     * so the suggest item appears or disappears with the new typ.
     */
    private void setAktivitaBtn() {
        view.findViewById(R.id.ldlLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typ = TYP.LDL;
                setChart();
                setActiveTv();
                setAverageCholesterol(true);
                setLastCholesterol(true);
            }
        });

        view.findViewById(R.id.hdlLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typ = TYP.HDL;
                setChart();
                setActiveTv();
                setAverageCholesterol(true);
                setLastCholesterol(true);
            }
        });

        view.findViewById(R.id.cchLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typ = TYP.CCH;
                setChart();
                setActiveTv();
                setAverageCholesterol(true);
                setLastCholesterol(true);
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the date labels' space in the layout, so nothing shifts
     * when they are hidden.
     */
    private void setEnableRB(boolean enable) {
        if (enable) {
            view.findViewById(R.id.rangeBar).setEnabled(true);
            leftTv.setVisibility(View.VISIBLE);
            rightTv.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.rangeBar).setEnabled(false);
            leftTv.setVisibility(View.INVISIBLE);
            rightTv.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Each case restyles all three buttons: the selected one gets white text on a solid orange
     * background, the others orange text on an orange border. Because of this, the previous
     * selection never stays highlighted.
     */
    private void setActiveTv() {
        switch (typ) {
            case LDL:
                TextView ldlTv = (TextView) view.findViewById(R.id.ldlTv);
                ldlTv.setTextColor(getResources().getColor(R.color.white));
                ldlTv.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.back_round_solid_orange));
                TextView hdlTv = (TextView) view.findViewById(R.id.hdlTv);
                hdlTv.setTextColor(getResources().getColor(R.color.orange));
                hdlTv.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.back_round_border_orange));
                TextView cchTv = (TextView) view.findViewById(R.id.cchTv);
                cchTv.setTextColor(getResources().getColor(R.color.orange));
                cchTv.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.back_round_border_orange));
                break;
            case HDL:
                TextView ldlTv2 = (TextView) view.findViewById(R.id.ldlTv);
                ldlTv2.setTextColor(getResources().getColor(R.color.orange));
                ldlTv2.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.back_round_border_orange));
                TextView hdlTv2 = (TextView) view.findViewById(R.id.hdlTv);
                hdlTv2.setTextColor(getResources().getColor(R.color.white));
                hdlTv2.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.back_round_solid_orange));
                TextView cchTv2 = (TextView) view.findViewById(R.id.cchTv);
                cchTv2.setTextColor(getResources().getColor(R.color.orange));
                cchTv2.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.back_round_border_orange));
                break;
            case CCH:
                TextView ldlTv3 = (TextView) view.findViewById(R.id.ldlTv);
                ldlTv3.setTextColor(getResources().getColor(R.color.orange));
                ldlTv3.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.back_round_border_orange));
                TextView hdlTv3 = (TextView) view.findViewById(R.id.hdlTv);
                hdlTv3.setTextColor(getResources().getColor(R.color.orange));
                hdlTv3.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.back_round_border_orange));
                TextView cchTv3 = (TextView) view.findViewById(R.id.cchTv);
                cchTv3.setTextColor(getResources().getColor(R.color.white));
                cchTv3.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.back_round_solid_orange));
                break;
        }
    }

    /**
     * One tick per day from 0 to the day span, so a pin index is a day offset from the first
     * measurement's date. The labels start out showing the full range.
     */
    private void setRangeBar() {

        leftTv.setText(General.dateToString(start));
        rightTv.setText(General.dateToString(end));

        int interval = General.getIntervalDays(start, end);

        rangeBar.setTickStart(0);
        rangeBar.setTickInterval(1f);
        rangeBar.setTickEnd(interval);

        // Runs on every pin move. Both bounds are rebuilt from the first measurement's date rather
        // than from the current start, because start is overwritten here.
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {

                Calendar cal = Calendar.getInstance();

                // Read from the list each time because start no longer holds the first date after
                // the first move.
                Date firstDate = cholesteroly.getFirst().getDatum();

                // Start is midnight of the first measurement's day plus leftPinIndex days, e.g.
                // first reading at 14:30:20 and leftPinIndex 3 give day+3 at 00:00:00.
                cal.setTimeInMillis(firstDate.getTime());
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                cal.add(Calendar.DATE, leftPinIndex);
                leftTv.setText(General.dateToString(cal));
                // Changes the field's own Date copy, so later chart and average queries use the
                // new lower bound.
                start.setTime(cal.getTimeInMillis());

                // The calendar is reset to the same midnight base so that the right offset does
                // not add to the left one.
                cal.setTimeInMillis(firstDate.getTime());
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                // End is the start of the day after the right pin minus one second, e.g.
                // rightPinIndex 3 gives day+4 00:00:00 minus 1 s, so all of day+3 is included.
                cal.add(Calendar.DATE, rightPinIndex + 1);
                end.setTime(cal.getTimeInMillis() - 1000);
                // The label is built from end, which falls on the right pin's own day, e.g. day+3
                // rather than day+4.
                rightTv.setText(General.dateToString(end));

                // Only the chart and the average depend on the window; the last value comes from
                // getLast() and is left unchanged.
                setChart();
                setAverageCholesterol(true);

            }
        });
    }


    /**
     * The suggest item is shown only for CCH, the only type whose grading yields a STAV other than
     * ZIADNY. invalidateOptionsMenu in the panel refresh methods makes this method run again after
     * typ changes.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_suggest, menu);

        if (typ == TYP.CCH) {
            menu.findItem(R.id.suggest).setVisible(true);
        } else {
            menu.findItem(R.id.suggest).setVisible(false);
        }

    }

    /**
     * Home pops the back stack and returns true. Suggest opens a dialog whose advice text is
     * chosen by the current stav; ZIADNY matches no case and shows nothing. Every other path
     * returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                getFragmentManager().popBackStack();
                return true;
            case R.id.suggest:
                switch (stav) {
                    case NORMALNE:
                        General.showUpozornenie(mainActivity, getString(R.string.odporucanieCholesterolNormal), getString(R.string.odporucanie));
                        break;
                    case ST1:
                        General.showUpozornenie(mainActivity, getString(R.string.odporucanieCholesterol1st), getString(R.string.odporucanie));
                        break;
                    case ST2:
                        General.showUpozornenie(mainActivity, getString(R.string.odporucanieCholesterol2st), getString(R.string.odporucanie));
                        break;
                    case ST3:
                        General.showUpozornenie(mainActivity, getString(R.string.odporucanieCholesterol2st), getString(R.string.odporucanie));
                        break;
                }
                break;
        }

        return false;
    }


    /**
     * Builds up to four lines from the measurements inside start..end: the measured values, the
     * level line, a transparent line, and for HDL a second transparent line. It also builds an
     * x-axis labelled with each measurement's date and time.
     */
    private void setChart() {
        List<Line> lines = new ArrayList<Line>();

        List<PointValue> values = new ArrayList<PointValue>();
        List<PointValue> hladinaValues = new ArrayList<PointValue>();
        List<PointValue> transparentValues = new ArrayList<PointValue>();
        List<PointValue> transparentValues2 = new ArrayList<PointValue>();
        List<AxisValue> xAxisValues = new ArrayList<AxisValue>();

        // X positions are indexes from 1, not times, so points are evenly spaced whatever the gap
        // between dates. The index is shared by the points and the axis labels and is incremented
        // only when the label is added.
        int i = 1;
        List<Cholesterol> zoznam = cholesteroly.getCholesteroly(start, end);
        for (Cholesterol cholesterol : zoznam) {
            switch (typ) {
                case LDL:
                    // Values are rounded to one decimal, matching the one-decimal formatter on the
                    // point labels.
                    values.add(new PointValue(i, General.round(cholesterol.getLdl(), 1)));
                    // 3.4 is the same limit that setResultCholesterol uses for normal LDL. The
                    // transparent point sits 0.5 below it.
                    hladinaValues.add(new PointValue(i, 3.4f));
                    transparentValues.add(new PointValue(i, 2.9f));
                    break;
                case HDL:
                    values.add(new PointValue(i, General.round(cholesterol.getHdl(), 1)));
                    // The HDL level depends on the profile's sex: 1.0 for MUZ, otherwise 1.2.
                    // These are the same limits used when grading HDL.
                    if (mainActivity.profil.getPohlavie() == Profil.POHLAVIE.MUZ) {
                        hladinaValues.add(new PointValue(i, 1f));
                        transparentValues.add(new PointValue(i, 0.5f));    //pre vymedzenie plochy nad ciarou
                        transparentValues2.add(new PointValue(i, 1.5f));    //pre vymedzenie plochy nad ciarou
                    } else {
                        hladinaValues.add(new PointValue(i, 1.2f));
                        transparentValues.add(new PointValue(i, 1.7f));    //pre vymedzenie plochy pod ciarou
                        transparentValues2.add(new PointValue(i, 0.7f));    //pre vymedzenie plochy pod ciarou
                    }
                    break;
                case CCH:
                    values.add(new PointValue(i, General.round(cholesterol.getCch(), 1)));
                    // 5.2 is the upper bound of the NORMALNE band in setResultCholesterol.
                    hladinaValues.add(new PointValue(i, 5.2f));
                    transparentValues.add(new PointValue(i, 4.7f));  //pre vymedzenie plochy pod ciarou
                    break;
            }

            // There is one label per measurement. The post-increment moves the index on for the
            // next measurement.
            xAxisValues.add(new AxisValue(i++).setLabel(General.dateTimeToStringTv(cholesterol.getDatum())));
        }

        //nastavenie ciary a bodov
        Line line = new Line(values);
        line.setColor(getResources().getColor(R.color.orange));
        line.setHasPoints(true);
        line.setHasLabels(true);
        line.setFilled(false);
        line.setStrokeWidth(1);
        // Point labels show one decimal place.
        line.setFormatter(new SimpleLineChartValueFormatter(1));
        lines.add(line);


        //nastavenie ciary ktora vyobrazuje hladinu
        Line lineHladina = new Line(hladinaValues);

        lineHladina.setColor(getResources().getColor(R.color.orangeTrans));
        lineHladina.setHasPoints(false);
        lineHladina.setHasLabels(false);
        // Width 0 and no points, so only the fill or range area of the level line is visible.
        lineHladina.setStrokeWidth(0);

        switch (typ){
            case LDL:
                lineHladina.setFilled(true);    //hladina bude vyplnena sytou oranzovou
                break;
            case HDL:
                lineHladina.setIsRange(true);
                lineHladina.setRangeValue(50);  //maximalna hranica na y-osi
                break;
            case CCH:
                lineHladina.setFilled(true);    //hladina bude vyplnena sytou oranzovou
                break;
        }

        lines.add(lineHladina);

        //priehladna ciara ktora vymedzuje plochu pod ciarou ak je vacsina hodnot nad touto ciarou
        Line lineTransparent = new Line(transparentValues);

        // Transparent colour and zero width make the line invisible, but its points stay part of
        // the chart data.
        lineTransparent.setColor(Color.TRANSPARENT);
        lineTransparent.setHasPoints(false);
        lineTransparent.setHasLabels(false);
        lineTransparent.setStrokeWidth(0);

        lines.add(lineTransparent);

        // transparentValues2 is filled only in the HDL branch, so this fourth line exists only for
        // HDL.
        if (transparentValues2.size() > 0) {
            //aby sa dala nastavit ina ciara ms lebo v priade HDL bude ciara vacsie aj mensie
            Line lineTransparent2 = new Line(transparentValues2);

            lineTransparent2.setColor(Color.TRANSPARENT);
            lineTransparent2.setHasPoints(false);
            lineTransparent2.setHasLabels(false);
            lineTransparent2.setStrokeWidth(0);

            lines.add(lineTransparent2);
        }

        LineChartData lineChartData = new LineChartData(lines);

        //nastavenie x-osi
        Axis bottomAxis = new Axis(xAxisValues);

        bottomAxis.setTextColor(getResources().getColor(R.color.blackText));
        bottomAxis.setHasLines(true);
        bottomAxis.setHasTiltedLabels(true);
        // Allows up to 11 characters per x label, and the labels are tilted so the date and time
        // strings fit.
        bottomAxis.setMaxLabelChars(11);

        lineChartData.setAxisXBottom(bottomAxis);

        //nastavenie y-osi
        Axis leftAxis = new Axis();

        leftAxis.setTextColor(getResources().getColor(R.color.blackText));
        leftAxis.setHasLines(false);
        leftAxis.setHasTiltedLabels(true);
        leftAxis.setMaxLabelChars(2);
        // This call comes after the earlier setHasLines(false), so the y-axis is drawn with grid
        // lines.
        leftAxis.setHasLines(true);

        lineChartData.setAxisYLeft(leftAxis);

        // Zoom is horizontal only, so the user can stretch the time axis while the value scale
        // stays fixed.
        lineChartView.setZoomType(ZoomType.HORIZONTAL);
        lineChartView.setLineChartData(lineChartData);
    }

    /**
     * With exist true, shows the average for the current window and stores its STAV. With exist
     * false, or when no average is available, clears the text, hides the grade views and resets
     * stav to ZIADNY. Both paths rebuild the menu.
     */
    private void setAverageCholesterol(boolean exist) {
        if (exist) {
            // Average over the current start..end; when it is null the average is cleared as
            // when nothing exists.
            Cholesterol average = cholesteroly.getAverage(start, end);
            if (average != null) {

                ((TextView) view.findViewById(R.id.averageTv)).setText(formatCholesterol(average));

                // This is the only place stav is set from data; for LDL and HDL it always comes
                // back as ZIADNY.
                stav = CholesterolFragment.setResultCholesterol(view, mainActivity, R.id.averageTextTv, R.id.averageSmili, average, typ, mainActivity.profil);

                mainActivity.invalidateOptionsMenu();
            } else {
                // Falls into the clearing branch exactly once, so a window without an average
                // leaves no stale value or stav.
                setAverageCholesterol(false);
            }
        } else {
            ((TextView) view.findViewById(R.id.averageTv)).setText("");

            view.findViewById(R.id.averageTextTv).setVisibility(View.GONE);
            view.findViewById(R.id.averageSmili).setVisibility(View.GONE);
            stav = STAV.ZIADNY;
            mainActivity.invalidateOptionsMenu();
        }
    }

    /**
     * Shows the latest measurement overall, whatever the range bar window. The STAV returned by
     * the grading is discarded, so the suggest advice follows the average only. If exist is true
     * and getLast() returns null, nothing is changed.
     */
    private void setLastCholesterol(boolean exist) {
        if (exist) {
            Cholesterol last = cholesteroly.getLast();
            if (last != null) {

                ((TextView) view.findViewById(R.id.lastTv)).setText(formatCholesterol(last));

                setResultCholesterol(view, mainActivity, R.id.lastTextTv, R.id.lastSmily, last, typ, mainActivity.profil);

            }
        } else {
            ((TextView) view.findViewById(R.id.lastTv)).setText("");

            view.findViewById(R.id.lastTextTv).setVisibility(View.GONE);
            view.findViewById(R.id.lastSmily).setVisibility(View.GONE);
        }
    }


    /**
     * Shows both views, then sets a text, colour and icon for the value of the selected typ. Only
     * CCH returns a grade other than ZIADNY. It touches no fragment field; everything it needs is
     * passed in.
     */
    public static STAV setResultCholesterol(View view, Context contx, int idTv, int idIv, Cholesterol cholesterol, TYP typ, Profil profil) {
        TextView rateTv = (TextView) view.findViewById(idTv);
        ImageView rateIv = (ImageView) view.findViewById(idIv);

        rateTv.setVisibility(View.VISIBLE);
        rateIv.setVisibility(View.VISIBLE);

        switch (typ) {
            case LDL:
                // LDL bands: up to 3.4 is good, above 3.4 and up to 4.1 is medium, above 4.1 is
                // bad. For example, 3.8 is medium. Only a value that fails every comparison, such
                // as NaN, reaches the else branch, which hides both views.
                if (cholesterol.getLdl() <= 3.4) {
                    rateTv.setText(contx.getString(R.string.normalnaLDLCholesterol));
                    rateTv.setTextColor(contx.getResources().getColor(R.color.veryGood));
                    rateIv.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_very_good));
                } else if (cholesterol.getLdl() > 3.4 && cholesterol.getLdl() <= 4.1) {
                    rateTv.setText(contx.getString(R.string.zvyseneHDLCholesterol));
                    rateTv.setTextColor(contx.getResources().getColor(R.color.medium));
                    rateIv.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_medium));
                } else if (cholesterol.getLdl() > 4.1) {
                    rateTv.setText(contx.getString(R.string.vysokeHDLCholesterol));
                    rateTv.setTextColor(contx.getResources().getColor(R.color.bad));
                    rateIv.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_bad));
                } else {
                    rateTv.setVisibility(View.GONE);
                    rateIv.setVisibility(View.GONE);
                }

                // Whatever the band, LDL grading never affects stav.
                return STAV.ZIADNY;
            case HDL:
                // HDL is graded as bad below the sex-dependent limit and ideal at or above it. For
                // example, 1.0 is ideal for MUZ but bad for anyone else, whose limit is 1.2.
                if (profil.getPohlavie() == Profil.POHLAVIE.MUZ) {
                    if (cholesterol.getHdl() < 1.0) {
                        rateTv.setText(contx.getString(R.string.nevhadnaHDLCholesterol));
                        rateTv.setTextColor(contx.getResources().getColor(R.color.bad));
                        rateIv.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_bad));
                    } else {
                        rateTv.setText(contx.getString(R.string.idealnaHDLCholesterol));
                        rateTv.setTextColor(contx.getResources().getColor(R.color.veryGood));
                        rateIv.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_very_good));
                    }
                } else {

                    if (cholesterol.getHdl() < 1.2) {
                        rateTv.setText(contx.getString(R.string.nevhadnaHDLCholesterol));
                        rateTv.setTextColor(contx.getResources().getColor(R.color.bad));
                        rateIv.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_bad));
                    } else {
                        rateTv.setText(contx.getString(R.string.idealnaHDLCholesterol));
                        rateTv.setTextColor(contx.getResources().getColor(R.color.veryGood));
                        rateIv.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_very_good));
                    }
                }
                return STAV.ZIADNY;

            case CCH:
                // CCH bands: up to 5.2 is NORMALNE, up to 6.5 is ST1, up to 7.8 is ST2, and above
                // 7.8 is ST3. For example, 7.0 falls in ST2 and shows the medium icon.
                if (cholesterol.getCch() <= 5.2) {
                    rateTv.setText(contx.getString(R.string.normalnyCCHCholesterol));
                    rateTv.setTextColor(contx.getResources().getColor(R.color.veryGood));
                    rateIv.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_very_good));
                    return STAV.NORMALNE;
                } else if (cholesterol.getCch() > 5.2 && cholesterol.getCch() <= 6.5) {
                    rateTv.setText(contx.getString(R.string.mierneZvyseneCCHCholesterol));
                    rateTv.setTextColor(contx.getResources().getColor(R.color.good));
                    rateIv.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_good));
                    return STAV.ST1;
                } else if (cholesterol.getCch() > 6.5 && cholesterol.getCch() <= 7.8) {
                    rateTv.setText(contx.getString(R.string.zvyseneCCHCholesterol));
                    rateTv.setTextColor(contx.getResources().getColor(R.color.medium));
                    rateIv.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_medium));
                    return STAV.ST2;
                } else if (cholesterol.getCch() > 7.8) {
                    rateTv.setText(contx.getString(R.string.vysokeRizikoCCHCholesterol));
                    rateTv.setTextColor(contx.getResources().getColor(R.color.bad));
                    rateIv.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_bad));

                    return STAV.ST3;
                } else {
                    // Reached only when every comparison fails, such as for NaN. The views are
                    // hidden and the method falls through to return ZIADNY.
                    rateTv.setVisibility(View.GONE);
                    rateIv.setVisibility(View.GONE);
                }
                break;
        }

        return STAV.ZIADNY;
    }

    /**
     * Formats the value for the selected typ with one decimal place and the mmol/l unit, for
     * example 5.23 as 5.2 mmol/l.
     */
    private String formatCholesterol(Cholesterol cholesterol) {
        String string = "";
        switch (typ) {
            case LDL:
                string = General.doubleToString(cholesterol.getLdl(), 1) + " mmol/l";
                break;
            case HDL:
                string = General.doubleToString(cholesterol.getHdl(), 1) + " mmol/l";
                break;
            case CCH:
                string = General.doubleToString(cholesterol.getCch(), 1) + " mmol/l";
                break;
        }

        return string;
    }

}
