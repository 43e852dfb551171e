/*
 * Holds one entry of a session: cas, a time in milliseconds that SpaleneKalorie treats as a
 * running total from the session start, and tep, a heart rate. It also provides static helpers
 * that convert between milliseconds and zero-padded hh:mm:ss text.
 */
package com.beldabex.dennikzdravia.objekty;

import com.beldabex.dennikzdravia.General;

public class SpalenaKaloria {
	
	private long cas;
	private int tep;
	
	public SpalenaKaloria(long cas, int tep) {
		this.cas = cas;
		this.tep = tep;
	}
	
	public SpalenaKaloria() {
		this.cas = 0;
		this.tep = 0;
	}

	public long getCas() {
		return cas;
	}

	public void setCas(long cas) {
		this.cas = cas;
	}

	public int getTep() {
		return tep;
	}

	public void setTep(int tep) {
		this.tep = tep;
	}
	
	/**
	 * Splits milliseconds into whole hours, minutes and seconds, dropping any leftover
	 * milliseconds, and pads each part below 10 with a zero. Example: 3725000 gives 1 h with
	 * 125000 left, then 2 min with 5000 left, then 5 s, so the result is "01:02:05". Hours above
	 * 99 print with all their digits.
	 */
	public static String formatEllapsedTime(long time) {
	    
	    final int hours = (int) (time / (3600 * 1000));
	    final int minutes = (int) (time - hours*3600*1000) / (60 * 1000);
	    final int seconds = (int) (time - hours*3600*1000 - minutes*60*1000) / (1000);
	    
	    String hoursS;
	    String minutesS;
	    String secondsS;
	    
	    if (hours < 10) {
	    	hoursS = "0" + hours;
	    } else {
	    	hoursS = "" + hours;
	    }
	    
	    if (minutes < 10) {
	    	minutesS = "0" + minutes;
	    } else {
	    	minutesS = "" + minutes;
	    }
	    
	    if (seconds < 10) {
	    	secondsS = "0" + seconds;
	    } else {
	    	secondsS = "" + seconds;
	    }
	    
	    return hoursS + ":" + minutesS + ":" + secondsS;
	}
	
	/**
	 * Applies the same padding as formatEllapsedTime to values that are already split, e.g. (9, 5,
	 * 30) gives "09:05:30".
	 */
	public static String formatTime(int hours, int minutes, int seconds) {
	    
	    String hoursS;
	    String minutesS;
	    String secondsS;
	    
	    if (hours < 10) {
	    	hoursS = "0" + hours;
	    } else {
	    	hoursS = "" + hours;
	    }
	    
	    if (minutes < 10) {
	    	minutesS = "0" + minutes;
	    } else {
	    	minutesS = "" + minutes;
	    }
	    
	    if (seconds < 10) {
	    	secondsS = "0" + seconds;
	    } else {
	    	secondsS = "" + seconds;
	    }
	    
	    return hoursS + ":" + minutesS + ":" + secondsS;
	}
	
	/**
	 * Inverse of the get* helpers: (1, 2, 5) gives 3600000 + 120000 + 5000 = 3725000 ms.
	 */
	public static long getTime(int hours, int minutes, int seconds) {
		long time = 0;
		
		time = time + hours*3600*1000;
		time = time + minutes*60*1000;
		time = time + seconds*1000;
		
		return time;
	}
	
	public static int getHour(long time) {
		return (int) (time / (3600 * 1000));
	}
	
	/**
	 * Minutes remaining after whole hours are removed, e.g. 3725000 gives 2.
	 */
	public static int getMinute(long time) {
		int hours   = (int) (time / (3600 * 1000));
		return (int) (time - hours*3600*1000) / (60 * 1000);
	}
	
	public static int getSecond(long time) {
		int hours   = (int) (time / (3600 * 1000));
		int minutes = (int) (time - hours*3600*1000) / (60 * 1000);
		return (int) (time - hours*3600*1000 - minutes*60*1000) / (1000);
	}
	
	/**
	 * Reads the first colon-separated field, so "01:02:05" gives 1. getMinute and getSecond read
	 * fields two and three and return 0 when the string has fewer fields.
	 */
	public static int getHour(String time) {
		int hours = 0;
		
		String[] times = time.split(":");
		if (times.length > 0) {
			hours = General.stringToInt(times[0]);
		}
		
		return hours;
	}
	
	public static int getMinute(String time) {
		int minutes = 0;
		
		String[] times = time.split(":");
		if (times.length > 1) {
			minutes = General.stringToInt(times[1]);
		}
		
		return minutes;
	}
	
	public static int getSecond(String time) {
		int seconds = 0;
		
		String[] times = time.split(":");
		if (times.length > 2) {
			seconds = General.stringToInt(times[2]);
		}
		
		return seconds;
	}
}
