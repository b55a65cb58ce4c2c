/*
 * Serializable holder of the two strings of a room share, the link and the text sent with it; both
 * stay null until their setters run.
 */
package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * Share text and link of a room (roomShareAction.do).
 */
public class RoomShare implements Serializable {

	private static final long serialVersionUID = 1L;

	private String roomUrl;

	private String shareContent;

	public String getRoomUrl() {
		return roomUrl;
	}

	public void setRoomUrl(String roomUrl) {
		this.roomUrl = roomUrl;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
}
