package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * Row of the bundled database table FacePhotoInfo (chat face).
 */
public class FacePhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String faceCode;

	/** Shown as /faceName/ when the image is missing **/
	private String faceName;

	/** Text put into a message, like /abc1/ **/
	private String faceText;

	/** Image file name **/
	private String faceImage;

	/** "0" when the face is locked for the current user, else "1"; computed by DBService **/
	private String faceIsVip;

	public void setFaceCode(String faceCode) {
		this.faceCode = faceCode;
	}

	public String getFaceName() {
		return faceName;
	}

	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}

	public String getFaceText() {
		return faceText;
	}

	public void setFaceText(String faceText) {
		this.faceText = faceText;
	}

	public String getFaceImage() {
		return faceImage;
	}

	public void setFaceImage(String faceImage) {
		this.faceImage = faceImage;
	}

	public String getFaceIsVip() {
		return faceIsVip;
	}

	public void setFaceIsVip(String faceIsVip) {
		this.faceIsVip = faceIsVip;
	}
}
