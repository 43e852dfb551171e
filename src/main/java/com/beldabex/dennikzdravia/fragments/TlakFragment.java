/*
 * Shows a blood-pressure screen: the latest reading, an average with a status label and icon, a
 * line chart of the readings, and a day-based range bar that narrows the average and the chart to
 * chosen days. onCreateView reads the shared reading list from MainActivity and then fills the
 * text fields, the chart and the range bar in turn. Each range-bar change rebuilds the chart and
 * the average for the chosen days. setAverageTlak stores the average's status in stav, and the
 * suggestion menu item later reads stav to pick which advice to show.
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
import com.beldabex.dennikzdravia.objekty.Tlak;
import com.beldabex.dennikzdravia.objekty.Tlaky;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

public class TlakFragment extends Fragment {

    /**
     * Root of the inflated layout; every later findViewById goes through it, so it must be set in
     * onCreateView before any other method runs.
     */
    private View view;
    private MainActivity mainActivity;
    /**
     * Shared reading list owned by MainActivity; this fragment only reads from it.
     */
    private Tlaky tlaky;
    private LineChartView lineChartView;
    /**
     * Status of the current average, replaced on every setAverageTlak call; ZIADNY makes the
     * suggestion item do nothing.
     */
    private Tlak.STAV stav  = Tlak.STAV.ZIADNY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_tlak, container, false);
        mainActivity = (MainActivity) getActivity();
        tlaky = mainActivity.tlaky;
        final Tlak first = tlaky.getFirst();
        final Tlak last = tlaky.getLast();
        lineChartView = (LineChartView) view.findViewById(R.id.chart);

        // A null first or last reading is treated as an empty list: the screen is left blank and
        // the method returns early, so no action-bar title or options menu is set up.
        if (first == null || last == null){
            view.findViewById(R.id.rangeBar).setEnabled(false);
            lineChartView.setEnabled(false);
            Toast.makeText(mainActivity, getString(R.string.grafMin2Hodnoty), Toast.LENGTH_LONG).show();
            return view;
        }

        // A single reading cannot make a line, so the chart stays off, but the last and average
        // values are still shown and the user is told at least two values are needed.
        if (tlaky.getTlaky().size() == 1){
            view.findViewById(R.id.rangeBar).setEnabled(false);
            lineChartView.setEnabled(false);
            setLastTlak(last);
            setAverageTlak(first.getDatum(), last.getDatum());
            Toast.makeText(mainActivity, getString(R.string.grafMin2Hodnoty), Toast.LENGTH_LONG).show();
        }else {
            setLastTlak(last);
            setAverageTlak(first.getDatum(), last.getDatum());
            setChart(first.getDatum(), last.getDatum());
        }

        // The range bar appears only when the readings span more than two days; shorter spans
        // leave it disabled and the full-span chart unchanged.
        if (General.getIntervalDays(first.getDatum(),last.getDatum()) > 2)
            setRangeBar(first.getDatum(), last.getDatum());
        else view.findViewById(R.id.rangeBar).setEnabled(false);

        mainActivity.setActionBar(R.string.krvnyTlak);
        //this will set that this fragment can call onCreateOptionsMenu
        setHasOptionsMenu(true);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets up one tick per day from 0 to the number of days between the first and last reading, so
     * a pin index is a day offset from firstDate.
     */
    private void setRangeBar(final Date firstDate, final Date lastDate){
        RangeBar rangeBar = (RangeBar) view.findViewById(R.id.rangeBar);
        final TextView leftTv = (TextView) view.findViewById(R.id.leftTv);
        leftTv.setText(General.dateToString(firstDate));
        final TextView rightTv = (TextView) view.findViewById(R.id.rightTv);
        rightTv.setText(General.dateToString(lastDate));
        int interval = General.getIntervalDays(firstDate, lastDate);


        rangeBar.setTickStart(0f);
        rangeBar.setTickInterval(1f);
        rangeBar.setTickEnd(interval);
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                              String leftPinValue, String rightPinValue) {

                // The start is the left pin's day at midnight. For example, with the first reading
                // on day D at 14:30 and leftPinIndex 2, the time is reset to 00:00:00.000 on day D
                // and then moved two days ahead to day D+2.
                Calendar cal = Calendar.getInstance();
                cal.setTime(firstDate);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                cal.add(Calendar.DATE, leftPinIndex);
                leftTv.setText(General.dateToString(cal));

                Date start = new Date(cal.getTimeInMillis());
                // The calendar is reset from firstDate again because it was already moved for the
                // start date.
                cal.setTime(firstDate);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                // The end is midnight after the right pin's day, minus one second. With
                // rightPinIndex 4 that is 00:00 on day D+5 minus 1000 ms, which gives 23:59:59 on
                // day D+4, so all readings from that day are included.
                cal.add(Calendar.DATE, rightPinIndex+1);
                Date end = new Date(cal.getTimeInMillis()-1000); // zrátané aby sa nezobrazil aj prvý deň ďalšieho dňa
                rightTv.setText(General.dateToString(end));

                // Both the chart and the average use the same day window, so the stav used by the
                // suggestion menu follows the chosen range.
                setChart(start, end);
                setAverageTlak(start, end);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu items for use in the action bar
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_suggest, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        boolean result = false;
        switch (item.getItemId()) {
            // The advice shown depends on the status of the current average and not the last
            // reading. This branch returns false even after it shows a dialog.
            case R.id.suggest:
                switch (stav){
                    case ZIADNY: break;
                    case NIZKY:
                        General.showUpozornenie(mainActivity, getString(R.string.odporucanieNizkyTlak), getString(R.string.odporucanie));
                        break;
                    case NORMALNY:
                        General.showUpozornenie(mainActivity, getString(R.string.odporucanieNormalnyTlak), getString(R.string.odporucanie));
                        break;
                    case HRANICNY:
                        General.showUpozornenie(mainActivity, getString(R.string.odporucanieHranicnyTlak), getString(R.string.odporucanie));
                        break;
                    case VYSOKY:
                        General.showUpozornenie(mainActivity, getString(R.string.odporucanieVysokyTlak), getString(R.string.odporucanie));
                        break;
                }
                return result;

            case android.R.id.home:
                // The Up button leaves this screen by popping the fragment back stack.
                getFragmentManager().popBackStack();
                return true;

            default:
                return result;
        }
    }


    /**
     * Plots every reading whose time falls in [start, end], with both ends included, as systolic
     * and diastolic lines plus fixed reference lines. The X values are a running count, so points
     * are evenly spaced whatever the time gap between readings. Each point gets a date-time label.
     */
    private void setChart(Date start, Date end){

        List<Line> lines = new ArrayList<>();
        List<PointValue> horny = new ArrayList<>();
        List<PointValue> dolny = new ArrayList<>();
        List<PointValue> hornaHladina = new ArrayList<>();
        List<PointValue> dolnaHladina = new ArrayList<>();
        List<PointValue> transparent = new ArrayList<>();
        List<PointValue> transparent2 = new ArrayList<>();
        List<AxisValue> xAxisValues = new ArrayList<>();

        // The counter starts at 1 and grows only for readings that pass the filter, so all six
        // lists stay the same length and keep matching X values.
        int x = 1;
        for (Tlak item: tlaky.getTlaky()) {
            if (item.getDatum().getTime() >= start.getTime() && item.getDatum().getTime() <= end.getTime()) {
                horny.add(new PointValue(x, item.getHorny()));
                dolny.add(new PointValue(x, item.getDolny()));
                // Constant reference values (120 and 80) are added at every plotted X so the
                // reference lines run across the whole visible series.
                hornaHladina.add(new PointValue(x, 120));
                dolnaHladina.add(new PointValue(x, 80));
                transparent.add(new PointValue(x, 65));
                transparent2.add(new PointValue(x, 125));
                xAxisValues.add(new AxisValue(x).setLabel(General.dateTimeToStringTv(item.getDatum())));
                x++;
            }
        }

        Line lineSys = new Line(horny);
        lineSys.setColor(getResources().getColor(R.color.orange));
        lineSys.setHasPoints(true);
        lineSys.setHasLabels(true);
        lineSys.setFilled(false);
        lineSys.setStrokeWidth(1);
        lines.add(lineSys);

        Line lineDia = new Line(dolny);
        lineDia.setColor(getResources().getColor(R.color.green));
        lineDia.setHasPoints(true);
        lineDia.setHasLabels(true);
        lineDia.setStrokeWidth(1);
        lines.add(lineDia);

        // The reference lines for 120 and 80 are drawn as range lines with range values 110 and
        // 70, in translucent colours, with no stroke, points or labels.
        Line lineAreaTop = new Line(hornaHladina);
        lineAreaTop.setColor(getResources().getColor(R.color.orangeTrans));
        lineAreaTop.setHasPoints(false);
        lineAreaTop.setHasLabels(false);
        lineAreaTop.setStrokeWidth(0);
        lineAreaTop.setIsRange(true);
        lineAreaTop.setRangeValue(110);
        lines.add(lineAreaTop);

        Line lineAreaBottom = new Line(dolnaHladina);
        lineAreaBottom.setColor(getResources().getColor(R.color.greenTrans));
        lineAreaBottom.setHasPoints(false);
        lineAreaBottom.setHasLabels(false);
        lineAreaBottom.setStrokeWidth(0);
        lineAreaBottom.setIsRange(true);
        lineAreaBottom.setRangeValue(70);
        lines.add(lineAreaBottom);

        // The two transparent lines at 65 and 125 cannot be seen, but they still count when the
        // chart works out its vertical extent. This keeps the Y range at least 65 to 125 even when
        // every reading lies inside a narrower band.
        Line lineTransparent1 = new Line(transparent);
        lineTransparent1.setColor(Color.TRANSPARENT);
        lineTransparent1.setHasPoints(false);
        lineTransparent1.setHasLabels(false);
        lineTransparent1.setStrokeWidth(0);
        lines.add(lineTransparent1);

        Line lineTransparent2 = new Line(transparent2);
        lineTransparent2.setColor(Color.TRANSPARENT);
        lineTransparent2.setHasPoints(false);
        lineTransparent2.setHasLabels(false);
        lineTransparent2.setStrokeWidth(0);
        lines.add(lineTransparent2);

        LineChartData data = new LineChartData(lines);

        Axis xAxis = new Axis(xAxisValues);
        xAxis.setTextColor(getResources().getColor(R.color.blackText));
        xAxis.setHasLines(true);
        xAxis.setHasTiltedLabels(true);
        // Long date-time labels are tilted and given room for up to 11 characters so neighbouring
        // labels do not overlap as much.
        xAxis.setMaxLabelChars(11);
        data.setAxisXBottom(xAxis);

        Axis yAxis = new Axis();
        yAxis.setTextColor(getResources().getColor(R.color.blackText));
        yAxis.setHasLines(false);
        yAxis.setHasTiltedLabels(true);
        yAxis.setMaxLabelChars(3);
        data.setAxisYLeft(yAxis);

        // Zoom is horizontal only, so the user can spread out crowded points while the Y range
        // stays fixed.
        lineChartView.setZoomType(ZoomType.HORIZONTAL);
        lineChartView.setLineChartData(data);
    }

    /**
     * Shows the average for [start, end] and updates stav. The options menu is then invalidated
     * after both outcomes so the action bar is rebuilt with the new state.
     */
    private void setAverageTlak(Date start, Date end){
        Tlak avg = tlaky.getAverage(start, end);

        if (avg != null){
            TextView textView = (TextView) view.findViewById(R.id.averageTv);
            textView.setText(formatTlak(avg));
            stav = setResultTlak(view, mainActivity, R.id.averageTextTv, R.id.averageSmili, avg);
            mainActivity.invalidateOptionsMenu();
        }else {
            ((TextView) view.findViewById(R.id.averageTv)).setText("");
            view.findViewById(R.id.averageTextTv).setVisibility(View.GONE);
            view.findViewById(R.id.averageSmili).setVisibility(View.GONE);
            stav = Tlak.STAV.ZIADNY;
            mainActivity.invalidateOptionsMenu();
        }
    }

    private void setLastTlak(Tlak last){

        TextView lastTv = (TextView) view.findViewById(R.id.lastTv);
        lastTv.setText(formatTlak(last));
        // The status returned here is dropped, so the last reading never changes stav.
        setResultTlak(view, mainActivity, R.id.lastTextTv, R.id.lastSmily, last);
    }

    /**
     * Classifies a reading by its systolic value alone, sets the matching text, colour and icon on
     * the given views, and returns the status. The diastolic value plays no part. For example,
     * 135/95 falls in 121 to 139 and gives HRANICNY. Being static, it can fill any layout that has
     * these two view ids.
     */
    public static Tlak.STAV setResultTlak(View view, Context contx, int idTv, int idIv, Tlak tlak){
        TextView tv = (TextView) view.findViewById(idTv);
        ImageView iv = (ImageView) view.findViewById(idIv);

        // Both views are made visible first because an earlier call may have hidden them.
        tv.setVisibility(View.VISIBLE);
        iv.setVisibility(View.VISIBLE);
        Tlak.STAV stav = null;

        // The ranges are checked in order. A systolic value of exactly 90 matches this normal
        // branch first, so the later low branch only catches values below 90.
        if (tlak.getHorny() >= 90 && tlak.getHorny() <=120 ){
            tv.setText(contx.getString(R.string.normalnyTlak));
            tv.setTextColor(contx.getResources().getColor(R.color.veryGood));
            iv.setImageDrawable(ContextCompat.getDrawable(contx,R.drawable.ic_very_good));
            stav = Tlak.STAV.NORMALNY;

        }else if (tlak.getHorny() >= 121 && tlak.getHorny() <= 139){

            tv.setText(contx.getString(R.string.tlakVysoky1st));
            tv.setTextColor(contx.getResources().getColor(R.color.good));
            iv.setImageDrawable(ContextCompat.getDrawable(contx,R.drawable.ic_good));
            stav = Tlak.STAV.HRANICNY;

        }else if (tlak.getHorny() >= 140 && tlak.getHorny() <= 159){

            tv.setText(contx.getString(R.string.tlakVysoky2st));
            tv.setTextColor(contx.getResources().getColor(R.color.medium));
            iv.setImageDrawable(ContextCompat.getDrawable(contx,R.drawable.ic_medium));
            stav = Tlak.STAV.VYSOKY;

        }else if (tlak.getHorny() >= 160){

            tv.setText(contx.getString(R.string.tlakVysoky3st));
            tv.setTextColor(contx.getResources().getColor(R.color.bad));
            iv.setImageDrawable(ContextCompat.getDrawable(contx,R.drawable.ic_bad));
            stav = Tlak.STAV.VYSOKY;

        }else if (tlak.getHorny() <= 90 ){
            tv.setText(contx.getString(R.string.tlakNizky));
            tv.setTextColor(contx.getResources().getColor(R.color.bad));
            iv.setImageDrawable(ContextCompat.getDrawable(contx,R.drawable.ic_bad));
            stav = Tlak.STAV.NIZKY;

        }else {
            tv.setVisibility(View.INVISIBLE);
            iv.setVisibility(View.INVISIBLE);
            stav = Tlak.STAV.ZIADNY;

        }
        return stav;
    }

    /**
     * Builds the display string from systolic then diastolic, for example 135 and 85 become
     * "135/85 mmHg".
     */
    private String formatTlak(Tlak tlak){
        return tlak.getHorny() + "/"+ tlak.getDolny() + " mmHg";
    }
}
