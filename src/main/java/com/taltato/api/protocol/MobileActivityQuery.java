/*
 * Requests the list of mobile activities. Each element of the reply's result array becomes a
 * MobileActivity with action code, image URL, open way and target URL, kept in reply order. As in
 * ClientTaskQuery, the reply constructor does not call super(result), so the base class gets the
 * implicit no-argument call.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.MobileActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileActivityQuery extends Query {
	private List<MobileActivity> mobileActivityList;

	public MobileActivityQuery() {
		setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/mobileActivity.do");
	}

	public List<MobileActivity> getMobileActivityList() {
		return mobileActivityList;
	}

	public MobileActivityQuery(byte[] result) {
		String json = null;
		try {
			json = new String(result, "UTF-8");
			System.out.println(json);
			JSONObject obj = new JSONObject(json);
			JSONArray array = obj.getJSONArray("result");
			// A missing result array leaves the list null. A failure at element i leaves it
			// holding elements 0 to i-1 only.
			mobileActivityList = new ArrayList<MobileActivity>(array.length());
			for(int i = 0;i<array.length();i++)
			{
				JSONObject jb = array.getJSONObject(i);
				MobileActivity mobileActivity = new MobileActivity();
				mobileActivity.setActioncode(jb.optString("actioncode"));
				mobileActivity.setImageUrl(jb.optString("imageUrl"));
				mobileActivity.setOpenWay(jb.optString("openWay"));
				mobileActivity.setUrl(jb.optString("url"));
				mobileActivityList.add(mobileActivity);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
