// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.search.sql;

import com.valdador.pwfl.host.Platform;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class SQLFinder {
	/** Wykonuje zapytanie z parametrami :nazwa; wiersze po etykietach kolumn, skalary w swoim typie. */
	public List<Map<String, Object>> find(SQLBuilder builder) {
		List<Map<String, Object>> rows = new NamedParameterJdbcTemplate(Platform.dataSource).queryForList(builder.query, builder.parameters);
		for (Map<String, Object> row : rows)
			for (Map.Entry<String, Class<?>> scalar : builder.scalars.entrySet()) {
				Object value = row.get(scalar.getKey());
				if (value == null)
					continue;
				if (scalar.getValue() == Long.class)
					value = value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
				else if (scalar.getValue() == String.class)
					value = value.toString();
				row.put(scalar.getKey(), value);
			}
		return rows;
	}
}
