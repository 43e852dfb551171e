/*
 * Tests the General conversions with JUnit only. Each value is converted to text and back, and the
 * result is compared with the original. Invalid text must give 0, dates must keep their second and
 * day, and interval days must ignore the time of day.
 */
package com.beldabex.dennikzdravia;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Prevody, na ktore sa spolieha ulozisko: tam a spat na tu istu hodnotu, zly text da 0.
 * Slovenske nastavenie zariadenia nesmie zmenit tvar s bodkou.
 */
public class GeneralTest
{
    /**
     * Captured when the test instance is created, so that vratLocale can undo the Slovak default
     * that one test sets.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void vratLocale()
    {
        Locale.setDefault(locale);
    }

    @Test
    public void cislaTamASpat()
    {
        // The Slovak locale uses a decimal comma, so this checks that the stored and displayed
        // forms still use a dot.
        Locale.setDefault(new Locale("sk", "SK"));
        assertEquals(-125, General.stringToInt(General.intToString(-125)));
        assertEquals(1234567890123L, General.stringToLong(General.longToString(1234567890123L)));
        for (double d : new double[]{5.2, 80.5, 0.1 + 0.2, 1e-7, 123456.789})
        {
            assertEquals(d, General.stringToDouble(General.doubleToString(d)), 0);
        }
        assertTrue(General.stringToBool(General.boolToString(true)));
        assertFalse(General.stringToBool(General.boolToString(false)));
        // do poli v Merani sa pise s jednym desatinnym miestom a cita sa spat
        assertEquals("5.2", General.doubleToString(5.2, 1));
        assertEquals(3.0, General.stringToDouble(General.doubleToString(3.0, 1)), 0);
        assertEquals("80", General.doubleToStringWithoutZeros(80.0));
        assertEquals("80.5", General.doubleToStringWithoutZeros(80.5));
        // 5.46 × 10 = 54.6, which rounds to 55, and 55 / 10 gives 5.5.
        assertEquals(5.5f, General.round(5.46, 1), 0);
    }

    @Test
    public void zlyTextDaNulu()
    {
        for (String s : new String[]{"", "abc", "12a", "5,2"})
        {
            assertEquals(0, General.stringToDouble(s), 0);
            assertEquals(0, General.stringToInt(s));
            assertEquals(0, General.stringToLong(s));
        }
        // A decimal is not a valid int, so it also falls back to 0.
        assertEquals(0, General.stringToInt("12.5"));
    }

    @Test
    public void datumyTamASpat()
    {
        Calendar cal = Calendar.getInstance();
        cal.set(2024, Calendar.MARCH, 1, 23, 5, 9);
        cal.set(Calendar.MILLISECOND, 0);
        Date datum = cal.getTime();
        assertEquals(datum, General.stringToDateTime(General.dateTimeToString(datum)));
        // ulozisko drzi cas na sekundy
        Date sMs = new Date(datum.getTime() + 700);
        // The stored form has no milliseconds, so the extra 700 ms is lost and the parsed value
        // equals the whole second.
        assertEquals(datum, General.stringToDateTime(General.dateTimeToString(sMs)));

        Date den = General.stringToDate(General.dateToString(cal));
        assertEquals(General.dateToString(datum), General.dateToString(den));
        // Parsing the date alone gives the start of that day: 23:05:09 earlier than datum.
        assertEquals(datum.getTime() - ((23 * 60 + 5) * 60 + 9) * 1000L, den.getTime());

        assertTrue(General.dateTimeToStringTv(datum).length() <= 11);
        cal.add(Calendar.HOUR_OF_DAY, 2);
        // 1 March 23:05:09 plus 2 hours is 2 March 01:05:09, which lands in the next calendar day
        // and gives 1. From the start of 1 March to 23:05 on the same day gives 0.
        assertEquals(1, General.getIntervalDays(datum, cal.getTime()));
        assertEquals(0, General.getIntervalDays(den, datum));
    }
}
