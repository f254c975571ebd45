/*
 * Tests for the CKD_GenerateLS application, run through Scenario from JSON that lists templates,
 * document classes, processes and activity runs. The checks cover a letter built from a JSON file
 * on disk, the choice of template and table options by process status, and the failure path for an
 * unknown status. They also cover how cost rows are filtered, formatted and summed.
 */
package com.talrarex.util.extension.P0015.ckd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.valdador.pwfl.host.Scenario;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CKD_GenerateLSTest {
	@Test
	void exampleLetterHoldsOnlyDifferingPositionsAndCosts() throws Exception {
		// The path is relative, so it resolves against the working directory of the test run.
		Scenario s = new Scenario(Files.readString(Paths.get("stubs/example.json")));
		assertEquals(0, s.state.get("errors"));
		// The first recorded call must carry a definition with this name.
		assertEquals("CKD - generowanie listu spornego", ((Map<?, ?>) s.call(0).get("definition")).get("name"));
		Map<String, Object> values = s.values(0);
		assertEquals("CKD - Listy sporne", s.document(0).get("class"));
		// Only positions whose values differ are expected, with price differences in two-decimal
		// comma format.
		assertEquals("1001;1002", values.get("referencja_lm"));
		assertEquals("0,00;0,50", values.get("roznica_cenowa"));
		assertEquals("Transport", values.get("typ_kosztow"));
		assertEquals("-20,00", values.get("pozostale_roznica"));
		// roznica_kosztow is expected as a Double, while pozostale_roznica is a formatted string.
		assertEquals(-20.0, values.get("roznica_kosztow"));
		Map<String, Object> context = s.context("ckd_1");
		assertEquals("1", context.get("DocIds"));
		assertEquals("1", context.get("zal_fileid"));
		assertEquals("KS I", context.get("status"));
		assertEquals("ckd_1_act_1", s.document(0).get("activity"));
	}

	/**
	 * Takes triples of status, zafakturowano and kwota_proszona and builds one process per triple.
	 * Each process has the same fixed context otherwise and one CKD_GenerateLS run on activity
	 * "a". The argument count must be a multiple of three, or processes[i + 2] throws. Every
	 * context has typ_kosztow "T;O;P", so the three amounts in each triple line up with those cost
	 * types.
	 */
	private static Scenario run(String... processes) {
		StringBuilder procs = new StringBuilder(), runs = new StringBuilder();
		for (int i = 0; i < processes.length; i += 3) {
			// i / 3 is the triple index, so the ids are p0, p1, p2 and so on.
			String id = "p" + i / 3;
			// A comma is prepended for every element after the first to keep both JSON arrays
			// valid.
			procs.append(i > 0 ? "," : "").append("""
					{ "id": "%s", "context": { "status": "%s", "waluta": "PLN", "zamowienie": "", "data_odbioru": "", "lp": "1", "referencja_lm": "R",
					"opis": "", "cena_z_fry": "", "cena_z_zamowienia": "", "ilosc_zwalo": "", "uszkodzenia": "", "ilosc_z_fry": "", "roznica_cenowa": "0",
					"roznica_il": "1", "roznica_w_f": "", "typ_kosztow": "T;O;P", "zafakturowano": "%s", "kwota_proszona": "%s", "DocIds": "", "data": "",
					"lokalizacja_os_kontaktowej": "", "osoba_kontaktu": "", "rodzaj_dokumentu": "", "ustalenia": "", "ls": "", "login_osoby_uzupelniajacej": "",
					"zal_fileid": "", "zal_docclass": "" }, "activities": [ { "id": "a" } ] }""".formatted(id, processes[i], processes[i + 1], processes[i + 2]));
			runs.append(i > 0 ? "," : "").append("""
					{ "application": "com.talrarex.util.extension.P0015.ckd.CKD_GenerateLS", "process": "%s", "activity": "a" }""".formatted(id));
		}
		return new Scenario("""
				{ "templates": { "ckd_ls_1": "/ls1", "ckd_ls_2": "/ls2", "ckd_ls_3": "/ls3" }, "documentClasses": { "CKD - Listy sporne": [] },
				"processes": [ %s ], "run": [ %s ] }""".formatted(procs, runs));
	}

	@Test
	void statusPicksLetterAndUnknownStatusIsCommentedAndRethrown() {
		// Three processes with equal invoiced and requested costs: KS II, W analizie, and a status
		// the application does not know.
		Scenario s = run("KS II", "1;1;1", "1;1;1", "W analizie", "1;1;1", "1;1;1", "Zamknięty", "1;1;1", "1;1;1");
		// KS II picks /ls2 with a two-element whichTables list.
		assertEquals("/ls2", s.document(0).get("template"));
		assertEquals(2, ((List<?>) ((Map<?, ?>) s.document(0).get("options")).get("whichTables")).size());
		assertEquals("KS II", s.context("p0").get("status"));
		// W analizie picks /ls1 with six table flags and moves the status to KS I.
		assertEquals("/ls1", s.document(1).get("template"));
		assertEquals(List.of(true, false, true, false, true, false), ((Map<?, ?>) s.document(1).get("options")).get("whichTables"));
		assertEquals("KS I", s.context("p1").get("status"));
		// The third run fails and makes no document, so only two exist. Its error message goes to
		// the activity as a comment and its status stays as it was.
		assertNotNull(s.error(2));
		assertEquals(2, s.list("documents").size());
		assertEquals(List.of("Dodawanie listu spornego zakończone niepowodzeniem: Nieznany status listu spornego"), s.activity("p2", "a").get("comments"));
		assertEquals("Zamknięty", s.context("p2").get("status"));
	}

	@Test
	void costsListOnlyDifferencesAndTheirTotal() {
		// In the first process, T, O and P are invoiced at 110.10, 220.20 and 15 against 100, 200
		// and 15 requested. P matches and is dropped, leaving T;O with differences of requested
		// minus invoiced, -10.10 and -20.20, which sum to -30.3.
		Scenario s = run("KS I", "110.10;220.20;15", "100;200;15", "KS I", "100;20;5", "100;20;5");
		Map<String, Object> values = s.values(0);
		assertEquals("T;O", values.get("typ_kosztow"));
		assertEquals("110,10;220,20", values.get("zafakturowano"));
		assertEquals("100,00;200,00", values.get("kwota_proszona"));
		assertEquals("-10,10;-20,20", values.get("pozostale_roznica"));
		assertEquals(-30.3, values.get("roznica_kosztow"));
		// The no-discrepancy text is expected in the second process, where no cost type differs,
		// but not in the first.
		assertEquals("", values.get("pozostale_info"));
		// This sentence prints the sum as a plain double, -30.3 with a dot, unlike the
		// comma-formatted lists.
		assertEquals("Zostaliśmy obciążeni przez Państwa kosztami transportu/opakowań. Różnica pomiędzy kwotą przez nas akceptowaną a fakturą wynosi: -30.3 PLN",
				values.get("koszty_transportu_info"));
		values = s.values(1);
		assertEquals("", values.get("typ_kosztow"));
		assertEquals(0.0, values.get("roznica_kosztow"));
		assertEquals("", values.get("koszty_transportu_info"));
		assertEquals("Brak rozbieżności w pozycji KOSZTY POZOSTAŁE.", values.get("pozostale_info"));
	}
}
