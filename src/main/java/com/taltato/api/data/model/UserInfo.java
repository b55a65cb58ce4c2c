/*
 * Holds one user's account and profile as a mutable serializable bean: login, nickname, location,
 * avatar values, and counts of works, fans, follows, albums, photos, favorites and comments. Only
 * accountId and userSex are ints. Every other value is kept as a String, including the counts,
 * experience, k-currency, points and balance, so callers parse numbers themselves. No getter or
 * setter checks or converts anything, and String fields stay null until set.
 */
package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * 用户信息实体类
 */
public class UserInfo implements Serializable {

	/**
	 * Java serialization compares this value when an instance is read back, so the writing and
	 * reading builds must agree on it. Keeping it at 1 means a changed field list is not rejected
	 * by that check alone.
	 */
	private static final long serialVersionUID = 1L;

	/** 男 **/
	public static int MAN = 1;

	/** 女 **/
	public static int WOMAN = 2;

	/** 用户ID **/
	private int accountId;

	/** 账号 **/
	private String account;

	/** 密码 **/
	private String password;

	/** 个人简介 **/
	private String userIntroduce;

	/** 昵称 **/
	private String nickName;
	
	/** 用户类型 **/
	private String typeCode;

	/** 经验值 **/
	private String experience;

	/** 账户k币数 **/
	private String kcurrency;

	/** 账户积分数 **/
	private String integral;

	/** 性别 **/
	private int userSex;

	/** 国家 **/
	private String userCountry;

	/** 省份 **/
	private String userProvince;

	/** 城市 **/
	private String userCiryCode;

	/** 头像uuid **/
	private String headPhotouuid;

	/** 头像ICO **/
	private String headPhotoBigIco;

	/** 姓名 **/
	private String usernName;

	/** 生日 **/
	private String userBirth;

	/** 手机号码 **/
	private String userMoblieNumber;

	/** QQ **/
	private String qqNumber;

	/** 作品数量 **/
	private String workCounts;

	/** 粉丝数量 **/
	private String fansCounts;

	/** 关注数量 **/
	private String attentionCounts;

	/** 相册数量 **/
	private String albumCounts;

	/** 照片数量 **/
	private String photoCounts;

	/** 收藏数量 **/
	private String favoriteCounts;

	/** 评论数量 **/
	private String commentCounts;

	/** 被评论数量 **/
	private String becommentCounts;
	
	/** 唯一标识 **/
	private String uuid;
	
	/** 用户余额 **/
	private String balance;
	
	/** 是否注册 **/
	private String isreg;

	/**
	 * Returns 0 until setAccountId is called, because an int field cannot be null, so an unset id
	 * looks the same as an id of 0.
	 */
	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserIntroduce() {
		return userIntroduce;
	}

	public void setUserIntroduce(String userIntroduce) {
		this.userIntroduce = userIntroduce;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * The user type is a free String code, so any value passed to the setter is accepted.
	 */
	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	/**
	 * Kept as text, so callers parse it before doing arithmetic; a null or non-numeric value fails
	 * there rather than here.
	 */
	public String getKcurrency() {
		return kcurrency;
	}

	public void setKcurrency(String kcurrency) {
		this.kcurrency = kcurrency;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	/**
	 * Compared against MAN (1) and WOMAN (2); it is 0 until set, which matches neither.
	 */
	public int getUserSex() {
		return userSex;
	}

	/**
	 * Stores any int; nothing restricts it to MAN or WOMAN.
	 */
	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}

	public String getUserCountry() {
		return userCountry;
	}

	public void setUserCountry(String userCountry) {
		this.userCountry = userCountry;
	}

	public String getUserProvince() {
		return userProvince;
	}

	public void setUserProvince(String userProvince) {
		this.userProvince = userProvince;
	}

	public String getUserCiryCode() {
		return userCiryCode;
	}

	public void setUserCiryCode(String userCiryCode) {
		this.userCiryCode = userCiryCode;
	}

	public String getHeadPhotouuid() {
		return headPhotouuid;
	}

	public void setHeadPhotouuid(String headPhotouuid) {
		this.headPhotouuid = headPhotouuid;
	}

	public String getHeadPhotoBigIco() {
		return headPhotoBigIco;
	}

	public void setHeadPhotoBigIco(String headPhotoBigIco) {
		this.headPhotoBigIco = headPhotoBigIco;
	}

	public String getUsernName() {
		return usernName;
	}

	public void setUsernName(String usernName) {
		this.usernName = usernName;
	}

	/**
	 * The birthday is stored as text with no date parsing, so its format is whatever the setter
	 * was given.
	 */
	public String getUserBirth() {
		return userBirth;
	}

	public void setUserBirth(String userBirth) {
		this.userBirth = userBirth;
	}

	public String getUserMoblieNumber() {
		return userMoblieNumber;
	}

	public void setUserMoblieNumber(String userMoblieNumber) {
		this.userMoblieNumber = userMoblieNumber;
	}

	public String getQqNumber() {
		return qqNumber;
	}

	public void setQqNumber(String qqNumber) {
		this.qqNumber = qqNumber;
	}

	/**
	 * Like the other count getters, returns the count as the String it was set with, for example
	 * "12", not a number.
	 */
	public String getWorkCounts() {
		return workCounts;
	}

	public void setWorkCounts(String workCounts) {
		this.workCounts = workCounts;
	}

	public String getFansCounts() {
		return fansCounts;
	}

	public void setFansCounts(String fansCounts) {
		this.fansCounts = fansCounts;
	}

	public String getAttentionCounts() {
		return attentionCounts;
	}

	public void setAttentionCounts(String attentionCounts) {
		this.attentionCounts = attentionCounts;
	}

	public String getAlbumCounts() {
		return albumCounts;
	}

	public void setAlbumCounts(String albumCounts) {
		this.albumCounts = albumCounts;
	}

	public String getPhotoCounts() {
		return photoCounts;
	}

	public void setPhotoCounts(String photoCounts) {
		this.photoCounts = photoCounts;
	}

	public String getFavoriteCounts() {
		return favoriteCounts;
	}

	public void setFavoriteCounts(String favoriteCounts) {
		this.favoriteCounts = favoriteCounts;
	}

	public String getCommentCounts() {
		return commentCounts;
	}

	public void setCommentCounts(String commentCounts) {
		this.commentCounts = commentCounts;
	}

	public String getBecommentCounts() {
		return becommentCounts;
	}

	public void setBecommentCounts(String becommentCounts) {
		this.becommentCounts = becommentCounts;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * The balance is text too, so its format, such as any decimals, is whatever the setter
	 * received.
	 */
	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	/**
	 * A String rather than a boolean, so callers compare its text to decide the registration
	 * state.
	 */
	public String getIsreg() {
		return isreg;
	}

	public void setIsreg(String isreg) {
		this.isreg = isreg;
	}

}
