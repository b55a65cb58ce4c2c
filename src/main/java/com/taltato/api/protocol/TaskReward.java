/*
 * Request object whose only setup is the getTaskRewardAction.do endpoint.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;

public class TaskReward extends Query {

    public TaskReward() {
        setAction(DataManager.CURRENT_ADDRESS+"/KlmClient/client/getTaskRewardAction.do");
    }
}
