// Stand-in biblioteki CUF (stubs/): zastępuje bibliotekę pomocniczą platformy, nie jest częścią wtyczki.
package com.talrarex.util;

import com.valdador.pwfl.host.Platform;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;

public class SharkFunctions {
	/** Zadania procesu w podanych stanach. */
	public static WfActivity[] getWfActivities(SharkTransaction transaction, String processId, String[] states) {
		List<WfActivity> activities = new ArrayList<WfActivity>();
		for (Platform.Act activity : Platform.process(processId).activities.values())
			if (Arrays.asList(states).contains(activity.state))
				activities.add(new WfActivity(activity.id));
		return activities.toArray(new WfActivity[0]);
	}

	@SuppressWarnings("unchecked")
	public static boolean SetProcessContext(SharkTransaction transaction, WfProcess process, Map context) {
		ServiceFactory.getProcessService().setProcessContext(process.key(transaction), context);
		return true;
	}
}
