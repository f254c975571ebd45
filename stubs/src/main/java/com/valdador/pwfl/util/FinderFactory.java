// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.util;

import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.search.sql.SQLFinder;

public class FinderFactory {
	private static final SQLFinder sqlFinder = new SQLFinder();
	private static final OrganizationalUnitFinder organizationalUnitFinder = new OrganizationalUnitFinder();
	private static final PositionFinder positionFinder = new PositionFinder();

	public static SQLFinder getSQLFinder() {
		return sqlFinder;
	}

	public static OrganizationalUnitFinder getOrganizationalUnitFinder() {
		return organizationalUnitFinder;
	}

	public static PositionFinder getPositionFinder() {
		return positionFinder;
	}
}
