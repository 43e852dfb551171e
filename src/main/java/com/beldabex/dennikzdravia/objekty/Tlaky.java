/*
 * Keeps an ordered list of Tlak readings, each holding two integers and a date, and stores it as
 * XML in the app-private file pressure.xml. serialize writes the current list, and read replaces
 * the list with what the file holds. A read after a serialize restores the same entries as long as
 * General's string conversions round-trip. getFirst, getLast and getAverage work only on the
 * in-memory list. isVisible reads a separate default-preferences entry and does not touch the
 * list.
 */
package com.beldabex.dennikzdravia.objekty;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import com.beldabex.dennikzdravia.General;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Tlaky {
    private static final String FILENAME = "pressure.xml";
    /**
     * Order is insertion or file order; nothing here sorts by date.
     */
    private List <Tlak> tlaky;

    public Tlaky() {
        this.tlaky = new ArrayList<Tlak>();
    }

    public List<Tlak> getTlaky() {
        return tlaky;
    }

    public void setTlaky(List<Tlak> tlaky) {
        // Keeps the caller's list object itself, so the caller's later changes show up here.
        this.tlaky = tlaky;
    }

    public Tlak getLast () {
        // "Last" means the last position in the list, not the latest date; an empty list gives
        // null.
        return tlaky.size() > 0 ? tlaky.get(tlaky.size()-1) : null;
    }

    public Tlak getFirst () {
        return tlaky.size() > 0 ? tlaky.get(0) : null;
    }

    /**
     * Both bounds are inclusive and compared in milliseconds; if datum1 is after datum2, nothing
     * matches and the result is null.
     */
    public Tlak getAverage (Date datum1, Date datum2) {
        int horny = 0, dolny = 0, pocet = 0;

        for (Tlak tlak : tlaky) {
            if ((tlak.getDatum().getTime() >= datum1.getTime()) &&
                    (tlak.getDatum().getTime() <= datum2.getTime())) {
                horny += tlak.getHorny();
                dolny += tlak.getDolny();
                pocet++;
            }
        }
        if (pocet > 0) {
            // Integer division truncates: readings 120/80 and 131/85 give 251/2 = 125 and 165/2 =
            // 82. The average is stamped with the current time, not a time from the range.
            return new Tlak(horny/pocet, dolny/pocet, new Date());
        } else {
            return null;
        }
    }

    public boolean isVisible (Context contx) {
        boolean isVisible;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(contx);
        // A missing preference set counts as not visible.
        Set<String> selections = settings.getStringSet("meraneSkupiny", null);
        isVisible = false;
        if (selections != null) {
            for (String s : selections) {
                if (s.equals("AkrvnyTlak")) {
                    isVisible = true;
                    break;
                }
            }
        }
        return isVisible;
    }

    public boolean serialize (Context contx) {
        boolean ret = true;
        FileOutputStream fileos;
        XmlSerializer serializer;

        try {
            // MODE_PRIVATE overwrites an existing file rather than appending to it.
            fileos = contx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            return false;
        }
        try {
            serializer = Xml.newSerializer();
            serializer.setOutput(fileos, "UTF-8");
            serializer.startDocument(null, true);
            // The output is a tlaky root with one empty tlak element per reading, carrying horny,
            // dolny and datum attributes; read looks for these same names.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "tlaky");

            for (Tlak tlak : tlaky) {
                serializer.startTag(null, "tlak");
                serializer.attribute(null, "horny", General.intToString(tlak.getHorny()));
                serializer.attribute(null, "dolny", General.intToString(tlak.getDolny()));
                serializer.attribute(null, "datum", General.dateTimeToString(tlak.getDatum()));
                serializer.endTag(null, "tlak");
            }
            serializer.endTag(null, "tlaky");
            serializer.endDocument();
            serializer.flush();
            fileos.close();
        } catch (Exception e) {
            // Any failure while writing makes the method return false, and the file may then hold
            // only part of a document.
            Log.e("Exception","error occurred while creating xml file");
            ret = false;
        } finally {
            try {
                fileos.close();
            } catch (IOException e) {
            }
        }
        return ret;
    }

    public void read (Context contx) {
        XmlPullParser parser = Xml.newPullParser();
        FileInputStream fIn = null;
        InputStreamReader isr;
        int eventType;
        Tlak tlak = null;

        try {
            // A missing file throws here, before the list is replaced, so the in-memory readings
            // stay as they were.
            fIn = contx.openFileInput(FILENAME);
            isr = new InputStreamReader(fIn);
            parser.setInput(isr);
            eventType = parser.getEventType();
            // From here the old list is gone, and a parse error later keeps only the readings
            // completed before it.
            tlaky = new ArrayList<>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Element and attribute names are compared ignoring case; attributes
                        // absent from the element keep the values of a fresh Tlak.
                        if (parser.getName().equalsIgnoreCase("tlak")) {
                            tlak = new Tlak();
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                if (parser.getAttributeName(i).equalsIgnoreCase("horny"))
                                    tlak.setHorny(General.stringToInt(parser.getAttributeValue(i)));
                                else if (parser.getAttributeName(i).equalsIgnoreCase("dolny"))
                                    tlak.setDolny(General.stringToInt(parser.getAttributeValue(i)));
                                else if (parser.getAttributeName(i).equalsIgnoreCase("datum"))
                                    tlak.setDatum(General.stringToDateTime(parser.getAttributeValue(i)));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // A reading is added on its end tag, after all its attributes have been
                        // set.
                        if (parser.getName().equalsIgnoreCase("tlak") && tlak != null)
                            tlaky.add(tlak);
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch(FileNotFoundException e){
            Log.e("Exception", e.getMessage());
        } catch(IOException e){
            Log.e("Exception", e.getMessage());
        } catch (Exception e){
            Log.e("Exception", e.getMessage());
        } finally {
            try {
                if (fIn != null) fIn.close();
            } catch (IOException e) {
            }
        }
    }

}
