package com.taltato.api.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * Check-in state of the user: today's state and the check-in log.
 */
public class Register implements Serializable {

	private static final long serialVersionUID = 1L;

	private String toDayTime;

	/** "0" when the user has checked in today **/
	private String toDayStaus;

	private List<RegisterLog> registerLogList;

	public void setToDayTime(String toDayTime) {
		this.toDayTime = toDayTime;
	}

	public String getToDayStaus() {
		return toDayStaus;
	}

	public void setToDayStaus(String toDayStaus) {
		this.toDayStaus = toDayStaus;
	}

	public List<RegisterLog> getRegisterLogList() {
		return registerLogList;
	}

	public void setRegisterLogList(List<RegisterLog> registerLogList) {
		this.registerLogList = registerLogList;
	}
}
