/*
 * Builds an overview screen of tiles, one for each measurement group stored as a string set under
 * "meraneSkupiny" in the default shared preferences, placed two per horizontal row inside
 * parentLL. onCreateView inflates the layout, reads and sorts the stored set, and hands it to
 * fillItems, which inflates an item_prehlad tile for each recognised key, sets its drawable and
 * label, and attaches a touch listener. The listener shows an orange pressed look on touch-down
 * and restores it on cancel. On release it opens the group's detail fragment through
 * MainActivity.pushFragments if the activity's list for that group is non-empty, and otherwise
 * shows a toast and restores the look. The view and mainActivity fields are assigned in
 * onCreateView before fillItems runs, and fillItems and the listeners depend on both.
 */
package com.beldabex.dennikzdravia.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldabex.dennikzdravia.MainActivity;
import com.beldabex.dennikzdravia.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PrehladFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; fillItems looks up parentLL inside it, so it has to be
     * assigned before fillItems is called.
     */
    private View view;
    /**
     * Host activity, cast once. It supplies the context for inflation, drawables and toasts, and
     * it holds the per-group data (tlaky, tepy, cholesteroly, cukry, hmotnosti, pohyb) that the
     * touch listeners check before navigating.
     */
    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it to container itself.
        view = inflater.inflate(R.layout.fragment_prehlad, container,
                false);
        Log.i("CREATE FRAGMNETN", PrehladFragment.class.getSimpleName());
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // MainActivity.
        mainActivity = (MainActivity) getActivity();

        // The default empty HashSet means a missing key yields an empty set, so fillItems gets an
        // empty array and no rows are added.
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        Set<String> selectedSET = SP.getStringSet("meraneSkupiny", new HashSet<String>());

        String[] selected = null;

        if (selectedSET != null) {
            // toArray() with no argument returns Object[], so the next line copies it into a
            // String[] to get a typed array that can be sorted and passed to fillItems.
            Object[] selectedArray = selectedSET.toArray();
            selected = Arrays.copyOf(selectedArray, selectedArray.length, String[].class);
            // Shared-preference string sets have no defined order, and sorting makes the tile
            // order fixed. For example {"Fpohyb", "AkrvnyTlak", "Dcukor"} sorts to AkrvnyTlak,
            // Dcukor, Fpohyb, which gives a first row with blood pressure and sugar and a second,
            // half-filled row with Fpohyb alone.
            Arrays.sort(selected);
        }
        if (selected != null) {
            fillItems(selected);
        } else if (selectedSET != null) {
            Object[] selectedArray = selectedSET.toArray();
            fillItems(Arrays.copyOf(selectedArray, selectedArray.length, String[].class));
        }
        // Returns the root with all rows already added, since fillItems ran synchronously above.
        return view;
    }

    /**
     * Only calls super, so the tiles are not rebuilt here; a changed preference set shows only
     * when onCreateView runs again.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Creates one horizontal row that spans the full width. Its weightSum of 100 is matched by
     * each tile's weight of 50, so two tiles share the row equally and a lone tile takes half of
     * it.
     */
    private LinearLayout getRow() {
        LinearLayout ll = new LinearLayout(mainActivity);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ll.setWeightSum(100);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        return ll;
    }

    /**
     * Lays out the tiles for the given keys in array order. The counter i counts the tiles added
     * so far, and its parity decides when a row starts and when it is attached. Trace with
     * AkrvnyTlak, BtepovaFrekvencia, Ccholesterol: i=0 starts row 1 and the tile makes i=1; the
     * second tile makes i=2, and row 1 is attached; i=2 starts row 2 and the third tile makes i=3;
     * after the loop i is odd, so row 2 is attached with one tile.
     */
    private void fillItems(String[] items) {

        LayoutInflater mInflater = LayoutInflater.from(mainActivity);
        int i = 0;
        // Declared outside the loop because one row is filled across two iterations.
        LinearLayout rowLL = null;
        for (final String item : items) {
            // two items per row
            if (i % 2 == 0)
                rowLL = getRow();

            // A switch on a String compares with equals, so keys must match these case labels
            // exactly, including the leading capital letter.
            switch (item) {
                case "AkrvnyTlak": {
                    View v = mInflater.inflate(R.layout.item_prehlad, null);
                    final LinearLayout ll = (LinearLayout) v.findViewById(R.id.linearLayout);
                    final ImageView iv = (ImageView) v.findViewById(R.id.imageView);
                    final TextView tv = (TextView) v.findViewById(R.id.textView);
                    // A width of 0 with weight 50 makes the row's weightSum of 100 split the
                    // width, so this tile gets half of it.
                    ll.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 50));

                    iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_tlak));
                    tv.setText(getString(R.string.krvnyTlak));

                    // The pressed look is drawn by hand in this listener: every branch sets the
                    // icon variant, the background and the text colour together, so the three
                    // always change as a unit.
                    ll.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // On release the tap counts as a selection. The detail screen opens
                            // only if the activity already holds at least one blood-pressure
                            // record.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                if (mainActivity.tlaky.getTlaky().size() > 0)
                                    mainActivity.pushFragments(new TlakFragment(), true);
                                else {
                                    // No records, so no navigation; the tile is reset to its idle
                                    // look because it would otherwise stay in the orange pressed
                                    // state set on ACTION_DOWN.
                                    Toast.makeText(mainActivity, getString(R.string.nevyplniliZiadnuHodnotu), Toast.LENGTH_LONG).show();
                                    ll.setBackgroundColor(getResources().getColor(R.color.white));
                                    iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_tlak));
                                    tv.setTextColor(getResources().getColor(R.color.orange));
                                }
                            } else if (event.getAction() == MotionEvent.ACTION_DOWN){
                                // Pressed look: the _w icon variant, an orange background and
                                // white text, the inverse of the idle white background with orange
                                // text.
                                iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_tlak_w));
                                ll.setBackgroundColor(getResources().getColor(R.color.orange));
                                tv.setTextColor(getResources().getColor(R.color.white));
                            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                // ACTION_CANCEL arrives when the gesture is taken away, for
                                // example by a scrolling parent, and no UP will follow, so the
                                // idle look must be restored here.
                                ll.setBackgroundColor(getResources().getColor(R.color.white));
                                iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_tlak));
                                tv.setTextColor(getResources().getColor(R.color.orange));
                            }
                            // Returning true consumes ACTION_DOWN; if it returned false, the view
                            // would receive no further events for the gesture, and the UP and
                            // CANCEL branches would never run. MOVE events fall through to this
                            // line unchanged.
                            return true;
                        }
                    });
                    // rowLL is never null here, because the first tile always meets i=0 and
                    // creates a row, but the guard keeps addView off a null reference.
                    if (rowLL != null)
                        rowLL.addView(v);
                    // Counted only after the tile is added, so the row logic at the end of the
                    // loop sees the number of tiles actually placed.
                    i++;

                }
                break;
                // Same tile pattern as the case above, for the heart-rate group: it checks the
                // tepy list and opens TepFragment.
                case "BtepovaFrekvencia": {
                    View v = mInflater.inflate(R.layout.item_prehlad, null);
                    final LinearLayout ll = (LinearLayout) v.findViewById(R.id.linearLayout);
                    final ImageView iv = (ImageView) v.findViewById(R.id.imageView);
                    final TextView tv = (TextView) v.findViewById(R.id.textView);
                    ll.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 50));

                    iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_tep));
                    tv.setText(getString(R.string.tepovaFrekvencia));

                    ll.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                // Heart-rate records must exist before TepFragment is pushed;
                                // otherwise the toast branch below runs.
                                if (mainActivity.tepy.getTepy().size() > 0)
                                    mainActivity.pushFragments(new TepFragment(), true);
                                else {
                                    Toast.makeText(mainActivity, getString(R.string.nevyplniliZiadnuHodnotu), Toast.LENGTH_LONG).show();
                                    ll.setBackgroundColor(getResources().getColor(R.color.white));
                                    iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_tep));
                                    tv.setTextColor(getResources().getColor(R.color.orange));
                                }
                            } else if (event.getAction() == MotionEvent.ACTION_DOWN){
                                iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_tep_w));
                                ll.setBackgroundColor(getResources().getColor(R.color.orange));
                                tv.setTextColor(getResources().getColor(R.color.white));
                            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                ll.setBackgroundColor(getResources().getColor(R.color.white));
                                iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_tep));
                                tv.setTextColor(getResources().getColor(R.color.orange));
                            }
                            return true;
                        }
                    });

                    if (rowLL != null)
                        rowLL.addView(v);
                    i++;

                }
                break;
                // Cholesterol tile. The label is set before the icon here, which has no visible
                // effect on the result.
                case "Ccholesterol": {
                    View v = mInflater.inflate(R.layout.item_prehlad, null);
                    final LinearLayout ll = (LinearLayout) v.findViewById(R.id.linearLayout);
                    final ImageView iv = (ImageView) v.findViewById(R.id.imageView);
                    final TextView tv = (TextView) v.findViewById(R.id.textView);
                    ll.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 50));

                    tv.setText(getString(R.string.cholesterol));
                    iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_chol));

                    ll.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                // Navigates only when the cholesterol list is non-empty; the
                                // pressed, cancel and idle states use the ic_big_chol drawables.
                                if (mainActivity.cholesteroly.getCholesteroly().size() > 0)
                                    mainActivity.pushFragments(new CholesterolFragment(), true);
                                else {
                                    Toast.makeText(mainActivity, getString(R.string.nevyplniliZiadnuHodnotu), Toast.LENGTH_LONG).show();
                                    ll.setBackgroundColor(getResources().getColor(R.color.white));
                                    iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_chol));
                                    tv.setTextColor(getResources().getColor(R.color.orange));
                                }
                            } else if (event.getAction() == MotionEvent.ACTION_DOWN){
                                iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_chol_w));
                                ll.setBackgroundColor(getResources().getColor(R.color.orange));
                                tv.setTextColor(getResources().getColor(R.color.white));
                            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                ll.setBackgroundColor(getResources().getColor(R.color.white));
                                iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_chol));
                                tv.setTextColor(getResources().getColor(R.color.orange));
                            }
                            return true;
                        }
                    });

                    if (rowLL != null)
                        rowLL.addView(v);
                    i++;

                }
                break;
                // Sugar tile, following the same pattern with the cukry list and CukorFragment.
                case "Dcukor": {
                    View v = mInflater.inflate(R.layout.item_prehlad, null);
                    final LinearLayout ll = (LinearLayout) v.findViewById(R.id.linearLayout);
                    final ImageView iv = (ImageView) v.findViewById(R.id.imageView);
                    final TextView tv = (TextView) v.findViewById(R.id.textView);
                    ll.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 50));

                    tv.setText(getString(R.string.cukor));
                    iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_cukor));

                    ll.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                if (mainActivity.cukry.getCukry().size() > 0)
                                    mainActivity.pushFragments(new CukorFragment(), true);
                                else {
                                    Toast.makeText(mainActivity, getString(R.string.nevyplniliZiadnuHodnotu), Toast.LENGTH_LONG).show();
                                    ll.setBackgroundColor(getResources().getColor(R.color.white));
                                    iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_cukor));
                                    tv.setTextColor(getResources().getColor(R.color.orange));
                                }
                            } else if (event.getAction() == MotionEvent.ACTION_DOWN){
                                iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_cukor_w));
                                ll.setBackgroundColor(getResources().getColor(R.color.orange));
                                tv.setTextColor(getResources().getColor(R.color.white));
                            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                ll.setBackgroundColor(getResources().getColor(R.color.white));
                                iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_cukor));
                                tv.setTextColor(getResources().getColor(R.color.orange));
                            }
                            return true;
                        }
                    });

                    if (rowLL != null)
                        rowLL.addView(v);
                    i++;

                }
                break;
                // Weight tile, following the same pattern with the hmotnosti list and
                // HmotnostFragment.
                case "Ehmotnost": {
                    View v = mInflater.inflate(R.layout.item_prehlad, null);
                    final LinearLayout ll = (LinearLayout) v.findViewById(R.id.linearLayout);
                    final ImageView iv = (ImageView) v.findViewById(R.id.imageView);
                    final TextView tv = (TextView) v.findViewById(R.id.textView);
                    ll.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 50));

                    tv.setText(getString(R.string.hmotnost));
                    iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_hmot));

                    ll.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                if (mainActivity.hmotnosti.getHmotnosti().size() > 0)
                                    mainActivity.pushFragments(new HmotnostFragment(), true);
                                else {
                                    Toast.makeText(mainActivity, getString(R.string.nevyplniliZiadnuHodnotu), Toast.LENGTH_LONG).show();
                                    ll.setBackgroundColor(getResources().getColor(R.color.white));
                                    iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_hmot));
                                    tv.setTextColor(getResources().getColor(R.color.orange));
                                }
                            } else if (event.getAction() == MotionEvent.ACTION_DOWN){
                                iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_hmot_w));
                                ll.setBackgroundColor(getResources().getColor(R.color.orange));
                                tv.setTextColor(getResources().getColor(R.color.white));
                            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                ll.setBackgroundColor(getResources().getColor(R.color.white));
                                iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_hmot));
                                tv.setTextColor(getResources().getColor(R.color.orange));
                            }
                            return true;
                        }
                    });

                    if (rowLL != null)
                        rowLL.addView(v);
                    i++;

                }
                break;
                // Movement tile. Unlike the other cases, its data check goes one level deeper, and
                // it opens a chart fragment rather than a list-named one.
                case "Fpohyb": {
                    View v = mInflater.inflate(R.layout.item_prehlad, null);
                    final LinearLayout ll = (LinearLayout) v.findViewById(R.id.linearLayout);
                    final ImageView iv = (ImageView) v.findViewById(R.id.imageView);
                    final TextView tv = (TextView) v.findViewById(R.id.textView);
                    ll.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 50));

                    tv.setText(getString(R.string.pohyb));
                    iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_pohyb));

                    ll.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                // The emptiness test reads the calorie list nested in pohyb's
                                // getSpalKaloMerania(), so the chart opens only when at least one
                                // entry exists there.
                                if (mainActivity.pohyb.getSpalKaloMerania().getSpaleneKalorie().size() > 0)
                                    mainActivity.pushFragments(new PohybGrafFragment(), true);
                                else {
                                    Toast.makeText(mainActivity, getString(R.string.nevyplniliZiadnuHodnotu), Toast.LENGTH_LONG).show();
                                    ll.setBackgroundColor(getResources().getColor(R.color.white));
                                    iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_pohyb));
                                    tv.setTextColor(getResources().getColor(R.color.orange));
                                }
                            } else if (event.getAction() == MotionEvent.ACTION_DOWN){
                                iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_pohyb_w));
                                ll.setBackgroundColor(getResources().getColor(R.color.orange));
                                tv.setTextColor(getResources().getColor(R.color.white));
                            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                ll.setBackgroundColor(getResources().getColor(R.color.white));
                                iv.setImageDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ic_big_pohyb));
                                tv.setTextColor(getResources().getColor(R.color.orange));
                            }
                            return true;
                        }
                    });

                    if (rowLL != null)
                        rowLL.addView(v);
                    i++;

                }
                break;
            }
            // Once a tile makes the count even, the current row holds two tiles and is attached to
            // parentLL. A row with only one tile is left for the check after the loop.
            if (i % 2 == 0)
                if (rowLL != null)
                    ((LinearLayout) view.findViewById(R.id.parentLL)).addView(rowLL);

        }
        // add the last, half-filled row
        if (i % 2 != 0)
            if (rowLL != null)
                ((LinearLayout) view.findViewById(R.id.parentLL)).addView(rowLL);
    }


}
