// Stand-in biblioteki CUF (stubs/): zastępuje bibliotekę pomocniczą platformy, nie jest częścią wtyczki.
package com.talrarex.CUF.util.extension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Tabele dynamiczne: kolumny to zmienne z wartościami łączonymi ";". */
public class DynamicTableFunctions {
	/** Kolumny na wiersze; pusta zmienna to kolumna bez wartości, krótsze kolumny dopełnia "". */
	public static List<Map<String, String>> convertFromMapToListOfMaps(Map<String, Object> map, String[] columnIds) {
		Map<String, String[]> columns = new HashMap<String, String[]>();
		int rows = 0;
		for (String columnId : columnIds) {
			Object value = map.get(columnId);
			String[] items = value == null || value.toString().isEmpty() ? new String[0] : value.toString().split(";", -1);
			columns.put(columnId, items);
			rows = Math.max(rows, items.length);
		}
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (int i = 0; i < rows; i++) {
			Map<String, String> row = new HashMap<String, String>();
			for (String columnId : columnIds) {
				String[] items = columns.get(columnId);
				row.put(columnId, i < items.length ? items[i] : "");
			}
			result.add(row);
		}
		return result;
	}

	/** Wiersze z powrotem na kolumny łączone ";". */
	public static Map<String, Object> convertFromListOfMapsToMap(List<Map<String, String>> rows, String[] columnIds) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (String columnId : columnIds) {
			List<String> items = new ArrayList<String>();
			for (Map<String, String> row : rows)
				items.add(row.get(columnId) == null ? "" : row.get(columnId));
			map.put(columnId, String.join(";", items));
		}
		return map;
	}
}
