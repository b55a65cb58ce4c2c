/*
 * Request object that only sets its endpoint to updateTaskStatusAction.do under the current
 * address.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;

public class UpdateTaskStatus extends Query {

    public UpdateTaskStatus() {
        setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/updateTaskStatusAction.do");
    }
}
