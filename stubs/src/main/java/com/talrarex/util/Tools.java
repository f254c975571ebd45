// Stand-in biblioteki CUF (stubs/): zastępuje bibliotekę pomocniczą platformy, nie jest częścią wtyczki.
package com.talrarex.util;

public class Tools {
	public static boolean isNullOrEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
