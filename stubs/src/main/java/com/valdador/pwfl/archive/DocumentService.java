// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.archive;

import com.valdador.pwfl.host.Platform;

public class DocumentService {
	public WfDocument getDocument(Long id) {
		return Platform.documents.get(id);
	}

	public void attachDocumentToProcess(WfDocument document, String user, String processId, String activityId) {
		Platform.activity(processId, activityId);
		document.processId = processId;
		document.activityId = activityId;
		document.attachedBy = user;
	}
}
