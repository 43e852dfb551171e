/*
 * Looks up a cardiovascular risk value in a fixed five-level table and turns it into a colour, an
 * icon and a text resource. The constructor fixes sex, smoking habit and age. Each query then
 * supplies a tlak value and a cholesterol value, which getTlak and getCholesterol reduce to band
 * indices. getResult returns one cell of the table. getResultMat returns the whole 4x5 grid for
 * the fixed person, and getResultPosition gives the grid coordinates of one measurement, so a
 * caller can show the grid and highlight a cell. getColor, getSmiley and getPopis share the result
 * bands 0, 1, 2, 3-4, 5-9, 10-14 and everything else.
 */
package com.beldabex.dennikzdravia.objekty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.beldabex.dennikzdravia.R;

public class Kardio {
    /**
     * Used only to resolve colour, drawable and string resources.
     */
    private Context contx;
    private Profil.POHLAVIE pohlavie;
    private ZVYK zvyk;
    /**
     * Age in whole years; only its band from getVek is used as an index.
     */
    private int vek;
    /**
     * The ordinal selects the second table level: NEFAJCIAR is 0 and FAJCIAR is 1.
     */
    public enum ZVYK {
        NEFAJCIAR,
        FAJCIAR
    }
    /**
     * Age bands are below 50, 50-54, 55-59, 60-64, and 65 or more. The ordinal selects the third
     * table level.
     */
    public enum VEK{
        V40, V50, V55, V60, V65
    }
    /**
     * Bands are below 130, 130-149, 150-169, and 170 or more. The ordinal selects the row within a
     * grid.
     */
    public enum TLAK{
        T120, T140, T160, T180
    }
    /**
     * Five bands in steps of 1.0 starting at 4.5. The ordinal selects the column within a grid.
     */
    public enum CHOLSTEROL {
        CH4, CH5, CH6, CH7, CH8
    }

    /**
     * The pohlavie ordinal selects the top table level, so this relies on ZENA being declared
     * first and MUZ second in Profil.POHLAVIE.
     */
    public Kardio(Context contx, Profil.POHLAVIE pohlavie, boolean fajciar, int vek) {
        this.contx = contx;
        this.pohlavie = pohlavie;
        if(fajciar) {
            this.zvyk = ZVYK.FAJCIAR;
        }
        else {
            this.zvyk = ZVYK.NEFAJCIAR;
        }
        this.vek = vek;
    }

    /**
     * Returns {column, row}: the cholesterol band first and the tlak band second, the reverse of
     * the table's [tlak][cholesterol] order. For example, tlak 145 and cholesterol 6.0 give {2,
     * 1}.
     */
    public int[] getResultPosition(int tlak, double cholesterol) {

        return new int[] {getCholesterol(cholesterol).ordinal(), getTlak(tlak).ordinal()};
    }

    /**
     * Returns the stored 4x5 grid for this sex, habit and age band. The array is the table's own,
     * not a copy.
     */
    public int[][] getResultMat() {
        return mat[pohlavie.ordinal()][zvyk.ordinal()][getVek(vek).ordinal()];
    }

    /**
     * Example: a man (1) who smokes (1), aged 62 (V60, 3), with tlak 165 (T160, 2) and cholesterol
     * 7.0 (CH7, 3) reads row {12, 14, 17, 20, 24} at index 3, giving 20.
     */
    public int getResult(int tlak, double cholesterol) {
        return mat[pohlavie.ordinal()][zvyk.ordinal()][getVek(vek).ordinal()][getTlak(tlak).ordinal()][getCholesterol(cholesterol).ordinal()];
    }

