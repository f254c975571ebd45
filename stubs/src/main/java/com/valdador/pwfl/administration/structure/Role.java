// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.administration.structure;

public class Role {
	public final Long id;
	public final String roleId;

	public Role(Long id, String roleId) {
		this.id = id;
		this.roleId = roleId;
	}
}
