package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * Row of the bundled database table FacePhotoType (a tab of the face panel).
 */
public class FacePhotoType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;

	/** "general" marks free faces **/
	private String faceTypeCode;

	private String faceTypeName;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getFaceTypeCode() {
		return faceTypeCode;
	}

	public void setFaceTypeCode(String faceTypeCode) {
		this.faceTypeCode = faceTypeCode;
	}

	public String getFaceTypeName() {
		return faceTypeName;
	}

	public void setFaceTypeName(String faceTypeName) {
		this.faceTypeName = faceTypeName;
	}
}
