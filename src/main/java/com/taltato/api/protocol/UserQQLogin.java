/*
 * Targets userLoginAction.do and, from a reply, fills a LoginInfo with the photo, openid, access
 * token, session id, account id and password found in resultObjec.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.LoginInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于登陆
 */
public class UserQQLogin extends INetworkPacket {

	private LoginInfo loginInfo;

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

    public UserQQLogin() {
        setAction(DataManager.CURRENT_ADDRESS + "/KlmClient/client/userLoginAction.do");
    }

	public UserQQLogin(byte[] data) {
		super(data);

		try {
			// Built before the reply is parsed, so getLoginInfo returns non-null after this
			// constructor. On a failed parse, the fields set below stay unset, and keys missing
			// from resultObjec become empty strings.
			loginInfo = new LoginInfo();
			String jsonData = new String(data, "UTF-8");
			JSONObject jb = new JSONObject(jsonData).getJSONObject("resultObjec");
			loginInfo.setQqPhoto(jb.optString("qqPhoto"));
			loginInfo.setOpenid(jb.optString("openid"));
			loginInfo.setAccesstoken(jb.optString("accesstoken"));
			loginInfo.setSessionid(jb.optString("sessionid"));
			loginInfo.setAccountid(jb.optString("accountid"));
			loginInfo.setPwd(jb.optString("pwd"));
			
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
