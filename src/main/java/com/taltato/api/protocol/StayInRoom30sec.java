package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;

/**
 * Room stay statistic, sent when the user leaves a room (sister of LoginAndStayInApp30sec).
 * Params: oemid, mac and inRoomTimes (whole seconds in the room).
 */
public class StayInRoom30sec extends INetworkPacket {
	public StayInRoom30sec() {
		setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/oemOnlineRoomValidStatisicAction.do");
	}
}
