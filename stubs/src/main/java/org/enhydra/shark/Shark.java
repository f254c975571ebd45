// Stand-in silnika Shark (stubs/): zastępuje silnik procesów platformy, nie jest częścią wtyczki.
package org.enhydra.shark;

import org.enhydra.shark.api.client.wfservice.AdminInterface;

public class Shark {
	private static final Shark instance = new Shark();
	private final AdminInterface adminInterface = new AdminInterface();

	public static Shark getInstance() {
		return instance;
	}

	public AdminInterface getAdminInterface() {
		return adminInterface;
	}
}
