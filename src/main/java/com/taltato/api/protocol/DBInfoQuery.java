/*
 * Requests file-version information from queryFileName.do, a path root different from the
 * KlmClient calls. It reads the first element of a top-level JSON array reply into a DBInfo.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.DBInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBInfoQuery extends Query {
	DBInfo dbInfo;

	public DBInfo getdbInfo() {
		return dbInfo;
	}

	public DBInfoQuery() {
		setAction(DataManager.CURRENT_ADDRESS + "/mikuweb/queryFileName.do");
	}

	public DBInfoQuery(byte[] result) {
		super(result);
		String json = null;
		try {
			json = new String(result, "UTF-8");
			System.out.println(json);
			// The reply body itself is the array, with no wrapping object. An empty array makes
			// getJSONObject(0) throw, which leaves dbInfo null.
			JSONArray array = new JSONArray(json);
			JSONObject obj = array.getJSONObject(0);
			dbInfo = new DBInfo();
			// Every key carries a FileVersion_ prefix. Missing keys give 0 or an empty string
			// rather than an error.
			dbInfo.setFileVersionFileId(obj.optInt("FileVersion_fileId"));
			dbInfo.setFileVersionFileCode(obj.optString("FileVersion_fileCode"));
			dbInfo.setFileVersionFileName(obj.optString("FileVersion_fileName"));
			dbInfo.setFileVersionModifydate(obj.optString("FileVersion_modifydate"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
