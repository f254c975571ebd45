// Stand-in biblioteki CUF (stubs/): zastępuje bibliotekę pomocniczą platformy, nie jest częścią wtyczki.
package com.talrarex.CUF.util.DataChoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.host.Platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Wiersze zapytania o nazwie NameForQuery, których kolumny równają się kryteriom. */
public class ExecuteQueryDataChooser implements DataChooser {
	public List<Map<String, String>> getDataChooserResult(int start, int limit, String sortColumn, String sortDir, Map<String, String> criteria, Map<String, String> customKeys) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : Platform.dataChooser.getOrDefault(customKeys.get("NameForQuery"), Collections.emptyList())) {
			boolean matches = true;
			for (Map.Entry<String, String> criterion : criteria.entrySet())
				matches &= Objects.equals(row.get(criterion.getKey()), criterion.getValue());
			if (matches)
				rows.add(new HashMap<String, String>(row));
		}
		if (sortColumn != null && !rows.isEmpty() && rows.get(0).containsKey(sortColumn)) {
			Comparator<Map<String, String>> order = Comparator.comparing(row -> row.get(sortColumn), Comparator.nullsFirst(Comparator.naturalOrder()));
			rows.sort("DESC".equalsIgnoreCase(sortDir) ? order.reversed() : order);
		}
		return new ArrayList<Map<String, String>>(rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size())));
	}
}
