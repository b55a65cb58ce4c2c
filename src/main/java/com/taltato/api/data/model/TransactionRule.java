package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * VIP price rule read from the bundled database table TransactionRule.
 */
public class TransactionRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private String goodsCode;

	private String price;

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
