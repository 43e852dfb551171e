/*
 * Models one exercise session: a date, a weight value hmotnost and an ordered list of
 * SpalenaKaloria entries. Each entry's cas is a running total from the start, so a lap length is
 * the difference from the previous entry. The cas setters keep those totals increasing, and the
 * last total gives the session length. The average tep, together with the age from
 * Profil.getNarodenie and Profil.getPohlavie, feeds the burned-calorie estimate.
 */
package com.beldabex.dennikzdravia.objekty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SpaleneKalorie {
	private List<SpalenaKaloria> spaleneKalorie;
	private int poradie;
	private Date datum;
	private double hmotnost;
	
	public SpaleneKalorie(List<SpalenaKaloria> spaleneKalorie, Date datum, double hmotnost) {
		this.spaleneKalorie = spaleneKalorie;
		this.poradie        = 0;
		this.hmotnost       = hmotnost;
		this.datum          = datum;
	}
	
	public SpaleneKalorie(double hmotnost) {
		this.spaleneKalorie = new ArrayList<SpalenaKaloria>();
		this.poradie        = 0;
		this.hmotnost       = hmotnost;
		this.datum          = new Date();
	}
	
	public SpaleneKalorie() {
		this.spaleneKalorie = new ArrayList<SpalenaKaloria>();
		this.poradie        = 0;
		this.hmotnost       = 0;
		this.datum          = new Date();
	}
	
	public void addSpalenaKaloria(SpalenaKaloria spalenaKaloria) {
		spaleneKalorie.add(spalenaKaloria);
		poradie++;
	}
	
	/**
	 * Appends an entry that repeats the last lap length. After entries at 60000 and 180000 ms the
	 * last lap is 120000, so the new entry gets 180000 + 120000 = 300000. The first entry starts
	 * at 0.
	 */
	public void addSpalenaKaloria() {
		long prevKolo = 0;
		
		if (spaleneKalorie.size() == 0) {
			spaleneKalorie.add(new SpalenaKaloria());
		} else {
			prevKolo = getKolo(spaleneKalorie.size()-1);
			
			spaleneKalorie.add(new SpalenaKaloria());
			
			setCasByKolo(spaleneKalorie.size()-1, prevKolo);
		}
		
		poradie++;
	}

	public double getHmotnost() {
		return hmotnost;
	}

	public void setHmotnost(double hmotnost) {
		this.hmotnost = hmotnost;
	}
	
	public long getCas(int index) {
		return spaleneKalorie.get(index).getCas();
	}
	
	/**
	 * Index 0 accepts any value. A later index is set only if cas is strictly above the previous
	 * entry's total, and false reports a rejected value; the next entry is not checked.
	 */
	public boolean setCas(int index, long cas) {
		boolean ret = false;
		long prevCas = 0;
		
		if (index == 0) {
			spaleneKalorie.get(index).setCas(cas);
			ret = true;
		} else if (spaleneKalorie.size() > 1){
			prevCas = spaleneKalorie.get(index-1).getCas();
			if (prevCas < cas) {
				spaleneKalorie.get(index).setCas(cas);
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * Sets an entry from a lap length kolo: its total becomes the previous total + kolo. This is
	 * accepted only if it stays below the next entry's total; index 0 and the last entry are
	 * always set. Example: with neighbours at 60000 and 150000, kolo 80000 is accepted (total
	 * 140000) but 90000 is rejected.
	 */
	public boolean setCasByKolo(int index, long kolo) {
		boolean ret = false;
		long prev   = 0;
		long next   = 0;
		
		if (index == 0) {
			spaleneKalorie.get(index).setCas(kolo);
			ret = true;
		} else {
			prev = spaleneKalorie.get(index-1).getCas();
			if (index+1 < spaleneKalorie.size()) {
				next = spaleneKalorie.get(index+1).getCas();
				if (prev + kolo < next) {
					spaleneKalorie.get(index).setCas(prev + kolo);
					ret = true;
				}
			} else {
				spaleneKalorie.get(index).setCas(prev + kolo);
				ret = true;
			}
		}
		
		return ret;
	}
	
	public int getTep(int index) {
		return spaleneKalorie.get(index).getTep();
	}
	
	public void setTep(int index, int tep) {
		spaleneKalorie.get(index).setTep(tep);
	}
	
	/**
	 * Lap length: the entry's total minus the previous total, or the total itself for index 0.
	 */
	public long getKolo(int index) {
		long cas = 0;
		
		if (index == 0) {
			cas = spaleneKalorie.get(index).getCas();
		} else {
			cas = spaleneKalorie.get(index).getCas() - spaleneKalorie.get(index-1).getCas();
		}
		
		return cas;
	}
	
	public int getCount() {
		return spaleneKalorie.size();
	}
	
	public void remove(int index) {
		spaleneKalorie.remove(index);
	}
	
	/**
	 * The last running total is the session length; 0 when the list is empty.
	 */
	public long getCelkovyCas() {
		long celkCas = 0;
		
		if (spaleneKalorie.size() > 0) {
			celkCas = spaleneKalorie.get(spaleneKalorie.size()-1).getCas();
		}
			
		return celkCas;
	}
	
	public double getCelkovyCasMinuty() {
		long celkCas = getCelkovyCas();
		
		return (double)celkCas/(double)(1000*60);
	}
	
	/**
	 * Integer mean of tep, truncated: 140 and 141 give 140. Returns 0 for an empty list.
	 */
	public int getAverageTep() {
		int tep = 0;
		int averageTep = 0;
		
		if (spaleneKalorie.size() > 0) {
			for(SpalenaKaloria kaloria : spaleneKalorie) {
				tep += kaloria.getTep();
			}			
			
			averageTep = tep / spaleneKalorie.size();
		}
		
		return averageTep;
	}
	
	/**
	 * Estimates burned calories from age, hmotnost, average tep and minutes, divided by 4.184.
	 * POHLAVIE.MUZ uses one coefficient set and every other value uses the second. Example for MUZ
	 * with age 30, hmotnost 80, tep 140 and 30 min: (6.051 + 15.936 + 88.326 - 55.0969) * 30 /
	 * 4.184 ≈ 395.9.
	 */
	public double getSpaleneKalorie(Profil profil) {
		double spalene = 0;
		double vek     = Profil.getAge(profil.getNarodenie());
		
		if (profil.getPohlavie() == Profil.POHLAVIE.MUZ) {
			double tep   = this.getAverageTep();
			double cas   = this.getCelkovyCasMinuty();
			
			spalene = (0.2017*vek + 0.1992*hmotnost + 0.6309*tep - 55.0969)*(cas/4.184);
		} else {
			spalene = (0.074*vek  + 0.1265*hmotnost + 0.4472*this.getAverageTep() - 20.4022)*(this.getCelkovyCasMinuty() / 4.184);
		}
		
		return spalene;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

}
