// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.administration.configuration;

import com.valdador.pwfl.host.Platform;

public class SystemParameterService {
	/** Parametr systemowy, null gdy nie ma takiego. */
	public SystemParameter getParameter(String name) {
		String value = Platform.systemParameters.get(name);
		return value == null ? null : new SystemParameter(value);
	}
}
