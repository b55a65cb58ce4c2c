/*
 * Wraps the receiveRegisterAction.do request and, from a reply's bytes, builds a ReceiveRegister
 * holding seven string values read from the resultObjec object.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.ReceiveRegister;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveRegisterSub extends Query {
	/**
	 * Null until a reply is decoded, and still null if the bytes are not UTF-8 text or resultObjec
	 * is absent; a key missing inside resultObjec is stored as an empty string.
	 */
	private ReceiveRegister receiveRegister;

	public ReceiveRegister getReceiveRegister() {
		return receiveRegister;
	}
	public ReceiveRegisterSub(){
		setAction(DataManager.CURRENT_ADDRESS+"/webClient/client/receiveRegisterAction.do");
	}
	public ReceiveRegisterSub(byte[] data) {
		super(data);
		try {
			String jsonData = new String(data, "UTF-8");
			JSONObject jb = new JSONObject(jsonData).getJSONObject("resultObjec");
			receiveRegister = new ReceiveRegister();

            receiveRegister.setExperience(jb.optString("experience"));
            receiveRegister.setIntegral(jb.optString("integral"));
            receiveRegister.setKcurrency(jb.optString("kcurrency"));
            receiveRegister.setBalance(jb.optString("balance"));
            receiveRegister.setOverdrafts(jb.optString("overdrafts"));
            receiveRegister.setKtvmiz(jb.optString("ktvmiz"));
            receiveRegister.setKtvkuz(jb.optString("ktvkuz"));


		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
