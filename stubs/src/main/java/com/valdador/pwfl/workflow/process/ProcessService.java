// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.host.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ProcessService {
	/** Kopia kontekstu: zmiana trafia do procesu dopiero przez setProcessContext; null dla nieznanego procesu. */
	public Map<String, Object> getProcessContext(String processId) {
		Platform.Proc process = Platform.processes.get(processId);
		return process == null ? null : new HashMap<String, Object>(process.context);
	}

	/** Jak w silniku: zmienia podane zmienne, pozostałe zostają. */
	public void setProcessContext(String processId, Map<String, Object> context) {
		Platform.process(processId).context.putAll(context);
	}

	public List<String> findProcessIds(String definitionId, String variable, Object value) {
		List<String> ids = new ArrayList<String>();
		for (Platform.Proc process : Platform.processes.values())
			if (Objects.equals(process.definition, definitionId) && Objects.equals(process.context.get(variable), value))
				ids.add(process.id);
		return ids;
	}
}
