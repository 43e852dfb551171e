/*
 * Holds one entry of cch, hdl and ldl values with its date and time. The no-argument constructor
 * gives zeros and the current time, and Cholesteroly.read keeps those for any attribute missing
 * from the XML. TYP and STAV are plain enums with no logic.
 */
package com.beldabex.dennikzdravia.objekty;

import java.util.Date;

public class Cholesterol {
	
	private double cch;
	private double hdl;
	private double ldl;
	private Date datum;
	
	public Cholesterol(double cch, double hdl, double ldl, Date datum) {
		super();
		this.cch = cch;
		this.hdl = hdl;
		this.ldl = ldl;
		this.datum = datum;
	}

	public Cholesterol() {
		super();
		this.cch = 0;
		this.hdl = 0;
		this.ldl = 0;
		this.datum = new Date();
	}

	public double getCch() {
		return cch;
	}

	public void setCch(double cch) {
		this.cch = cch;
	}

	public double getHdl() {
		return hdl;
	}

	public void setHdl(double hdl) {
		this.hdl = hdl;
	}

	public double getLdl() {
		return ldl;
	}

	public void setLdl(double ldl) {
		this.ldl = ldl;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}
	
	public enum TYP{
		CCH,
		HDL,
		LDL
	}
	
	public enum STAV{
		NORMALNE,
		ST1,
		ST2,
		ST3,
		ZIADNY
	}
	
}
