/*
 * Keeps an in-memory list of Cholesterol entries, answers queries on it and saves it as
 * cholesterol.xml in app-private storage. The queries cover an inclusive date range, the first or
 * last position, and per-field averages. read rebuilds the list from that file; serialize writes
 * the whole list back as one element per entry, with cch, hdl, ldl and datum attributes, in list
 * order. A new instance holds an empty list until read or setCholesteroly fills it. isVisible
 * checks the meraneSkupiny preference.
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Cholesteroly {
	
	private static final String FILENAME = "cholesterol.xml";
	private List<Cholesterol> cholesteroly;
	
	public Cholesteroly(){
		cholesteroly = new ArrayList<Cholesterol>();
	}

	public List<Cholesterol> getCholesteroly() {
		return cholesteroly;
	}
	
	/**
	 * Both bounds are inclusive and compared in milliseconds, and matches keep list order.
	 */
	public List<Cholesterol> getCholesteroly(Date start, Date end) {
		List<Cholesterol> items = new ArrayList<Cholesterol>();
		Iterator<Cholesterol> iterator = cholesteroly.iterator();
		while (iterator.hasNext()){
			Cholesterol item = iterator.next();
			if (item.getDatum().getTime() >= start.getTime() && item.getDatum().getTime() <= end.getTime()){
				items.add(item);
			}
		}
		return items;
	}

	public void setCholesteroly(List<Cholesterol> cholesteroly) {
		this.cholesteroly = cholesteroly;
	}
	
	/**
	 * Goes by list position, not by date, and returns null when the list is empty.
	 */
	public Cholesterol getFirst(){
		if (cholesteroly.size() > 0){
			return cholesteroly.get(0);
		}
		return null;
	}
	
	/**
	 * Averages each field on its own over entries in the inclusive range; for example, cch values
	 * 5.0 and 6.0 give 5.5. The result is dated now, not inside the range. When nothing matches it
	 * returns null, which also keeps count from being zero in the divisions.
	 */
	public Cholesterol getAverage(Date start, Date end){
		int count = 0;
		double cch = 0;
		double ldl = 0;
		double hdl = 0;
		Iterator<Cholesterol> iterator = cholesteroly.iterator();
		while (iterator.hasNext()){
			Cholesterol item = iterator.next();
			if (item.getDatum().getTime() >= start.getTime() && item.getDatum().getTime() <= end.getTime()){
				cch += item.getCch();
				ldl += item.getLdl();
				hdl += item.getHdl();
				count += 1;
			}
		}
		if (count > 0){
			return new Cholesterol(cch/count, hdl/count, ldl/count, new Date());
		}
		return null;
	}
	
	/**
	 * Last by list position, meaning last read or added, or null when empty.
	 */
	public Cholesterol getLast(){
		if (cholesteroly.size() > 0){
			return cholesteroly.get(cholesteroly.size()-1);
		}
		return null;
	}
	
	/**
	 * Looks for the exact string Ccholesterol in the meraneSkupiny string set of the default
	 * shared preferences. A missing set yields false.
	 */
	public boolean isVisible(Context contx){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contx);
        Set<String> selections = prefs.getStringSet("meraneSkupiny", null);
        if (selections != null){
        	Iterator<String> iterator = selections.iterator();
        	while (iterator.hasNext()){
	        	String item = iterator.next();
	        	if (item.equals("Ccholesterol")){
	        		return true;
	        	}
	        }
        }
		return false;
	}

		/**
		 * Overwrites the file with the whole list. Returns false if the file can't be opened or if
		 * any serializer call throws, and true otherwise. Numbers and dates go through General's
		 * string helpers, and read parses them back with the matching helpers.
		 */
		public boolean serialize(Context contx) {
			FileOutputStream fileos= null;        
			try {
	            fileos = contx.openFileOutput(FILENAME, Context.MODE_PRIVATE);//MODE_PRIVATE will create the file (or replace a file of the same name) and make it private to your application
	        }
			catch(FileNotFoundException e) {
	            return false;
	        }
			
	        try 
	        {
	            XmlSerializer serializer = Xml.newSerializer();
	            serializer.setOutput(fileos, "UTF-8");
	            // Indenting is turned on through the xmlpull feature URL and changes formatting
	            // only.
	            serializer.startDocument(null, true);
	            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

	            serializer.startTag(null, "cholesteroly");
	            Iterator<Cholesterol> iterator = cholesteroly.iterator();
	            while (iterator.hasNext()){
	            	Cholesterol item = iterator.next();
		            serializer.startTag(null, "cholesterol");
	                serializer.attribute(null, "cch", General.doubleToString(item.getCch()));
	                serializer.attribute(null, "hdl", General.doubleToString(item.getHdl()));
	                serializer.attribute(null, "ldl", General.doubleToString(item.getLdl()));
	                serializer.attribute(null, "datum", General.dateTimeToString(item.getDatum()));
		            serializer.endTag(null, "cholesterol");
	            }
	            serializer.endTag(null, "cholesteroly");

	            serializer.endDocument();
	            serializer.flush();
	            fileos.close();
	        }
	        catch (Exception e) {
	        	Log.e("Exception","error occurred while creating xml file");
	        	return false;
	        } finally {
	        	try {
	        		fileos.close();
	        	} catch (IOException e) {
	        	}
	        }
	        return true;
		}
		
		/**
		 * Errors are logged and swallowed. If the file is missing, the current list stays
		 * unchanged; if parsing fails midway, the list keeps the entries completed before the
		 * failure.
		 */
		public void read(Context contx) {
			XmlPullParser parser = Xml.newPullParser();
			
			FileInputStream fIn = null;
			InputStreamReader isr;
			Cholesterol cholesterol = null;
			try {
				fIn = contx.openFileInput(FILENAME);     
				isr = new InputStreamReader(fIn);
				parser.setInput(isr);
				int eventType = parser.getEventType();
				// The list is replaced only after the file has opened.
				cholesteroly = new ArrayList<Cholesterol>();
				while (eventType != XmlPullParser.END_DOCUMENT){
					switch (eventType){
					case XmlPullParser.START_DOCUMENT:
		              break;
					case XmlPullParser.START_TAG:
		              // Tag and attribute names match case-insensitively. The root element
		              // cholesteroly doesn't match, because equalsIgnoreCase needs equal lengths.
		              // Attributes that are absent keep the constructor's defaults.
		              if (parser.getName().equalsIgnoreCase("cholesterol")){
		            	  cholesterol = new Cholesterol();
		            	  for(int i = 0; i < parser.getAttributeCount(); i++){
		            		  if (parser.getAttributeName(i).equalsIgnoreCase("cch")){
		            			  cholesterol.setCch(General.stringToDouble(parser.getAttributeValue(i)));
		            		  } else if (parser.getAttributeName(i).equalsIgnoreCase("hdl")){
		            			  cholesterol.setHdl(General.stringToDouble(parser.getAttributeValue(i)));
		            		  } else if (parser.getAttributeName(i).equalsIgnoreCase("ldl")){
		            			  cholesterol.setLdl(General.stringToDouble(parser.getAttributeValue(i)));
		            		  } else if (parser.getAttributeName(i).equalsIgnoreCase("datum")){
		            			  cholesterol.setDatum(General.stringToDateTime(parser.getAttributeValue(i)));
		            		  }
		            	  }
		              }
		              break;
					case XmlPullParser.END_TAG:
		              // An entry is added only at its closing tag, so an element cut off by a
		              // parse error is dropped.
		              if (parser.getName().equalsIgnoreCase("cholesterol")
		            		  && cholesterol != null){
		            	  cholesteroly.add(cholesterol);
		              }
		              break;
					}
					eventType = parser.next();
				}  
			} catch (FileNotFoundException e) {
				Log.e("Exception", e.getMessage()) ;
			} catch (IOException e) {
				Log.e("Exception", e.getMessage()) ;
			} catch (Exception e) {
				Log.e("Exception", e.getMessage());
			} finally {
				try {
					if (fIn != null) fIn.close();
				} catch (IOException e) {
				}
			}
		}

}
