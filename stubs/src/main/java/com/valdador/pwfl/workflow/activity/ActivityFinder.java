// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.host.Platform;

import java.util.ArrayList;
import java.util.List;

public class ActivityFinder {
	public List<Activity> findOpenedActivities(String processId) {
		List<Activity> opened = new ArrayList<Activity>();
		for (Platform.Act activity : Platform.process(processId).activities.values())
			if (activity.state.startsWith("open"))
				opened.add(new Activity(processId, activity.id, activity.name));
		return opened;
	}
}
