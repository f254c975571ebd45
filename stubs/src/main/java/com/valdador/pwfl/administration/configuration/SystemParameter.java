// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.administration.configuration;

public class SystemParameter {
	private final String valueString;

	public SystemParameter(String valueString) {
		this.valueString = valueString;
	}

	public String getValueString() {
		return valueString;
	}
}
