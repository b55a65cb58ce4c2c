/*
 * Requests product spread configuration. Each element of the reply's result array becomes a
 * ProductSpreadConfig, collected in reply order in productSpreadConfigList. The reply constructor
 * prints the decoded text and catches every exception. Like ClientTaskQuery, it does not pass the
 * bytes to Query.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.ProductSpreadConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductSpreadConfigQuery extends Query {
	/**
	 * Null for a request object, and null when the reply cannot be decoded or lacks a result
	 * array. It is only partly filled if an element fails mid-loop.
	 */
	List<ProductSpreadConfig> productSpreadConfigList;

	public List<ProductSpreadConfig> getProductSpreadConfigList() {
		return productSpreadConfigList;
	}

	public ProductSpreadConfigQuery() {
		setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/queryproductSpreadConfig.do");
	}

	public ProductSpreadConfigQuery(byte[] result) {
		String jsonStr;
		try {
			jsonStr = new String(result, "UTF-8");
			System.out.println(jsonStr);
			JSONObject json = new JSONObject(jsonStr);
			JSONArray array = json.getJSONArray("result");
			productSpreadConfigList = new ArrayList<ProductSpreadConfig>(array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject obbjct = array.getJSONObject(i);
				ProductSpreadConfig productSpreadConfig = new ProductSpreadConfig();
				// Six string fields are copied, and any missing key becomes an empty string rather
				// than an error.
				productSpreadConfig.setProductCode(obbjct.optString("productCode"));
				productSpreadConfig.setProductDesc(obbjct.optString("productDesc"));
				productSpreadConfig.setProductImage(obbjct.optString("productImage"));
				productSpreadConfig.setProductName(obbjct.optString("productName"));
				productSpreadConfig.setProductUrl(obbjct.optString("productUrl"));
				productSpreadConfig.setPackageName(obbjct.optString("packageName"));
				productSpreadConfigList.add(productSpreadConfig);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
