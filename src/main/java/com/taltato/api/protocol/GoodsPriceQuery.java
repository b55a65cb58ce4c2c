/*
 * Requests a goods price and parses the reply's resultObjec object into a GoodsPrice. The
 * GoodsPrice holds an integer price and a text description.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.GoodsPrice;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsPriceQuery extends Query {
	/**
	 * Stays null if the reply lacks a resultObjec object, since the JSONException is printed and
	 * swallowed.
	 */
	GoodsPrice goodsPrice;

	public GoodsPrice getGoodsPrice() {
		return goodsPrice;
	}

	public GoodsPriceQuery() {
		setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/goodsPriceQueryAction.do");
	}

	public GoodsPriceQuery(byte[] result) {
		super(result);
		String json = null;
		try {
			json = new String(result, "UTF-8");
			JSONObject jsonC = new JSONObject(json);
			JSONObject jb = jsonC.getJSONObject("resultObjec");
			goodsPrice = new GoodsPrice();
			// A missing price gives 0 and a missing desc gives an empty string.
			goodsPrice.setPrice(jb.optInt("price"));
			goodsPrice.setDesc(jb.optString("desc"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
