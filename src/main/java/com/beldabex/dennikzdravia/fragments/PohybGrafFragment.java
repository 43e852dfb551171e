/*
 * Shows the burned-calorie records of the current movement log as a line chart, along with the
 * latest value, the average and the total for a date window. onCreateView takes the record set and
 * profile from MainActivity, fills the text views for the full span, and draws the chart only when
 * there are at least two records. When the span is longer than two days a range bar is set up, and
 * moving its pins recomputes the window and redraws the chart and both summaries through setChart,
 * setAverageKalorie and setCelkomKalorie. Those helpers read the view, record set and profile
 * fields, so they must run only after onCreateView has assigned them.
 */
package com.beldabex.dennikzdravia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.appyvet.rangebar.RangeBar;
import com.beldabex.dennikzdravia.General;
import com.beldabex.dennikzdravia.MainActivity;
import com.beldabex.dennikzdravia.R;
import com.beldabex.dennikzdravia.objekty.Profil;
import com.beldabex.dennikzdravia.objekty.SpalKaloMerania;
import com.beldabex.dennikzdravia.objekty.SpaleneKalorie;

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

public class PohybGrafFragment extends Fragment {
    private MainActivity mainActivity;
    private LineChartView lineChartView;
    private View view;

    /**
     * Record set shared by every helper: assigned in onCreateView, filtered by date in setChart
     * and summarised by getAverage and getCelkovy.
     */
    private SpalKaloMerania spalKaloMerania;
    /**
     * Passed to each record's getSpaleneKalorie, so every calorie figure shown depends on this
     * profile.
     */
    private Profil profil;

