/*
 * Carries one task of a user as a serializable bean: the owner accountId, the user's task record
 * id, its state and reward count, plus the task's own uuid, code, name and description. Every
 * field is stored as given by its setter, with no checks.
 */
package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * One task of the user (daily tasks list).
 */
public class ClientTask implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Has a setter only; no getter reads it back in this class.
	 */
	private String accountId;

	/** Id of the user's task record **/
	private int accountTaskId;

	/** Task state of the user **/
	private String accountTaskStaus;

	/** Reward count **/
	private int resCount;

	private String taskUuid;

	private String taskCode;

	private String taskName;

	private String taskDesc;

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public int getAccountTaskId() {
		return accountTaskId;
	}

	public void setAccountTaskId(int accountTaskId) {
		this.accountTaskId = accountTaskId;
	}

	/**
	 * The state is a String, so compare it with equals, not ==.
	 */
	public String getAccountTaskStaus() {
		return accountTaskStaus;
	}

	public void setAccountTaskStaus(String accountTaskStaus) {
		this.accountTaskStaus = accountTaskStaus;
	}

	/**
	 * Returns 0 when the setter has never been called.
	 */
	public int getResCount() {
		return resCount;
	}

	public void setResCount(int resCount) {
		this.resCount = resCount;
	}

	public String getTaskUuid() {
		return taskUuid;
	}

	public void setTaskUuid(String taskUuid) {
		this.taskUuid = taskUuid;
	}

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskDesc() {
		return taskDesc;
	}

	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}
}
