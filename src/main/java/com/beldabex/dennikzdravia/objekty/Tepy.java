/*
 * Keeps the heart-rate readings (Tep) in one list and answers queries filtered by activity and by
 * an inclusive date range. It saves and loads the list as XML in the app's private file pulse.xml.
 * serialize writes one tep element per reading with hodnota, aktivita (the enum name) and datum.
 * read parses that same layout back in document order, so list order survives a round trip.
 * isVisible reads a shared preference to tell whether this measurement group is selected.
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

public class Tepy {
	private List<Tep> tepy;
	
	private static final String FILENAME = "pulse.xml";
	
	public Tepy() {
		tepy = new ArrayList<Tep>();
	}
	
	public List<Tep> getTepy() {
		return tepy;
	}

	public void setTepy(List<Tep> tepy) {
		this.tepy = tepy;
	}
	
	/**
	 * Scans from the start, so it returns the earliest-added reading of that activity, or null if
	 * there is none.
	 */
	public Tep getFirst(Tep.AKTIVITA aktivita) {
		Tep tep = null;
		for(Tep ktep : tepy) {
			if (ktep.getAktivita() == aktivita) {
				tep = ktep;
				break;
			}
		}
		return tep;
	}


	/**
	 * Averages readings of the given activity in [start, end], inclusive at both ends, using
	 * integer division: 72 and 75 give 73. The result is a new Tep dated now, not a stored
	 * reading; null when nothing matches.
	 */
	public Tep getAverage(Date start, Date end, Tep.AKTIVITA aktivita) {
		Tep avg = null;
		int suma = 0;
		int count = 0;
		
		for(Tep tep : tepy) {
			if (tep.getDatum().getTime() >= start.getTime() && tep.getDatum().getTime() <= end.getTime()) {
				if (tep.getAktivita() == aktivita) {
					suma = suma + tep.getTep();
					count++;
				}
			}
		}
		
		if (count > 0) {
			avg = new Tep(suma/count, new Date(), aktivita);
		}
		
		return avg;
	}
	
	/**
	 * Returns a new list holding the matching stored Tep objects. Editing an element changes the
	 * stored reading, while adding to or removing from the returned list does not.
	 */
	public List<Tep> getTepy(Date start, Date end, Tep.AKTIVITA aktivita) {
		List<Tep> items = new ArrayList<Tep>();
		
		for(Tep tep : tepy) {
			if (tep.getDatum().getTime() >= start.getTime() && tep.getDatum().getTime() <= end.getTime()) {
				if (tep.getAktivita() == aktivita) {
					items.add(tep);
				}
			}
		}
		
		return items;
	}
	
	public List<Tep> getTepy(Tep.AKTIVITA aktivita) {
		List<Tep> items = new ArrayList<Tep>();
		
		for(Tep tep : tepy) {
			if (tep.getAktivita() == aktivita) {
				items.add(tep);
			}
		}
		
		return items;
	}
	
	public int getTepySize(Tep.AKTIVITA aktivita) {
		int size = 0;
		for(Tep tep : tepy) {
			if (tep.getAktivita() == aktivita) {
				size++;
			}
		}
		
		return size;
	}

	/**
	 * Scans backwards so the newest-added reading of that activity is found first; null if none.
	 */
	public Tep getLast(Tep.AKTIVITA aktivita) {
		int i = tepy.size()-1;
		Tep tep = null;
		
		for(; i >= 0; i--) {
			if (tepy.get(i).getAktivita() == aktivita) {
				tep = tepy.get(i);
				break;
			}
		}
		return tep;
	}
	
	public Tep getLast() {
		Tep tep = null;
		
		if (tepy.size() > 0) {
			tep = tepy.get(tepy.size()-1);
		}
		
		return tep;
	}
	
	/**
	 * True only when the multi-select preference meraneSkupiny exists and contains
	 * BtepovaFrekvencia. A preference that was never saved yields null and therefore false.
	 */
	public boolean isVisible(Context contx) {
		boolean retval = false;
		
		// get prefs
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contx);
		Set<String> selections = prefs.getStringSet("meraneSkupiny", null);
		
		if (selections != null) {
			for(String merane : selections) {
				if (merane.equals("BtepovaFrekvencia")) {
					retval = true;
					break;
				}
			}		
		}
		
		return retval;
	}
	
	/**
	 * Overwrites pulse.xml with the whole list; returns false if opening the file or any
	 * serializer call fails.
	 */
	public boolean serialize(Context contx) {
		FileOutputStream fileos = null;
		boolean retval = true;
		
		//open for write
		try {
			fileos = contx.openFileOutput(FILENAME,Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			return false;
		}		
		
		// we have to bind the new file with a XmlSerializer
		// in order to create a new xml file.
		
		try{
			XmlSerializer serializer = Xml.newSerializer();		
			serializer.setOutput(fileos, "UTF-8");
			serializer.startDocument(null, true);
			
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag(null, "tepy");
			
			for(Tep tep : tepy) {
				serializer.startTag(null, "tep");
				serializer.attribute(null, "hodnota", General.intToString(tep.getTep()));
				// Stored as the enum constant name so that read can turn it back with
				// AKTIVITA.valueOf.
				serializer.attribute(null, "aktivita", tep.getAktivita().name());
				serializer.attribute(null, "datum", General.dateTimeToString(tep.getDatum()));  
				serializer.endTag(null, "tep");
			}
			serializer.endTag(null, "tepy");
			serializer.endDocument();
			
			serializer.flush();	
			
			fileos.close();
			
		}catch (Exception e) {
			Log.e("Exception","error occurred while creating xml file");
			retval = false;
		} finally {
			try {
				fileos.close();
			} catch (IOException e) {
			}
		}
		
		return retval;
	}
	
	/**
	 * Rebuilds the list from pulse.xml. A missing file leaves the current list as it is, because
	 * the list is replaced only after the file opened. Any other failure is logged and keeps the
	 * readings completed so far.
	 */
	public void read(Context contx) {
		XmlPullParser parser = Xml.newPullParser();
		FileInputStream fIn = null;
		
		try { 
			// get the xml file
		    fIn =  contx.openFileInput(FILENAME);	    	    
		    InputStreamReader isr = new InputStreamReader(fIn);
		    parser.setInput(isr);
		    
			int eventType = parser.getEventType();
			Tep tep = null;
			tepy = new ArrayList<Tep>();
			
			// parse the xml file using a while loop and iterate through all tags
			// until the end of the file has been reached                                                                               
			while (eventType != XmlPullParser.END_DOCUMENT){                              
				switch (eventType){                                                              
					case XmlPullParser.END_DOCUMENT: break;      
					case XmlPullParser.START_TAG:                        
						String name = parser.getName();                        	
						if(name.equalsIgnoreCase("tep")) {           
							//when we find a new item create a new object
							tep = new Tep();
							for(int i = 0; i < parser.getAttributeCount(); i++) {
								if (parser.getAttributeName(i).equalsIgnoreCase("hodnota")) {
									tep.setTep(General.stringToInt(parser.getAttributeValue(i)));
								}else if (parser.getAttributeName(i).equalsIgnoreCase("aktivita")) {
									// valueOf needs the exact constant name. Any other text
									// throws, and the generic catch logs it, which ends parsing.
									tep.setAktivita(Tep.AKTIVITA.valueOf(parser.getAttributeValue(i)));
								}else if (parser.getAttributeName(i).equalsIgnoreCase("datum")) {
									tep.setDatum(General.stringToDateTime(parser.getAttributeValue(i)));
								} 
							}
						}
						break;                     
					case XmlPullParser.END_TAG:                                                              
						// A reading is added on its end tag, after all its attributes were
						// applied.
						if(parser.getName().equalsIgnoreCase("tep")){                                                            
							//if the item is not null add to the list                                                  
							if (tep != null){                                                          
								tepy.add(tep);                               
							}                        
						}                                                                         
				}                                                               
				eventType = parser.next();                                                           
			}
		} catch (FileNotFoundException e) {
			Log.e("Exception", e.getMessage());
		}catch (IOException e) {
			Log.e("Exception", e.getMessage());
		}catch (Exception e) {
			Log.e("Exception", e.getMessage());
		} finally {
			try {
				if (fIn != null) fIn.close();
			} catch (IOException e) {
			}
		}
		
	}
}
