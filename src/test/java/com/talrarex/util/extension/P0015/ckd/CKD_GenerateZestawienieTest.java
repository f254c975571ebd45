/*
 * Tests for CKD_GenerateZestawienie on one process with five positions and a semicolon list of
 * quantity differences, run once on activity "a". The checks cover which positions reach the
 * summary document and how each attachment list in the process context grows by one entry. They
 * also cover what happens when the template or the document class is not set up.
 */
package com.talrarex.util.extension.P0015.ckd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.talrarex.util.extension.P0015.Functions;
import com.valdador.pwfl.host.Scenario;

import java.util.Map;

import org.junit.jupiter.api.Test;

class CKD_GenerateZestawienieTest {
	/**
	 * The default setup registers the template and document class; the two-argument form lets a
	 * test leave either out.
	 */
	private static Scenario run(String roznicaIl) {
		return run("\"templates\": { \"ckd_zestawienie\": \"/zr\" }, \"documentClasses\": { \"CKD - Zestawienia rozbieżności\": [] },", roznicaIl);
	}

	/**
	 * The archive text is placed before "processes", so when it is not empty it must end with a
	 * comma.
	 */
	private static Scenario run(String archive, String roznicaIl) {
		return new Scenario("""
				{ %s
				"processes": [ { "id": "p", "context": { "roznica_il": "%s", "referencja_lm": "A;B;C;D;E", "opis": "a;b;c;d;e", "ilosc_zwalo": "1;2;3;4;5",
				"DocIds": "7", "data": "2026-01-02", "lokalizacja_os_kontaktowej": "L", "osoba_kontaktu": "O", "rodzaj_dokumentu": "LS", "ustalenia": "U", "ls": "S",
				"login_osoby_uzupelniajacej": "jan", "zal_fileid": "7", "zal_docclass": "K" }, "activities": [ { "id": "a" } ] } ],
				"run": [ { "application": "com.talrarex.util.extension.P0015.ckd.CKD_GenerateZestawienie", "process": "p", "activity": "a" } ] }""".formatted(archive, roznicaIl));
	}

	@Test
	void summaryIsGeneratedAttachedAndAppendedToContext() {
		// Differences 0;-2;0;3;0 keep only B and D, and their ilosc_zwalo values 2 and 4 come out
		// as 2,00 and 4,00.
		Scenario s = run("0;-2;0;3;0");
		assertEquals("CKD - Zestawienia rozbieżności", s.document(0).get("class"));
		assertEquals("/zr", s.document(0).get("template"));
		assertEquals("a", s.document(0).get("activity"));
		Map<String, Object> values = s.values(0);
		assertEquals("B;D", values.get("referencja_lm"));
		assertEquals("b;d", values.get("opis"));
		assertEquals("2,00;4,00", values.get("ilosc_zwalo"));
		String today = Functions.getCurrentDate("yyyy-MM-dd");
		assertEquals(today, values.get("data_dokumentu"));
		Map<String, Object> context = s.context("p");
		// Every attachment list gains one entry. DocIds is joined with a comma, the others with
		// semicolons, and fields with no value for the new entry get an empty one, so "L" becomes
		// "L;".
		assertEquals("7,1", context.get("DocIds"));
		assertEquals("2026-01-02;" + today, context.get("data"));
		assertEquals("L;", context.get("lokalizacja_os_kontaktowej"));
		assertEquals("O;", context.get("osoba_kontaktu"));
		assertEquals("LS;Zestawienie rozbieżności", context.get("rodzaj_dokumentu"));
		assertEquals("U;", context.get("ustalenia"));
		assertEquals("S;", context.get("ls"));
		assertEquals("jan;admin", context.get("login_osoby_uzupelniajacej"));
		assertEquals("7;1", context.get("zal_fileid"));
		assertEquals("K;CKD - Zestawienia rozbieżności", context.get("zal_docclass"));
		// The process keeps its full position list; only the document is filtered.
		assertEquals("A;B;C;D;E", context.get("referencja_lm"));
	}

	@Test
	void onlyDifferencesBeyondHalfAreListed() {
		// Magnitudes of 0.5 are left out and 0.6 is kept in both directions, so a position is
		// listed only when its absolute difference exceeds 0.5.
		assertEquals("C;D", run("0.5;-0.5;0.6;-0.6;0").values(0).get("referencja_lm"));
	}

	@Test
	void missingTemplateOrDocumentClassFailsTheActivity() {
		// An empty archive part sets neither template nor document class, and only a non-null
		// error is required.
		assertNotNull(run("", "0;-2;0;3;0").error(0));
		// With the template but no document class, the error text is fixed and DocIds keeps its
		// original "7", so nothing is appended when generation fails.
		Scenario s = run("\"templates\": { \"ckd_zestawienie\": \"/zr\" },", "0;-2;0;3;0");
		assertEquals("java.lang.Exception: Wystąpił błąd podczas generowania dokumentu.", s.error(0));
		assertEquals("7", s.context("p").get("DocIds"));
	}
}
