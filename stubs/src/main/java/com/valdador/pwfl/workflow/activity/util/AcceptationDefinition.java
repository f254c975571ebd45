// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.workflow.activity.util;

import java.util.Map;

public class AcceptationDefinition {
	public final String processId;
	public final String activityId;
	public final String executor;
	public final String action;
	public boolean ignoreOwnerShip;
	public Map<String, Object> contextMap;

	public AcceptationDefinition(String processId, String activityId, String executor, String action) {
		this.processId = processId;
		this.activityId = activityId;
		this.executor = executor;
		this.action = action;
	}

	public void setIgnoreOwnerShip(boolean ignoreOwnerShip) {
		this.ignoreOwnerShip = ignoreOwnerShip;
	}

	public void setContextMap(Map<String, Object> contextMap) {
		this.contextMap = contextMap;
	}
}
