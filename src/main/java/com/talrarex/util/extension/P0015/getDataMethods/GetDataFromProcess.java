/*
 * Finds a process by the value of one of its variables and reads another variable from that
 * process's context through the platform ProcessService.
 */
package com.talrarex.util.extension.P0015.getDataMethods;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;

public class GetDataFromProcess
{
	private static Logger log = Logger.getLogger(GetDataFromProcess.class);

	/**
	 * Zwraca zmienną wantedVariable procesu definicji definitionId,
	 * którego zmienna variable ma wartość value; null gdy takiego procesu brak.
	 */
	public static Object getVariableValueFromProcess(String definitionId, String variable, String value, String wantedVariable)
	{
		ProcessService processService = ServiceFactory.getProcessService();
		// A process whose context is null is skipped, and the first readable one wins. With
		// several matches the result depends on the order of findProcessIds. A null result means
		// either no readable match or a null variable.
		for (String processId : processService.findProcessIds(definitionId, variable, value))
		{
			Map<String, Object> context = processService.getProcessContext(processId);
			if (context != null)
				return context.get(wantedVariable);
		}
		log.debug("Brak procesu " + definitionId + " ze zmienną " + variable + " = " + value);
		return null;
	}
}
