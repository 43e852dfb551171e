package com.beldabex.dennikzdravia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Spolocne pomocne metody: prevody hodnot na text a spat (ulozisko aj zobrazenie), datumy,
 * dialog s upozornenim, klavesnica a pripojenie.
 */
public class General
{
    // Tvary pre ulozisko, citaju sa spat do rovnakej hodnoty
    private static final String DATUM_CAS = "yyyy-MM-dd HH:mm:ss";
    private static final String DATUM = "yyyy-MM-dd";
    // Kratky tvar pre popisy a osi grafov (najviac 11 znakov)
    private static final String DATUM_CAS_TV = "dd.MM HH:mm";

    public static String intToString(int value)
    {
        return String.valueOf(value);
    }

    /**
     * Text, ktory nie je cislo, da 0.
     */
    public static int stringToInt(String value)
    {
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public static String longToString(long value)
    {
        return String.valueOf(value);
    }

    public static long stringToLong(String value)
    {
        try
        {
            return Long.parseLong(value);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * Tvar pre ulozisko, vzdy s bodkou, stringToDouble z neho vrati tu istu hodnotu.
     */
    public static String doubleToString(double value)
    {
        return String.valueOf(value);
    }

    /**
     * Zaokruhlene na dany pocet desatinnych miest, s bodkou (napr. 5.2).
     */
    public static String doubleToString(double value, int decimals)
    {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    /**
     * Bez nul na konci: 80.0 da "80", 80.5 da "80.5" (najviac dve desatinne miesta).
     */
    public static String doubleToStringWithoutZeros(double value)
    {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * Text, ktory nie je cislo, da 0.
     */
    public static double stringToDouble(String value)
    {
        try
        {
            return Double.parseDouble(value);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public static String boolToString(boolean value)
    {
        return String.valueOf(value);
    }

    public static boolean stringToBool(String value)
    {
        return Boolean.parseBoolean(value);
    }

    public static String dateTimeToString(Date date)
    {
        return new SimpleDateFormat(DATUM_CAS, Locale.US).format(date);
    }

    /**
     * Zly text da null.
     */
    public static Date stringToDateTime(String value)
    {
        try
        {
            return new SimpleDateFormat(DATUM_CAS, Locale.US).parse(value);
        }
        catch (ParseException e)
        {
            return null;
        }
    }

    public static String dateToString(Date date)
    {
        return new SimpleDateFormat(DATUM, Locale.US).format(date);
    }

    public static String dateToString(Calendar calendar)
    {
        return dateToString(calendar.getTime());
    }

    /**
     * Zly text da null.
     */
    public static Date stringToDate(String value)
    {
        try
        {
            return new SimpleDateFormat(DATUM, Locale.US).parse(value);
        }
        catch (ParseException e)
        {
            return null;
        }
    }

    public static String dateTimeToStringTv(Date date)
    {
        return new SimpleDateFormat(DATUM_CAS_TV, Locale.US).format(date);
    }

    /**
     * Pocet celych dni medzi dnami dvoch datumov (cas dna sa nerata), napr. 1.3. 23:00 a 2.3. 01:00
     * da 1.
     */
    public static int getIntervalDays(Date od, Date po)
    {
        return (int) Math.round((getZaciatokDna(po) - getZaciatokDna(od)) / 86400000.0);
    }

    private static long getZaciatokDna(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static float round(double value, int decimals)
    {
        double factor = Math.pow(10, decimals);
        return (float) (Math.round(value * factor) / factor);
    }

    /**
     * Dialog so spravou, nadpisom a tlacidlom OK.
     */
    public static void showUpozornenie(Context context, String message, String title)
    {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void hideKeyboard(Activity activity)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static boolean isOnline(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}
