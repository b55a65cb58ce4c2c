package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * Row of the bundled database table AccountType (user grade).
 */
public class AccountType implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Unique id; users carry it as their grade (mszUserGrade) **/
	private String uuid;

	/** Type code, also the name of the grade icon miku_live/grade/<typeCode>.png **/
	private String typeCode;

	/** Display name of the grade **/
	private String typeName;

	/** Description **/
	private String typeDesc;

	/** Icon name **/
	private String typeIco;

	/** Level; 3 and above get a welcome line on entering a room **/
	private int levelOrder;

	/** Sort key of the room user list, ascending **/
	private int showOrder;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}

	public void setTypeIco(String typeIco) {
		this.typeIco = typeIco;
	}

	public int getLevelOrder() {
		return levelOrder;
	}

	public void setLevelOrder(int levelOrder) {
		this.levelOrder = levelOrder;
	}

	public int getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}
}
