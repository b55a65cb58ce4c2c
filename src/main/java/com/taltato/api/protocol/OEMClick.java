/*
 * Request for oemClickAction.do. Its reply constructor leaves all parsing to INetworkPacket.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;

public class OEMClick extends INetworkPacket{
	public OEMClick(){
		setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/oemClickAction.do");
	}
	public OEMClick(byte[] result) {
		super(result);
	}

}
