/*
 * Requests queryTouristNumber.do and reads an account id, an account name and a password from the
 * reply's resultObjec object into a TouristNumber, which gettouristNumber returns.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.TouristNumber;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class TouristNumberQuery extends Query {

	/**
	 * Stays null when the bytes are not UTF-8 or resultObjec cannot be read.
	 */
	private TouristNumber touristNumber;
	public TouristNumber gettouristNumber() {
		return touristNumber;
	}
	public TouristNumberQuery(){
		setAction(DataManager.CURRENT_ADDRESS+"/KlmClient/client/queryTouristNumber.do");


	}

	public TouristNumberQuery(byte[] data) {
		super(data);
		try {
			String jsonData = new String(data, "UTF-8");
			JSONObject jb = new JSONObject(jsonData).getJSONObject("resultObjec");
			touristNumber = new TouristNumber();

			// optInt gives 0 when accountid is absent or not numeric; the two strings fall back to
			// empty.
			touristNumber.setAccountid(jb.optInt("accountid"));
			touristNumber.setAccount(jb.optString("account"));
			touristNumber.setPassword(jb.optString("password"));


		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
