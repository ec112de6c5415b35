/*
 * Holds one queued download: its id, the service Intent that runs it, and a delete mark.
 */
package com.telmevia.adas.net.http.download;

import android.content.Intent;

public class DTask {

	private String taskId;
	private Intent intent;
	/**
	 * A marked task stays in the queue but is skipped when the manager polls for the next one.
	 */
	private boolean delFlag = false;

	public DTask() {
		super();
	}

	public DTask(String taskId) {
		super();
		this.taskId = taskId;
	}
	
	

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}
	
	

	public boolean isDelFlag() {
		return delFlag;
	}

	public void setDelFlag(boolean delFlag) {
		this.delFlag = delFlag;
	}

}
