/*
 * Serializable bean for one version entry of the update xml: name and code, release type and date,
 * the change text, the download URL and a channel. Every field is a String, so comparing
 * versionCode with the installed code, an int as TaltaToUtil.getVersionCode returns it, needs
 * Integer parsing first.
 */
package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * Version description read from the update xml (see VersionInfoContant).
 */
public class VersionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String versionName;

	/**
	 * Text, not a number: as strings "10" sorts before "9", so compare it only after parsing.
	 */
	private String versionCode;

	private String releaseType;

	private String releaseDate;

	private String updateContent;

	private String updateUrl;

	private String updateChannal;

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getReleaseType() {
		return releaseType;
	}

	public void setReleaseType(String releaseType) {
		this.releaseType = releaseType;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public void setUpdateChannal(String updateChannal) {
		this.updateChannal = updateChannal;
	}
}
