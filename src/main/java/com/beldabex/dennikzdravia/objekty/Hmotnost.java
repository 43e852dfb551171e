/*
 * Holds one weight reading with its date, and derives a BMI from it when given a height in
 * centimetres.
 */
package com.beldabex.dennikzdravia.objekty;

import java.util.Date;

public class Hmotnost {
    private double hmotnost;
    private Date datum;

    public enum TYP {
        HMOTNOST,
        BMI
    }
    public enum STAV {
        PODVYZIVA,
        NORMAL,
        MIERNA_NADVAHA,
        OBEZITA,
        ZIADNY
    }

    public Hmotnost(double hmotnost, Date datum)
    {
        this.hmotnost = hmotnost;
        this.datum = datum;
    }

    /**
     * The default reading has weight 0 and the current time. Hmotnosti.read starts from it and
     * overwrites each field it finds in the XML.
     */
    public Hmotnost()
    {
        this.hmotnost = 0;
        this.datum = new Date();
    }

    public double getHmotnost() {
        return hmotnost;
    }

    /**
     * The height is divided by 100 to get metres, so 80 at 180 gives 80 / (1.8 * 1.8), about 24.7.
     * A height of 0 gives infinity, or NaN when the weight is also 0.
     */
    public double getBMI(double vyska) {
        double vyskaM = vyska / 100;
        return hmotnost / (vyskaM * vyskaM);
    }

    public void setHmotnost(double hmotnost) {
        this.hmotnost = hmotnost;
    }

    public Date getDatum() {
        return datum;
    }

    public void setDatum(Date datum) {
        this.datum = datum;
    }
}
