/*
 * Request for oemOnlineLoginValidStatisicAction.do. Its reply constructor leaves all parsing to
 * INetworkPacket's top-level result fields.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;

public class LoginAndStayInApp30sec extends INetworkPacket {
	public LoginAndStayInApp30sec() {
		setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/oemOnlineLoginValidStatisicAction.do");
	}

	public LoginAndStayInApp30sec(byte[] result) {
		super(result);
	}
}
