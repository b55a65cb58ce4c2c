/*
 * Sends a score-exchange request. From a reply, it copies four integers from the resultObjec
 * object into an ExchangeScoreAction: cuMoney, iExchangeResult, leftScore and totalcuMoney.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.ExchangeScoreAction;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeScoreActionQuery extends Query {
	/**
	 * Null until a reply constructor finds a resultObjec object. An absent numeric key becomes 0,
	 * so a parsed 0 and a missing value look the same.
	 */
	private ExchangeScoreAction exchangeScoreAction;

	public ExchangeScoreAction getExchangeScoreAction() {
		return exchangeScoreAction;
	}

	public ExchangeScoreActionQuery() {
		setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/exchangeScoreAction.do");
	}

	public ExchangeScoreActionQuery(byte[] result) {
		super(result);
		String jsonStr;					
		try {
			jsonStr = new String(result, "UTF-8");
			// Prints the whole decoded reply to standard output before parsing.
			System.out.println(jsonStr);
			JSONObject json = new JSONObject(jsonStr);
			JSONObject jb = json.getJSONObject("resultObjec");
			exchangeScoreAction = new ExchangeScoreAction();
			exchangeScoreAction.setCuMoney(jb.optInt("cuMoney"));
			exchangeScoreAction.setiExchangeResult(jb.optInt("iExchangeResult"));
			exchangeScoreAction.setLeftScore(jb.optInt("leftScore"));
			exchangeScoreAction.setTotalcuMoney(jb.optInt("totalcuMoney"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
