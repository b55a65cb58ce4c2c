package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * Reply of exchangeScoreAction.do (score to coin exchange).
 */
public class ExchangeScoreAction implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Exchange result code **/
	private int iExchangeResult;

	/** Coins gained by this exchange **/
	private int cuMoney;

	/** Coin balance after the exchange **/
	private int totalcuMoney;

	/** Score left **/
	private int leftScore;

	public int getiExchangeResult() {
		return iExchangeResult;
	}

	public void setiExchangeResult(int iExchangeResult) {
		this.iExchangeResult = iExchangeResult;
	}

	public int getCuMoney() {
		return cuMoney;
	}

	public void setCuMoney(int cuMoney) {
		this.cuMoney = cuMoney;
	}

	public int getTotalcuMoney() {
		return totalcuMoney;
	}

	public void setTotalcuMoney(int totalcuMoney) {
		this.totalcuMoney = totalcuMoney;
	}

	public int getLeftScore() {
		return leftScore;
	}

	public void setLeftScore(int leftScore) {
		this.leftScore = leftScore;
	}
}
