package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * File version record from queryFileName.do (database zip, face and gift image zips).
 */
public class DBInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int fileVersionFileId;

	private String fileVersionFileCode;

	/** File name on the server; a change means a new version **/
	private String fileVersionFileName;

	private String fileVersionModifydate;

	public void setFileVersionFileId(int fileVersionFileId) {
		this.fileVersionFileId = fileVersionFileId;
	}

	public void setFileVersionFileCode(String fileVersionFileCode) {
		this.fileVersionFileCode = fileVersionFileCode;
	}

	public String getFileVersionFileName() {
		return fileVersionFileName;
	}

	public void setFileVersionFileName(String fileVersionFileName) {
		this.fileVersionFileName = fileVersionFileName;
	}

	public void setFileVersionModifydate(String fileVersionModifydate) {
		this.fileVersionModifydate = fileVersionModifydate;
	}
}
