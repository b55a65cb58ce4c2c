/*
 * Login request for mobileLogin.do built on INetworkPacket. The reply constructor first lets the
 * base class read the top-level fields. It then decodes the same bytes again to take outLoginid
 * from the resultObjec object.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class InAndOut extends INetworkPacket {
	private String outLoginId;

	public InAndOut() {
		setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/mobileLogin.do");
	}

	public InAndOut(byte[] result) {
		super(result);
		String jsonStr;
		try {
			jsonStr = new String(result, "UTF-8");
			System.out.println(jsonStr);
			JSONObject json = new JSONObject(jsonStr);
			JSONObject obbjct = json.getJSONObject("resultObjec");
			// The reply key is outLoginid with a lowercase i. A missing key gives an empty string,
			// while a missing or non-object resultObjec leaves outLoginId null.
			outLoginId = obbjct.optString("outLoginid");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getOutLoginId() {
		return outLoginId;
	}

}
