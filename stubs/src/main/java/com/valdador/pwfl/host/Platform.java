// Stand-in platformy (stubs/): zastępuje platformę workflow, nie jest częścią wtyczki.
package com.valdador.pwfl.host;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/** Wspólny stan w pamięci wszystkich zastępników, baza H2 i kontekst Springa z wtyczką. */
public class Platform {
	public static class Act {
		public String id, name, state = "open.running", assignee, executor, action;
		public Map<String, Object> context = new HashMap<String, Object>();
		public final List<String> comments = new ArrayList<String>();
	}

	public static class Proc {
		public String id, definition;
		public Map<String, Object> context = new HashMap<String, Object>();
		public final Map<String, Act> activities = new LinkedHashMap<String, Act>();
	}

	public static final Map<String, Proc> processes = new LinkedHashMap<String, Proc>();
	public static final Map<Long, WfDocument> documents = new LinkedHashMap<Long, WfDocument>();
	public static final Map<String, DocumentClass> documentClasses = new LinkedHashMap<String, DocumentClass>();
	public static final Map<String, String> templates = new HashMap<String, String>();
	public static final Map<String, String> systemParameters = new HashMap<String, String>();
	public static final Map<String, String> systemProperties = new HashMap<String, String>();
	public static final Map<String, List<Map<String, String>>> dataChooser = new HashMap<String, List<Map<String, String>>>();
	public static final Map<String, long[]> sequences = new HashMap<String, long[]>();
	public static final Map<String, User> users = new LinkedHashMap<String, User>();
	public static final Map<String, Set<String>> groups = new LinkedHashMap<String, Set<String>>();
	public static final Map<String, OrganizationalUnit> units = new LinkedHashMap<String, OrganizationalUnit>();
	public static final Map<String, Position> positions = new LinkedHashMap<String, Position>();
	public static final List<Map<String, Object>> outbox = new ArrayList<Map<String, Object>>();
	public static DataSource dataSource;
	private static AnnotationConfigApplicationContext spring;

	public static Proc process(String processId) {
		Proc process = processes.get(processId);
		if (process == null)
			throw new IllegalArgumentException("Brak procesu: " + processId);
		return process;
	}

	public static Act activity(String processId, String activityId) {
		Act activity = process(processId).activities.get(activityId);
		if (activity == null)
			throw new IllegalArgumentException("Brak zadania " + activityId + " w procesie " + processId);
		return activity;
	}

	/** Uruchamia bazę (JNDI java:comp/env/PlusWorkflowResource) i kontekst Springa skanujący wtyczkę. */
	public static synchronized AnnotationConfigApplicationContext spring() {
		if (spring == null) {
			JdbcDataSource h2 = new JdbcDataSource();
			h2.setURL("jdbc:h2:mem:plusworkflow;MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1");
			dataSource = h2;
			Jndi.bindings.put("java:comp/env/PlusWorkflowResource", dataSource);
			// Any InitialContext created later in this JVM uses Jndi, so lookups answer from its
			// in-memory bindings instead of an application server's naming service.
			System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Jndi.class.getName());
			AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
			for (Object bean : new Object[] { dataSource, new DocumentClassService(), new DocumentFinder(), new ActivityFinder(), ServiceFactory.getProcessService(),
					ServiceFactory.getActivityService(), ServiceFactory.getDocumentTemplateService(), ServiceFactory.getDocumentService(), ServiceFactory.getSystemParameterService(),
					ServiceFactory.getAssignmentService(), ServiceFactory.getRoleService(), ServiceFactory.getUserService(), ServiceFactory.getStructureService(),
					ServiceFactory.getSequenceService(), FinderFactory.getSQLFinder(), FinderFactory.getOrganizationalUnitFinder(), FinderFactory.getPositionFinder() })
				context.getBeanFactory().registerSingleton(bean.getClass().getName(), bean);
			context.scan("com.talrarex", "com.valdador");
			context.refresh();
			spring = context;
		}
		return spring;
	}

	/** Czyści magazyny i zakłada od nowa tabele platformy i schemat wtyczki. */
	public static void reset() {
		for (Map<?, ?> store : new Map<?, ?>[] { processes, documents, documentClasses, templates, systemParameters, systemProperties, dataChooser, sequences, users, groups, units, positions })
			store.clear();
		outbox.clear();
		new JdbcTemplate(dataSource).execute("drop all objects");
		new ResourceDatabasePopulator(new ClassPathResource("platform_schema.sql"), new ClassPathResource("lm_schema.sql")).execute(dataSource);
	}
}
