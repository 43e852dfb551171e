/*
 * Keeps an in-memory list of weight readings, answers date-range, average, first and last queries
 * on it, and saves it to an app-private XML file. serialize writes the list in its current order
 * as hmotnost elements under one hmotnosti root. read rebuilds the list from that file, so list
 * order follows file order, and getFirst and getLast depend on that order. isVisible checks a
 * shared preference set to decide whether weight readings were selected. Both directions convert
 * through General, so the formats written and parsed must stay matched.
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

public class Hmotnosti {
    /**
     * The order here is insertion or file order, not sorted by date; getFirst and getLast return
     * the two ends of this order.
     */
    private List<Hmotnost> hmotnosti = new ArrayList<>();
    private static final String FILENAME = "weight.xml";

    public List<Hmotnost> getHmotnosti() {
        return hmotnosti;
    }

    /**
     * Both bounds are inclusive, compared in milliseconds, so a reading at exactly end is
     * included. The returned list is new but holds the same Hmotnost objects.
     */
    public List<Hmotnost> getHmotnosti(Date start, Date end) {
        List<Hmotnost> items = new ArrayList<>();
        for(Hmotnost hmotnost : hmotnosti) {
            if(hmotnost.getDatum().getTime() >= start.getTime() &&
                    hmotnost.getDatum().getTime() <= end.getTime()) {
                items.add(hmotnost);
            }
        }
        return items;
    }

    public void setHmotnosti(List<Hmotnost> hmotnosti) {
        // Stores the caller's list object itself, so later changes the caller makes to that list
        // show up here.
        this.hmotnosti = hmotnosti;
    }

    public Hmotnost getFirst() {
        return hmotnosti.size() > 0 ? hmotnosti.get(0) : null;
    }

    /**
     * Uses the same inclusive range as getHmotnosti(start, end). For example, readings of 80 and
     * 82 in range give a Hmotnost of 81 dated now, not at any reading's date. Returns null when no
     * reading falls in range, which avoids dividing by a count of zero.
     */
    public Hmotnost getAverage(Date start, Date end) {
        double suma = 0;
        int count = 0;
        for(Hmotnost hmotnost : hmotnosti) {
            if(hmotnost.getDatum().getTime() >= start.getTime() &&
                    hmotnost.getDatum().getTime() <= end.getTime()) {
                suma += hmotnost.getHmotnost();
                ++count;
            }
        }
        return count > 0 ? new Hmotnost((suma / count), new Date()) : null;
    }

    public Hmotnost getLast() {
        return hmotnosti.size() > 0 ? hmotnosti.get(hmotnosti.size() - 1) : null;
    }

    /**
     * Returns true only when the default preferences hold a string set under meraneSkupiny that
     * contains exactly Ehmotnost. A missing set counts as not visible.
     */
    public boolean isVisible(Context contx)
    {
        boolean visible = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contx);
        Set<String> selections = prefs.getStringSet("meraneSkupiny", null);
        if(selections != null) {
            for(String selection : selections){
                if(selection.equals("Ehmotnost")){
                    visible = true;
                    break;
                }
            }
        }
        return visible;
    }

    public boolean serialize(Context contx) {
        FileOutputStream fileos;
        boolean result = true;
        try {
            // MODE_PRIVATE replaces any earlier file, so every call rewrites the whole list.
            fileos = contx.openFileOutput(FILENAME, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            return false;
        }

        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fileos, "UTF-8");
            serializer.startDocument(null, true);
            // Indentation only adds whitespace text, which read skips through its default branch.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "hmotnosti");
            for (Hmotnost hmotnost : hmotnosti) {
                serializer.startTag(null, "hmotnost");
                // The value and the date go through General's converters; read must use the
                // matching stringToDouble and stringToDateTime.
                serializer.attribute(null, "hodnota", General.doubleToString(hmotnost.getHmotnost()));
                serializer.attribute(null, "datum", General.dateTimeToString(hmotnost.getDatum()));
                serializer.endTag(null, "hmotnost");
            }
            serializer.endTag(null, "hmotnosti");
            serializer.endDocument();
            serializer.flush();
            // The finally block also closes the stream, which covers the path where an exception
            // skips this line.
            fileos.close();
        } catch (Exception e) {
            // Any failure after the file was opened is logged and reported as false. The file may
            // then hold only part of the document.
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
     * The list is replaced only after the file has opened and the parser is set up, so a missing
     * file keeps the earlier list. A parse error midway leaves just the readings collected so far.
     */
    public void read(Context contx) {
        XmlPullParser parser = Xml.newPullParser();
        FileInputStream fIn = null;

        try {
            fIn = contx.openFileInput(FILENAME);
            InputStreamReader isr = new InputStreamReader(fIn);
            parser.setInput(isr);
            int eventType = parser.getEventType();
            Hmotnost hmotnost = null;
            hmotnosti = new ArrayList<>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equalsIgnoreCase("hmotnost")) {
                            // Each new reading starts at 0 with the current time, so an attribute
                            // missing from the file keeps that default.
                            hmotnost = new Hmotnost();
                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                // Attribute names match case-insensitively, and unknown attributes
                                // are ignored.
                                if (parser.getAttributeName(i).equalsIgnoreCase("hodnota")) {
                                    hmotnost.setHmotnost(General.stringToDouble(parser.getAttributeValue(i)));
                                } else if (parser.getAttributeName(i).equalsIgnoreCase("datum")) {
                                    hmotnost.setDatum(General.stringToDateTime(parser.getAttributeValue(i)));
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // A reading is added on its end tag. The null check covers an end tag that
                        // arrives before any matching start tag.
                        if (parser.getName().equalsIgnoreCase("hmotnost") && hmotnost != null) {
                            hmotnosti.add(hmotnost);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }

        } catch (FileNotFoundException e) {
            // Every failure is only logged, so a caller cannot tell a failed read from an empty
            // file.
            Log.e("Exception", e.getMessage());
        } catch (IOException e) {
            Log.e("Exception", e.getMessage());
        } catch(Exception e) {
            Log.e("Exception", e.getMessage());
        } finally {
            try {
                if (fIn != null) fIn.close();
            } catch (IOException e) {
            }
        }
    }
}
