/*
 * Describes one product entry as a serializable bean of six strings, each stored unchanged by its
 * setter.
 */
package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * One recommended app (productSpreadConfig query).
 */
public class ProductSpreadConfig implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing the fields incompatibly without raising it
	 * breaks reading older serialized copies.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * productCode has a setter only; the other five fields also have getters.
	 */
	private String productCode;

	private String productDesc;

	private String productImage;

	private String productName;

	/** Download address **/
	private String productUrl;

	/** Android package, used to see whether it is installed **/
	private String packageName;

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getProductImage() {
		return productImage;
	}

	public void setProductImage(String productImage) {
		this.productImage = productImage;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductUrl() {
		return productUrl;
	}

	public void setProductUrl(String productUrl) {
		this.productUrl = productUrl;
	}

	/**
	 * Returns the package name as stored; no installed-app lookup happens in this class.
	 */
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
