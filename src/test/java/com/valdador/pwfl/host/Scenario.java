/*
 * Runs a JSON scenario through Runner.run at construction and reads the resulting state map. That
 * map holds per-call records under "calls" with result and error, processes with their context and
 * activities, and documents with their values. Lookups by id take the first match and throw
 * NoSuchElementException when none matches.
 */
package com.valdador.pwfl.host;

import java.util.List;
import java.util.Map;

/** Scenariusz wykonany przez runner, jak przez platformę, i odczyt stanu wynikowego. */
@SuppressWarnings("unchecked")
public class Scenario {
	public final Map<String, Object> state;

	public Scenario(String json) {
		state = Runner.run(json);
	}

	public List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) state.get(key);
	}

	public Map<String, Object> call(int i) {
		return list("calls").get(i);
	}

	public Object result(int i) {
		return call(i).get("result");
	}

	public String error(int i) {
		return (String) call(i).get("error");
	}

	public Map<String, Object> process(String id) {
		return list("processes").stream().filter(p -> p.get("id").equals(id)).findFirst().orElseThrow();
	}

	public Map<String, Object> context(String processId) {
		return (Map<String, Object>) process(processId).get("context");
	}

	public Map<String, Object> activity(String processId, String activityId) {
		return ((List<Map<String, Object>>) process(processId).get("activities")).stream().filter(a -> a.get("id").equals(activityId)).findFirst().orElseThrow();
	}

	public Map<String, Object> document(int i) {
		return list("documents").get(i);
	}

	public Map<String, Object> values(int i) {
		return (Map<String, Object>) document(i).get("values");
	}
}
