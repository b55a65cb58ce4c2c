/*
 * Serializable bean of seven balance strings, each set without checks; the class has setters only,
 * so no getter reads them back.
 */
package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * Balances returned after claiming a check-in reward.
 */
public class ReceiveRegister implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every amount is kept as text, not a number, so any parsing is left to the code that reads
	 * it.
	 */
	private String experience;

	private String integral;

	private String kcurrency;

	private String balance;

	private String overdrafts;

	private String ktvmiz;

	private String ktvkuz;

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public void setKcurrency(String kcurrency) {
		this.kcurrency = kcurrency;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setOverdrafts(String overdrafts) {
		this.overdrafts = overdrafts;
	}

	public void setKtvmiz(String ktvmiz) {
		this.ktvmiz = ktvmiz;
	}

	public void setKtvkuz(String ktvkuz) {
		this.ktvkuz = ktvkuz;
	}
}
