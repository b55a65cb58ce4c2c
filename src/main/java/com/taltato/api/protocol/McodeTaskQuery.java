/*
 * Request for queryMcodeTaskAction.do. Its reply constructor prints the decoded reply and keeps
 * the integer retStatus from resultObjec.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;

import org.json.JSONObject;

public class McodeTaskQuery extends Query {
	/**
	 * Stays 0 when the key is missing or when any exception is caught, which is indistinguishable
	 * from a returned 0.
	 */
	private int retStatus;

	public int getRetStatus() {
		return retStatus;
	}

	public McodeTaskQuery() {
		setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/queryMcodeTaskAction.do");
	}

	public McodeTaskQuery(byte[] result) {
		super(result);
		String jsonStr;
		try {
			jsonStr = new String(result, "UTF-8");
			System.out.println(jsonStr);
			JSONObject json = new JSONObject(jsonStr);
			JSONObject obbjct = json.getJSONObject("resultObjec");
			retStatus = obbjct.optInt("retStatus");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