    /**
     * The bands are 0, 1, 2, 3-4, 5-9 and 10-14. Anything else, including 15 and above and any
     * negative value, falls through to kardio7.
     */
    public int getColor(int result) {
        return
                result == 0 ? contx.getResources().getColor(R.color.kardio1) :
                        result == 1 ? contx.getResources().getColor(R.color.kardio2) :
                                result == 2 ? contx.getResources().getColor(R.color.kardio3) :
                                        (result >= 3 && result <= 4) ? contx.getResources().getColor(R.color.kardio4) :
                                                (result >= 5 && result <= 9) ? contx.getResources().getColor(R.color.kardio5) :
                                                        (result >= 10 && result <= 14) ? contx.getResources().getColor(R.color.kardio6) :
                                                                contx.getResources().getColor(R.color.kardio7);
    }

    /**
     * Uses the same bands as getColor, but the three highest bands all share ic_very_bad.
     */
    public Drawable getSmiley(int result) {
        return
                result == 0 ? ContextCompat.getDrawable(contx, R.drawable.ic_very_good) :
                        result == 1 ? ContextCompat.getDrawable(contx, R.drawable.ic_good) :
                                result == 2 ? ContextCompat.getDrawable(contx, R.drawable.ic_medium) :
                                        (result >= 3 && result <= 4) ? ContextCompat.getDrawable(contx, R.drawable.ic_bad) :
                                                (result >= 5 && result <= 9) ? ContextCompat.getDrawable(contx, R.drawable.ic_very_bad) :
                                                        (result >= 10 && result <= 14) ? ContextCompat.getDrawable(contx, R.drawable.ic_very_bad) :
                                                                ContextCompat.getDrawable(contx, R.drawable.ic_very_bad);
    }

    /**
     * Uses the same seven bands as getColor, each mapped to its own string resource.
     */
    public String getPopis(int result) {
        return
                result == 0 ? contx.getString(R.string.kardio1st) :
                        result == 1 ? contx.getString(R.string.kardio2st) :
                                result == 2 ? contx.getString(R.string.kardio3st) :
                                        (result >= 3 && result <= 4) ? contx.getString(R.string.kardio4st) :
                                                (result >= 5 && result <= 9) ? contx.getString(R.string.kardio5st) :
                                                        (result >= 10 && result <= 14) ? contx.getString(R.string.kardio6st) :
                                                                contx.getString(R.string.kardio7st);
    }

    /**
     * Each band includes its lower bound, so 50 gives V50 and 65 or more gives V65. Every age
     * below 50 maps to V40.
     */
    private Kardio.VEK getVek(int vek) {
        return vek < 50 ? VEK.V40 :
                vek >= 50 && vek < 55 ? VEK.V50 :
                vek >= 55 && vek < 60 ? VEK.V55 :
                vek >= 60 && vek < 65 ? VEK.V60 :
                VEK.V65;
    }

    /**
     * Lower bounds are inclusive: 129 gives T120, 130 gives T140 and 170 gives T180.
     */
    private Kardio.TLAK getTlak(int tlak) {
        return tlak < 130 ? TLAK.T120 :
                tlak >= 130 && tlak < 150 ? TLAK.T140 :
                tlak >= 150 && tlak < 170 ? TLAK.T160 :
                        TLAK.T180;
    }

    /**
     * Lower bounds are inclusive: 4.5 gives CH5 and 7.49 gives CH7. NaN fails every comparison, so
     * it falls through to CH8.
     */
    private Kardio.CHOLSTEROL getCholesterol(double cholesterol) {
        return cholesterol < 4.5 ? Kardio.CHOLSTEROL.CH4 :
                cholesterol >= 4.5 && cholesterol < 5.5 ? Kardio.CHOLSTEROL.CH5 :
                        cholesterol >= 5.5 && cholesterol < 6.5 ? Kardio.CHOLSTEROL.CH6 :
                                cholesterol >= 6.5 && cholesterol < 7.5 ? Kardio.CHOLSTEROL.CH7 :
                                        Kardio.CHOLSTEROL.CH8;
    }

