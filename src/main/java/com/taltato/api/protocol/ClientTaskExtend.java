/*
 * Request for clientTaskExtendAction.do. Its reply constructor prints the decoded text to standard
 * output and keeps the integer retStatus from the resultObjec object.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;

import org.json.JSONObject;

public class ClientTaskExtend extends Query {
	/**
	 * Reads 0 when retStatus is absent, since optInt defaults to 0. It also reads 0 when parsing
	 * fails, so a 0 here does not by itself tell the two apart.
	 */
	private int retStatus;

	public int getRetStatus() {
		return retStatus;
	}

	public ClientTaskExtend() {
		setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/clientTaskExtendAction.do");
	}

	public ClientTaskExtend(byte[] result) {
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
