// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.archive;

import com.talrarex.database.DocumentTemplateTable;
import com.valdador.pwfl.host.Platform;

public class DocumentTemplateService {
	/** Szablon po nazwie, null gdy nie ma takiego. */
	public DocumentTemplateTable getByName(String name) {
		String path = Platform.templates.get(name);
		return path == null ? null : new DocumentTemplateTable(path);
	}
}
