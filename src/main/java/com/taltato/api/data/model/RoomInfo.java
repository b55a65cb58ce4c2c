/*
 * Serializable bean describing one room of the room list: its uuid, code and name, a photo path,
 * the ip and port of its server, a welcome text and user counts. Every field starts at null or 0
 * until its setter is called, so a reply that omits a value leaves that default in place.
 */
package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * One room of the room list (roomInfoQuery).
 */
public class RoomInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;

	private String roomCode;

	private String roomName;

	private String roomPhotoPath;

	private String ip;

	/**
	 * An int here, whereas RoomIpAndPort keeps the port as text, so moving a value between the two
	 * needs a conversion.
	 */
	private int port;

	private String welcomeStr;

	private int onlineUserCount;

	private int maxUserCount;

	/** Never filled by the reply, so 0 (unknown size) **/
	private int roomPhotoWidth;

	/** Never filled by the reply, so 0 (unknown size) **/
	private int roomPhotoHeight;

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getRoomCode() {
		return roomCode;
	}

	public void setRoomCode(String roomCode) {
		this.roomCode = roomCode;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getRoomPhotoPath() {
		return roomPhotoPath;
	}

	public void setRoomPhotoPath(String roomPhotoPath) {
		this.roomPhotoPath = roomPhotoPath;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setWelcomeStr(String welcomeStr) {
		this.welcomeStr = welcomeStr;
	}

	public int getOnlineUserCount() {
		return onlineUserCount;
	}

	public void setOnlineUserCount(int onlineUserCount) {
		this.onlineUserCount = onlineUserCount;
	}

	public void setMaxUserCount(int maxUserCount) {
		this.maxUserCount = maxUserCount;
	}

	public int getRoomPhotoWidth() {
		return roomPhotoWidth;
	}

	public int getRoomPhotoHeight() {
		return roomPhotoHeight;
	}
}
