/*
 * Request object that only points its action at sendUserInvitationCodeAction.do on the current
 * server.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;

/**
 * 关于发码
 */
public class SendUserInvitationCode extends Query {

    public SendUserInvitationCode() {
        setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/sendUserInvitationCodeAction.do");
    }
}
