/*
 * Carries the userRegAction.do endpoint; the byte-array constructor passes the reply straight to
 * INetworkPacket without reading it here.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;

public class RegisterMikuId extends INetworkPacket {

    public RegisterMikuId() {
        setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/userRegAction.do");
    }

	public RegisterMikuId(byte[] data) {
		super(data);
	}
}
