/*
 * Derives pulse ranges and a BMI from the profile and the latest weight reading, and exposes the
 * newest burned-calorie record. Each range method returns a fixed percentage pair of getMaxPulz.
 * getMaxPulz is recomputed on every call from the current age, the sex and the last entry in
 * Hmotnosti. The constructor builds a SpalKaloMerania for the profile and calls its read, so it
 * needs a Context.
 */
package com.beldabex.dennikzdravia.objekty;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;
import java.util.Set;

public class Pohyb {
    private Profil profil;
    private Hmotnosti hmotnosti;
    private SpalKaloMerania spalKaloMerania;

    public Pohyb(Profil profil, Hmotnosti hmotnosti, Context contx)
    {
        this.profil = profil;
        this.hmotnosti = hmotnosti;
        this.spalKaloMerania = new SpalKaloMerania(this.profil);
        this.spalKaloMerania.read(contx);
    }


    // udrziavanie vahy
    // 50% ai 60%
    public double[] getUdrziavanieVahy() {
        // Returns {lower, upper}. With a maximum of 190 this gives {95, 114}.
        double[] udrziavanieVahy = new double[2];
        double maxPulz = getMaxPulz();
        udrziavanieVahy[0] = 0.5 * maxPulz;
        udrziavanieVahy[1] = 0.6 * maxPulz;
        return udrziavanieVahy;
    }

    // spalovanie tukov
    // 60% ai 70%
    public double[] getSpalovanieTukov() {
        double[] spalovanieTukov = new double[2];
        double maxPulz = getMaxPulz();
        spalovanieTukov[0] = 0.6 * maxPulz;
        spalovanieTukov[1] = 0.7 * maxPulz;
        return spalovanieTukov;
    }

    // rozvoj kondicie
    // 70% ai 80%
    public double[] getRozvojKondicie() {
        double[] rozvojKondicie = new double[2];
        double maxPulz = getMaxPulz();
        rozvojKondicie[0] = 0.7 * maxPulz;
        rozvojKondicie[1] = 0.8 * maxPulz;
        return rozvojKondicie;
    }

    // narocna zataz
    // 80% ai 90%
    public double[] getNarocnaZataz() {
        double[] narocnaZataz = new double[2];
        double maxPulz = getMaxPulz();
        narocnaZataz[0] = 0.8 * maxPulz;
        narocnaZataz[1] = 0.9 * maxPulz;
        return narocnaZataz;
    }

    // extremna zataz
    // 90% ai 100%
    public double[] getExtremnaZataz() {
        double[] extremnaZataz = new double[2];
        double maxPulz = getMaxPulz();
        extremnaZataz[0] = 0.9 * maxPulz;
        // The upper bound is the maximum itself rather than a percentage of it.
        extremnaZataz[1] = maxPulz;
        return extremnaZataz;
    }

    /**
     * Uses the last reading in list order, or 0 when there is none, which gives a BMI of 0. The
     * height in centimetres is converted to metres, so a height of 0 gives NaN or infinity.
     */
    public double getBMI() {
        double hmotnost = 0;
        if(hmotnosti.getLast() != null) {
            hmotnost = hmotnosti.getLast().getHmotnost();
        }

        double vyska = profil.getVyska() / 100.0;
        return  hmotnost / (vyska * vyska);
    }

    /**
     * Takes the last record in list order and computes its calories with this profile. Returns 0
     * when there are no records.
     */
    public double getSpalKalorie() {
        int size = spalKaloMerania.getSpaleneKalorie().size();
        return size > 0 ? spalKaloMerania.getSpaleneKalorie().get(size - 1).getSpaleneKalorie(profil) : 0;
    }

    public Date getSpalKalorieDatum() {
        int size = spalKaloMerania.getSpaleneKalorie().size();
        return size > 0 ? spalKaloMerania.getSpaleneKalorie().get(size - 1).getDatum() : null;
    }

    /**
     * Example: a 40-year-old man weighing 80 gives 210 - 20 - 8.8 + 4 = 185.2. Dividing by 2.0
     * keeps halves, so age 41 subtracts 20.5. With no weight recorded, the weight term is 0.
     */
    private double getMaxPulz() {
        int korekcia = (profil.getPohlavie() == Profil.POHLAVIE.MUZ) ? 4 : 0;
        int age = Profil.getAge(profil.getNarodenie());
        double hmotnost = 0;

        if(hmotnosti.getLast() != null) {
            hmotnost = hmotnosti.getLast().getHmotnost();
        }

        return (210 - (age / 2.0) - (0.11 * hmotnost)) + korekcia;
    }

    public SpalKaloMerania getSpalKaloMerania() {
        return spalKaloMerania;
    }

    public void setSpalKaloMerania(SpalKaloMerania spalKaloMerania) {
        this.spalKaloMerania = spalKaloMerania;
    }

    /**
     * Performs the same preference check as Hmotnosti.isVisible, but looks for Fpohyb.
     */
    public boolean isVisible(Context contx)
    {
        boolean visible = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contx);
        Set<String> selections = prefs.getStringSet("meraneSkupiny", null);
        if(selections != null) {
            for (String selection : selections) {
                if (selection.equals("Fpohyb")) {
                    visible = true;
                    break;
                }
            }
        }
        return visible;
    }
}
