/*
 * Tests for PW_GenerateInvoice on a process p of definition przyjscia_wyjscia. One case checks a
 * regular invoice: its number, formatting, amount in words and attachment lists. Two correction
 * cases differ in where the date of the corrected invoice comes from. The run helper splices
 * optional SQL, the varying context fields and extra processes into one JSON scenario.
 */
package com.talrarex.util.extension.P0015.ckd_pw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrarex.util.extension.P0015.Functions;
import com.valdador.pwfl.host.Scenario;

import java.util.Map;

import org.junit.jupiter.api.Test;

class PW_GenerateInvoiceTest {
	/**
	 * head goes before the templates, others adds processes before p, and context is prefixed to
	 * p's fixed fields. The format arguments are therefore ordered (head, others, context) to
	 * follow the placeholders.
	 */
	private static Scenario run(String head, String context, String others) {
		return new Scenario("""
				{ %s "templates": { "ckd_pw_fv": "/fv", "ckd_pw_kfv": "/kfv" }, "documentClasses": { "CKD – Faktury sprzedaży": [] },
				"processes": [ %s { "id": "p", "definition": "przyjscia_wyjscia", "context": { %s "nip_dostawca_faktura": "PL123", "sklep": "00012 - Warszawa",
				"suma_brutto": 1234.5, "waluta": "PLN", "DocIds": "", "login_osoby_uzupelniajacej": "", "rodzaj_dokumentu": "", "ls": "", "zal_fileid": "",
				"zal_docclass": "" }, "activities": [ { "id": "a" } ] } ],
				"run": [ { "application": "com.talrarex.util.extension.P0015.ckd_pw.PW_GenerateInvoice", "process": "p", "activity": "a" } ] }"""
				.formatted(head, others, context));
	}

	@Test
	void invoiceIsNumberedFormattedAndAttached() {
		Scenario s = run("", """
				"rodzaj_rejestracji": "Rejestracja", "data_wystawienia_faktury": "2026-03-05", "termin_platnosci": "A14", "nr_faktury": "", "split_payment": "tak",
				"cena_fakturowania": "2;3.5", "kwota_brutto": "", "suma_vat": 12,""", "");
		assertEquals("CKD – Faktury sprzedaży", s.document(0).get("class"));
		assertEquals("/fv", s.document(0).get("template"));
		assertEquals("a", s.document(0).get("activity"));
		Map<String, Object> values = s.values(0);
		// Expected as 001/CK/N/ followed by the store number taken from sklep and a year.
		assertEquals("001/CK/N/00012/2026", values.get("nr_faktury"));
		assertEquals("2026-03-05", values.get("data_wystawienia_faktury"));
		// Payment term A14 maps to a fixed description naming 14 days.
		assertEquals("Kompensata 14 dni od daty wystawienia", values.get("opis_faktury"));
		// The letter prefix is stripped from the NIP.
		assertEquals("123", values.get("nip_dostawca_faktura"));
		// Numbers get two decimals and a comma, and an empty kwota_brutto stays empty.
		assertEquals("2,00;3,50", values.get("cena_fakturowania"));
		assertEquals("", values.get("kwota_brutto"));
		assertEquals("1234,50", values.get("suma_brutto"));
		assertEquals("12,00", values.get("suma_vat"));
		// The same words-plus-NN/100 form that Value2Txt produces, here for 1234.5.
		assertEquals("jeden tysiąc dwieście trzydzieści cztery PLN 50/100", values.get("kwota_slownie"));
		assertTrue(((String) values.get("split_payment")).endsWith("\"mechanizm podzielonej płatności\"."));
		Map<String, Object> context = s.context("p");
		// The process context gets the status, the number and one entry in each attachment list,
		// while suma_brutto stays the raw 1234.5.
		assertEquals("W KSIE wystawiono fv", context.get("status"));
		assertEquals("001/CK/N/00012/2026", context.get("nr_faktury"));
		assertEquals("1", context.get("DocIds"));
		assertEquals("Faktura sprzedaży", context.get("rodzaj_dokumentu"));
		assertEquals("admin", context.get("login_osoby_uzupelniajacej"));
		assertEquals("1", context.get("zal_fileid"));
		assertEquals("CKD – Faktury sprzedaży", context.get("zal_docclass"));
		assertEquals(1234.5, context.get("suma_brutto"));
		assertEquals(context, ((Map<?, ?>) s.activity("p", "a").get("context")));
	}

	@Test
	void correctionTakesDateOfOriginalInvoiceProcess() {
		// FV1 matches two processes, and only the one of definition przyjscia_wyjscia is expected
		// to supply the corrected invoice's date.
		Scenario s = run("", """
				"rodzaj_rejestracji": "Anulacja faktury", "data_wystawienia_faktury": "2026-03-05", "numer_faktury_korygowanej": "FV1", "nr_faktury": "",
				"split_payment": "NIE",""", """
				{ "id": "x", "definition": "ckd", "context": { "nr_faktury": "FV1", "data_wystawienia_faktury": "2026-01-01" } },
				{ "id": "o", "definition": "przyjscia_wyjscia", "context": { "nr_faktury": "FV1", "data_wystawienia_faktury": "2026-01-10" } },""");
		String today = Functions.getCurrentDate("yyyy-MM-dd");
		assertEquals("/kfv", s.document(0).get("template"));
		Map<String, Object> values = s.values(0);
		assertEquals("2026-01-10", values.get("data_faktury_korygowanej"));
		// A correction is dated today whatever data_wystawienia_faktury holds, and it is numbered
		// with KCK and the current year.
		assertEquals(today, values.get("data_wystawienia_faktury"));
		assertEquals("001/KCK/N/00012/" + today.substring(0, 4), values.get("nr_faktury"));
		// split_payment NIE gives an empty clause.
		assertEquals("", values.get("split_payment"));
		assertEquals("Faktura korygująca", s.context("p").get("rodzaj_dokumentu"));
	}

	@Test
	void correctionWithoutOriginalTakesEarliestInvoicingActivityDateAndKeepsNumber() {
		// No process matches FV9, so the date must come from activity rows. Rows 1 and 2 are
		// invoicing activities of p, row 3 is another step, and row 4 belongs to q. Of rows 1 and
		// 2, the earlier date, row 2's, is expected.
		Scenario s = run("""
				"sql": [ "insert into activities values (1, '1_p_4_pw_ksiegowosc_fakturowanie', 200), (2, '2_p_4_pw_ksiegowosc_fakturowanie', 100), (3, '3_p_3_pw_inne', 50), (4, '4_q_4_pw_ksiegowosc_fakturowanie', 10)",
				"insert into activitydata values (4, 'data_wystawienia_faktury', '2026-01-04'), (3, 'data_wystawienia_faktury', '2026-01-03'), (2, 'data_wystawienia_faktury', '2026-02-01'), (1, 'data_wystawienia_faktury', '2026-02-09'), (2, 'inna', 'x')" ],""", """
				"rodzaj_rejestracji": "Anulacja faktury", "numer_faktury_korygowanej": "FV9", "nr_faktury": "K/7",""", "");
		Map<String, Object> values = s.values(0);
		assertEquals("2026-02-01", values.get("data_faktury_korygowanej"));
		// A non-empty nr_faktury is kept instead of being renumbered.
		assertEquals("K/7", values.get("nr_faktury"));
		assertEquals("K/7", s.context("p").get("nr_faktury"));
	}
}
