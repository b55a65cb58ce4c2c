/*
 * Serializable holder of a guest login: a numeric account id plus the account name and password as
 * text. Only the id can be read back through this class.
 */
package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * Guest account handed out by queryTouristNumber.
 */
public class TouristNumber implements Serializable {

	private static final long serialVersionUID = 1L;

	private int accountid;

	private String account;

	private String password;

	public int getAccountid() {
		return accountid;
	}

	public void setAccountid(int accountid) {
		this.accountid = accountid;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
