/*
 * Carries the userinfoUpdate.do endpoint; its byte-array constructor hands the reply to
 * INetworkPacket without reading it here.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;

public class UserinfoUpdate extends INetworkPacket {

	public UserinfoUpdate() {
	setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/userinfoUpdate.do");
}

	public UserinfoUpdate(byte[] data) {
		super(data);
	}
}
