/*
 * Serializable pair of a room server's ip and port, both strings; the port needs parsing to a
 * number before a socket can use it.
 */
package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * Address of a room's server (getRoomIpAndPortByRoomCode.do).
 */
public class RoomIpAndPort implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ip;

	/** Port as text **/
	private String port;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
}
