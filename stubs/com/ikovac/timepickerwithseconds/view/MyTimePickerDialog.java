// Small replacement of com.ikovac.timepickerwithseconds.view.MyTimePickerDialog, which is not served
// here: an AlertDialog with hour, minute and second pickers; OK reports the chosen time.
package com.ikovac.timepickerwithseconds.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener
{
    public interface OnTimeSetListener
    {
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    private final OnTimeSetListener callback;
    private final TimePicker timePicker;

    public MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, int seconds, boolean is24HourView)
    {
        super(context);
        callback = callBack;
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(is24HourView);
        timePicker.setTime(hourOfDay, minute, seconds);
        setView(timePicker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == BUTTON_POSITIVE)
        {
            // potvrdi aj rucne napisanu hodnotu
            timePicker.clearFocus();
            // The listener is called without a null check, whereas the library dialog skips the
            // call when it was given no listener.
            callback.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute(), timePicker.getCurrentSeconds());
        }
    }
}
