/*
 * Request that only sets its endpoint to userQuestionInsertAction.do under the current server
 * address.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;

public class Report extends Query {

	public Report() {
		setAction(DataManager.CURRENT_ADDRESS+"/KlmClient/client/userQuestionInsertAction.do");
	}
}
