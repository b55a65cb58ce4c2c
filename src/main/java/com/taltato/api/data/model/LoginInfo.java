package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * Login state of one account (current login and each kind of third-party login),
 * kept in SharedPreferences by SPReinstallNotClearData.
 */
public class LoginInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String accountid;

	private String pwd;

	private String openid;

	private String accesstoken;

	private String sessionid;

	private String qqPhoto;

	/** Token lifetime in seconds, as text **/
	private String expiredTime;

	/** true for a third-party (QQ, Weibo) login **/
	private boolean threeLogin;

	public String getAccountid() {
		return accountid;
	}

	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getQqPhoto() {
		return qqPhoto;
	}

	public void setQqPhoto(String qqPhoto) {
		this.qqPhoto = qqPhoto;
	}

	public String getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(String expiredTime) {
		this.expiredTime = expiredTime;
	}

	public boolean isThreeLogin() {
		return threeLogin;
	}

	public void setThreeLogin(boolean threeLogin) {
		this.threeLogin = threeLogin;
	}
}
