/*
 * Base packet that holds an action URL plus an ordered list of query parameters for a request.
 * When built from reply bytes, it also holds four top-level string fields of the reply.
 * getRequestUrl joins the action and parameters into one URL string. The reply constructor reads
 * the fields in a fixed order and silently stops at the first one it cannot read.
 */
package com.taltato.api.protocol;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class INetworkPacket {
	private String action;
	private List<String> params;
	private String resultMsg;
	private String resultObjec;
	private String resultCode;
	private String resultType;

	public String getResultMsg() {
		return resultMsg;
	}

	public String getResultObjec() {
		return resultObjec;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getResultType() {
		return resultType;
	}

	/**
	 * Java always supports UTF-8, so the first catch is not reached for a non-null array.
	 */
	public INetworkPacket(byte[] result) {
		String json = null;
		try {
			json = new String(result, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			JSONObject jsonS = new JSONObject(json);
			resultMsg = jsonS.getString("resultMsg");
			// getString throws on a missing key, and the empty catch keeps whatever was read
			// before. A reply lacking resultObjec, for example, keeps resultMsg but leaves
			// resultObjec, resultCode and resultType null.
			resultObjec = jsonS.getString("resultObjec");
			resultCode = jsonS.getString("resultCode");
			resultType = jsonS.getString("resultType");
		} catch (JSONException e) {
		}
	}

	public INetworkPacket() {
	}

	public String getAction() {
		return action;
	}

	public List<String> getParams() {
		return params;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * The list is created on first use, so getParams returns null until a parameter is added. Each
	 * param is appended verbatim in call order, with no URL encoding.
	 */
	public void addParam(String param) {
		if (params == null)
			params = new ArrayList<String>();
		params.add(param);
	}

	public String getRequestUrl() {
		StringBuffer param = new StringBuffer();
		param.append(action).append("?");
		if (params != null && params.size() > 0) {
			for (int i = 0; i < params.size(); i++) {
				param.append(params.get(i)).append("&");
			}
		}
		return param.substring(0, param.length() - 1).replaceAll("\\ ", "");
	}

}
