/*
 * Shows one series of readings in mmol/l at a time, measured either before or after a meal, as a
 * line chart with an average and a last value that each carry a rating text and icon.
 * aktivitaOnClick loads the first and last readings for the chosen series, records the first date
 * in startTime, and decides whether the chart and the day range bar are usable. Moving the range
 * bar turns pin indices into day offsets from startTime and redraws the chart and average for that
 * window. setAverageCukor stores the average's rating in stav and rebuilds the options menu, and
 * onCreateOptionsMenu uses stav to show or hide the suggestion item.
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
import com.beldabex.dennikzdravia.objekty.Cukor;
import com.beldabex.dennikzdravia.objekty.Cukry;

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

public class CukorFragment extends Fragment {

    private View view;
    private MainActivity mainActivity;
    private Cukry cukry;
    private LineChartView lineChartView;
    private RangeBar rangeBar;
    private TextView leftTv, rightTv;
    /**
     * Selects which series every query on cukry uses; the switch view toggles it and each toggle
     * reloads the whole screen.
     */
    private Cukor.CAS_MERANIA casMerania;
    /**
     * Epoch millis of the first reading in the current series, so range bar index 0 maps to that
     * day. It is only updated when a first reading exists.
     */
    private long startTime = 0;
    /**
     * Rating of the shown average; ZIADNY hides the suggestion menu item and suppresses any
     * suggestion dialog.
     */
    private Cukor.STAV stav = Cukor.STAV.ZIADNY;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cukor, container, false);
        // The host must be MainActivity; the readings object is taken from it, not created here.
        mainActivity = (MainActivity) getActivity();
        cukry = mainActivity.cukry;
        // Every new view starts on the before-meal series, whatever series was shown before.
        casMerania = Cukor.CAS_MERANIA.PRED_JEDLOM;

        leftTv = (TextView) view.findViewById(R.id.leftTv);
        rightTv = (TextView) view.findViewById(R.id.rightTv);
        lineChartView = (LineChartView) view.findViewById(R.id.chart);
        rangeBar = (RangeBar) view.findViewById(R.id.rangeBar);

        // Pin indices are whole-day offsets from the day of startTime, because setRangeBar puts
        // one tick on each day.
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                              String leftPinValue, String rightPinValue) {
                // Truncate to midnight first so the window starts at the beginning of a day.
                // Example: startTime on day D at 14:30 and leftPinIndex 2 give D+2 at 00:00.
                Calendar ca = Calendar.getInstance();
                ca.setTimeInMillis(startTime);
                ca.set(Calendar.HOUR_OF_DAY, 0);
                ca.set(Calendar.MINUTE, 0);
                ca.set(Calendar.SECOND, 0);
                ca.set(Calendar.MILLISECOND, 0);
                ca.add(Calendar.DATE, leftPinIndex);
                leftTv.setText(General.dateToString(ca));
                Date startDate = new Date(ca.getTimeInMillis());

                // The same Calendar is reused, so it must be reset to startTime and truncated
                // again before the end date is built.
                ca.setTimeInMillis(startTime);
                ca.set(Calendar.HOUR_OF_DAY, 0);
                ca.set(Calendar.MINUTE, 0);
                ca.set(Calendar.SECOND, 0);
                ca.set(Calendar.MILLISECOND, 0);
                // The end is the start of the day after the right pin, minus one second. With
                // rightPinIndex 3 and startTime on day D, this gives D+3 at 23:59:59.
                ca.add(Calendar.DATE, rightPinIndex+1);
                Date endDate = new Date(ca.getTimeInMillis()-1000);
                rightTv.setText(General.dateToString(endDate));

                // Both the chart and the average follow the selected window, and the average call
                // also refreshes stav and the menu.
                setChart(startDate, endDate);
                setAverageCukor(startDate, endDate, casMerania, true);
            }
        });

        view.findViewById(R.id.cukorCasJedlaView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches swap the switch background, flip the series and then reload
                // everything through aktivitaOnClick.
                if (casMerania == Cukor.CAS_MERANIA.PRED_JEDLOM) {
                    view.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_switch_off));
                    casMerania = Cukor.CAS_MERANIA.PO_JEDLE;
                    aktivitaOnClick();
                }
                else {
                    view.setBackground(ContextCompat.getDrawable(mainActivity, R.drawable.ic_switch_on));
                    casMerania = Cukor.CAS_MERANIA.PRED_JEDLOM;
                    aktivitaOnClick();
                }
            }
        });

        // Fills the screen for the default series before the view is returned.
        aktivitaOnClick();
        mainActivity.setActionBar(R.string.cukor);

        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Three cases. With no readings, the chart and range bar are disabled, the average and last
     * value are cleared, and a toast is shown. With exactly one reading, both are disabled, the
     * values are shown, and the same toast appears. With more readings, the chart is enabled.
     * After that, a span above two days configures the range bar; otherwise the chart is drawn for
     * the full span if it is enabled.
     */
    private void aktivitaOnClick() {
        Cukor firstCukor = cukry.getFirst(casMerania);

        if (firstCukor != null) {
            startTime = firstCukor.getDatum().getTime();
        }

        Cukor lastCukor = cukry.getLast(casMerania);

        if (firstCukor != null && lastCukor != null) {
            if (cukry.getCukrySize(casMerania) == 1) { //ak je len jeden cukor
                setEnableRB(false);
                lineChartView.setEnabled(false);

                setAverageCukor(firstCukor.getDatum(), lastCukor.getDatum(), casMerania, true);
                setLastCukor(lastCukor, true);

                Toast.makeText(mainActivity, getString(R.string.grafMin2Hodnoty), Toast.LENGTH_LONG).show();
            } else {
                lineChartView.setEnabled(true);

                setAverageCukor(firstCukor.getDatum(), lastCukor.getDatum(), casMerania, true);
                setLastCukor(lastCukor, true);
            }

            // The span comes from General.getIntervalDays. With a single reading, first and last
            // are the same date, so this path is only taken with two or more readings.
            if (General.getIntervalDays(firstCukor.getDatum(), lastCukor.getDatum()) > 2) { //zobraz rangebar ak je rozsah hodnot
                setEnableRB(true);
                setRangeBar(firstCukor.getDatum(), lastCukor.getDatum());
            }
            else {
                // Only the bar itself is disabled here; the date labels keep whatever visibility
                // they had.
                view.findViewById(R.id.rangeBar).setEnabled(false);
                if (lineChartView.isEnabled()) {
                    // This check skips drawing when there is a single reading, because the chart
                    // was disabled for that case.
                    setChart(firstCukor.getDatum(), lastCukor.getDatum());
                }
            }
        } else {
            setEnableRB(false);
            lineChartView.setEnabled(false);

            setAverageCukor(null, null, casMerania, false);
            setLastCukor(null, false);

            Toast.makeText(mainActivity, getString(R.string.grafMin2Hodnoty), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The labels are made INVISIBLE rather than GONE, so the layout keeps their space while the
     * bar is off.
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
     * Builds one tick per day from 0 to the interval and places the pins at both ends, so the full
     * span starts out selected. Example: an interval of 5 gives ticks 0 to 5 with pins at 0 and 5.
     */
    private void setRangeBar(Date firstDate, Date lastDate) {
        leftTv.setText(General.dateToString(firstDate));
        rightTv.setText(General.dateToString(lastDate));

        int interval =  General.getIntervalDays(firstDate, lastDate);

        rangeBar.setTickStart(0);
        rangeBar.setTickInterval(1);
        rangeBar.setTickEnd(interval);
        rangeBar.setRangePinsByIndices(0, interval);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_suggest, menu);

        // This runs again each time setAverageCukor calls invalidateOptionsMenu, so the item
        // follows the latest stav.
        if (stav == Cukor.STAV.ZIADNY) {
            menu.findItem(R.id.suggest).setVisible(false);
        }
        else {
            menu.findItem(R.id.suggest).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button pops this fragment off the back stack.
                getFragmentManager().popBackStack();
                return true;
            case R.id.suggest:
                // Each rating opens a dialog with its own text. ZIADNY has no case and falls
                // through to the final return false.
                switch (stav) {
                    case NORMALNY:
                        General.showUpozornenie(mainActivity, getString(R.string.odporucanieCukorNormal), getString(R.string.odporucanie));
                        return false;
                    case VYSSI:
                        General.showUpozornenie(mainActivity, getString(R.string.odporucanieCukorVyssi), getString(R.string.odporucanie));
                        return false;
                    case ST1:
                        General.showUpozornenie(mainActivity, getString(R.string.odporucanieCukor1st), getString(R.string.odporucanie));
                        return false;
                }
        }
        return false;
    }


    /**
     * X positions are 1-based positions in the result list, not times, so readings are evenly
     * spaced whatever the gaps between them; the date-time shows only in the axis labels. Example:
     * three readings go to x 1, 2 and 3.
     */
    private void setChart(Date startDate, Date endDate) {
        List<Line> lines = new ArrayList<Line>();
        List<PointValue> values = new ArrayList<PointValue>();
        List<PointValue> graniceValues = new ArrayList<PointValue>();
        List<PointValue> graniceValuesTrans = new ArrayList<PointValue>();
        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        int i = 1;

        List<Cukor> items = cukry.getCukry(startDate, endDate, casMerania);

        float hladinaNorma;
        // These bounds equal the lower limit of VYSSI in setResultCukor, so the band drawn below
        // the value marks the normal rating for the series.
        if (casMerania == Cukor.CAS_MERANIA.PRED_JEDLOM) hladinaNorma = 5.6F;
        else hladinaNorma = 7.6F;

        for (Cukor cukor : items) {
            // Values are rounded to one decimal for plotting; the formatter below also prints one
            // decimal.
            values.add(new PointValue(i, General.round(cukor.getCukor(),1)));
            // A flat line at the limit, with one point per reading so it spans the same x range as
            // the data.
            graniceValues.add(new PointValue(i, hladinaNorma));
            // A second flat line sits 0.6 below the limit and is drawn fully transparent below.
            graniceValuesTrans.add(new PointValue(i, hladinaNorma - 0.6F));
            axisValues.add(new AxisValue(i).setLabel(General.dateTimeToStringTv(cukor.getDatum())));
            i++;
        }

        Line line = new Line(values); //normalne hodnoty
        line.setColor(getResources().getColor(R.color.orange));
        line.setHasPoints(true);//body
        line.setHasLabels(true);//hodnoty bodov
        line.setFilled(false);
        line.setStrokeWidth(1);
        line.setFormatter(new SimpleLineChartValueFormatter(1));
        lines.add(line);

        line = new Line(graniceValues); //horna hranica
        line.setColor(getResources().getColor(R.color.greenTrans));
        line.setHasPoints(false);//body
        line.setHasLabels(false);//hodnoty bodov
        line.setStrokeWidth(0);
        // Filling this line shades the area under the limit in a translucent colour.
        line.setFilled(true);
        lines.add(line);

        line = new Line(graniceValuesTrans); //transparentna
        line.setColor(Color.TRANSPARENT);
        line.setHasPoints(false);//body
        line.setHasLabels(false);//hodnoty bodov
        line.setStrokeWidth(0);
        lines.add(line);

        LineChartData data = new LineChartData(lines);

        Axis axis = new Axis(axisValues);
        axis.setTextColor(getResources().getColor(R.color.blackText));
        axis.setHasLines(true);
        axis.setHasTiltedLabels(true);
        // Caps the space reserved for each tilted bottom label at 11 characters.
        axis.setMaxLabelChars(11);
        data.setAxisXBottom(axis);

        axis = new Axis();
        axis.setTextColor(getResources().getColor(R.color.blackText));
        axis.setHasLines(false);
        axis.setHasTiltedLabels(true);
        axis.setMaxLabelChars(3);
        data.setAxisYLeft(axis);

        // Only horizontal zoom is allowed, so the value scale stays fixed while the user zooms
        // across readings.
        lineChartView.setZoomType(ZoomType.HORIZONTAL);
        lineChartView.setLineChartData(data);

    }

    /**
     * The casMerania parameter shadows the field; callers pass the field. When exist is false, or
     * no average is found, the average text is cleared, its rating is hidden and stav becomes
     * ZIADNY. Both paths rebuild the options menu so the suggestion item matches stav.
     */
    private void setAverageCukor(Date startDate, Date endDate, Cukor.CAS_MERANIA casMerania, boolean exist) {
        if (exist) {
            Cukor cukor = cukry.getAverage(startDate, endDate, casMerania);
            if (cukor != null) {
                TextView tvAverage = view.findViewById(R.id.averageTv);

                tvAverage.setText(formatCukor(cukor));

                stav = setResultCukor(view, mainActivity, R.id.averageTextTv, R.id.averageSmili, cukor, casMerania);

                mainActivity.invalidateOptionsMenu();
            } else {
                // The null result is handled by calling this method again with exist false, which
                // clears the display.
                setAverageCukor(startDate, endDate, casMerania, false);
            }
        } else {
            TextView tvAverage = view.findViewById(R.id.averageTv);

            tvAverage.setText("");

            view.findViewById(R.id.averageTextTv).setVisibility(View.GONE);
            view.findViewById(R.id.averageSmili).setVisibility(View.GONE);

            stav = Cukor.STAV.ZIADNY;

            mainActivity.invalidateOptionsMenu();
        }
    }

    /**
     * Unlike setAverageCukor, this never changes stav. With exist true and a null reading it
     * leaves the views untouched.
     */
    private void setLastCukor(Cukor cukor, boolean exist) {
        if (exist) {
            if (cukor != null) {
                TextView tvLast = view.findViewById(R.id.lastTv);

                tvLast.setText(formatCukor(cukor));

                setResultCukor(view, mainActivity, R.id.lastTextTv, R.id.lastSmily, cukor, casMerania);
            }
        } else {
            TextView tvLast = view.findViewById(R.id.lastTv);

            tvLast.setText("");

            view.findViewById(R.id.lastTextTv).setVisibility(View.GONE);
            view.findViewById(R.id.lastSmily).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the rating text, colour and icon for one reading and returns its rating. Before a
     * meal, values below 5.6 are NORMALNY, from 5.6 up to 7 are VYSSI, and 7 or more are ST1.
     * After a meal, the limits are 7.6 and 9. Example: 6.2 is VYSSI before a meal but NORMALNY
     * after one. It is public and static, so it needs the root view that holds both ids.
     */
    public static Cukor.STAV setResultCukor(View view, Context contx, int idTv, int idIv, Cukor cukor, Cukor.CAS_MERANIA casMerania) {
        TextView textView = view.findViewById(idTv);
        ImageView imageView = view.findViewById(idIv);

        // The views are made visible first because the clearing paths hide them with GONE.
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);

        switch (casMerania) {
            case PRED_JEDLOM:
                if (cukor.getCukor() < 5.6) {
                    textView.setText(contx.getString(R.string.normalnyCukor));
                    textView.setTextColor(contx.getResources().getColor(R.color.veryGood));
                    imageView.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_very_good));

                    return Cukor.STAV.NORMALNY;
                } else if (cukor.getCukor() >= 5.6 && cukor.getCukor() < 7) {
                    textView.setText(contx.getString(R.string.lahkoZvysenyCukor));
                    textView.setTextColor(contx.getResources().getColor(R.color.good));
                    imageView.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_good));

                    return Cukor.STAV.VYSSI;
                } else if (cukor.getCukor() >= 7) {
                    textView.setText(contx.getString(R.string.cukrovka1stCukor));
                    textView.setTextColor(contx.getResources().getColor(R.color.bad));
                    imageView.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_bad));

                    return Cukor.STAV.ST1;
                }
                else {
                    // Reached only when the value compares false against every bound, as NaN does;
                    // the rating views are then hidden.
                    textView.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                }
                break;
            case PO_JEDLE:
                if (cukor.getCukor() < 7.6) {
                    textView.setText(contx.getString(R.string.normalnyCukor));
                    textView.setTextColor(contx.getResources().getColor(R.color.veryGood));
                    imageView.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_very_good));

                    return Cukor.STAV.NORMALNY;
                } else if (cukor.getCukor() >= 7.6 && cukor.getCukor() < 9) {
                    textView.setText(contx.getString(R.string.lahkoZvysenyCukor));
                    textView.setTextColor(contx.getResources().getColor(R.color.good));
                    imageView.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_good));

                    return Cukor.STAV.VYSSI;
                } else if (cukor.getCukor() >= 9) {
                    textView.setText(contx.getString(R.string.cukrovka1stCukor));
                    textView.setTextColor(contx.getResources().getColor(R.color.bad));
                    imageView.setImageDrawable(ContextCompat.getDrawable(contx, R.drawable.ic_bad));

                    return Cukor.STAV.ST1;
                }
                else {
                    textView.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                }
                break;
        }

        // ZIADNY is returned only when no bound matched.
        return Cukor.STAV.ZIADNY;
    }

    /**
     * Appends the unit, after a space, to the number text produced by
     * General.doubleToStringWithoutZeros.
     */
    private String formatCukor(Cukor cukor) {
        String result = "";

        result = General.doubleToStringWithoutZeros(cukor.getCukor());

        result += " mmol/l";

        return result;
    }
}
