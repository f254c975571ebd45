// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.archive;

import java.util.LinkedHashSet;
import java.util.Set;

public class DocumentClass {
	private final Long id;
	public final String name;
	private final Set<DocumentClassIndex> indexes = new LinkedHashSet<DocumentClassIndex>();

	public DocumentClass(Long id, String name) {
		this.id = id;
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public Set<DocumentClassIndex> getIndexes() {
		return indexes;
	}
}
