/*
 * Wraps userinfoQuery.do. The no-argument constructor sets the endpoint, and the byte-array
 * constructor copies the fields of the reply's resultObjec object into a UserInfo, which
 * getUserInfo returns. Keys are read by their exact spellings, so a key renamed on either side is
 * silently read as a default value.
 */
package com.taltato.api.protocol;

import com.taltato.api.data.DataManager;
import com.taltato.api.data.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoQuery extends Query  {

	/**
	 * Null until a reply is decoded. It stays null if the bytes are not UTF-8 or resultObjec is
	 * missing, because the UserInfo is created only after that object is found.
	 */
	private UserInfo userInfo;

	public UserInfo getUserInfo() {
		return userInfo;
	}
	
	public UserInfoQuery(){
		setAction(DataManager.CURRENT_ADDRESS+"/KlmClient/client/userinfoQuery.do");
	}
	
	public UserInfoQuery(byte[] data) {
		super(data);
		try {
			String jsonData = new String(data, "UTF-8");
            JSONObject jb = new JSONObject(jsonData).getJSONObject("resultObjec");
            userInfo = new UserInfo();
            // Only accountId and userSex are read with optInt, which gives 0 when a value is
            // absent or non-numeric. Every other field is read as a string and is empty when
            // absent, counts and balance included.
            userInfo.setAccountId( jb.optInt("accountId"));
            userInfo.setAccount(  jb.optString("account"));

            userInfo.setPassword(  jb.optString("password"));
            userInfo.setUserIntroduce(  jb.optString("userIntroduce"));
            userInfo.setNickName( jb.optString("nickName"));
            userInfo.setTypeCode( jb.optString("typeCode"));
            userInfo.setExperience(  jb.optString("experience"));
            userInfo.setKcurrency( jb.optString("kcurrency"));
            userInfo.setIntegral(  jb.optString("integral"));
            userInfo.setUserSex(  jb.optInt("userSex"));
            userInfo.setUserCountry(  jb.optString("userCountry"));
            userInfo.setUserProvince(  jb.optString("userProvince"));
            userInfo.setUserCiryCode(  jb.optString("userCiryCode"));
            userInfo.setHeadPhotouuid(  jb.optString("headPhotouuid"));
            userInfo.setHeadPhotoBigIco(  jb.optString("headPhotoBigIco"));
            userInfo.setUsernName(  jb.optString("usernName"));
            userInfo.setUserBirth(  jb.optString("userBirth"));
            userInfo.setQqNumber(  jb.optString("qqNumber"));
            userInfo.setUserMoblieNumber(  jb.optString("userMoblieNumber"));
            userInfo.setWorkCounts(  jb.optString("workCounts"));
            userInfo.setFansCounts(  jb.optString("fansCounts"));
            userInfo.setAttentionCounts(  jb.optString("attentionCounts"));
			userInfo.setAlbumCounts(  jb.optString("albumCounts"));
            userInfo.setPhotoCounts(  jb.optString("photoCounts"));
            userInfo.setFavoriteCounts(  jb.optString("favoriteCounts"));
            userInfo.setCommentCounts(  jb.optString("commentCounts"));
            userInfo.setBecommentCounts(  jb.optString("becommentCounts"));
            userInfo.setUuid(  jb.optString("uuid"));
            userInfo.setBalance(  jb.optString("balance"));
            userInfo.setIsreg(    jb.optString("isreg"));




		} catch (UnsupportedEncodingException e) {
			// Only encoding and JSON failures are caught here; any other runtime exception raised
			// during decoding reaches the caller.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
