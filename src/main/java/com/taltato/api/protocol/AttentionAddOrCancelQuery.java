/*
 * Request type whose constructor sets its action to the attentionAction.do endpoint under
 * DataManager.CURRENT_ADDRESS. It parses no reply.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;

public class AttentionAddOrCancelQuery extends Query {
	public AttentionAddOrCancelQuery() {
		setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/attentionAction.do");
	}
}
