/*
 * Serializable bean for one transaction record: amount spent, goods count, date and a type code,
 * plus an account and password that belong to VIP purchases. Every value is a String, so amounts
 * and counts need parsing before any arithmetic.
 */
package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * One transaction record (queryTransRecordAction.do).
 */
public class TransRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private String consumeMoney;

	private String goodsCount;

	/** VIP account, for VIP purchases **/
	private String account;

	/** VIP password, for VIP purchases **/
	private String pwd;

	/**
	 * The date as the server sent it, kept as text and not parsed here.
	 */
	private String transactiondate;

	/** "0" coins, "1" and "2" the two VIP kinds **/
	private String type;

	public String getConsumeMoney() {
		return consumeMoney;
	}

	public void setConsumeMoney(String consumeMoney) {
		this.consumeMoney = consumeMoney;
	}

	public String getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(String goodsCount) {
		this.goodsCount = goodsCount;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getTransactiondate() {
		return transactiondate;
	}

	public void setTransactiondate(String transactiondate) {
		this.transactiondate = transactiondate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
