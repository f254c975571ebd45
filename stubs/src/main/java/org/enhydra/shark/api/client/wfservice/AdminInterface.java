// Stand-in silnika Shark (stubs/): zastępuje silnik procesów platformy, nie jest częścią wtyczki.
package org.enhydra.shark.api.client.wfservice;

public class AdminInterface {
	private final UserGroupAdministration userGroupAdministration = new UserGroupAdministration();
	private final ExecutionAdministration executionAdministration = new ExecutionAdministration();

	public UserGroupAdministration getUserGroupAdministration() {
		return userGroupAdministration;
	}

	public ExecutionAdministration getExecutionAdministration() {
		return executionAdministration;
	}
}
