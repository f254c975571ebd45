// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.host.Platform;

public class PositionFinder {
	public Position findBySymbol(String symbol, String[] fetch) {
		return Platform.positions.get(symbol);
	}
}
