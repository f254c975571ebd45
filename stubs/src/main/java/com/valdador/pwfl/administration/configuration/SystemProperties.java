// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.administration.configuration;

import com.valdador.pwfl.host.Platform;

public class SystemProperties {
	public static String getString(String name) {
		return Platform.systemProperties.get(name);
	}
}
