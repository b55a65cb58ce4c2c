package com.taltato.api.protocol;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the query packets. Besides the common envelope of INetworkPacket it reads "totalCount",
 * the number of records a list reply carries.
 */
public class Query extends INetworkPacket {
	private int totalCount;

	public Query() {
	}

	/**
	 * Never throws: a reply that is not a JSON object (a top-level array, an empty body) leaves
	 * totalCount at 0, and a list reply without the envelope leaves getResultCode() null.
	 */
	public Query(byte[] result) {
		super(result);
		try {
			JSONObject jsonS = new JSONObject(new String(result, "UTF-8"));
			totalCount = jsonS.getInt("totalCount");
		} catch (JSONException e) {
		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * 0 when the reply had no "totalCount".
	 */
	public int getTotalCount() {
		return totalCount;
	}
}
