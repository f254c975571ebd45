// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.workflow.activity;

public class Activity {
	private final String processId;
	private final String activityId;
	private final String name;

	public Activity(String processId, String activityId, String name) {
		this.processId = processId;
		this.activityId = activityId;
		this.name = name;
	}

	public String getProcessId() {
		return processId;
	}

	public String getActivityId() {
		return activityId;
	}

	public String getName() {
		return name;
	}
}
