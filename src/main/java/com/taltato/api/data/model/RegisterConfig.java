package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * Row of the bundled database table RegisterConfig (check-in reward of one day).
 */
public class RegisterConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Sent as configId when the reward is claimed **/
	private String registerConfiguuid;

	private String configTime;

	private String configGoods;

	/** Number of coins given **/
	private String goodsCount;

	public String getRegisterConfiguuid() {
		return registerConfiguuid;
	}

	public void setRegisterConfiguuid(String registerConfiguuid) {
		this.registerConfiguuid = registerConfiguuid;
	}

	public void setConfigTime(String configTime) {
		this.configTime = configTime;
	}

	public void setConfigGoods(String configGoods) {
		this.configGoods = configGoods;
	}

	public String getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(String goodsCount) {
		this.goodsCount = goodsCount;
	}
}
