/*
 * Keeps an in-memory list of Cukor entries and saves it as sugar.xml in app-private storage. Most
 * queries filter by CAS_MERANIA, and some also by an inclusive date range: first and last match,
 * count, sublists and an average. read rebuilds the list from the file; serialize writes it all
 * back as one cukor element per entry, with hodnota, casMerania and datum attributes, in list
 * order. isVisible checks the meraneSkupiny preference. A new instance is empty until read or
 * setCukry fills it.
 */
package com.beldabex.dennikzdravia.objekty;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import com.beldabex.dennikzdravia.General;
import com.beldabex.dennikzdravia.objekty.Cukor.CAS_MERANIA;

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

public class Cukry {
	
	private static final String FILENAME = "sugar.xml";
	private List<Cukor> cukry;
	
	public Cukry(){
		cukry = new ArrayList<Cukor>();
	}

	public List<Cukor> getCukry() {
		return cukry;
	}
	
	public void setCukry(List<Cukor> cukry) {
		this.cukry = cukry;
	}
	
	/**
	 * Last by list position whatever its CAS_MERANIA, or null when the list is empty.
	 */
	public Cukor getLast(){
		if (cukry.size() > 0){
			return cukry.get(cukry.size()-1);
		}
		return null;
	}
	
	/**
	 * Returns the first entry in list order with the given tag, or null when none has it.
	 */
	public Cukor getFirst(CAS_MERANIA casMerania){
		Iterator<Cukor> iterator = cukry.iterator();
		while(iterator.hasNext()){
			Cukor item = iterator.next();
			if (item.getCasMerania() == casMerania){
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Counts only entries inside the inclusive range that also carry the given tag; for example,
	 * 5.0 and 7.0 give 6.0. The result carries casMerania and the current time, and is null when
	 * nothing matches, so there is never a division by zero.
	 */
	public Cukor getAverage(Date start, Date end, CAS_MERANIA casMerania){
		int count = 0;
		double sum = 0;
		Iterator<Cukor> iterator = cukry.iterator();
		while(iterator.hasNext()){
			Cukor item = iterator.next();
			if (item.getDatum().getTime() >= start.getTime() && item.getDatum().getTime() <= end.getTime() && item.getCasMerania() == casMerania){
				sum += item.getCukor();
				count += 1;
			}
		}
		if (count > 0){
			return new Cukor(sum/count, casMerania, new Date());
		}
		return null;
	}
	
	/**
	 * Same range and tag filter as getAverage, returning the matching entries in list order.
	 */
	public List<Cukor> getCukry(Date start, Date end, CAS_MERANIA casMerania) {
		List<Cukor> items = new ArrayList<Cukor>();
		Iterator<Cukor> iterator = cukry.iterator();
		while(iterator.hasNext()){
			Cukor item = iterator.next();
			if (item.getDatum().getTime() >= start.getTime() && item.getDatum().getTime() <= end.getTime() && item.getCasMerania() == casMerania){
				items.add(item);
			}
		}
		return items;
	}
	
	public List<Cukor> getCukry(CAS_MERANIA casMerania){
		List<Cukor> items = new ArrayList<Cukor>();
		Iterator<Cukor> iterator = cukry.iterator();
		while(iterator.hasNext()){
			Cukor item = iterator.next();
			if (item.getCasMerania() == casMerania){
				items.add(item);
			}
		}
		return items;
	}
	
	/**
	 * Uses the same filter as getCukry(casMerania) but only counts, without building a list.
	 */
	public int getCukrySize(CAS_MERANIA casMerania){
		int count = 0;
		Iterator<Cukor> iterator = cukry.iterator();
		while(iterator.hasNext()){
			Cukor item = iterator.next();
			if (item.getCasMerania() == casMerania){
				count += 1;
			}
		}
		return count;
	}
	
	/**
	 * Scans from the end, so the match nearest the end of the list is returned.
	 */
	public Cukor getLast(CAS_MERANIA casMerania){
		for (int i = cukry.size()-1; i >= 0; i--){
			Cukor item = cukry.get(i);
			if (item.getCasMerania() == casMerania){
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Looks for the exact string Dcukor in the meraneSkupiny string set. A missing set yields
	 * false.
	 */
	public boolean isVisible(Context contx){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contx);
        Set<String> selections = prefs.getStringSet("meraneSkupiny", null);
        if (selections != null){
        	Iterator<String> iterator = selections.iterator();
        	while (iterator.hasNext()){
	        	String item = iterator.next();
	        	if (item.equals("Dcukor")){
	        		return true;
	        	}
	        }
        }
		return false;
	}

	/**
	 * Overwrites the file with the whole list. Returns false if it can't be opened or if any
	 * serializer call throws, and true otherwise.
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
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "cukry");
            Iterator<Cukor> iterator = cukry.iterator();
            while (iterator.hasNext()){
            	Cukor item = iterator.next();
	            serializer.startTag(null, "cukor");
                serializer.attribute(null, "hodnota", General.doubleToString(item.getCukor()));
                // The tag is stored by enum name so read can restore it with valueOf. Renaming a
                // constant would make older files fail to parse.
                serializer.attribute(null, "casMerania", item.getCasMerania().name());
                serializer.attribute(null, "datum", General.dateTimeToString(item.getDatum()));
	            serializer.endTag(null, "cukor");
            }
            serializer.endTag(null, "cukry");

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
	 * Errors are logged and swallowed. A missing file leaves the current list unchanged, and a
	 * failure midway keeps the entries completed before it.
	 */
	public void read(Context contx) {
		XmlPullParser parser = Xml.newPullParser();
		
		FileInputStream fIn = null;
		InputStreamReader isr ;
		Cukor cukor = null;
		try {
			fIn = contx.openFileInput(FILENAME);     
			isr = new InputStreamReader(fIn);
			parser.setInput(isr);
			int eventType = parser.getEventType();
			cukry = new ArrayList<Cukor>();
			while (eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType){
				case XmlPullParser.START_DOCUMENT:
	              break;
				case XmlPullParser.START_TAG:
	              if (parser.getName().equalsIgnoreCase("cukor")){
	            	  cukor = new Cukor();
	            	  for(int i = 0; i < parser.getAttributeCount(); i++){
	            		  if (parser.getAttributeName(i).equalsIgnoreCase("hodnota")){
	            			  cukor.setCukor(General.stringToDouble(parser.getAttributeValue(i)));
	            		  } else if (parser.getAttributeName(i).equalsIgnoreCase("casMerania")){
	            			  // valueOf throws IllegalArgumentException for an unknown name. The
	            			  // generic catch logs it and parsing stops there.
	            			  cukor.setCasMerania(CAS_MERANIA.valueOf(parser.getAttributeValue(i)));
	            		  } else if (parser.getAttributeName(i).equalsIgnoreCase("datum")){
	            			  cukor.setDatum(General.stringToDateTime(parser.getAttributeValue(i)));
	            		  }
	            	  }
	              }
	              break;
				case XmlPullParser.END_TAG:
	              // An entry is added only at its closing tag, so an element cut off by a parse
	              // error is dropped.
	              if (parser.getName().equalsIgnoreCase("cukor")
	            		  && cukor != null){
	            	  cukry.add(cukor);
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
