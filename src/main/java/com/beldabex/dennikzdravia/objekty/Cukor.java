/*
 * Holds one value with its CAS_MERANIA tag (PRED_JEDLOM or PO_JEDLE) and its date and time. The
 * no-argument constructor defaults to zero, PRED_JEDLOM and the current time, and Cukry.read keeps
 * those for attributes absent from the XML. STAV is a plain enum with no logic.
 */
package com.beldabex.dennikzdravia.objekty;

import java.util.Date;

public class Cukor {
	
	private double cukor;
	private CAS_MERANIA casMerania;
	private Date datum;
	
	public Cukor(double cukor, CAS_MERANIA casMerania, Date datum) {
		super();
		this.cukor = cukor;
		this.casMerania = casMerania;
		this.datum = datum;
	}

	public Cukor() {
		super();
		this.cukor = 0;
		this.casMerania = CAS_MERANIA.PRED_JEDLOM;
		this.datum = new Date();
	}

	public double getCukor() {
		return cukor;
	}

	public void setCukor(double cukor) {
		this.cukor = cukor;
	}

	public CAS_MERANIA getCasMerania() {
		return casMerania;
	}

	public void setCasMerania(CAS_MERANIA casMerania) {
		this.casMerania = casMerania;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	public enum CAS_MERANIA {
		PRED_JEDLOM,
		PO_JEDLE
	}
	
	public enum STAV {
		NORMALNY,
		VYSSI,
		ST1,
		ZIADNY
	}
	
}
