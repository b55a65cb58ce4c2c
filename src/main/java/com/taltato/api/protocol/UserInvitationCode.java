/*
 * Requests queryUserInvitationCode.do and extracts the invitationCode string from the reply's
 * resultObjec object.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.InvitationCode;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInvitationCode extends Query {
	
	private InvitationCode invitationCode;

	public UserInvitationCode(){
		setAction(DataManager.CURRENT_ADDRESS+"/KlmClient/client/queryUserInvitationCode.do");


	}

	public InvitationCode getInvitationCode() {
		return invitationCode;
	}

	public UserInvitationCode(byte[] data) {
		super(data);
		try {
			// Created before parsing, so getInvitationCode returns a non-null object even when
			// decoding fails; in that case this constructor leaves its code unset.
			invitationCode = new InvitationCode();
			String jsonData = new String(data, "UTF-8");
			// Echoes the raw reply to standard output.
			System.out.println(jsonData);
			JSONObject jb = new JSONObject(jsonData).getJSONObject("resultObjec");
			invitationCode.setInvitationCode(jb.optString("invitationCode"));
			
			
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
