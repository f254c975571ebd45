// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.archive;

import java.util.Map;

/** Dokument archiwum: wartości i opcje, z których wygenerowano go z szablonu. */
public class WfDocument {
	public final Long id;
	public final DocumentClass documentClass;
	public final String template;
	public final Map<String, Object> values;
	public final Map<String, Object> options;
	public String processId;
	public String activityId;
	public String attachedBy;

	public WfDocument(Long id, DocumentClass documentClass, String processId, String template, Map<String, Object> values, Map<String, Object> options) {
		this.id = id;
		this.documentClass = documentClass;
		this.processId = processId;
		this.template = template;
		this.values = values;
		this.options = options;
	}
}
