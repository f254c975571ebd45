// Stand-in platformy (stubs/): runner robi to, co platforma, i nic więcej.
package com.valdador.pwfl.host;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.application.ApplicationContext;
import com.valdador.pwfl.workflow.application.ApplicationDefinitionBuilder;
import com.valdador.pwfl.workflow.variable.Variable;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import org.enhydra.shark.api.SharkTransaction;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Wykonuje scenariusz (JSON) tak, jak platforma: zasila stan, wywołuje aplikacje i usługi wtyczki
 * po kolei i wypisuje stan wynikowy. Kod wyjścia 1, gdy któreś wywołanie rzuciło wyjątek.
 */
public class Runner {
	public static void main(String[] args) throws Exception {
		Map<String, Object> state = run(new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8"));
		System.out.println(json(state, ""));
		System.exit((Integer) state.get("errors") > 0 ? 1 : 0);
	}

	public static Map<String, Object> run(String scenarioText) {
		Map<String, Object> scenario = map(read(new JSONTokener(scenarioText)));
		Platform.spring();
		Platform.reset();
		seed(scenario);
		List<Object> calls = new ArrayList<Object>();
		int errors = 0;
		for (Object step : list(scenario.get("run"))) {
			Map<String, Object> entry = new LinkedHashMap<String, Object>();
			calls.add(entry);
			try {
				if (map(step).containsKey("application"))
					runApplication(map(step), entry);
				else
					entry.put("result", call(map(step), entry));
			} catch (Throwable e) {
				entry.put("error", String.valueOf(e instanceof InvocationTargetException ? e.getCause() : e));
				errors++;
			}
		}
		return state(scenario, calls, errors);
	}

	private static void seed(Map<String, Object> scenario) {
		JdbcTemplate jdbc = new JdbcTemplate(Platform.dataSource);
		for (Object sql : list(scenario.get("sql")))
			jdbc.execute((String) sql);
		copy(scenario.get("systemParameters"), Platform.systemParameters);
		copy(scenario.get("systemProperties"), Platform.systemProperties);
		copy(scenario.get("templates"), Platform.templates);
		long indexId = 0;
		for (Map.Entry<String, Object> entry : map(scenario.get("documentClasses")).entrySet()) {
			DocumentClass documentClass = new DocumentClass((long) Platform.documentClasses.size() + 1, entry.getKey());
			for (Object index : list(entry.getValue()))
				documentClass.getIndexes().add(new DocumentClassIndex(++indexId, (String) index));
			Platform.documentClasses.put(entry.getKey(), documentClass);
		}
		for (Map.Entry<String, Object> query : map(scenario.get("dataChooser")).entrySet()) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Object row : list(query.getValue()))
				rows.add(copy(row, new LinkedHashMap<String, String>()));
			Platform.dataChooser.put(query.getKey(), rows);
		}
		for (Object item : list(scenario.get("processes"))) {
			Map<String, Object> process = map(item);
			Platform.Proc proc = new Platform.Proc();
			proc.id = (String) process.get("id");
			proc.definition = (String) process.get("definition");
			proc.context = map(plain(process.get("context")));
			for (Object activityItem : list(process.get("activities"))) {
				Map<String, Object> activity = map(activityItem);
				Platform.Act act = new Platform.Act();
				act.id = (String) activity.get("id");
				act.name = (String) activity.get("name");
				act.state = (String) activity.getOrDefault("state", act.state);
				// zadanie widzi zmienne swojego procesu; jego własny kontekst ze scenariusza na wierzchu
				act.context = new LinkedHashMap<String, Object>(proc.context);
				act.context.putAll(map(plain(activity.get("context"))));
				proc.activities.put(act.id, act);
			}
			Platform.processes.put(proc.id, proc);
		}
	}

	/** Aplikacja: @Define z builderem, potem execute z kontekstem zadania i parametrami @Param po nazwie. */
	private static void runApplication(Map<String, Object> step, Map<String, Object> entry) throws Exception {
		Class<?> type = Class.forName((String) step.get("application"));
		String processId = (String) step.get("process");
		String activityId = (String) step.get("activity");
		Map<String, Object> params = map(step.get("params"));
		entry.put("application", type.getName());
		Object application = Platform.spring().getBean(type);
		Method execute = null;
		for (Method method : type.getMethods()) {
			if (method.isAnnotationPresent(Define.class)) {
				ApplicationDefinitionBuilder builder = new ApplicationDefinitionBuilder();
				method.invoke(application, builder);
				entry.put("definition", resolve(builder.definition));
			}
			if (method.getName().equals("execute"))
				execute = method;
		}
		Parameter[] parameters = execute.getParameters();
		Object[] args = new Object[parameters.length];
		Map<String, Variable> variables = new LinkedHashMap<String, Variable>();
		for (int i = 0; i < parameters.length; i++) {
			Class<?> parameterType = parameters[i].getType();
			String name = parameters[i].getName();
			if (parameterType == ApplicationContext.class)
				args[i] = new ApplicationContext(processId, activityId);
			else if (parameterType == ActivityContextMap.class)
				args[i] = new ActivityContextMap(Platform.activity(processId, activityId).context);
			else if (parameterType == Variable.class) {
				String variable = (String) params.getOrDefault(name, name);
				variables.put(variable, new Variable(Platform.process(processId).context.get(variable)));
				args[i] = variables.get(variable);
			} else
				args[i] = params.get(name);
		}
		execute.invoke(Modifier.isStatic(execute.getModifiers()) ? null : application, args);
		for (Map.Entry<String, Variable> variable : variables.entrySet())
			Platform.process(processId).context.put(variable.getKey(), variable.getValue().getValue());
	}

	/** Metoda statyczna albo metoda beana klasy (albo nowej instancji), z argumentami zamienionymi na typy parametrów. */
	private static Object call(Map<String, Object> step, Map<String, Object> entry) throws Exception {
		String target = (String) step.get("call");
		entry.put("call", target);
		Class<?> type = Class.forName(target.substring(0, target.lastIndexOf('.')));
		List<Object> args = list(step.get("args"));
		for (Method method : type.getMethods()) {
			if (!method.getName().equals(target.substring(target.lastIndexOf('.') + 1)) || method.getParameterCount() != args.size())
				continue;
			Object[] values = new Object[args.size()];
			try {
				for (int i = 0; i < values.length; i++)
					values[i] = convert(args.get(i), method.getParameterTypes()[i]);
			} catch (ClassCastException e) {
				continue;
			}
			if (Modifier.isStatic(method.getModifiers()))
				return method.invoke(null, values);
			// klasa, która nie jest beanem (np. handler modułu e-faktur), dostaje nową instancję
			Object bean = Platform.spring().getBeanProvider(type).getIfAvailable();
			return method.invoke(bean != null ? bean : Platform.spring().getAutowireCapableBeanFactory().createBean(type), values);
		}
		throw new NoSuchMethodException(target + " z " + args.size() + " argumentami");
	}

	private static Object convert(Object arg, Class<?> type) {
		if (type == SharkTransaction.class)
			return new SharkTransaction();
		if (type == Message.class)
			return new MimeMessage((Session) null);
		if (arg == null)
			return null;
		if (type == String.class)
			return arg.toString();
		if (type == int.class || type == Integer.class)
			return ((Number) arg).intValue();
		if (type == long.class || type == Long.class)
			return ((Number) arg).longValue();
		if (type == double.class || type == Double.class)
			return ((Number) arg).doubleValue();
		if (type == boolean.class || type == Boolean.class)
			return (Boolean) arg;
		if (type == JSONObject.class)
			return new JSONObject((Map<?, ?>) arg);
		if (type == File.class)
			return new File(arg.toString());
		if (type == Set.class)
			return new LinkedHashSet<Object>((List<?>) arg);
		if (type == List.class)
			return new ArrayList<Object>((List<?>) arg);
		if (type == Map.class || type == Object.class)
			return plain(arg);
		throw new ClassCastException(type.getName());
	}

	private static Map<String, Object> state(Map<String, Object> scenario, List<Object> calls, int errors) {
		Map<String, Object> state = new LinkedHashMap<String, Object>();
		state.put("calls", calls);
		List<Object> processes = new ArrayList<Object>();
		for (Platform.Proc process : Platform.processes.values()) {
			List<Object> activities = new ArrayList<Object>();
			for (Platform.Act a : process.activities.values())
				activities.add(ordered("id", a.id, "name", a.name, "state", a.state, "assignee", a.assignee, "executor", a.executor, "action", a.action, "context",
						new TreeMap<String, Object>(a.context), "comments", a.comments));
			processes.add(ordered("id", process.id, "definition", process.definition, "context", new TreeMap<String, Object>(process.context), "activities", activities));
		}
		state.put("processes", processes);
		List<Object> documents = new ArrayList<Object>();
		for (WfDocument d : Platform.documents.values())
			documents.add(ordered("id", d.id, "class", d.documentClass.name, "process", d.processId, "activity", d.activityId, "attachedBy", d.attachedBy, "template", d.template,
					"values", new TreeMap<String, Object>(d.values), "options", d.options));
		state.put("documents", documents);
		List<Object> users = new ArrayList<Object>();
		for (User u : Platform.users.values()) {
			List<String> groups = new ArrayList<String>();
			for (Map.Entry<String, Set<String>> group : Platform.groups.entrySet())
				if (group.getValue().contains(u.login))
					groups.add(group.getKey());
			List<String> positions = new ArrayList<String>();
			for (Position position : u.getPositions())
				positions.add(position.symbol);
			users.add(ordered("login", u.login, "name", u.name, "surname", u.surname, "email", u.email, "password", u.password, "number", u.getNumber(), "groups", groups,
					"positions", positions));
		}
		state.put("users", users);
		state.put("groups", Platform.groups);
		List<Object> units = new ArrayList<Object>();
		for (OrganizationalUnit u : Platform.units.values())
			units.add(ordered("symbol", u.symbol, "name", u.name, "higher", u.higherOrganizationalUnit == null ? null : u.higherOrganizationalUnit.symbol, "director",
					u.directorPosition == null ? null : u.directorPosition.symbol));
		state.put("organizationalUnits", units);
		List<Object> positions = new ArrayList<Object>();
		for (Position p : Platform.positions.values()) {
			List<String> roles = new ArrayList<String>();
			for (Role role : p.roles)
				roles.add(role.roleId);
			positions.add(ordered("symbol", p.symbol, "name", p.name, "higher", p.higherPosition == null ? null : p.higherPosition.symbol, "unit",
					p.organizationalUnit == null ? null : p.organizationalUnit.symbol, "roles", roles));
		}
		state.put("positions", positions);
		state.put("outbox", Platform.outbox);
		List<Object> shown = new ArrayList<Object>();
		for (Object query : list(scenario.get("show")))
			shown.add(ordered("query", query, "rows", new JdbcTemplate(Platform.dataSource).queryForList((String) query)));
		state.put("show", shown);
		state.put("errors", errors);
		return state;
	}

	/** Nazwy i opisy definicji z pliku komunikatów wtyczki; tekst, który nie jest kluczem, zostaje. */
	private static Object resolve(Object value) {
		if (value instanceof Map) {
			Map<String, Object> resolved = new LinkedHashMap<String, Object>();
			ResourceBundle messages = ResourceBundle.getBundle("messages");
			for (Map.Entry<String, Object> entry : map(value).entrySet()) {
				boolean text = entry.getKey().equals("name") || entry.getKey().equals("description");
				resolved.put(entry.getKey(), text && messages.containsKey((String) entry.getValue()) ? messages.getString((String) entry.getValue()) : resolve(entry.getValue()));
			}
			return resolved;
		}
		if (value instanceof List) {
			List<Object> resolved = new ArrayList<Object>();
			for (Object item : list(value))
				resolved.add(resolve(item));
			return resolved;
		}
		return value;
	}

	/** JSON z zachowaniem kolejności kluczy. */
	private static Object read(JSONTokener tokener) {
		// Reads JSON by hand so objects keep their key order in a LinkedHashMap, unlike org.json's
		// JSONObject, which stores keys in a HashMap; JSON null becomes Java null rather than
		// JSONObject.NULL.
		char c = tokener.nextClean();
		if (c != '{' && c != '[') {
			tokener.back();
			Object value = tokener.nextValue();
			return value == JSONObject.NULL ? null : value;
		}
		Map<String, Object> object = new LinkedHashMap<String, Object>();
		List<Object> array = new ArrayList<Object>();
		if (tokener.nextClean() != (c == '{' ? '}' : ']')) {
			tokener.back();
			do {
				if (c == '{') {
					String key = read(tokener).toString();
					tokener.nextClean();
					object.put(key, read(tokener));
				} else
					array.add(read(tokener));
			} while (tokener.nextClean() == ',');
		}
		return c == '{' ? object : array;
	}

	/** Liczby JSON jako Double, jak w kontekście procesu. */
	private static Object plain(Object value) {
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		if (value instanceof Map) {
			Map<String, Object> plain = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> entry : map(value).entrySet())
				plain.put(entry.getKey(), plain(entry.getValue()));
			return plain;
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object value) {
		return value == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) value;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object value) {
		return value == null ? Collections.emptyList() : (List<Object>) value;
	}

	private static <T extends Map<String, String>> T copy(Object from, T to) {
		for (Map.Entry<String, Object> entry : map(from).entrySet())
			to.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
		return to;
	}

	private static Map<String, Object> ordered(Object... keysAndValues) {
		Map<String, Object> ordered = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			ordered.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return ordered;
	}

	public static String json(Object value, String indent) {
		if (value instanceof Object[])
			value = Arrays.asList((Object[]) value);
		if (value instanceof Map || value instanceof Collection) {
			boolean object = value instanceof Map;
			Collection<?> items = object ? ((Map<?, ?>) value).entrySet() : (Collection<?>) value;
			if (items.isEmpty())
				return object ? "{}" : "[]";
			StringBuilder sb = new StringBuilder(object ? "{" : "[");
			String separator = "\n";
			for (Object item : items) {
				sb.append(separator).append(indent).append("  ");
				if (object)
					sb.append(JSONObject.quote(String.valueOf(((Map.Entry<?, ?>) item).getKey()))).append(": ");
				sb.append(json(object ? ((Map.Entry<?, ?>) item).getValue() : item, indent + "  "));
				separator = ",\n";
			}
			return sb.append("\n").append(indent).append(object ? "}" : "]").toString();
		}
		if (value == null || value instanceof Number || value instanceof Boolean)
			return String.valueOf(value);
		return JSONObject.quote(value.toString());
	}
}
