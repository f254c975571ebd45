// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.host.Platform;

public class OrganizationalUnitFinder {
	public OrganizationalUnit findBySymbol(String symbol, String[] fetch) {
		return Platform.units.get(symbol);
	}
}
