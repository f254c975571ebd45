// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.component;

public class Category {
	public final String id;

	public Category(String id) {
		this.id = id;
	}
}
