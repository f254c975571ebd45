// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.host.Platform;

import org.springframework.jdbc.core.JdbcTemplate;

public class RoleService {
	/** Rola z tabeli pm_roles. */
	public Role getRole(Long id) {
		String roleId = new JdbcTemplate(Platform.dataSource).queryForObject("select roleid from pm_roles where id = ?", String.class, id);
		return new Role(id, roleId);
	}
}
