/*
 * Tests for CKD_GetIniData with dataChooser tables that map store numbers to users for three
 * roles. The s_store_no parameter picks the store, and kz fills the single controller row.
 */
package com.talrarex.util.extension.P0015.ckd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.valdador.pwfl.host.Scenario;

import java.util.Map;

import org.junit.jupiter.api.Test;

class CKD_GetIniDataTest {
	private static Scenario run(String store, String kz) {
		return new Scenario("""
				{ "dataChooser": {
				"ckd_ksie_for_store": [ { "sklep": "00012", "user": "k1" }, { "sklep": "00013", "user": "k3" }, { "sklep": "00012", "user": "k2" } ],
				"ckd_dpt_for_store": [ { "sklep": "00012", "user": "d1" }, { "sklep": "00013", "user": "d3" } ],
				"ckd_kz_for_store": [ { "sklep": "00012", "user": "%s" } ] },
				"processes": [ { "id": "p", "context": { "sklep": "00012 - Warszawa" }, "activities": [ { "id": "a" } ] } ],
				"run": [ { "application": "com.talrarex.util.extension.P0015.ckd.CKD_GetIniData", "process": "p", "activity": "a", "params": { "s_store_no": "%s" } } ] }"""
				.formatted(kz, store));
	}

	@SuppressWarnings("unchecked")
	@Test
	void storeListsAndControllerFillActivityAndProcess() {
		Scenario s = run("00012 - Warszawa", "kz1");
		// The process context and the activity context must both hold every value checked below.
		for (Map<String, Object> context : new Map[] { s.context("p"), (Map<String, Object>) s.activity("p", "a").get("context") }) {
			// Expected as k2;k1, the opposite of table order, and selected_ksie mirrors the full
			// list.
			assertEquals("k2;k1", context.get("lista_ksie"));
			assertEquals("k2;k1", context.get("selected_ksie"));
			assertEquals("d1", context.get("lista_dpt"));
			assertEquals("d1", context.get("selected_dpt"));
			assertEquals("kz1", context.get("kontroler_zarzadzania_d"));
			assertEquals("00012 - Warszawa", context.get("sklep"));
		}
	}

	@Test
	void adminControllerIsLeftOut() {
		// A bare store number without the name suffix also works, and an ADMIN controller is not
		// written to the context at all.
		Scenario s = run("00012", "ADMIN");
		assertEquals("d1", s.context("p").get("lista_dpt"));
		assertFalse(s.context("p").containsKey("kontroler_zarzadzania_d"));
	}

	@Test
	void emptyStoreFails() {
		// An empty store parameter fails with a fixed message before any list is written.
		Scenario s = run("", "kz1");
		assertEquals("java.lang.Exception: Brak danych sklepu", s.error(0));
		assertFalse(s.context("p").containsKey("lista_ksie"));
	}
}
