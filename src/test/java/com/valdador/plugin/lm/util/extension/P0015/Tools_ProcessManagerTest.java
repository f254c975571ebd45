/*
 * Checks Tools_ProcessManager calls that close or update activities of process p1 and merge values
 * into its context. Each case builds the same two processes, runs one call and inspects activity
 * states, executors, actions and contexts. p2 is never named in a call, so run asserts after every
 * call that it is unchanged and that no errors were recorded.
 */
package com.valdador.plugin.lm.util.extension.P0015;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdador.pwfl.host.Scenario;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

class Tools_ProcessManagerTest {
	static Scenario run(String calls) {
		// p1 mixes these activities: p1_a1 with no state, which the checks read as open.running; a
		// not-started one; a completed one; an aborted one; and x_a5, whose id lacks the p1_
		// prefix.
		Scenario s = new Scenario("""
				{"processes": [{"id": "p1", "context": {"v": "0"}, "activities": [{"id": "p1_a1", "name": "Krok A"}, {"id": "p1_a2", "name": "Krok B", "state": "open.not_running.not_started"},
					{"id": "p1_a3", "name": "Krok C", "state": "closed.completed"}, {"id": "p1_a4", "name": "Krok D", "state": "closed.aborted"}, {"id": "x_a5", "name": "Krok E"}]},
				{"id": "p2", "context": {"v": "0"}, "activities": [{"id": "p2_a1", "name": "Krok A"}]}],
				"run": [{"call": "com.valdador.plugin.lm.util.extension.P0015.Tools_ProcessManager.%s}]}
				""".formatted(calls));
		assertEquals(0, s.state.get("errors"));
		assertEquals(Map.of("v", "0"), s.context("p2"));
		assertEquals(Map.of("v", "0"), s.activity("p2", "p2_a1").get("context"));
		assertEquals("open.running", s.activity("p2", "p2_a1").get("state"));
		return s;
	}

	static void accepted(Scenario s, String aid, String state, String by, String action) {
		Map<String, Object> a = s.activity("p1", aid);
		// Executor and assignee must both equal by, and aid serves as the failure message.
		assertEquals(Arrays.asList(state, by, by, action), Arrays.asList(a.get("state"), a.get("executor"), a.get("assignee"), a.get("action")), aid);
	}

	static void updated(Scenario s, String aid, boolean yes) {
		assertEquals(yes ? Map.of("v", "0", "w", "1") : Map.of("v", "0"), s.activity("p1", aid).get("context"), aid);
	}

	@Test
	void acceptAllClosesEveryOpenActivityOfTheProcess() {
		Scenario s = run("acceptAllActivities\", \"args\": [\"p1\", {\"akcja\": \"zatwierdz\", \"w\": \"1\"}]");
		accepted(s, "p1_a1", "closed.completed", "admin", "zatwierdz");
		accepted(s, "p1_a2", "closed.completed", "admin", "zatwierdz");
		// x_a5 is closed too, although its id lacks the p1_ prefix. The already completed p1_a3
		// gets no executor or action. The "akcja" value becomes the action, and both passed keys
		// reach the process context.
		accepted(s, "x_a5", "closed.completed", "admin", "zatwierdz");
		accepted(s, "p1_a3", "closed.completed", null, null);
		assertEquals(Map.of("v", "0", "akcja", "zatwierdz", "w", "1"), s.context("p1"));
	}

	@Test
	void acceptActivityClosesOnlyTheNamedOne() {
		// "krok b" matches "Krok B", and with no "akcja" key the action is empty.
		Scenario s = run("acceptActivity\", \"args\": [\"p1\", \"krok b\", {\"w\": \"1\"}]");
		accepted(s, "p1_a2", "closed.completed", "admin", "");
		accepted(s, "p1_a1", "open.running", null, null);
		assertEquals(Map.of("v", "0", "w", "1"), s.context("p1"));
	}

	@Test
	void updateAllOpenedActivitiesAndProcess() {
		Scenario s = run("updateAllOpenedActivities\", \"args\": [\"p1\", {\"w\": \"1\"}]");
		updated(s, "p1_a1", true);
		updated(s, "p1_a2", true);
		updated(s, "x_a5", true);
		updated(s, "p1_a3", false);
		assertEquals("open.running", s.activity("p1", "p1_a1").get("state"));
		assertEquals(Map.of("v", "0", "w", "1"), s.context("p1"));
	}

	@Test
	void transactionVariantsUpdateOnlyActivitiesOfTheProcess() {
		// Unlike updateAllOpenedActivities, this call updates the completed p1_a3 but not the
		// aborted p1_a4 or x_a5. The second call names the activity "a3", and only p1_a3 changes.
		Scenario s = run("updateAllActivitiesAndProcess\", \"args\": [null, \"p1\", {\"w\": \"1\"}]");
		updated(s, "p1_a1", true);
		updated(s, "p1_a2", true);
		updated(s, "p1_a3", true);
		updated(s, "p1_a4", false);
		updated(s, "x_a5", false);
		assertEquals(Map.of("v", "0", "w", "1"), s.context("p1"));
		s = run("updateActivitiyAndProcess\", \"args\": [null, \"p1\", \"a3\", {\"w\": \"1\"}]");
		updated(s, "p1_a3", true);
		updated(s, "p1_a1", false);
		assertEquals(Map.of("v", "0", "w", "1"), s.context("p1"));
	}
}