    /**
     * Indexed as [pohlavie][zvyk][vek band][tlak band][cholesterol band], which is 2 x 2 x 5 x 4 x
     * 5. Each grid row is one tlak band and each column is one cholesterol band. The enum ordinals
     * must stay in step with this layout, because an added constant would index past the array.
     */
    private int[][][][][] mat =
            {
                    {
                            {
                                    {
                                            {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0},
                                    },
                                    {
                                            {0, 0, 1, 1, 1}, {0, 1, 1, 1, 1}, {1, 1, 1, 1, 1}, {1, 1, 1, 2, 2},
                                    },
                                    {
                                            {1, 1, 1, 1, 1}, {1, 1, 1, 1, 2}, {1, 2, 2, 2, 3}, {2, 2, 3, 3, 4},
                                    },
                                    {
                                            {1, 1, 2, 2, 2}, {2, 2, 2, 3, 3}, {3, 3, 3, 4, 5}, {4, 4, 5, 6, 7},
                                    },
                                    {
                                            {2, 2, 3, 3, 4}, {3, 3, 4, 5, 6}, {5, 5, 6, 7, 8}, {7, 8, 9, 10, 12},
                                    }
                            },
                            {
                                    {
                                            {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 1, 1},
                                    },
                                    {
                                            {1, 1, 1, 1, 1}, {1, 1, 1, 1, 2}, {1, 2, 2, 2, 3}, {2, 2, 3, 3, 4},
                                    },
                                    {
                                            {1, 1, 2, 2, 2}, {2, 2, 2, 3, 3}, {3, 3, 4, 4, 5}, {4, 5, 5, 6, 7},
                                    },
                                    {
                                            {2, 3, 3, 4, 4}, {3, 4, 5, 5, 6}, {5, 6, 7, 8, 9}, {8, 9, 10, 11, 13},
                                    },
                                    {
                                            {4, 5, 5, 6, 7}, {6, 7, 8, 9, 11}, {9, 10, 12, 13, 16}, {13, 15, 17, 19, 22},
                                    }
                            }
                    },
                    {
                            {
                                    {
                                            {0, 0, 1, 1, 1}, {0, 1, 1, 1, 1}, {1, 1, 1, 1, 1}, {1, 1, 1, 2, 2},
                                    },
                                    {
                                            {1, 1, 2, 2, 2}, {2, 2, 2, 3, 3}, {2, 3, 3, 4, 5}, {4, 4, 5, 6, 7},
                                    },
                                    {
                                            {2, 2, 3, 3, 4}, {3, 3, 4, 5, 6}, {4, 5, 6, 7, 8}, {6, 7, 8, 10, 12},
                                    },
                                    {
                                            {3, 3, 4, 5, 6}, {4, 5, 6, 7, 9}, {6, 7, 9, 10, 12}, {9, 11, 13, 15, 18},
                                    },
                                    {
                                            {4, 5, 6, 7, 9}, {6, 8, 9, 11, 13}, {9, 11, 13, 15, 16}, {14, 16, 19, 22, 26},
                                    }
                            },
                            {
                                    {
                                            {1, 1, 1, 1, 1}, {1, 1, 1, 2, 2}, {1, 2, 2, 2, 3}, {2, 2, 3, 3, 4},
                                    },
                                    {
                                            {2, 3, 3, 4, 5}, {3, 4, 5, 6, 7}, {5, 6, 7, 8, 10}, {7, 8, 10, 12, 14},
                                    },
                                    {
                                            {4, 4, 5, 6, 8}, {5, 6, 8, 9, 11}, {8, 9, 11, 13, 16}, {12, 13, 16, 19, 22},
                                    },
                                    {
                                            {6, 7, 8, 10, 12}, {8, 10, 12, 14, 17}, {12, 14, 17, 20, 24}, {18, 21, 24, 28, 33},
                                    },
                                    {
                                            {9, 10, 12, 14, 17}, {13, 15, 17, 20, 24}, {18, 21, 25, 29, 34}, {26, 30, 35, 41, 47},
                                    }
                            }
                    }
            };
}
