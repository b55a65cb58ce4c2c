/*
 * Sends a bill-insert request. From a reply, it reads the billno string in the resultObjec object
 * into a new BillInsert.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.BillInsert;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class BillInsertSubmit extends Query {
	/**
	 * Null for a request object, and also null when resultObjec is missing or not an object,
	 * because that exception is printed and swallowed.
	 */
	BillInsert billInsert;

	public BillInsert getBillInsert() {
		return billInsert;
	}

	public BillInsertSubmit() {
		setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/billInsertAction.do");
	}

	public BillInsertSubmit(byte[] result) {
		super(result);
		String json = null;
		try {
			json = new String(result, "UTF-8");
			JSONObject jsonS = new JSONObject(json);
			JSONObject js = jsonS.getJSONObject("resultObjec");
			billInsert = new BillInsert();
			billInsert.setBillno(js.optString("billno"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
