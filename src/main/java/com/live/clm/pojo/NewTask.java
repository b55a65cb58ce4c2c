package com.live.clm.pojo;

/**
 * One line of the newbie task panel: the task's name and whether it is done.
 */
public class NewTask {

	private String taskName;
	private boolean taskIsFinnish;

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public boolean isTaskIsFinnish() {
		return taskIsFinnish;
	}

	public void setTaskIsFinnish(boolean taskIsFinnish) {
		this.taskIsFinnish = taskIsFinnish;
	}
}
