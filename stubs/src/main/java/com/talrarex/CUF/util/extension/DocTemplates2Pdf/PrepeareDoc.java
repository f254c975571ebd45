// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.talrarex.CUF.util.extension.DocTemplates2Pdf;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.host.Platform;

import java.util.HashMap;
import java.util.Map;

/** Generator PDF z szablonu (renderer, nie odtwarzany): zapisuje w archiwum dokument z wartościami i opcjami. */
public class PrepeareDoc {
	public static Long createPdfAndSaveInArchive(String templatePath, String documentClassName, Map<String, Object> values, String processId, Map<String, Object> options) {
		DocumentClass documentClass = Platform.documentClasses.get(documentClassName);
		if (documentClass == null)
			return -1L;
		Long id = (long) Platform.documents.size() + 1;
		Platform.documents.put(id, new WfDocument(id, documentClass, processId, templatePath, new HashMap<String, Object>(values), new HashMap<String, Object>(options)));
		return id;
	}
}
