// Stand-in silnika Shark (stubs/): zastępuje silnik procesów platformy, nie jest częścią wtyczki.
package org.enhydra.shark.api.client.wfmodel;

import org.enhydra.shark.api.SharkTransaction;

public class WfProcess {
	private final String key;

	public WfProcess(String key) {
		this.key = key;
	}

	public String key(SharkTransaction transaction) {
		return key;
	}
}
