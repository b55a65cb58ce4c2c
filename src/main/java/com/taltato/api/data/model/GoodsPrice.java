/*
 * Serializable bean with an int price and a text desc; they stay 0 and null until their setters
 * run.
 */
package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * Reply of goodsPriceQueryAction.do.
 */
public class GoodsPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	private int price;

	private String desc;

	public void setPrice(int price) {
		this.price = price;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getPrice() {
		return price;
	}

	public String getDesc() {
		return desc;
	}
}
