// Small replacement of com.ikovac.timepickerwithseconds.view.TimePicker, which is not served here:
// three NumberPickers side by side for hours (0-23), minutes and seconds (0-59).
package com.ikovac.timepickerwithseconds.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class TimePicker extends LinearLayout
{
    private final NumberPicker hodinyNp;
    private final NumberPicker minutyNp;
    private final NumberPicker sekundyNp;

    public TimePicker(Context context)
    {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        hodinyNp = addPicker(context, 23);
        minutyNp = addPicker(context, 59);
        sekundyNp = addPicker(context, 59);
    }

    private NumberPicker addPicker(Context context, int max)
    {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(new NumberPicker.Formatter()
        {
            @Override
            public String format(int value)
            {
                return String.format("%02d", value);
            }
        });
        addView(picker);
        return picker;
    }

    // 12-hodinovy rezim zobrazi hodiny 12, 1..11 s AM/PM
    public void setIs24HourView(boolean is24HourView)
    {
        // In 12-hour mode this picker still runs from 0 to 23 and only relabels the hours (0 shows
        // 12 AM, 13 shows 1 PM); the library's picker shows 1 to 12 beside an AM/PM button.
        if (!is24HourView)
            hodinyNp.setFormatter(new NumberPicker.Formatter()
            {
                @Override
                public String format(int value)
                {
                    return (value % 12 == 0 ? 12 : value % 12) + (value < 12 ? " AM" : " PM");
                }
            });
    }

    public void setTime(int hour, int minute, int second)
    {
        hodinyNp.setValue(hour);
        minutyNp.setValue(minute);
        sekundyNp.setValue(second);
    }

    public int getCurrentHour()
    {
        return hodinyNp.getValue();
    }

    public int getCurrentMinute()
    {
        return minutyNp.getValue();
    }

    public int getCurrentSeconds()
    {
        return sekundyNp.getValue();
    }
}
