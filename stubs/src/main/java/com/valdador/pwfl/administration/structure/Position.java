// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.administration.structure;

import java.util.LinkedHashSet;
import java.util.Set;

public class Position {
	public String name;
	public final String symbol;
	public Position higherPosition;
	public OrganizationalUnit organizationalUnit;
	public final Set<Role> roles = new LinkedHashSet<Role>();

	public Position(String name, String symbol) {
		this.name = name;
		this.symbol = symbol;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHigherPosition(Position higherPosition) {
		this.higherPosition = higherPosition;
	}

	public void setOrganizationalUnit(OrganizationalUnit organizationalUnit) {
		this.organizationalUnit = organizationalUnit;
	}

	public void addRole(Role role) {
		for (Role held : roles)
			if (held.id.equals(role.id))
				return;
		roles.add(role);
	}
}
