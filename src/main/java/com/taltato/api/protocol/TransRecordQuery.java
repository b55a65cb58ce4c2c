/*
 * Fetches queryTransRecordAction.do and reads resultObjec as an array instead of an object. Each
 * element becomes a TransRecord in the list that getTransRecordList returns.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.TransRecord;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransRecordQuery extends Query {

	/**
	 * Null if the reply is not UTF-8 JSON or resultObjec is not an array. A failing element stops
	 * the loop, and the records already added are kept.
	 */
	private List<TransRecord> transRecordList;

	public List<TransRecord> getTransRecordList() {
		return transRecordList;
	}
	public TransRecordQuery(){
		setAction(DataManager.CURRENT_ADDRESS+"/KlmClient/client/queryTransRecordAction.do");
	}

	public TransRecordQuery(byte[] data) {
		super(data);
		try {
			String jsonData = new String(data, "UTF-8");
			JSONArray result = new JSONObject(jsonData).getJSONArray("resultObjec");
			transRecordList = new ArrayList<TransRecord>(result.length());

			for (int i = 0; i < result.length(); i++) {
				JSONObject jsonObject = result.getJSONObject(i);

				TransRecord transRecord = new TransRecord();
				// Every field, including amounts and counts, is kept as a string, and an absent
				// key is stored as empty.
				transRecord.setConsumeMoney(jsonObject.optString("consumeMoney"));
				transRecord.setGoodsCount(jsonObject.optString("goodsCount"));
				transRecord.setAccount(jsonObject.optString("account"));
				transRecord.setPwd(jsonObject.optString("pwd"));
				transRecord.setTransactiondate(jsonObject.optString("transactiondate"));
				transRecord.setType(jsonObject.optString("type"));
				transRecordList.add(transRecord);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
