// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.core.type;

public enum Types {
	STRING, VARIABLE
}
