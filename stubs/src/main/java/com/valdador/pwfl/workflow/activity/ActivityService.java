// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.host.Platform;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;

import java.util.HashMap;
import java.util.Map;

public class ActivityService {
	public Map<String, Object> getActivityContext(String processId, String activityId) {
		return new HashMap<String, Object>(Platform.activity(processId, activityId).context);
	}

	/** Jak w silniku: zmienia podane zmienne, pozostałe zostają. */
	public void setActivityContext(String processId, String activityId, Map<String, Object> context) {
		Platform.activity(processId, activityId).context.putAll(context);
	}

	/** Zapisuje zmienne z kontekstu akceptacji w kontekście procesu (pozostałe zostają), wykonawcę i akcję, i zamyka zadanie. */
	public void acceptActivity(AcceptationDefinition acceptation) {
		Platform.Act activity = Platform.activity(acceptation.processId, acceptation.activityId);
		if (!activity.state.startsWith("open"))
			throw new IllegalStateException("Zadanie " + activity.id + " jest zamknięte");
		if (acceptation.contextMap != null)
			Platform.process(acceptation.processId).context.putAll(acceptation.contextMap);
		activity.executor = acceptation.executor;
		activity.action = acceptation.action;
		activity.state = "closed.completed";
	}

	public void addComment(String processId, String activityId, String comment) {
		Platform.activity(processId, activityId).comments.add(comment);
	}
}
