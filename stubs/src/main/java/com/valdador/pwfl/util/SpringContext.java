// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.util;

import com.valdador.pwfl.host.Platform;

public class SpringContext {
	public static <T> T getBean(Class<T> type) {
		return Platform.spring().getBean(type);
	}
}
