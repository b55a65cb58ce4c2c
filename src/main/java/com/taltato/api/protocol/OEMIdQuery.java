/*
 * Requests OEM information and keeps the integer oemid from the first element of the reply's
 * result array.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OEMIdQuery extends Query {
	private int oemid;


	public int getOemid() {
		return oemid;
	}
	public OEMIdQuery() {
		setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/queryOemInfo.do");
	}
	public OEMIdQuery(byte[] result) {
		super(result);
		String jsonStr=null;
		try {
			jsonStr = new String(result,"UTF-8");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray array = json.getJSONArray("result");
			// Element 0 is expected to be an object. An empty or missing array throws
			// JSONException, which leaves oemid at 0, as does an absent oemid key.
			JSONObject obb =(JSONObject) array.get(0);
			oemid = obb.optInt("oemid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
