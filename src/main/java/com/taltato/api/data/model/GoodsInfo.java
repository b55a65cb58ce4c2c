package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * Row of the bundled database table GoodsInfo (gift).
 * <p>DBService.queryGoodInfoByGoodsCode fills every String field from the column of the same
 * name, so field names must stay equal to the column names.
 */
public class GoodsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Gift id, as sent by the room server **/
	private String goodsCode;

	private String goodsName;

	private String goodsDispayPhoto;

	/** Image file name of the gift **/
	private String mobileGoodsDispayPhoto;

	private String mobileGoodsSendPhoto;

	/** Unit word shown after the count **/
	private String goodsUnit;

	/** "1" puts the gift message into the marquee **/
	private String isBigGift;

	/** Price computed from TransactionRule by the queries **/
	private String goodsprice;

	public String getGoodsCode() {
		return goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setGoodsDispayPhoto(String goodsDispayPhoto) {
		this.goodsDispayPhoto = goodsDispayPhoto;
	}

	public String getMobileGoodsDispayPhoto() {
		return mobileGoodsDispayPhoto;
	}

	public void setMobileGoodsDispayPhoto(String mobileGoodsDispayPhoto) {
		this.mobileGoodsDispayPhoto = mobileGoodsDispayPhoto;
	}

	public void setMobileGoodsSendPhoto(String mobileGoodsSendPhoto) {
		this.mobileGoodsSendPhoto = mobileGoodsSendPhoto;
	}

	public String getGoodsUnit() {
		return goodsUnit;
	}

	public String getIsBigGift() {
		return isBigGift;
	}

	public String getGoodsprice() {
		return goodsprice;
	}

	public void setGoodsprice(String goodsprice) {
		this.goodsprice = goodsprice;
	}
}
