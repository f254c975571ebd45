// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.archive;

import com.valdador.pwfl.host.Platform;

public class DocumentClassService {
	/** Klasa dokumentów po nazwie (indeksy zawsze dociągnięte), null gdy nie ma takiej. */
	public DocumentClass getDocumentClass(String name, String... fetch) {
		return Platform.documentClasses.get(name);
	}
}
