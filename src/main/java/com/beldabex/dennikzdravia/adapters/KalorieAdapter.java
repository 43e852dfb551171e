/*
 * Binds each entry of a SpaleneKalorie model to a list row showing elapsed time, lap time and
 * heart rate, with heart-scan and delete icons. getView inflates item_kalorie only when no
 * recycled view is given, attaches the listeners once, then re-tags every child with the current
 * position on each bind so listeners and onActivityResult can find the row. Only the last row is
 * enabled; time edits go through a time picker and are written back with setCas or setCasByKolo,
 * after which the sibling field and the fragment totals are refreshed. A heart-scan click records
 * currentRow and currentView before starting ScanHeartRateActivity, and this adapter's
 * onActivityResult reads both, so it relies on that click having happened first.
 */
package com.beldabex.dennikzdravia.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldabex.dennikzdravia.General;
import com.beldabex.dennikzdravia.MainActivity;
import com.beldabex.dennikzdravia.R;
import com.beldabex.dennikzdravia.activities.ScanHeartRateActivity;
import com.beldabex.dennikzdravia.fragments.SpaleneKalorieFragment;
import com.beldabex.dennikzdravia.objekty.CustomTextWatcher;
import com.beldabex.dennikzdravia.objekty.SpalenaKaloria;
import com.beldabex.dennikzdravia.objekty.SpaleneKalorie;
import com.ikovac.timepickerwithseconds.view.MyTimePickerDialog;
import com.ikovac.timepickerwithseconds.view.TimePicker;

public class KalorieAdapter extends BaseAdapter {


    /**
     * Caches the child views found once per inflated row; it is kept as the row view's tag so
     * recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView poradieTv;
        EditText casEdt;
        EditText koloEdt;
        EditText tepEdt;
        ImageView tepIv;
        ImageView deleteIv;

    }

    /**
     * Written by the heart-scan click and read by onActivityResult to know which row and window
     * receive the scanned value.
     */
    private int currentRow = 0;
    private View currentView = null;

    SpaleneKalorieFragment fragment;
    private SpaleneKalorie spaleneKalorie;
    private MainActivity mainActivity;

    public KalorieAdapter(MainActivity mainActivity, SpaleneKalorie spaleneKalorie, SpaleneKalorieFragment fragment) {
        super();
        this.mainActivity = mainActivity;
        this.spaleneKalorie = spaleneKalorie;
        this.fragment = fragment;

    }


    public int getCount() {



        // The row count comes straight from the model, so removing an entry and calling
        // notifyDataSetChanged shrinks the list.
        return spaleneKalorie.getCount();
    }


    public Object getItem(int position) {
        // getItem returns the row's time value from the model rather than a row object.
        return spaleneKalorie.getCas(position);
    }


