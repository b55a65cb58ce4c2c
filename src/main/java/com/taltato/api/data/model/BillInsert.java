/*
 * Serializable bean with one field, billno, stored and returned as given, with no checks on null
 * or format.
 */
package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * Reply of billInsertAction.do.
 */
public class BillInsert implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Bill number **/
	private String billno;

	public void setBillno(String billno) {
		this.billno = billno;
	}

	public String getBillno() {
		return billno;
	}
}
