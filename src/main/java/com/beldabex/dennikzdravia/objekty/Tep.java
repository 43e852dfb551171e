/*
 * Holds one heart-rate reading: an integer value, its date and the activity it was taken during.
 * The no-argument constructor gives 0, the current time and ODDYCH, which Tepy.read then
 * overwrites from the file's attributes.
 */
package com.beldabex.dennikzdravia.objekty;

import java.util.Date;

public class Tep {
	
	public enum AKTIVITA {ODDYCH, ROZCVICKA, LAHKY_POHYB, TAZKY_POHYB};
	public enum STAV {NIZKY, NORMALNY, VYSOKY, ZIADNY};
	
	private int tep;
	private Date datum;
	private AKTIVITA aktivita;
	
	public Tep(int tep, Date datum, AKTIVITA aktivita) {
		this.tep = tep;
		this.datum = datum;
		this.aktivita = aktivita;
	}
	
	public Tep() {
		this.tep = 0;
		this.datum = new Date();
		this.aktivita = AKTIVITA.ODDYCH;
	}

	public int getTep() {
		return tep;
	}

	public void setTep(int tep) {
		this.tep = tep;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}
	
	public AKTIVITA getAktivita() {
		return aktivita;
	}

	public void setAktivita(AKTIVITA aktivita) {
		this.aktivita = aktivita;
	}
}
