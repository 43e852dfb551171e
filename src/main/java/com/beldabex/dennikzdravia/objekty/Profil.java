/*
 * Holds the user's sex, birth date, height in centimetres, activity level, smoking flag and an
 * image string, and saves them to or loads them from an app-private XML file with one profil
 * element. serialize writes every field as an attribute of that element. read overwrites only the
 * fields whose attributes it finds, so new Profil() followed by read keeps the defaults for
 * anything missing. The static getAge turns a birth date into whole years and is also used by
 * Pohyb.
 */
package com.beldabex.dennikzdravia.objekty;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.beldabex.dennikzdravia.General;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Profil {
    /**
     * Kardio indexes its table by these ordinals, so ZENA must stay first and MUZ second. Values
     * are stored by name, so renaming a constant makes older files fail to load.
     */
    public enum POHLAVIE {
        ZENA,
        MUZ
    }
    /**
     * Stored by name and read back with valueOf, so a renamed constant no longer loads.
     */
    public enum POHYB {
        AKTIVNY,
        PASIVNY
    }
    private POHLAVIE pohlavie;
    private Date narodenie;
    private int vyska;
    private POHYB pohyb;
    private boolean fajciar;
    private String obrazok;
    private static final String FILENAME = "profile.xml";

    public Profil(POHLAVIE pohlavie, Date narodenie, int vyska, POHYB pohyb, boolean fajciar, String obrazok) {
        this.pohlavie = pohlavie;
        this.narodenie = narodenie;
        this.vyska = vyska;
        this.pohyb = pohyb;
        this.fajciar = fajciar;
        this.obrazok = obrazok;
    }

    public Profil() {
        this.pohlavie = POHLAVIE.MUZ;
        // The default birth date is one day before now, which makes getAge return 0. 86400 * 1000
        // is 86,400,000, which fits in an int before it is subtracted from the long.
        long datum = new Date().getTime() - 86400 * 1000;
        this.narodenie = new Date(datum);
        // A height of 0 makes the BMI in Pohyb come out as NaN or infinity until a real height is
        // stored.
        this.vyska = 0;
        this.pohyb = POHYB.AKTIVNY;
        this.fajciar = false;
        this.obrazok = "";
    }

    public POHLAVIE getPohlavie() {
        return pohlavie;
    }

    public void setPohlavie(POHLAVIE pohlavie) {
        this.pohlavie = pohlavie;
    }

    public Date getNarodenie() {
        return narodenie;
    }

    public void setNarodenie(Date narodenie) {
        this.narodenie = narodenie;
    }

    public int getVyska() {
        return vyska;
    }

    public void setVyska(int vyska) {
        this.vyska = vyska;
    }

    public POHYB getPohyb() {
        return pohyb;
    }

    public void setPohyb(POHYB pohyb) {
        this.pohyb = pohyb;
    }

    public boolean isFajciar() {
        return fajciar;
    }

    public void setFajciar(boolean fajciar) {
        this.fajciar = fajciar;
    }

    public String getObrazok() {
        return obrazok;
    }

    public void setObrazok(String obrazok) {
        this.obrazok = obrazok;
    }

    public boolean serialize(Context contx) {
        FileOutputStream fileos;
        boolean result = true;
        try {
            // MODE_PRIVATE replaces the previous profile file.
            fileos = contx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            return false;
        }

        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fileos, "UTF-8");
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "profil");
            // Enum fields are written by name and read back with valueOf. The other fields go
            // through General's converters, which must match the parsing methods used in read.
            serializer.attribute(null, "pohlavie", this.pohlavie.name());
            serializer.attribute(null, "narodenie", General.dateToString(this.narodenie));
            serializer.attribute(null, "vyska", General.intToString(this.vyska));
            serializer.attribute(null, "pohyb", this.pohyb.name());
            serializer.attribute(null, "fajciar", General.boolToString(this.fajciar));
            serializer.attribute(null, "obrazok", this.obrazok);
            serializer.endTag(null, "profil");
            serializer.endDocument();
            serializer.flush();
            fileos.close();
        } catch (Exception e) {
            Log.e("Exception", "error occurred while creating xml file");
            result = false;
        } finally {
            try {
                fileos.close();
            } catch (IOException e) {
            }
        }

        return result;
    }

    /**
     * Updates this object in place, and a missing file changes nothing. An error midway, such as
     * an unknown enum name, keeps the fields already set and skips the rest; the failure is only
     * logged.
     */
    public void read(Context contx) {
        XmlPullParser parser = Xml.newPullParser();
        FileInputStream fInPr = null;

        try {
            fInPr = contx.openFileInput(FILENAME);
            InputStreamReader isr = new InputStreamReader(fInPr);
            parser.setInput(isr);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Names match case-insensitively. If the file held several profil
                        // elements, the last one's attributes would win.
                        if (parser.getName().equalsIgnoreCase("profil")) {
                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                if (parser.getAttributeName(i).equalsIgnoreCase("pohlavie")) {
                                    this.pohlavie = POHLAVIE.valueOf(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("narodenie")) {
                                    this.narodenie = General.stringToDate(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("vyska")) {
                                    this.vyska = General.stringToInt(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("pohyb")) {
                                    this.pohyb = POHYB.valueOf(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("fajciar")) {
                                    this.fajciar = General.stringToBool(parser.getAttributeValue(i));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("obrazok")) {
                                    this.obrazok = parser.getAttributeValue(i);
                                }
                            }
                        }
                }
                eventType = parser.next();
            }

        } catch (FileNotFoundException e) {
            Log.e("Exception", e.getMessage());
        } catch (IOException e) {
            Log.e("Exception", e.getMessage());
        } catch (Exception e){
            Log.e("Exception", e.getMessage());
        } finally {
            try {
                if (fInPr != null) fInPr.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * A future date gives 0. Otherwise the year difference is reduced by one when today's month
     * and day come before the birth month and day. For example, birth on 20 July and today on
     * 10 April counts one year fewer.
     */
    public static int getAge(Date dateOfBirth) {
        int age = 0;

        Calendar now = Calendar.getInstance();
        Calendar dob = Calendar.getInstance();
        dob.setTime(dateOfBirth);
        // after compares full instants, so a birth time later today also counts as future and
        // gives 0.
        if (dob.after(now)) {
            age = 0;
        }
        else {
            age = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based on both sides, so the comparison still holds. Example:
            // born on the 15th and checked on the 14th of the same month, a year difference of 34
            // becomes 33.
            if (now.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
        }

        return age;
    }
}