    public PohybGrafFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pohyb_graf, container, false);

        mainActivity = (MainActivity) getActivity();
        spalKaloMerania = mainActivity.pohyb.getSpalKaloMerania();
        profil = mainActivity.profil;
        // The first and last records bound the initial window; if either is null, the final else
        // branch disables the controls and fills in nothing.
        SpaleneKalorie spaleneKalorieFirst = spalKaloMerania.getFirst();
        SpaleneKalorie spaleneKalorieLast = spalKaloMerania.getLast();

        lineChartView = (LineChartView) view.findViewById(R.id.chart);

        if (spaleneKalorieFirst != null && spaleneKalorieLast != null) {
            // A single record cannot form a line, so the chart and range bar are disabled and a
            // toast is shown, while the latest, average and total values are still filled in.
            if (spalKaloMerania.getSpaleneKalorie().size() == 1) {
                view.findViewById(R.id.rangeBar).setEnabled(false);

                lineChartView.setEnabled(false);
                ((TextView) view.findViewById(R.id.lastTv)).setText(formatKalorie(spaleneKalorieLast.getSpaleneKalorie(profil)));
                setAverageKalorie(spaleneKalorieFirst.getDatum(), spaleneKalorieLast.getDatum());
                setCelkomKalorie(spaleneKalorieFirst.getDatum(), spaleneKalorieLast.getDatum());
                Toast.makeText(mainActivity, getString(R.string.grafMin2Hodnoty), Toast.LENGTH_LONG).show();
            } else {
                ((TextView) view.findViewById(R.id.lastTv)).setText(formatKalorie(spaleneKalorieLast.getSpaleneKalorie(profil)));
                setAverageKalorie(spaleneKalorieFirst.getDatum(), spaleneKalorieLast.getDatum());
                setCelkomKalorie(spaleneKalorieFirst.getDatum(), spaleneKalorieLast.getDatum());
                setChart(spaleneKalorieFirst.getDatum(), spaleneKalorieLast.getDatum());
            }

            // The range bar is wired only for spans over two days; shorter spans leave it disabled
            // whichever branch ran above.
            if (General.getIntervalDays(spaleneKalorieFirst.getDatum(), spaleneKalorieLast.getDatum()) > 2) {
                setRangeBar(spaleneKalorieFirst.getDatum(), spaleneKalorieLast.getDatum());
            } else {
                view.findViewById(R.id.rangeBar).setEnabled(false);
            }
            mainActivity.setActionBar(R.string.pohyb);
            // The options menu is enabled only when data exists, which lets onOptionsItemSelected
            // handle the home button.
            setHasOptionsMenu(true);
        } else {
            view.findViewById(R.id.rangeBar).setEnabled(false);
            lineChartView.setEnabled(false);
            Toast.makeText(mainActivity, getString(R.string.grafMin2Hodnoty), Toast.LENGTH_LONG).show();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setRangeBar(final Date firstDate, Date lastDate) {
        final RangeBar rangeBar = (RangeBar) view.findViewById(R.id.rangeBar);

        final TextView leftTv = (TextView) view.findViewById(R.id.leftTv);
        leftTv.setText(General.dateToString(firstDate));

        final TextView rightTv = (TextView) view.findViewById(R.id.rightTv);
        rightTv.setText(General.dateToString(lastDate));

        // One tick per day: pin indices 0..interval are day offsets counted from firstDate.
        final int interval = General.getIntervalDays(firstDate, lastDate);

        rangeBar.setTickStart(0);
        rangeBar.setTickInterval(1);
        rangeBar.setTickEnd(interval);
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Left bound is firstDate moved to midnight, then leftPinIndex days forward; for
                // example, a first record at 3 March 14:20 with leftPinIndex 2 gives 5 March
                // 00:00:00.
                Calendar cal = Calendar.getInstance();
                cal.setTime(firstDate);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                cal.add(Calendar.DAY_OF_MONTH, leftPinIndex);
                leftTv.setText(General.dateToString(cal));
                Date datumOd = new Date(cal.getTimeInMillis());

                // Right bound is the midnight after the right pin's day minus one second, so that
                // whole day is included; rightPinIndex 4 from 3 March gives 8 March 00:00 minus 1
                // s, which is 7 March 23:59:59.
                cal.setTime(firstDate);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                cal.add(Calendar.DAY_OF_MONTH, rightPinIndex + 1);
                Date datumDo = new Date(cal.getTimeInMillis() - 1000);
                rightTv.setText(General.dateToString(datumDo));
                // The chart, average and total are all recomputed for the same inclusive window.
                setChart(datumOd, datumDo);

                setAverageKalorie(datumOd, datumDo);
                setCelkomKalorie(datumOd, datumDo);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Home pops this fragment off the back stack; any other item returns false so it is
            // passed on.
            case android.R.id.home:
                getFragmentManager().popBackStack();
                result = true;
                break;
        }

        return result;
    }

    private void setChart(Date datumOd, Date datumDo) {
        List<Line> lines = new ArrayList<>();
        List<PointValue> values = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();

        // X positions are consecutive counters 1, 2, 3 for the records inside the window, not
        // dates, so points are evenly spaced whatever the gaps between measurement days; the date
        // text lives only in the matching axis labels.
        int hodnotaDatum = 1;
        for (SpaleneKalorie spaleneKalorie : spalKaloMerania.getSpaleneKalorie()) {
            // Both bounds are inclusive, compared in milliseconds.
            if (spaleneKalorie.getDatum().getTime() >= datumOd.getTime() && spaleneKalorie.getDatum().getTime() <= datumDo.getTime()) {
                values.add(new PointValue(hodnotaDatum, General.round(spaleneKalorie.getSpaleneKalorie(profil), 1)));
                axisValues.add(new AxisValue(hodnotaDatum).setLabel(General.dateTimeToStringTv(spaleneKalorie.getDatum())));
                hodnotaDatum++;
            }
        }

        Line line = new Line(values);
        line.setColor(getResources().getColor(R.color.orange));
        line.setHasPoints(true);
        line.setHasLabels(true);
        line.setFilled(false);
        line.setStrokeWidth(1);
        // Each point's label is replaced by its Y value without trailing zeros, and the helper
        // then writes that label into the chart's char buffer and returns the character count it
        // reports.
        line.setFormatter(new LineChartValueFormatter() {
            @Override
            public int formatChartValue(char[] formattedValue, PointValue value) {
                ValueFormatterHelper valueFormatterHelper = new ValueFormatterHelper();
                value.setLabel(General.doubleToStringWithoutZeros(value.getY()));

                return valueFormatterHelper.formatFloatValueWithPrependedAndAppendedText(formattedValue, value.getY(), value.getLabelAsChars());
            }
        });
        lines.add(line);

        LineChartData lineChartData = new LineChartData(lines);

        Axis axisX = new Axis(axisValues);
        axisX.setTextColor(getResources().getColor(R.color.blackText));
        axisX.setHasLines(true);
        axisX.setHasTiltedLabels(true);
        // Eleven characters leave room for the date labels on X, while Y labels are capped at
        // four.
        axisX.setMaxLabelChars(11);
        lineChartData.setAxisXBottom(axisX);

        Axis axisY = new Axis();
        axisY.setTextColor(getResources().getColor(R.color.blackText));
        axisY.setHasLines(false);
        axisY.setHasTiltedLabels(true);
        axisY.setMaxLabelChars(4);
        lineChartData.setAxisYLeft(axisY);

        // Zooming is limited to the X axis, so the calorie scale stays fixed while moving through
        // dates.
        lineChartView.setZoomType(ZoomType.HORIZONTAL);
        lineChartView.setLineChartData(lineChartData);
    }

    private void setAverageKalorie(Date datumOd, Date datumDo) {
        double averageKalorie = spalKaloMerania.getAverage(datumOd, datumDo);
        ((TextView) view.findViewById(R.id.averageTv)).setText(formatKalorie(averageKalorie));
    }

    private void setCelkomKalorie(Date datumOd, Date datumDo) {
        double celkomKalorie = spalKaloMerania.getCelkovy(datumOd, datumDo);
        ((TextView) view.findViewById(R.id.celkomTv)).setText(formatKalorie(celkomKalorie));
    }

    /**
     * Shared by the latest, average and total views: the value without trailing zeros plus a "
     * cal" suffix.
     */
    private String formatKalorie(double value) {
        return General.doubleToStringWithoutZeros(value) + " cal";
    }

}
