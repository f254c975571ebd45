// Stand-in biblioteki CUF (stubs/): zastępuje bibliotekę pomocniczą platformy, nie jest częścią wtyczki.
package com.valdador.cuf.mail;

import java.util.Map;

public class TemplateMailContent {
	public String templatePath;
	public String subject;
	public Map<String, ?> variables;

	public void setTemplatePath(String templatePath) {
		this.templatePath = templatePath;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setVariables(Map<String, ?> variables) {
		this.variables = variables;
	}
}
