/*
 * Holds one user-list entry, which MeRoom's handler passes as msg.obj to OnUserList; the name and
 * grade arrive as GBK bytes and the getters decode them into strings.
 */
package com.mirera.room;

import com.taltato.api.data.model.AccountType;

import java.io.UnsupportedEncodingException;

public class STRU_CL_CRS_USER_LIST {
	public long mlUserId;
	public boolean mbForbidden;
	public AccountType accountType;
	public byte[]  mszUserNikeName;
	public byte[]  mszUserGrade;
	public byte[] mszPhotoUID;
	public int mlRoomId;
	public int mlType;
	
	/**
	 * Returns null if GBK is unsupported; a null mszUserGrade makes the String constructor throw
	 * NullPointerException.
	 */
	public String getUserGrade() {
		String szGrade = null;
		try {
			szGrade=new String(mszUserGrade,"GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return szGrade;
	}
	public String getUserNickName() {
		String szNickName = null;
		try {
			szNickName=new String(mszUserNikeName,"GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return szNickName;
	}
}
