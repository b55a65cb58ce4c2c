/*
 * Serializable bean with one String field, invitationCode, which stays null until
 * setInvitationCode is called and is returned unchanged.
 */
package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * Reply of the invitation code query.
 */
public class InvitationCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String invitationCode;

	public String getInvitationCode() {
		return invitationCode;
	}

	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
	}
}
