/*
 * Calls queryTimeActivity.do and keeps only the reply's top-level resultCode, stored trimmed in a
 * QueryTimeActivity.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.QueryTimeActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeActivityQuery extends Query {

	/**
	 * Null if the text is not JSON or resultCode is missing, because get throws before the object
	 * is created.
	 */
	private QueryTimeActivity queryTimeActivity;

	public QueryTimeActivity getQueryTimeActivity() {
		return queryTimeActivity;
	}

    public TimeActivityQuery() {
        setAction(DataManager.CURRENT_ADDRESS+"/KlmClient/client/queryTimeActivity.do");
    }

	public TimeActivityQuery(byte[] data) {
		super(data);
		try {
			String jsonData = new String(data, "UTF-8");
			System.out.println(jsonData);
			String resultCode =     new JSONObject(jsonData).get("resultCode").toString();
			queryTimeActivity = new QueryTimeActivity();
			// trim drops surrounding whitespace, so a code sent as " 1 " is stored as "1"; a
			// numeric code becomes its decimal text through toString.
			queryTimeActivity.setResultCode(resultCode.trim());
			System.out.println(queryTimeActivity.getResultCode());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
