// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.host.Platform;

public class StructureService {
	public void createOrganizationalUnit(OrganizationalUnit unit) {
		if (Platform.units.containsKey(unit.symbol))
			throw new IllegalStateException("Jednostka " + unit.symbol + " już istnieje");
		Platform.units.put(unit.symbol, unit);
	}

	public void updateOrganizationalUnit(OrganizationalUnit unit) {
		Platform.units.put(unit.symbol, unit);
	}

	public void createPosition(Position position) {
		if (Platform.positions.containsKey(position.symbol))
			throw new IllegalStateException("Stanowisko " + position.symbol + " już istnieje");
		Platform.positions.put(position.symbol, position);
	}

	public void updatePosition(Position position) {
		Platform.positions.put(position.symbol, position);
	}
}
