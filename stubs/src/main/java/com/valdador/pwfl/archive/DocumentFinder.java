// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.archive;

import com.valdador.pwfl.host.Platform;

public class DocumentFinder {
	public WfDocument findByFileId(Long fileId, Long documentClassId) {
		WfDocument document = Platform.documents.get(fileId);
		return document != null && document.documentClass.getId().equals(documentClassId) ? document : null;
	}
}
