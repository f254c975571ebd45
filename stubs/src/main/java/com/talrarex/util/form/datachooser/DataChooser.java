// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.talrarex.util.form.datachooser;

import java.util.List;
import java.util.Map;

public interface DataChooser {
	List<Map<String, String>> getDataChooserResult(int start, int limit, String sortColumn, String sortDir, Map<String, String> criteria, Map<String, String> customKeys);
}
