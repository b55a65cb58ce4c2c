/*
 * Request type whose constructor only points its action at userQuestionInsertAction.do. It has no
 * reply parser.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;

public class Feedback extends Query {

	public Feedback() {
		setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/userQuestionInsertAction.do");
	}

}
