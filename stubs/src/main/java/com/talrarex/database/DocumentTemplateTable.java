// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.talrarex.database;

public class DocumentTemplateTable {
	private final String templatePath;

	public DocumentTemplateTable(String templatePath) {
		this.templatePath = templatePath;
	}

	public String getTemplatePath() {
		return templatePath;
	}
}
