package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * Row of the bundled database table GoodsTypeInfo (a tab of the gift panel).
 */
public class GoodsTypeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;

	private String goodsTypename;

	private String goodsTypeDesc;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getGoodsTypename() {
		return goodsTypename;
	}

	public void setGoodsTypename(String goodsTypename) {
		this.goodsTypename = goodsTypename;
	}

	public void setGoodsTypeDesc(String goodsTypeDesc) {
		this.goodsTypeDesc = goodsTypeDesc;
	}
}
