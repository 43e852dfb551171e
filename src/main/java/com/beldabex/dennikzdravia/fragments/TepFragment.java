/*
 * Shows the beats-per-minute records of one selected activity as a line chart, with the last
 * value, the average for a date window and a rating of both. onCreateView takes the record store
 * from MainActivity, selects ODDYCH, wires the range bar and the four activity tiles, then calls
 * aktivitaOnClick. That method reloads the first and last record and decides what is enabled. The
 * range bar listener turns pin indices into a day window counted from startTime, and from that
 * window redraws the chart and the average. setAverageTep stores the average's rating in stav, and
 * onCreateOptionsMenu reads stav whenever invalidateOptionsMenu rebuilds the menu.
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
import com.beldabex.dennikzdravia.objekty.Profil;
import com.beldabex.dennikzdravia.objekty.Tep;
import com.beldabex.dennikzdravia.objekty.Tepy;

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

public class TepFragment extends Fragment {
    private View v;
    private MainActivity mainActivity;
    /**
     * Epoch milliseconds of the first record for the current aktivita, used by the range bar
     * listener as day zero. It is overwritten only when a first record exists, so with no records
     * it keeps its earlier value, or 0.
     */
    private long startTime = 0L;

    private Tepy tepy;
    /**
     * First and last record for aktivita, reloaded on every activity change; setLastTep reads end,
     * so end must be loaded before it is called.
     */
    private Tep start;
    private Tep end;

    private TextView leftTv;
    private TextView rightTv;
    private LineChartView lineChartView;
    private RangeBar rangeBar;

    /**
     * Currently selected activity; it must be set before aktivitaOnClick runs, which is why
     * onCreateView assigns ODDYCH before the first call.
     */
    private Tep.AKTIVITA aktivita;
    /**
     * Rating of the current average, where ZIADNY means there is none to act on;
     * onCreateOptionsMenu uses it to enable or disable the suggest item.
     */
    private Tep.STAV stav = Tep.STAV.ZIADNY;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view and every view looked up below must exist before aktivitaOnClick runs, since it
        // writes to the labels, the chart and the range bar.
        v = inflater.inflate(R.layout.fragment_tep, container, false);

        mainActivity = ((MainActivity) getActivity());

        // Records are read through the activity's field; every query below filters this store by
        // date window and aktivita.
        tepy = mainActivity.tepy;

        aktivita = Tep.AKTIVITA.ODDYCH;

        leftTv = (TextView) v.findViewById(R.id.leftTv);
        rightTv = (TextView) v.findViewById(R.id.rightTv);

        lineChartView = (LineChartView) v.findViewById(R.id.chart);

        rangeBar = (RangeBar) v.findViewById(R.id.rangeBar);
        // Rebuilds the day window from the pin indices. Example: pins 0 and 3 give the start
        // record's day at 00:00:00 through three days later at 23:59:59, and the chart and average
        // follow that window.
        rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startTime);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // The time of day is cleared down to the millisecond. Example: a start record at
                // 10:15:30 with leftPinIndex 2 gives two days later at 00:00:00.
                calendar.add(Calendar.DATE, leftPinIndex);

                leftTv.setText(General.dateToString(calendar));

                Date firstDate = new Date(calendar.getTimeInMillis());

                // The same Calendar is reused, so it is reset to startTime and its time of day
                // cleared again before the right pin offset is added.
                calendar.setTimeInMillis(startTime);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.add(Calendar.DATE, rightPinIndex + 1);

                // Going one day past the right pin and subtracting 1000 ms gives 23:59:59 of the
                // right pin's day, so records anywhere on that day fall inside the window.
                Date lastDate = new Date(calendar.getTimeInMillis() - 1000L);

                rightTv.setText(General.dateToString(lastDate));

                // setAverageTep also updates stav and invalidates the menu, so moving a pin can
                // enable or disable the suggest item.
                setChart(firstDate, lastDate);
                setAverageTep(firstDate, lastDate, aktivita);
            }
        });

        // Fills the screen once for the default activity; the tile listeners set below only react
        // to later taps.
        aktivitaOnClick();

        setAktivitaBtn();

        mainActivity.setActionBar(R.string.tep);

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);

        return v;
    }

    /**
     * Each of the four tiles sets aktivita, reloads the screen and rebuilds the menu, because the
     * suggest item is shown only for ODDYCH.
     */
    private void setAktivitaBtn() {
        v.findViewById(R.id.oddychLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aktivita = Tep.AKTIVITA.ODDYCH;

                aktivitaOnClick();

                mainActivity.invalidateOptionsMenu();
            }
        });

        v.findViewById(R.id.rozcvickaLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aktivita = Tep.AKTIVITA.ROZCVICKA;

                aktivitaOnClick();

                mainActivity.invalidateOptionsMenu();
            }
        });

        v.findViewById(R.id.lahkyPohybLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aktivita = Tep.AKTIVITA.LAHKY_POHYB;

                aktivitaOnClick();

                mainActivity.invalidateOptionsMenu();
            }
        });

        v.findViewById(R.id.tazkyPohybLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aktivita = Tep.AKTIVITA.TAZKY_POHYB;

                aktivitaOnClick();

                mainActivity.invalidateOptionsMenu();
            }
        });
    }

    /**
     * Central refresh for the selected activity, with three cases. With no first or last record,
     * everything is disabled and cleared and a toast appears. With exactly one record, the chart
     * and range bar are disabled while the last value and average still show, with the same toast.
     * With two or more, the chart is enabled.
     */
    private void aktivitaOnClick() {
        setActiveTv();

        start = tepy.getFirst(aktivita);

        if (start != null) {
            startTime = start.getDatum().getTime();
        }

        end = tepy.getLast(aktivita);

        if (start != null && end != null) {
            // Only the count 1 is treated specially; any larger count takes the else branch.
            int tepySize = tepy.getTepySize(aktivita);

            if (tepySize == 1) {
                setEnableRB(false);
                lineChartView.setEnabled(false);
                setLastTep(true);
                setAverageTep(start.getDatum(), end.getDatum(), aktivita);

                Toast.makeText(mainActivity, getString(R.string.grafMin2Hodnoty),
                        Toast.LENGTH_LONG).show();
            } else {
                lineChartView.setEnabled(true);
                setLastTep(true);
                setAverageTep(start.getDatum(), end.getDatum(), aktivita);
            }

            // An interval above 2 makes the range bar usable; for 2 or less the bar is disabled
            // and the chart, if enabled, is drawn over the whole span at once.
            int interval = General.getIntervalDays(start.getDatum(), end.getDatum());

            if (interval > 2) {
                setEnableRB(true);
                // The pins start at both ends, so the initial window covers every record for this
                // activity.
                setRangeBar(start.getDatum(), end.getDatum());
            } else {
                v.findViewById(R.id.rangeBar).setEnabled(false);

                // In the single-record case the chart was disabled above, so no chart is drawn
                // here.
                if (lineChartView.isEnabled()) {
                    setChart(start.getDatum(), end.getDatum());
                }
            }
        } else {
            // Reached when tepy has no first or last record for this activity; the average, info
            // and last-value views are cleared so nothing from the previous activity stays on
            // screen.
            setEnableRB(false);
            lineChartView.setEnabled(false);

            ((TextView) v.findViewById(R.id.averageTv)).setText("");
            ((TextView) v.findViewById(R.id.infoTv)).setText("");

            setLastTep(false);

            Toast.makeText(mainActivity, getString(R.string.grafMin2Hodnoty), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The range bar and its two date labels are always switched together; the labels are made
     * invisible rather than gone, so they keep their space in the layout.
     */
    private void setEnableRB(boolean enab) {
        if (enab) {
            v.findViewById(R.id.rangeBar).setEnabled(true);
            leftTv.setVisibility(View.VISIBLE);
            rightTv.setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.rangeBar).setEnabled(false);
            leftTv.setVisibility(View.INVISIBLE);
            rightTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Highlights the selected tile with orange text and its "on" drawable and sets the other three
     * to grayPohyb with "off" drawables. Each case sets all four tiles, so adding an activity
     * means updating every case.
     */
    private void setActiveTv() {
        switch (aktivita) {
            case ODDYCH:
                ((TextView) v.findViewById(R.id.oddychTv)).setTextColor(
                        getResources().getColor(R.color.orange));
                ((ImageView) v.findViewById(R.id.oddychIv)).setImageDrawable(ContextCompat.getDrawable(
                        mainActivity, R.drawable.ic_avatar_relax_on));

                ((TextView) v.findViewById(R.id.rozcvickaTv)).setTextColor(
                        getResources().getColor(R.color.grayPohyb));
                ((ImageView) v.findViewById(R.id.rozcvickaIv)).setImageDrawable(ContextCompat.getDrawable(
                        mainActivity, R.drawable.ic_avatar_stret_off));

                ((TextView) v.findViewById(R.id.lahkyPohybTv)).setTextColor(
                        getResources().getColor(R.color.grayPohyb));
                ((ImageView) v.findViewById(R.id.lahkyPohybIv)).setImageDrawable(ContextCompat.getDrawable(
                        mainActivity, R.drawable.ic_avatar_ligth_off));

                ((TextView) v.findViewById(R.id.tazkyPohybTv)).setTextColor(
                        getResources().getColor(R.color.grayPohyb));
                ((ImageView) v.findViewById(R.id.tazkyPohybIv)).setImageDrawable(ContextCompat.getDrawable(
                        mainActivity, R.drawable.ic_avatar_heavy_off));

                break;
            case LAHKY_POHYB:
                ((TextView) v.findViewById(R.id.oddychTv)).setTextColor(
                        getResources().getColor(R.color.grayPohyb));
                ((ImageView) v.findViewById(R.id.oddychIv)).setImageDrawable(ContextCompat.getDrawable(
                        mainActivity, R.drawable.ic_avatar_relax_off));

                ((TextView) v.findViewById(R.id.rozcvickaTv)).setTextColor(
                        getResources().getColor(R.color.grayPohyb));
                ((ImageView) v.findViewById(R.id.rozcvickaIv)).setImageDrawable(ContextCompat.getDrawable(
                        mainActivity, R.drawable.ic_avatar_stret_off));

                ((TextView) v.findViewById(R.id.lahkyPohybTv)).setTextColor(
                        getResources().getColor(R.color.orange));
                ((ImageView) v.findViewById(R.id.lahkyPohybIv)).setImageDrawable(ContextCompat.getDrawable(
                        mainActivity, R.drawable.ic_avatar_ligth_on));

                ((TextView) v.findViewById(R.id.tazkyPohybTv)).setTextColor(
                        getResources().getColor(R.color.grayPohyb));
                ((ImageView) v.findViewById(R.id.tazkyPohybIv)).setImageDrawable(ContextCompat.getDrawable(
                        mainActivity, R.drawable.ic_avatar_heavy_off));

                break;
            case TAZKY_POHYB:
                ((TextView) v.findViewById(R.id.oddychTv)).setTextColor(
                        getResources().getColor(R.color.grayPohyb));
                ((ImageView) v.findViewById(R.id.oddychIv)).setImageDrawable(ContextCompat.getDrawable(
                        mainActivity, R.drawable.ic_avatar_relax_off));

                ((TextView) v.findViewById(R.id.rozcvickaTv)).setTextColor(
                        getResources().getColor(R.color.grayPohyb));
                ((ImageView) v.findViewById(R.id.rozcvickaIv)).setImageDrawable(ContextCompat.getDrawable(
                        mainActivity, R.drawable.ic_avatar_stret_off));

                ((TextView) v.findViewById(R.id.lahkyPohybTv)).setTextColor(
                        getResources().getColor(R.color.grayPohyb));
                ((ImageView) v.findViewById(R.id.lahkyPohybIv)).setImageDrawable(ContextCompat.getDrawable(
                        mainActivity, R.drawable.ic_avatar_ligth_off));

                ((TextView) v.findViewById(R.id.tazkyPohybTv)).setTextColor(
                        getResources().getColor(R.color.orange));
                ((ImageView) v.findViewById(R.id.tazkyPohybIv)).setImageDrawable(ContextCompat.getDrawable(
                        mainActivity, R.drawable.ic_avatar_heavy_on));

                break;
            case ROZCVICKA:
                ((TextView) v.findViewById(R.id.oddychTv)).setTextColor(
                        getResources().getColor(R.color.grayPohyb));
                ((ImageView) v.findViewById(R.id.oddychIv)).setImageDrawable(ContextCompat.getDrawable(
                        mainActivity, R.drawable.ic_avatar_relax_off));

                ((TextView) v.findViewById(R.id.rozcvickaTv)).setTextColor(
                        getResources().getColor(R.color.orange));
                ((ImageView) v.findViewById(R.id.rozcvickaIv)).setImageDrawable(ContextCompat.getDrawable(
                        mainActivity, R.drawable.ic_avatar_stretch_on));

                ((TextView) v.findViewById(R.id.lahkyPohybTv)).setTextColor(
                        getResources().getColor(R.color.grayPohyb));
                ((ImageView) v.findViewById(R.id.lahkyPohybIv)).setImageDrawable(ContextCompat.getDrawable(
                        mainActivity, R.drawable.ic_avatar_ligth_off));

                ((TextView) v.findViewById(R.id.tazkyPohybTv)).setTextColor(
                        getResources().getColor(R.color.grayPohyb));
                ((ImageView) v.findViewById(R.id.tazkyPohybIv)).setImageDrawable(ContextCompat.getDrawable(
                        mainActivity, R.drawable.ic_avatar_heavy_off));

                break;
        }
    }

    /**
     * Ticks run from 0 to interval in steps of 1, so each tick index is a day offset from
     * startTime's day, which the listener relies on. Example: an interval of 5 gives indices 0 to
     * 5 with the pins at 0 and 5.
     */
    private void setRangeBar(Date firstDate, Date lastDate) {
        leftTv.setText(General.dateToString(firstDate));
        rightTv.setText(General.dateToString(lastDate));

        int interval = General.getIntervalDays(firstDate, lastDate);

        rangeBar.setTickStart(0);
        rangeBar.setTickInterval(1);
        rangeBar.setTickEnd(interval);
        rangeBar.setRangePinsByIndices(0, interval);
    }

    /**
     * Rebuilt on every invalidateOptionsMenu call. The suggest item is visible only for ODDYCH and
     * is enabled only when stav is something other than ZIADNY.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_suggest, menu);

        if (aktivita == Tep.AKTIVITA.ODDYCH) {
            menu.findItem(R.id.suggest).setVisible(true);

            if (stav == Tep.STAV.ZIADNY) {
                menu.findItem(R.id.suggest).setEnabled(false);
            } else {
                menu.findItem(R.id.suggest).setEnabled(true);
            }
        } else {
            menu.findItem(R.id.suggest).setVisible(false);
        }
    }

    /**
     * Returns true only for the home item, which pops the back stack. For suggest, a dialog with
     * the text for the current stav is shown; ZIADNY has no case, but the menu keeps the item
     * disabled in that state.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean odpoved = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                getFragmentManager().popBackStack();
                odpoved = true;
                break;
            case R.id.suggest:

                switch (stav) {
                    case NIZKY:
                        General.showUpozornenie(mainActivity,
                                getString(R.string.odporucanieNizkyTep),
                                getString(R.string.odporucanie));

                        break;
                    case NORMALNY:
                        General.showUpozornenie(mainActivity,
                                getString(R.string.odporucanieNormalnyTep),
                                getString(R.string.odporucanie));

                        break;
                    case VYSOKY:
                        General.showUpozornenie(mainActivity,
                                getString(R.string.odporucanieVysokyTep),
                                getString(R.string.odporucanie));

                        break;
                }
                break;
            default:
                break;
        }
        return odpoved;
    }

    /**
     * Draws the records of the window for aktivita. For ODDYCH it adds reference lines at fixed
     * values, and then replaces the chart data as a whole.
     */
    private void setChart(Date firstDate, Date lastDate) {
        List<Line> lines = new ArrayList<Line>();
        List<PointValue> tepValues = new ArrayList<PointValue>();
        List<PointValue> minValues = new ArrayList<PointValue>();
        List<PointValue> maxOptimValues = new ArrayList<PointValue>();
        List<PointValue> minOptimValues = new ArrayList<PointValue>();
        List<AxisValue> axisValues = new ArrayList<AxisValue>();

        // Records come from tepy already filtered by window and activity; the chart uses them in
        // the order returned.
        List<Tep> list = tepy.getTepy(firstDate, lastDate, aktivita);

        // X values are 1-based sequence numbers, not times, so points are evenly spaced whatever
        // the gaps between records. Each point's date goes into the axis label instead.
        int cislo = 1;

        for (Tep tep : list) {
            tepValues.add(new PointValue(cislo, tep.getTep()));

            String label = General.dateTimeToStringTv(tep.getDatum());

            axisValues.add(new AxisValue(cislo).setLabel(label));

            // The reference values get one point per record at the same x, so the reference lines
            // span exactly the width of the data line.
            if (aktivita == Tep.AKTIVITA.ODDYCH) {
                minValues.add(new PointValue(cislo, 70));

                maxOptimValues.add(new PointValue(cislo, 75));

                minOptimValues.add(new PointValue(cislo, 55));
            }

            cislo++;
        }

        Line line = new Line(tepValues);
        line.setColor(getResources().getColor(R.color.orange));
        line.setHasPoints(true);
        line.setHasLabels(true);
        line.setFilled(false);
        line.setStrokeWidth(1);
        lines.add(line);

        if (aktivita == Tep.AKTIVITA.ODDYCH) {
            // Built on the 70 values and marked as a range line with range value 60, drawn in a
            // translucent orange with no points, labels or stroke.
            Line lineMax = new Line(minValues);
            lineMax.setColor(getResources().getColor(R.color.orangeTrans));
            lineMax.setHasPoints(false);
            lineMax.setHasLabels(false);
            lineMax.setStrokeWidth(0);
            lineMax.setIsRange(true);
            lineMax.setRangeValue(60);
            lines.add(lineMax);

            // The 75 and 55 lines are drawn transparent, so they are invisible while still being
            // part of the chart data.
            Line lineOptimMax = new Line(maxOptimValues);
            lineOptimMax.setColor(Color.TRANSPARENT);
            lineOptimMax.setHasPoints(false);
            lineOptimMax.setHasLabels(false);
            lineOptimMax.setStrokeWidth(0);
            lines.add(lineOptimMax);

            Line lineOptimMin = new Line(minOptimValues);
            lineOptimMin.setColor(Color.TRANSPARENT);
            lineOptimMin.setHasPoints(false);
            lineOptimMin.setHasLabels(false);
            lineOptimMin.setStrokeWidth(0);
            lines.add(lineOptimMin);
        }

        LineChartData lineChartData = new LineChartData(lines);

        Axis axisX = new Axis(axisValues);
        axisX.setTextColor(getResources().getColor(R.color.blackText));
        axisX.setHasLines(true);
        axisX.setHasTiltedLabels(true);
        // Eleven characters leave room for the tilted date-time labels; the y axis gets three,
        // enough for values up to 999.
        axisX.setMaxLabelChars(11);
        lineChartData.setAxisXBottom(axisX);

        Axis axisY = new Axis();
        axisY.setTextColor(getResources().getColor(R.color.blackText));
        axisY.setHasLines(false);
        axisY.setHasTiltedLabels(true);
        axisY.setMaxLabelChars(3);
        lineChartData.setAxisYLeft(axisY);

        // Only horizontal zoom is allowed, so the value scale stays fixed while the user zooms
        // across many points.
        lineChartView.setZoomType(ZoomType.HORIZONTAL);

        lineChartView.setLineChartData(lineChartData);
    }

    /**
     * The aktivita parameter shadows the field; every call here passes the field's value. The
     * rating of the average, not of the last record, becomes stav.
     */
    private void setAverageTep(Date firstDate, Date lastDate, Tep.AKTIVITA aktivita) {
        Tep averageTep = tepy.getAverage(firstDate, lastDate, aktivita);

        if (averageTep != null) {
            ((TextView) v.findViewById(R.id.averageTv)).setText(formatTep(averageTep));

            // For activities other than ODDYCH, setResultTep returns ZIADNY, so the suggest item
            // is disabled for them as well.
            stav = setResultTep(R.id.averageTextTv, R.id.averageSmili, averageTep);

            mainActivity.invalidateOptionsMenu();
        } else {
            // With no average there is nothing to show or suggest, so its views are cleared and
            // the item is disabled on the next menu build.
            ((TextView) v.findViewById(R.id.averageTv)).setText("");
            v.findViewById(R.id.averageTextTv).setVisibility(View.GONE);
            v.findViewById(R.id.averageSmili).setVisibility(View.GONE);
            stav = Tep.STAV.ZIADNY;

            mainActivity.invalidateOptionsMenu();
        }
    }

    /**
     * Shows end with its rating, and discards the returned rating so that stav reflects only the
     * average. When off, it also hides the average's rating views.
     */
    private void setLastTep(boolean enab) {
        if (enab) {
            ((TextView) v.findViewById(R.id.lastTv)).setText(formatTep(end));

            setResultTep(R.id.lastTextTv, R.id.lastSmily, end);
        } else {
            ((TextView) v.findViewById(R.id.lastTv)).setText("");
            v.findViewById(R.id.lastTextTv).setVisibility(View.GONE);
            v.findViewById(R.id.lastSmily).setVisibility(View.GONE);
            v.findViewById(R.id.averageTextTv).setVisibility(View.GONE);
            v.findViewById(R.id.averageSmili).setVisibility(View.GONE);
        }
    }

    /**
     * Rating views appear only for ODDYCH, where infoTv also gets a note for profiles whose pohyb
     * is AKTIVNY. For other activities the views are hidden, infoTv gets the infoTep text and
     * ZIADNY is returned.
     */
    private Tep.STAV setResultTep(int idText, int idSmili, Tep tep) {
        TextView textView = (TextView) v.findViewById(idText);
        ImageView smili = (ImageView) v.findViewById(idSmili);

        if (aktivita == Tep.AKTIVITA.ODDYCH) {
            // setResultTepValue never makes these views visible itself, so they are shown here
            // first, in case an earlier call hid them.
            textView.setVisibility(View.VISIBLE);
            smili.setVisibility(View.VISIBLE);

            if (mainActivity.profil.getPohyb() == Profil.POHYB.AKTIVNY) {
                ((TextView) v.findViewById(R.id.infoTv)).setText(getString(R.string.infoSportovecTep));
            } else {
                ((TextView) v.findViewById(R.id.infoTv)).setText("");
            }

            return setResultTepValue(v, mainActivity, idText, idSmili, tep);
        } else {
            textView.setVisibility(View.GONE);
            smili.setVisibility(View.GONE);

            ((TextView) v.findViewById(R.id.infoTv)).setText(getString(R.string.infoTep));

            return Tep.STAV.ZIADNY;
        }
    }

    /**
     * Static so it can rate a value in any view holding these ids. tep must be non-null.
     */
    public static Tep.STAV setResultTepValue(View v, Context context, int idText, int idSmili,
                                             Tep tep) {
        // Rating thresholds: below 60 is NIZKY, 60 to 70 inclusive is NORMALNY, 71 and up is
        // VYSOKY. Example: 72 gives the vysokyTep text in the medium colour with ic_medium. A
        // value that none of these tests accepts hides both views and yields ZIADNY.
        TextView textView = (TextView) v.findViewById(idText);
        ImageView smili = (ImageView) v.findViewById(idSmili);

        Tep.STAV stav;
        if (tep.getTep() < 60) {
            textView.setText(context.getString(R.string.nizkyTep));
            textView.setTextColor(context.getResources().getColor(R.color.bad));
            smili.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bad));

            stav = Tep.STAV.NIZKY;

        }else if (tep.getTep() >= 60 &&
                tep.getTep() <= 70) {
            textView.setText(context.getString(R.string.optimalnyTep));
            textView.setTextColor(context.getResources().getColor(R.color.veryGood));
            smili.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_very_good));

            stav = Tep.STAV.NORMALNY;

        }else if (tep.getTep() >= 71) {
            textView.setText(context.getString(R.string.vysokyTep));
            textView.setTextColor(context.getResources().getColor(R.color.medium));
            smili.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_medium));

            stav = Tep.STAV.VYSOKY;

        } else {
            textView.setVisibility(View.GONE);
            smili.setVisibility(View.GONE);

            stav = Tep.STAV.ZIADNY;
        }

        return stav;
    }

    /**
     * Appends the unit to the raw value, so a value of 64 is shown as "64 bpm".
     */
    private String formatTep(Tep tep) {
        return tep.getTep() + " bpm";
    }

    /**
     * Adds nothing to the base behaviour; the screen is refreshed in onCreateView and by the tile
     * and range bar listeners.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
