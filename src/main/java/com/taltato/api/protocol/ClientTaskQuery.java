/*
 * Requests the client task list and turns each element of the reply's resultObjec array into a
 * ClientTask, kept in reply order in clientTaskList. Unlike most sibling parsers, the byte-array
 * constructor does not call super(result). Java therefore runs Query's no-argument constructor,
 * and the raw reply is not handed to the base class.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.ClientTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientTaskQuery extends Query{
	private List<ClientTask> clientTaskList;

	public List<ClientTask> getClientTaskList() {
		return clientTaskList;
	}

	public ClientTaskQuery() {
		setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/queryClientTaskAction.do");
	}

	public ClientTaskQuery(byte[] result) {
		String jsonStr;
		try {
			jsonStr = new String(result, "UTF-8");
			System.out.println(jsonStr);
			JSONObject json = new JSONObject(jsonStr);
			// Here resultObjec must be a JSON array. A missing key or an object value throws, is
			// caught below, and leaves clientTaskList null.
			JSONArray array = json.getJSONArray("resultObjec");
			clientTaskList = new ArrayList<ClientTask>(array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject obbjct = array.getJSONObject(i);
				ClientTask clientTask = new ClientTask();
				clientTask.setAccountId(obbjct.optString("accountId"));
				clientTask.setAccountTaskId(obbjct.optInt("accountTaskId"));
				clientTask.setAccountTaskStaus(obbjct
						.optString("accountTaskStaus"));
				clientTask.setResCount(obbjct.optInt("resCount"));
				clientTask.setTaskCode(obbjct.optString("taskCode"));
				// The reply key is spelled taskuuid, all lowercase. A missing key gives an empty
				// string.
				clientTask.setTaskUuid(obbjct.optString("taskuuid"));
				clientTask.setTaskName(obbjct.optString("taskName"));
				clientTask.setTaskDesc(obbjct.optString("taskDesc"));
				clientTaskList.add(clientTask);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
