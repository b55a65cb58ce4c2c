/*
 * Serializable bean holding only resultCode as a String, stored and returned unchanged, null until
 * the setter runs.
 */
package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * Reply of the timed activity query.
 */
public class QueryTimeActivity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String resultCode;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
}
