/*
 * Holds one reading of two integer values, horny and dolny, with its date; the no-argument
 * constructor sets both values to 0 and the date to the current time.
 */
package com.beldabex.dennikzdravia.objekty;

import java.util.Date;

public class Tlak {
	
	public enum STAV {NIZKY, NORMALNY, HRANICNY, VYSOKY, ZIADNY};
	
	private int horny;
	private int dolny;
	private Date datum;
	
	public Tlak(int horny, int dolny, Date datum) {
		this.horny = horny;
		this.dolny = dolny;
		this.datum = datum;
	}
	
	public Tlak() {
		this.horny = 0;
		this.dolny = 0;
		this.datum = new Date();
	}

	public int getHorny() {
		return horny;
	}

	public void setHorny(int horny) {
		this.horny = horny;
	}

	public int getDolny() {
		return dolny;
	}

	public void setDolny(int dolny) {
		this.dolny = dolny;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}
}
