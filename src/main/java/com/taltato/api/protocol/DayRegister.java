/*
 * Request type for dayRegister.do, which sits under the webClient path rather than KlmClient.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;

public class DayRegister extends Query {
	public DayRegister() {
		setAction(DataManager.CURRENT_ADDRESS + "/webClient/client/dayRegister.do");
	}
}
