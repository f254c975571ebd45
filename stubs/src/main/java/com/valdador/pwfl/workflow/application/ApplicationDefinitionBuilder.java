// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.workflow.application;

import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.web.ui.SilkIconPack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Zbiera definicję aplikacji; runner ją wypisuje. */
public class ApplicationDefinitionBuilder {
	public final Map<String, Object> definition = new LinkedHashMap<String, Object>();
	private final List<Map<String, Object>> parameters = new ArrayList<Map<String, Object>>();

	public ApplicationDefinitionBuilder() {
		definition.put("parameters", parameters);
	}

	public ApplicationDefinitionBuilder id(String id) {
		definition.put("id", id);
		return this;
	}

	public ApplicationDefinitionBuilder name(String name) {
		definition.put("name", name);
		return this;
	}

	public ApplicationDefinitionBuilder description(String description) {
		definition.put("description", description);
		return this;
	}

	public ApplicationDefinitionBuilder category(Category... categories) {
		List<String> ids = new ArrayList<String>();
		for (Category category : categories)
			ids.add(category.id);
		definition.put("categories", ids);
		return this;
	}

	public ApplicationDefinitionBuilder icon(SilkIconPack icon) {
		definition.put("icon", icon.name());
		return this;
	}

	public ParameterBuilder parameter() {
		return new ParameterBuilder();
	}

	public class ParameterBuilder {
		private final Map<String, Object> parameter = new LinkedHashMap<String, Object>();

		public ParameterBuilder id(String id) {
			parameter.put("id", id);
			return this;
		}

		public ParameterBuilder name(String name) {
			parameter.put("name", name);
			return this;
		}

		public ParameterBuilder description(String description) {
			parameter.put("description", description);
			return this;
		}

		public ParameterBuilder type(Types type) {
			parameter.put("type", type.name());
			return this;
		}

		public ApplicationDefinitionBuilder create() {
			parameters.add(parameter);
			return ApplicationDefinitionBuilder.this;
		}
	}
}
