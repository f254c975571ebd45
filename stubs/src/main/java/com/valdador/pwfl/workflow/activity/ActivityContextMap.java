// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.workflow.activity;

import java.util.HashMap;
import java.util.Map;

public class ActivityContextMap extends HashMap<String, Object> {
	public ActivityContextMap(Map<String, Object> context) {
		super(context);
	}
}
