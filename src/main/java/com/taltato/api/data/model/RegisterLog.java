/*
 * Holds the id and date of one check-in as text, and is Serializable so it can travel inside the
 * log list of Register.
 */
package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * One check-in of the user.
 */
public class RegisterLog implements Serializable {

	private static final long serialVersionUID = 1L;

	private String registerId;

	private String registerDate;

	public void setRegisterId(String registerId) {
		this.registerId = registerId;
	}

	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}
}
