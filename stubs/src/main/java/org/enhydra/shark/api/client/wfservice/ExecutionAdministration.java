// Stand-in silnika Shark (stubs/): zastępuje silnik procesów platformy, nie jest częścią wtyczki.
package org.enhydra.shark.api.client.wfservice;

import com.valdador.pwfl.host.Platform;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfProcess;

/** Połączenie z silnikiem: nic rzeczywistego nie jest otwierane. */
public class ExecutionAdministration {
	public void connect(SharkTransaction transaction, String username, String password, String engineName, String scope) {
	}

	public WfProcess getProcess(SharkTransaction transaction, String processId) {
		return new WfProcess(Platform.process(processId).id);
	}

	public void disconnect(SharkTransaction transaction) {
	}
}
