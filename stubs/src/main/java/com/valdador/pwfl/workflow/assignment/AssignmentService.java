// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.workflow.assignment;

import com.valdador.pwfl.host.Platform;

public class AssignmentService {
	public void assignActivityToUser(String processId, String activityId, String login) {
		Platform.activity(processId, activityId).assignee = login;
	}
}
