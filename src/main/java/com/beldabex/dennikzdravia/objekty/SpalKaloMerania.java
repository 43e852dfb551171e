/*
 * Keeps the list of exercise sessions (SpaleneKalorie) for one Profil. It computes the average and
 * the total of their burned calories over a date range. It also stores the list as XML in the
 * app's private file movement.xml. serialize writes each session with datum and hmotnost as
 * attributes and one zaznam child per entry carrying cas and tep, and read rebuilds the list from
 * that same layout. The calorie figures come from SpaleneKalorie.getSpaleneKalorie using the held
 * Profil, so range queries need an instance built with a Profil. Sessions keep their list order
 * through a save and a load, and getFirst and getLast depend on that order.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class SpalKaloMerania {
	private Profil profil;
	/**
	 * Sessions in insertion or file order; read replaces this list with a new one, but only once
	 * the file has opened.
	 */
	private List<SpaleneKalorie> spaleneKalorie;
	private static final String FILENAME = "movement.xml";

	public SpalKaloMerania() {
		
		this.spaleneKalorie = new ArrayList<SpaleneKalorie>();
	}

	/**
	 * This is the only constructor that sets profil. getAverage and getCelkovy pass profil on, and
	 * getSpaleneKalorie dereferences it.
	 */
	public SpalKaloMerania(Profil profil) {
		this.spaleneKalorie = new ArrayList<SpaleneKalorie>();
		this.profil     = profil;
	}
	
	/**
	 * Uses the given list itself as the backing list; profil stays null with this constructor.
	 */
	public SpalKaloMerania(List<SpaleneKalorie> spaleneKalorie) {
		this.spaleneKalorie = spaleneKalorie;
	}

	
	public List<SpaleneKalorie> getSpaleneKalorie() {
		return spaleneKalorie;
	}

	public void setSpaleneKalorie(List<SpaleneKalorie> spaleneKalorie) {
		this.spaleneKalorie = spaleneKalorie;
	}
	
	/**
	 * Returns null when the list is empty instead of throwing.
	 */
	public SpaleneKalorie getLast() {
		SpaleneKalorie spalKalo = null;
		
		if (spaleneKalorie.size() > 0) {
			spalKalo = spaleneKalorie.get(spaleneKalorie.size()-1);
		}
		
		return spalKalo;
	}
	
	public SpaleneKalorie getFirst() {
		SpaleneKalorie spalKalo = null;
		
		if (spaleneKalorie.size() > 0) {
			spalKalo = spaleneKalorie.get(0);
		}
		
		return spalKalo;
	}
	
	/**
	 * Mean burned calories per session whose datum lies in [start, end], with both ends inclusive
	 * to the millisecond. Example: sessions worth 300 and 500 inside the range give 800 / 2 = 400.
	 * With no session in range the result stays 0 rather than dividing by zero.
	 */
	public double getAverage(Date start, Date end) {
		double avg = 0;
		double suma = 0;
		int count = 0;
		
		for(SpaleneKalorie kalorie : spaleneKalorie) {
			if (kalorie.getDatum().getTime() >= start.getTime() && kalorie.getDatum().getTime() <= end.getTime()) {
				suma = suma + kalorie.getSpaleneKalorie(this.profil);
				count++;
			}
		}
		
		if (count > 0) {
			avg = suma/count;
		}
		
		return avg;
	}
	
	/**
	 * Uses the same inclusive range filter as getAverage but returns the sum; 0 when nothing
	 * matches.
	 */
	public double getCelkovy(Date start, Date end) {
		double celk = 0;
		
		for(SpaleneKalorie kalorie : spaleneKalorie) {
			if (kalorie.getDatum().getTime() >= start.getTime() && kalorie.getDatum().getTime() <= end.getTime()) {
				celk = celk + kalorie.getSpaleneKalorie(this.profil);
			}
		}
		
		return celk;
	}
	
	/**
	 * Overwrites movement.xml with the whole list, since MODE_PRIVATE replaces the old content.
	 * Returns false if the file cannot be opened or if any serializer step throws; in that case
	 * the file may hold only part of the list.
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
			serializer.startTag(null, "spaleneKalorie");
			
			for(SpaleneKalorie kalorie : spaleneKalorie) {
				serializer.startTag(null, "spalenaKaloria");
				serializer.attribute(null, "datum", General.dateTimeToString(kalorie.getDatum()));
				serializer.attribute(null, "hmotnost", General.doubleToString(kalorie.getHmotnost()));
				
				// getCount, getCas and getTep all index the same entry list, so i stays within
				// bounds for both lookups.
				for(int i = 0; i < kalorie.getCount(); i++) {
					serializer.startTag(null, "zaznam");
					serializer.attribute(null, "cas", General.longToString(kalorie.getCas(i))); 
					serializer.attribute(null, "tep", General.intToString(kalorie.getTep(i))); 
					serializer.endTag(null, "zaznam");
				}
				
				serializer.endTag(null, "spalenaKaloria");
			}
			serializer.endTag(null, "spaleneKalorie");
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
	 * Rebuilds the list from movement.xml with a pull parser. If the file cannot be opened, the
	 * exception is logged and the current list is left untouched. A parse error part way through
	 * keeps the sessions completed up to that point.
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
			SpaleneKalorie item = null;
			SpalenaKaloria kolo = null;
			// The list is replaced only after openFileInput succeeded, so a missing file does not
			// clear existing data.
			spaleneKalorie = new ArrayList<SpaleneKalorie>();
			
			// parse the xml file using a while loop and iterate through all tags
			// until the end of the file has been reached                                                                               
			while (eventType != XmlPullParser.END_DOCUMENT) {                              
				switch (eventType){                                                              
				case XmlPullParser.END_DOCUMENT: break;      
				case XmlPullParser.START_TAG:                        
					String name = parser.getName();                        	
					// Tag names are compared ignoring case. A zaznam starts a fresh entry whose
					// cas and tep stay 0 when an attribute is absent.
					if(name.equalsIgnoreCase("zaznam")) {           
						//when we find a new record create a new object
						kolo = new SpalenaKaloria();

						for(int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equalsIgnoreCase("cas")) {
								kolo.setCas(General.stringToLong(parser.getAttributeValue(i)));
							} else if (parser.getAttributeName(i).equalsIgnoreCase("tep")) {
								kolo.setTep(General.stringToInt(parser.getAttributeValue(i)));
							}
						}                                                                         
					} else if(name.equalsIgnoreCase("spalenaKaloria")) {     
						//when we find an item create a new object and set its values
						item = new SpaleneKalorie();
						
						// Unknown attributes are ignored; a missing datum keeps the creation time
						// set by the SpaleneKalorie constructor.
						for(int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equalsIgnoreCase("datum")) {
								item.setDatum(General.stringToDateTime(parser.getAttributeValue(i)));
							} else if (parser.getAttributeName(i).equalsIgnoreCase("hmotnost")) {
								item.setHmotnost(General.stringToDouble(parser.getAttributeValue(i)));
							} 
						}	
					}
					break;                     
				case XmlPullParser.END_TAG:                                                              
					// An entry is attached on its closing tag, and only when a spalenaKaloria was
					// opened before it.
					if(parser.getName().equalsIgnoreCase("zaznam")) {
						if (item != null && kolo != null) {
							item.addSpalenaKaloria(kolo);
						}
					} else if	(parser.getName().equalsIgnoreCase("spalenaKaloria")){ 
						//if the item is not null add to the list                                                  
						if (item != null){                                                          
							// A session is added at its end tag, after all its zaznam children
							// were attached.
							spaleneKalorie.add(item);                               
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
