// Stand-in biblioteki CUF (stubs/): zastępuje bibliotekę pomocniczą platformy, nie jest częścią wtyczki.
package com.talrarex.CUF.util.extension;

import com.valdador.pwfl.util.ServiceFactory;

import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;

/** Konteksty procesów i zadań przez usługi platformy. */
public class SharkClientFunctions {
	public static Map<String, Object> getProcessContextMap(String processId) {
		return ServiceFactory.getProcessService().getProcessContext(processId);
	}

	public static Map<String, Object> getProcessContextMap(SharkTransaction transaction, String processId) {
		return getProcessContextMap(processId);
	}

	public static boolean setProcessContextMap(SharkTransaction transaction, String processId, Map<String, Object> context) {
		ServiceFactory.getProcessService().setProcessContext(processId, context);
		return true;
	}

	public static Map<String, Object> getActivityContextMap(SharkTransaction transaction, String processId, String activityId) {
		return ServiceFactory.getActivityService().getActivityContext(processId, activityId);
	}

	public static boolean setActivityContextMap(SharkTransaction transaction, String processId, String activityId, Map<String, Object> context) {
		ServiceFactory.getActivityService().setActivityContext(processId, activityId, context);
		return true;
	}
}
