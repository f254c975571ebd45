// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.administration.structure;

public class OrganizationalUnit {
	public String name;
	public final String symbol;
	public OrganizationalUnit higherOrganizationalUnit;
	public Position directorPosition;

	public OrganizationalUnit(String name, String symbol) {
		this.name = name;
		this.symbol = symbol;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHigherOrganizationalUnit(OrganizationalUnit higherOrganizationalUnit) {
		this.higherOrganizationalUnit = higherOrganizationalUnit;
	}

	public void setDirectorPosition(Position directorPosition) {
		this.directorPosition = directorPosition;
	}
}
