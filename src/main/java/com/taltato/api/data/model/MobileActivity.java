/*
 * Holds one banner as a serializable bean of four strings: actioncode, imageUrl, the target url
 * and openWay. Each setter stores its value as given, so a null passes straight through to the
 * getter.
 */
package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * One activity banner (mobileActivity.do, cached in the local database).
 */
public class MobileActivity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String actioncode;

	private String imageUrl;

	/** How the url is opened **/
	private String openWay;

	private String url;

	public String getActioncode() {
		return actioncode;
	}

	public void setActioncode(String actioncode) {
		this.actioncode = actioncode;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getOpenWay() {
		return openWay;
	}

	public void setOpenWay(String openWay) {
		this.openWay = openWay;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
