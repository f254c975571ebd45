// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.search.sql;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.hibernate.type.BasicTypeReference;

public class SQLBuilder {
	String query;
	final Map<String, Object> parameters = new HashMap<String, Object>();
	final Map<String, Class<?>> scalars = new LinkedHashMap<String, Class<?>>();

	public void setQuery(String query) {
		this.query = query;
	}

	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public void addScalar(String name, BasicTypeReference<?> type) {
		scalars.put(name, type.getBindableJavaType());
	}
}
