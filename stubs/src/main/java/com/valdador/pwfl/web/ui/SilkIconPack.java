// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.web.ui;

public enum SilkIconPack {
	APPLICATION
}
