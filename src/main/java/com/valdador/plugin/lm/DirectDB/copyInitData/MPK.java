/*
 * Bean filled by MPKDao's BeanPropertyRowMapper, which matches each selected column to the setter
 * of the same name.
 */
package com.valdador.plugin.lm.DirectDB.copyInitData;

/**
 * Wiersz tabeli pm_custom_mpk
 */
public class MPK {

	private String mpk;
	private String opis;
	private String nr_ckd;

	public String getMpk() {
		return mpk;
	}

	public void setMpk(String mpk) {
		this.mpk = mpk;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}

	public void setNr_ckd(String nr_ckd) {
		this.nr_ckd = nr_ckd;
	}
}