    public long getItemId(int position) {
        return 0;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder; // view lookup cache stored in tag

        final View view;
        // Listeners are attached only here, once per inflated view, so they must read the row
        // index from view tags at click time instead of capturing position, which would go stale
        // when the view is recycled.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = convertView = vi.inflate(R.layout.item_kalorie, null);

            holder = new ViewHolder();
            holder.poradieTv = (TextView) view.findViewById(R.id.poradieTv);
            holder.casEdt = (EditText) view.findViewById(R.id.casEdt);
            holder.koloEdt = (EditText) view.findViewById(R.id.koloEdt);
            holder.tepEdt = (EditText) view.findViewById(R.id.tepEdt);
            holder.deleteIv = (ImageView) view.findViewById(R.id.deleteIv);
            holder.tepIv = (ImageView) view.findViewById(R.id.tepIv);

            holder.tepIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The icon's tag is the Integer position set on every bind in getView.
                    currentRow = (int)v.getTag();
                    currentView = v;

                    Intent intent = new Intent(mainActivity, ScanHeartRateActivity.class);
                    intent.putExtra("hideAktivita", true);
                    // The request code must match the check in onActivityResult.
                    mainActivity.startActivityForResult(intent, SpaleneKalorieFragment.ACTIVITY_SCAN_HEART_RATE);

                }


            });

            holder.casEdt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String time = ((EditText)v).getText().toString();
                    final EditText edt = ((EditText)v);
                    // Tags look like "c3"; dropping the first character leaves "3", which becomes
                    // the row index 3.
                    String tag = edt.getTag().toString().substring(1);
                    final int index =  General.stringToInt(tag);
                    // Only the last row opens the picker, matching the enabled state set during
                    // binding.
                    if (index==getCount() - 1) {
                        MyTimePickerDialog mTimePicker;
                        mTimePicker = new MyTimePickerDialog(mainActivity, new MyTimePickerDialog.OnTimeSetListener()
                        {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds) {
                                // setCas returns false when the model rejects the chosen time;
                                // then only a toast is shown and the field keeps its old text.
                                if (spaleneKalorie.setCas(index, SpalenaKaloria.getTime(hourOfDay,minute, seconds))) {
                                    edt.setText(SpalenaKaloria.formatTime(hourOfDay,minute, seconds));
                                    View root = edt.getRootView();
                                    // The lap field of the same row is found by its tag, for
                                    // example "k3", and refreshed because the lap is recalculated
                                    // from the new time.
                                    EditText koloEdt = (EditText) root.findViewWithTag("k" + index);
                                    koloEdt.setText(SpalenaKaloria.formatEllapsedTime(spaleneKalorie.getKolo(index)));
                                    fragment.refreshCelkData();
                                } else {
                                    Toast.makeText(mainActivity, mainActivity.getString(R.string.zlyCas), Toast.LENGTH_LONG).show();
                                }

                            }
                        }, SpalenaKaloria.getHour(time), SpalenaKaloria.getMinute(time), SpalenaKaloria.getSecond(time), true);
                        mTimePicker.show();
                    }
                }
            });

            holder.koloEdt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String time = ((EditText)v).getText().toString();
                    final EditText edt = ((EditText)v);
                    String tag = edt.getTag().toString().substring(1);
                    final int index =  General.stringToInt(tag);
                    if (index==getCount() - 1) {
                        MyTimePickerDialog mTimePicker;
                        mTimePicker = new MyTimePickerDialog(mainActivity, new MyTimePickerDialog.OnTimeSetListener()
                        {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds) {
                                // The reverse direction: the picked value is stored as a lap, and
                                // the model derives the row's time from it.
                                if (spaleneKalorie.setCasByKolo(index, SpalenaKaloria.getTime(hourOfDay,minute, seconds))) {
                                    edt.setText(SpalenaKaloria.formatTime(hourOfDay,minute, seconds));
                                    View root = edt.getRootView();
                                    EditText casEdt = (EditText) root.findViewWithTag("c" + index);
                                    casEdt.setText(SpalenaKaloria.formatEllapsedTime(spaleneKalorie.getCas(index)));
                                    fragment.refreshCelkData();
                                } else {
                                    Toast.makeText(mainActivity, mainActivity.getString(R.string.zlyCasKola), Toast.LENGTH_LONG).show();
                                }

                            }
                        }, SpalenaKaloria.getHour(time), SpalenaKaloria.getMinute(time), SpalenaKaloria.getSecond(time), true);
                        mTimePicker.show();
                    }
                }
            });



            // afterTextChanged also fires when getView calls setText on the heart-rate field, so
            // every bind writes the shown value back to the model; this lands on the right row
            // only because the "t" tag is updated before that setText.
            holder.tepEdt.addTextChangedListener(new CustomTextWatcher(holder.tepEdt) {
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                        String tag = getEditText().getTag().toString().substring(1);
                        int index =  General.stringToInt(tag);
                        // The whole field text is converted and stored for the row named by the
                        // tag, then the fragment recalculates its totals.
                        spaleneKalorie.setTep(index, General.stringToInt(s.toString()));
                        fragment.refreshCelkData();
                }
            });

            holder.deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setMessage(mainActivity.getString(R.string.zmazatZaznam))
                            .setCancelable(false);



            // The index is read from the icon's tag when the user confirms, not when the dialog
            // opens, and notifyDataSetChanged then rebinds all rows with new positions.
            builder.setPositiveButton(mainActivity.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // The keyboard is hidden before the row disappears, since the removed row may
                    // hold the focused field.
                    General.hideKeyboard(mainActivity);
                    int idx = (int)v.getTag();
                    spaleneKalorie.remove(idx);
                    KalorieAdapter.this.notifyDataSetChanged();
                }
            });



            builder.setNegativeButton(mainActivity.getString(android.R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

                }
            });


            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Tags must be reset on each bind, recycled or new, because every listener and the result
        // handler locate rows through them.
        holder.poradieTv.setTag(position);
        holder.casEdt.setTag("c" + General.intToString(position));
        holder.koloEdt.setTag("k" + General.intToString(position));
        holder.tepEdt.setTag("t" + General.intToString(position));
        holder.tepIv.setTag(position);
        holder.deleteIv.setTag(position);

        // The heart-rate field, scan icon and delete icon follow only the last-row rule, while the
        // two time fields are also locked in CASOVAC mode.
        boolean enabled = getCount() - 1 == position;
        boolean editEnabled = getCount() - 1 == position && fragment.typMerania != SpaleneKalorieFragment.TYP_MERANIA.CASOVAC;
        holder.casEdt.setEnabled(editEnabled);
        holder.koloEdt.setEnabled(editEnabled);
        holder.tepEdt.setEnabled(enabled);
        holder.tepIv.setEnabled(enabled);
        holder.deleteIv.setEnabled(enabled);
        // Positions start at 0, so the first row is labelled 1.
        holder.poradieTv.setText(General.intToString(position + 1));

        // Setting these texts does not trigger the time pickers, which react only to clicks.
        holder.casEdt.setText(SpalenaKaloria.formatEllapsedTime(spaleneKalorie.getCas(position)));
        holder.koloEdt.setText(SpalenaKaloria.formatEllapsedTime(spaleneKalorie.getKolo(position)));
        holder.tepEdt.setText(General.intToString(spaleneKalorie.getTep(position)));
        // Return the completed view to render on screen
        return view;
    }


    /**
     * Handles only a successful heart-rate scan; other request codes or a cancelled result leave
     * the row untouched.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == SpaleneKalorieFragment.ACTIVITY_SCAN_HEART_RATE && resultCode == Activity.RESULT_OK) {

            // The scanner returns the reading as a string under "recognizedValue".
            String heartRateValue = data.getStringExtra("recognizedValue");

            // The field is looked up from the root of the clicked icon by its tag, for example
            // "t2" for currentRow 2, so it must still be attached to that window.
            View root = currentView.getRootView();
            EditText tepEdt = (EditText) root.findViewWithTag("t" + currentRow);
            // Setting the text also fires the row's text watcher, and the explicit setTep and
            // refresh below repeat that update directly.
            tepEdt.setText(heartRateValue);
            spaleneKalorie.setTep(currentRow, General.stringToInt(heartRateValue));
            fragment.refreshCelkData();
        }

    }
}
