/*
 * Packet holder like INetworkPacket, but its reply carries a single successCode string instead of
 * four result fields. Building the request URL works the same way.
 */
package com.taltato.api.protocol;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class INetworkPacketNew {
	private String action;
	private List<String> params;
	/**
	 * Null when the reply has no successCode key, because that JSONException is swallowed.
	 */
	private String successCode;

	public String getSuccessCode() {
		return successCode;
	}

	public INetworkPacketNew(byte[] result) {
		String json = null;
		try {
			json = new String(result, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			JSONObject jsonS = new JSONObject(json);
			successCode = jsonS.getString("successCode");
		} catch (JSONException e) {
		}
	}

	public INetworkPacketNew() {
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
	 * Parameters keep call order and are appended without encoding. The list stays null until the
	 * first call.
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
		// Drops the trailing "&", or the "?" when no params were added, then strips every space.
		// Example: action "x" with params "k=v" gives "x?k=v".
		return param.substring(0, param.length() - 1).replaceAll("\\ ", "");
	}

}
