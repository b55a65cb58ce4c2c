/*
 * Builds the attention-list request and parses its reply. The no-argument constructor only sets
 * the action, ready for sending. The byte-array constructor passes the raw reply to Query and
 * decodes it as UTF-8. It then reads the "result" array and turns each element into an Attention,
 * kept in reply order in attentionlList. Values under the s- and t-prefixed keys are copied field
 * by field as they arrive.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.Attention;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionQuery  extends Query{
	/**
	 * Filled only by the byte-array constructor. It stays null for an object built with the
	 * no-argument constructor, or when the reply has no "result" array.
	 */
	List<Attention> attentionlList;

	public List<Attention> getAttentionlList() {
		return attentionlList;
	}

	public AttentionQuery() {
		setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/attentionQueryAction.do");
	}

	public AttentionQuery(byte[] result) {
		super(result);
		String json = null;
		try {
			json = new String(result, "UTF-8");
			JSONObject jsonS = new JSONObject(json);
			JSONArray array = jsonS.getJSONArray("result");
			// Sized to the array length. If a later element fails to parse, the exception is
			// caught below and the list keeps only the elements added before it.
			attentionlList = new ArrayList<Attention>(array.length());
			for(int i = 0;i<array.length();i++)
			{
				JSONObject js = array.getJSONObject(i);
				Attention attention = new Attention();
				// optInt and optString do not throw on a missing key; they yield 0 or an empty
				// string. An element lacking some fields therefore still produces an Attention.
				attention.setAttentionId(js.optInt("attentionId"));
				attention.setBeAttentionId(js.optInt("beAttentionId"));
				attention.setMyAttentionState(js.optInt("myAttentionState"));
				attention.setMyAttentionCreatetime(js.optString("myAttentionCreatetime"));
				attention.setSnickName(js.optString("snickName"));
				attention.setTnickName(js.optString("tnickName"));
				attention.setTuserBirth(js.optString("tuserBirth"));
				attention.setSuserSex(js.optInt("suserSex"));
				attention.setTuserSex(js.optInt("tuserSex"));
				attention.setSheadPhotoIco(js.optString("sheadPhotoIco"));
				attention.setSheadPhotoBigIco(js.optString("sheadPhotoBigIco"));
				attention.setTheadPhotoIco(js.optString("theadPhotoIco"));
				attention.setTheadPhotoBigIco(js.optString("theadPhotoBigIco"));
				attention.setSworkCounts(js.optInt("sworkCounts"));
				attention.setSfansCounts(js.optInt("sfansCounts"));
				attention.setSattentionCounts(js.optInt("sattentionCounts"));
				attention.setSalbumCounts(js.optInt("salbumCounts"));
				attention.setSfavoriteCounts(js.optInt("sfavoriteCounts"));
				attention.setTworkCounts(js.optInt("tworkCounts"));
				attention.setTfansCounts(js.optInt("tfansCounts"));
				attention.setTattentionCounts(js.optInt("tattentionCounts"));
				attention.setTalbumCounts(js.optInt("talbumCounts"));
				attention.setTfavoriteCounts(js.optInt("tfavoriteCounts"));
				attentionlList.add(attention);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
