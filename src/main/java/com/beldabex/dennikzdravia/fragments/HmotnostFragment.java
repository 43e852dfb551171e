/*
 * Shows weight measurements as a line chart of either raw weight or BMI computed from the profile
 * height, with a date range bar and panels for the window average and the latest value, each with
 * a BMI category label and icon. onCreateView takes the measurement list and height from the
 * hosting MainActivity, copies the first and last dates into start and end, and picks one of three
 * layouts by how many measurements exist. The weight/BMI toggles change typ and redraw; range bar
 * moves rewrite start and end in place and then re-query the chart and average through hmotnosti.
 * setAverageHmotnost stores the average's category in stav, which the suggest menu item reads;
 * that item is shown only in BMI mode because the toggles invalidate the options menu.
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
import com.beldabex.dennikzdravia.objekty.Hmotnost;
import com.beldabex.dennikzdravia.objekty.Hmotnosti;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.formatter.LineChartValueFormatter;
import lecho.lib.hellocharts.formatter.ValueFormatterHelper;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

public class HmotnostFragment extends Fragment {

    private MainActivity mainActivity;
    private View view;
    private Hmotnosti hmotnosti;
    private TextView leftTv, rightTv;
    private RangeBar rangeBar;
    private LineChartView lineChartView;
    /**
     * Window bounds passed to getHmotnosti and getAverage; the range listener changes them in
     * place with setTime, so no new Date objects are created after onCreateView.
     */
    private Date start, end;
    private double vyska;
    /**
     * Selects whether chart, panels and category output use the raw weight or the BMI derived from
     * vyska.
     */
    private Hmotnost.TYP typ;
    /**
     * Category of the current window's average, set by setAverageHmotnost and read by the suggest
     * menu item; ZIADNY means no recommendation is shown.
     */
    private Hmotnost.STAV stav = Hmotnost.STAV.ZIADNY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hmotnost, container, false);
        mainActivity = (MainActivity) getActivity();
        hmotnosti = mainActivity.hmotnosti;
        vyska = mainActivity.profil.getVyska();
        typ = Hmotnost.TYP.HMOTNOST;
        // start and end are fresh Date copies because the range bar listener mutates them with
        // setTime, which must not change the first and last measurement objects. Both stay null
        // with no measurement.
        start = hmotnosti.getFirst() == null ? null : new Date(hmotnosti.getFirst().getDatum().getTime());
        end = hmotnosti.getLast() == null ? null : new Date(hmotnosti.getLast().getDatum().getTime());
        leftTv = (TextView) view.findViewById(R.id.leftTv);
        rightTv = (TextView) view.findViewById(R.id.rightTv);
        lineChartView = (LineChartView) view.findViewById(R.id.chart);
        rangeBar = (RangeBar) view.findViewById(R.id.rangeBar);
        // The range bar is set up only when a measurement exists and General.getIntervalDays
        // reports more than 2 days; otherwise only the bar is disabled here, and the date labels
        // keep their layout visibility.
        if (start != null && General.getIntervalDays(start, end) > 2) {
            setEnableRB(true);
            setRangeBar();
        } else
            view.findViewById(R.id.rangeBar).setEnabled(false);
        // Called before the data branches so the weight toggle is highlighted even with no data,
        // matching the initial typ.
        setActiveTv();
        // Three cases: no measurement gives empty panels and a toast; exactly one gives the panels
        // but no chart; two or more also draws the chart.
        if (start == null || end == null) {
            setEnableRB(false);
            lineChartView.setEnabled(false);
            setLastHmotnost(false);
            setAverageHmotnost(false);
            Toast.makeText(mainActivity, getString(R.string.grafMin2Hodnoty), Toast.LENGTH_LONG).show();
        } else {
            if (hmotnosti.getHmotnosti().size() == 1) {
                setEnableRB(false);
                lineChartView.setEnabled(false);
                setLastHmotnost(true);
                setAverageHmotnost(true);
                Toast.makeText(mainActivity, getString(R.string.grafMin2Hodnoty), Toast.LENGTH_LONG).show();
            } else {
                lineChartView.setEnabled(true);
                setLastHmotnost(true);
                setAverageHmotnost(true);
                setChart();
            }
        }
        // Toggle listeners are registered in every case, after the initial state is set.
        setAktivitaBtn();
        mainActivity.setActionBar(R.string.hmotnost);
        // Needed so onCreateOptionsMenu runs and adds the suggest item.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Both handlers run the same sequence and differ only in the typ they set; setAverageHmotnost
     * recomputes stav for the new mode (ZIADNY in weight mode), and invalidateOptionsMenu re-runs
     * onCreateOptionsMenu so the suggest item follows typ.
     */
    private void setAktivitaBtn() {
        view.findViewById(R.id.hmotnostLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typ = Hmotnost.TYP.HMOTNOST;
                setChart();
                setActiveTv();
                setAverageHmotnost(true);
                setLastHmotnost(true);
                mainActivity.invalidateOptionsMenu();
            }
        });

        view.findViewById(R.id.bmiLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typ = Hmotnost.TYP.BMI;
                setChart();
                setActiveTv();
                setAverageHmotnost(true);
                setLastHmotnost(true);
                mainActivity.invalidateOptionsMenu();
            }
        });
    }


    /**
     * INVISIBLE rather than GONE keeps the date labels' space in the layout, so nothing shifts
     * when the bar is toggled.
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
     * Solid orange with white text marks the active toggle; outlined orange with orange text marks
     * the other one.
     */
    private void setActiveTv() {
        TextView tv;
        switch (typ) {
            case HMOTNOST:
                tv = (TextView) view.findViewById(R.id.hmotnostTv);
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.back_round_solid_orange));
                tv = (TextView) view.findViewById(R.id.bmiTv);
                tv.setTextColor(getResources().getColor(R.color.orange));
                tv.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.back_round_border_orange));
                break;
            case BMI:
                tv = (TextView) view.findViewById(R.id.bmiTv);
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.back_round_solid_orange));
                tv = (TextView) view.findViewById(R.id.hmotnostTv);
                tv.setTextColor(getResources().getColor(R.color.orange));
                tv.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.back_round_border_orange));
                break;
        }
    }


    /**
     * Ticks run from 0 to the day count with a step of 1, so a pin index is a day offset from the
     * first measurement's date.
     */
    private void setRangeBar() {
        leftTv.setText(General.dateToString(start));
        rightTv.setText(General.dateToString(end));
        int interval = General.getIntervalDays(start, end);
        rangeBar.setTickStart(0);
        rangeBar.setTickInterval(1);
        rangeBar.setTickEnd(interval);
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {

                Calendar cal = Calendar.getInstance();
                // The base date is read from the first measurement each time, not from start,
                // because this listener overwrites start.
                Date firstDate = hmotnosti.getFirst().getDatum();

                // Start of the selected first day
                cal.setTimeInMillis(firstDate.getTime());
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                // Example: first measurement at 14:30 on some day and left pin 3 gives midnight
                // three days later as the new start.
                cal.add(Calendar.DATE, leftPinIndex);
                leftTv.setText(General.dateToString(cal));
                start.setTime(cal.getTimeInMillis());

                // One second before the day after the selected last day
                cal.setTimeInMillis(firstDate.getTime());
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                cal.add(Calendar.DATE, rightPinIndex + 1);
                // With right pin 5, the calendar lands on midnight six days after the first day,
                // and subtracting one second gives 23:59:59 on day 5, so the label shows the
                // pinned day rather than the next one.
                end.setTime(cal.getTimeInMillis() - 1000);
                rightTv.setText(General.dateToString(end));

                // Only the chart and the average depend on the window; the latest-value panel
                // always uses the overall last measurement.
                setChart();
                setAverageHmotnost(true);
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_suggest, menu);
        // The suggest item is visible only in BMI mode, since stav carries no category in weight
        // mode.
        if (typ == Hmotnost.TYP.BMI)
            menu.findItem(R.id.suggest).setVisible(true);
        else
            menu.findItem(R.id.suggest).setVisible(false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home pops this fragment off the back stack and is the only path that returns true.
            case android.R.id.home:
                getFragmentManager().popBackStack();
                return true;
            case R.id.suggest:
                // stav comes from the average over the current window, not the latest measurement;
                // severe obesity is also stored as OBEZITA, so it gets the obesity recommendation,
                // and ZIADNY matches no case and shows nothing.
                switch (stav) {
                    case PODVYZIVA:
                        General.showUpozornenie(mainActivity, getString(R.string.odporucaniePodvyzivaBMI), getString(R.string.odporucanie));
                        break;
                    case NORMAL:
                        General.showUpozornenie(mainActivity, getString(R.string.odporucanieNormalneBMI), getString(R.string.odporucanie));
                        break;
                    case MIERNA_NADVAHA:
                        General.showUpozornenie(mainActivity, getString(R.string.odporucanieNadvahaBMI), getString(R.string.odporucanie));
                        break;
                    case OBEZITA:
                        General.showUpozornenie(mainActivity, getString(R.string.odporucanieObezitaBMI), getString(R.string.odporucanie));
                        break;
                }
                break;
        }
        return false;
    }


    /**
     * X values are 1-based sequence numbers rather than timestamps, so points are evenly spaced
     * whatever the time between measurements, and each tick gets a date label. Example: three
     * measurements in the window become x = 1, 2, 3.
     */
    private void setChart() {
        int i = 1;
        List<Line> lines = new ArrayList<>();
        List<PointValue> pointValues = new ArrayList<>();
        List<PointValue> hladinaValues = new ArrayList<>();
        List<PointValue> transparentValues = new ArrayList<>();
        List<PointValue> transparentValues2 = new ArrayList<>();
        List<AxisValue> xAxisValues = new ArrayList<>();
        // Only measurements inside the current start–end window are charted.
        List<Hmotnost> items = hmotnosti.getHmotnosti(start, end);

        for (Hmotnost hmotnost : items) {
            switch (typ) {
                case HMOTNOST:
                    // Values are rounded to one decimal before plotting, so point labels show at
                    // most one decimal.
                    pointValues.add(new PointValue(i, General.round(hmotnost.getHmotnost(), 1)));
                    break;
                case BMI:
                    pointValues.add(new PointValue(i, General.round(hmotnost.getBMI(vyska), 1)));
                    // In BMI mode each x also gets constant points at 25 (the top of the normal
                    // band) and at 28 and 15 for the invisible lines below.
                    hladinaValues.add(new PointValue(i, 25f));
                    transparentValues.add(new PointValue(i, 28f));
                    transparentValues2.add(new PointValue(i, 15f));
                    break;
            }
            xAxisValues.add(new AxisValue(i).setLabel(General.dateTimeToStringTv(hmotnost.getDatum())));
            i++;
        }

        Line line = new Line(pointValues);
        line.setColor(getResources().getColor(R.color.orange));
        line.setHasPoints(true);
        line.setHasLabels(true);
        line.setFilled(false);
        line.setStrokeWidth(1);
        // The formatter sets each point's label from General.doubleToStringWithoutZeros of its Y
        // and passes that label to the helper, which writes it into chars instead of the default
        // number text.
        line.setFormatter(new LineChartValueFormatter() {
            @Override
            public int formatChartValue(char[] chars, PointValue pointValue) {
                ValueFormatterHelper valueFormatterHelper = new ValueFormatterHelper();
                pointValue.setLabel(General.doubleToStringWithoutZeros(pointValue.getY()));
                return valueFormatterHelper.formatFloatValueWithPrependedAndAppendedText(chars, pointValue.getY(), pointValue.getLabelAsChars());
            }
        });
        lines.add(line);

        // Band of normal BMI values (18.5 - 25)
        if (hladinaValues.size() > 0) {
            Line lineHladina = new Line(hladinaValues);
            lineHladina.setColor(getResources().getColor(R.color.orangeTrans));
            lineHladina.setHasPoints(false);
            lineHladina.setHasLabels(false);
            lineHladina.setStrokeWidth(0);
            lineHladina.setIsRange(true);
            lineHladina.setRangeValue(18.5f);
            lines.add(lineHladina);
        }
        // Invisible lines that widen the Y axis range for BMI
        if (transparentValues.size() > 0) {
            Line lineTransparent = new Line(transparentValues);
            lineTransparent.setColor(Color.TRANSPARENT);
            lineTransparent.setHasPoints(false);
            lineTransparent.setHasLabels(false);
            lineTransparent.setStrokeWidth(0);
            lines.add(lineTransparent);
        }
        if (transparentValues2.size() > 0) {
            Line lineTransparent2 = new Line(transparentValues2);
            lineTransparent2.setColor(Color.TRANSPARENT);
            lineTransparent2.setHasPoints(false);
            lineTransparent2.setHasLabels(false);
            lineTransparent2.setStrokeWidth(0);
            lines.add(lineTransparent2);
        }

        LineChartData lineChartData = new LineChartData(lines);

        Axis xAxis = new Axis(xAxisValues);
        xAxis.setTextColor(getResources().getColor(R.color.blackText));
        xAxis.setHasLines(true);
        xAxis.setHasTiltedLabels(true);
        // 11 characters leave room for the date-time tick labels.
        xAxis.setMaxLabelChars(11);
        lineChartData.setAxisXBottom(xAxis);

        Axis yAxis = new Axis();
        yAxis.setTextColor(getResources().getColor(R.color.blackText));
        yAxis.setHasLines(false);
        yAxis.setHasTiltedLabels(true);
        // Weight labels get up to 5 characters, for values such as 100.5, while BMI values fit in
        // 3.
        switch (typ) {
            case HMOTNOST:
                yAxis.setMaxLabelChars(5);
                break;
            default:
                yAxis.setMaxLabelChars(3);
        }
        lineChartData.setAxisYLeft(yAxis);

        // Zoom is horizontal only, so the Y range set by the data and the invisible lines is kept.
        lineChartView.setZoomType(ZoomType.HORIZONTAL);
        lineChartView.setLineChartData(lineChartData);

    }

    /**
     * Nastavenie priemernej hmotnosti alebo BMI vo zvolenom obdobi.
     *
     * @param set ci sa ma priemer zobrazit
     */
    private void setAverageHmotnost(boolean set) {
        if (set) {
            // The average covers only the current window, so it changes whenever the range bar
            // moves.
            Hmotnost averageHmotnost = hmotnosti.getAverage(start, end);
            if (averageHmotnost != null) {
                ((TextView) view.findViewById(R.id.averageTv)).setText(formatHmotnost(averageHmotnost));
                //Odporucanie
                stav = setResultHmotnost(view, mainActivity, R.id.averageTextTv, R.id.averageSmili, averageHmotnost, typ, vyska);
            } else {
                // A null average is cleared and resets stav so nothing stale is shown.
                setAverageHmotnost(false);
            }
        } else {
            ((TextView) view.findViewById(R.id.averageTv)).setText("");
            view.findViewById(R.id.averageTextTv).setVisibility(View.GONE);
            view.findViewById(R.id.averageSmili).setVisibility(View.GONE);
            stav = Hmotnost.STAV.ZIADNY;
        }
    }

    /**
     * Shows the overall latest measurement, whatever the window; setResultHmotnost's result is
     * discarded here, so stav always reflects the average, never the latest value.
     */
    private void setLastHmotnost(boolean set) {
        if (set) {
            Hmotnost lastHmotnost = hmotnosti.getLast();
            if (lastHmotnost != null) {
                ((TextView) view.findViewById(R.id.lastTv)).setText(formatHmotnost(lastHmotnost));
                //Odporucanie
                setResultHmotnost(view, mainActivity, R.id.lastTextTv, R.id.lastSmily, lastHmotnost, typ, vyska);
            }
        } else {
            ((TextView) view.findViewById(R.id.lastTv)).setText("");
            view.findViewById(R.id.lastTextTv).setVisibility(View.GONE);
            view.findViewById(R.id.lastSmily).setVisibility(View.GONE);
        }
    }


    /**
     * Static and driven only by its arguments, so it can fill any view pair. Both views are shown
     * first, weight mode hides them and returns ZIADNY, and BMI mode picks text, color and icon by
     * threshold: below 18.5 PODVYZIVA, below 25 NORMAL, below 30 MIERNA_NADVAHA, and 30 or above
     * OBEZITA. Example: a BMI of 27.3 gives MIERNA_NADVAHA.
     */
    public static Hmotnost.STAV setResultHmotnost(View view, Context contx, int idTv, int idIv, Hmotnost hmotnost, Hmotnost.TYP typ, double vyska) {
        TextView tv = (TextView) view.findViewById(idTv);
        ImageView iv = (ImageView) view.findViewById(idIv);
        tv.setVisibility(View.VISIBLE);
        iv.setVisibility(View.VISIBLE);
        switch (typ) {
            case HMOTNOST:
                tv.setVisibility(View.GONE);
                iv.setVisibility(View.GONE);
                break;
            case BMI:
                if (hmotnost.getBMI(vyska) < 18.5) {
                    tv.setText(contx.getString(R.string.podvyzivaBMI));
                    tv.setTextColor(contx.getResources().getColor(R.color.bad));
                    iv.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_bad));
                    return Hmotnost.STAV.PODVYZIVA;
                } else if (hmotnost.getBMI(vyska) >= 18.5 && hmotnost.getBMI(vyska) < 25.0) {
                    tv.setText(contx.getString(R.string.idealneBMI));
                    tv.setTextColor(contx.getResources().getColor(R.color.veryGood));
                    iv.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_very_good));
                    return Hmotnost.STAV.NORMAL;
                } else if (hmotnost.getBMI(vyska) >= 25.0 && hmotnost.getBMI(vyska) < 30.0) {
                    tv.setText(contx.getString(R.string.nadvahaBMI));
                    tv.setTextColor(contx.getResources().getColor(R.color.good));
                    iv.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_good));
                    return Hmotnost.STAV.MIERNA_NADVAHA;
                } else if (hmotnost.getBMI(vyska) >= 30.0 && hmotnost.getBMI(vyska) < 40.0) {
                    tv.setText(contx.getString(R.string.obezitaBMI));
                    tv.setTextColor(contx.getResources().getColor(R.color.medium));
                    iv.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_medium));
                    return Hmotnost.STAV.OBEZITA;
                } else if (hmotnost.getBMI(vyska) >= 40.0) {
                    tv.setText(contx.getString(R.string.tazkaObezitaBMI));
                    tv.setTextColor(contx.getResources().getColor(R.color.veryBad));
                    iv.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_very_bad));
                    return Hmotnost.STAV.OBEZITA;
                } else {
                    // Reached only when getBMI returns NaN, because any other double meets one of
                    // the earlier conditions; the views are hidden and ZIADNY is returned.
                    tv.setVisibility(View.GONE);
                    iv.setVisibility(View.GONE);
                }
                break;

        }
        return Hmotnost.STAV.ZIADNY;
    }


    /**
     * Weight gets a " kg" suffix while BMI is shown without a unit; both go through
     * doubleToStringWithoutZeros.
     */
    private String formatHmotnost(Hmotnost hmotnost) {
        String text = "";
        switch (typ) {
            case HMOTNOST:
                text = General.doubleToStringWithoutZeros(hmotnost.getHmotnost()) + " kg";
                break;
            case BMI:
                text = General.doubleToStringWithoutZeros(hmotnost.getBMI(vyska));
                break;
        }
        return text;
    }

}
