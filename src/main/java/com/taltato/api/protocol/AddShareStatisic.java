/*
 * Request type whose no-argument constructor sets its action to the addShareStatisic.do endpoint,
 * prefixed with DataManager.CURRENT_ADDRESS.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;

public class AddShareStatisic extends Query {
	public AddShareStatisic() {
		setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/addShareStatisic.do");
	}
}
