/*
 * Tests for the FSGenerateDocument application across type codes FS, FK, FKK, O, U, UA, AR and
 * FZK. BASE is a full invoice context with four tab2 positions and totals, and TAB1 adds one tab1
 * position. proc builds a process with one activity "a", corrected builds an invoice to be
 * corrected, and app builds one run whose document number is the type code plus "/1". run strips
 * the trailing comma that proc and app leave and adds the eight templates.
 */
package com.valdador.lm.applications.saleinvoices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.pwfl.host.Scenario;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FSGenerateDocumentTest {
	/**
	 * Positions A to D have rates 8, 23, zw, 23 and net values 50, 90, 20, 10. The escaped quote
	 * before the closing delimiter ends the last JSON string of the text block.
	 */
	static final String BASE = """
			"nip":"PL526","waluta":"PLN","forma_platnonsci":"przelew","konto_bankowe":"11 22","termin_platnosci":"14 dni",
			"suma_netto":170,"suma_vat":27,"suma_brutto":197,"suma_netto_pln":170,"suma_vat_pln":27,"suma_brutto_pln":197,
			"tab2_opis_pozycji":"A;B;C;D","tab2_stawka_vat":"8;23;zw;23","tab2_wartosc_netto":"50;90;20;10",
			"tab2_kwota_vat":"4;20.7;0;2.3","tab2_wartosc_brutto":"54;110.7;20;12.3\"""";
	static final String TAB1 = """
			,"tab1_opis_pozycji":"A","tab1_stawka_vat":"23","tab1_wartosc_netto":"100","tab1_kwota_vat":"23","tab1_wartosc_brutto":"123\"""";

	static String proc(String id, String processContext, String activityContext) {
		return """
				{"id":"%s","context":{%s},"activities":[{"id":"a","context":{%s}}]},""".formatted(id, processContext, activityContext);
	}

	/**
	 * %1$d to %3$d repeat net, VAT and gross as the PLN totals, matching exchange rate 1.
	 */
	static String corrected(String id, int net, int vat, int gross) {
		return proc(id, """
				"suma_netto":%d,"suma_vat":%d,"suma_brutto":%d,"suma_netto_pln":%1$d,"suma_vat_pln":%2$d,"suma_brutto_pln":%3$d,
				"data_kursu":"-","waluta":"PLN","kurs_waluty":1,"data_wystawienia_faktury":"2024-01-03\"""".formatted(net, vat, gross), "");
	}

	/**
	 * %2$s reuses the type code, so FK gives document number FK/1.
	 */
	static String app(String id, String code) {
		return """
				{"application":"com.valdador.lm.applications.saleinvoices.FSGenerateDocument","process":"%s","activity":"a",
				"params":{"doc_type_code":"%s","document_number":"%2$s/1"}},""".formatted(id, code);
	}

	/**
	 * substring drops the final comma of processes and runs, so both must be non-empty and end
	 * with one.
	 */
	static Scenario run(String extra, String processes, String runs) {
		return new Scenario("""
				{"documentClasses":{"Faktury sprzedaży":[]},%s
				"templates":{"szablon_fs":"szablon_fs","szablon_fs_waluta":"szablon_fs_waluta","szablon_k":"szablon_k","szablon_kk":"szablon_kk",
				"szablon_ua":"szablon_ua","szablon_fzk":"szablon_fzk","szablon_o":"szablon_o","szablon_u":"szablon_u"},
				"processes":[%s],"run":[%s]}""".formatted(extra, processes.substring(0, processes.length() - 1), runs.substring(0, runs.length() - 1)));
	}

	static Object option(Scenario s, int i, String name) {
		return ((Map<?, ?>) s.document(i).get("options")).get(name);
	}

	@Test
	void invoiceIsGeneratedWithVatSummaryAttachedAndMarkedIssued() {
		// action "dalej" must pass through unchanged to the process context.
		Scenario s = run("", proc("p", "\"action\":\"dalej\"," + BASE, ""), app("p", "FS"));
		assertEquals(0, s.state.get("errors"));
		assertEquals("Faktury sprzedaży", s.document(0).get("class"));
		assertEquals("szablon_fs", s.document(0).get("template"));
		assertEquals("a", s.document(0).get("activity"));
		Map<String, Object> v = s.values(0);
		assertEquals("FS/1", v.get("nr_dokumentu"));
		assertEquals("526", v.get("nip"));
		assertEquals("197,00", v.get("suma_brutto"));
		// The VAT summary groups positions by rate in descending numeric order with zw last. For
		// 23%, net is 90 + 10 = 100, VAT is 20.7 + 2.3 = 23 and gross is 110.7 + 12.3 = 123; for
		// 8% the row is 50, 4, 54.
		assertEquals("23%;8%;zw", v.get("zb_stawka_vat"));
		assertEquals("100,00;50,00;20,00", v.get("zb_kwota_netto"));
		assertEquals("23,00;4,00;0,00", v.get("zb_kwota_vat"));
		assertEquals("123,00;54,00;20,00", v.get("zb_kwota_brutto"));
		// Rates gain a percent sign except zw, and row ids count from 1.
		assertEquals("8%;23%;zw;23%", v.get("tab2_stawka_vat"));
		assertEquals("1;2;3;4", v.get("tab2_row_id"));
		assertEquals("do zapłaty", v.get("platnosc_slownie"));
		assertEquals("Powyższą kwotę prosimy wpłacić przelewem na nasze konto nr 11 22", v.get("opis_formy_platnosci"));
		assertEquals("14 dni", v.get("termin_platnosci"));
		// A missing nr_umowy shows as "-".
		assertEquals("-", v.get("nr_umowy"));
		assertEquals("", v.get("split_payment"));
		assertEquals(List.of(false, true, false, true, false), option(s, 0, "whichTables"));
		Map<String, Object> context = s.context("p");
		// The process gets the issued status and the new file id, and the context keeps action.
		assertEquals("Wystawiono fv", context.get("status"));
		assertEquals("1", context.get("file_id"));
		assertEquals("dalej", context.get("action"));
	}

	@Test
	void correctionRefundsOrChargesTheDifferenceAgainstTheCorrectedInvoice() {
		// Process c corrects k (190/30/220) and c2 corrects k2 (150/24/174); both carry new totals
		// of 170/27/197.
		Scenario s = run("", corrected("k", 190, 30, 220) + corrected("k2", 150, 24, 174)
				+ proc("c", "", BASE + TAB1 + ",\"pid_kopiowanego_dok\":\"k\"") + proc("c2", "", BASE + TAB1 + ",\"pid_kopiowanego_dok\":\"k2\""),
				app("c", "FK") + app("c2", "FKK"));
		Map<String, Object> v = s.values(0);
		assertEquals("szablon_k", s.document(0).get("template"));
		// Each change is new minus corrected: 170 - 190 = -20, 27 - 30 = -3, 197 - 220 = -23.
		assertEquals("-20,00;-3,00;-23,00", v.get("zmiana_netto") + ";" + v.get("zmiana_vat") + ";" + v.get("zmiana_brutto"));
		// The _kor fields come from the corrected process and from the tab1 position.
		assertEquals("220,00", v.get("suma_brutto_kor"));
		assertEquals("2024-01-03", v.get("data_dok_korygowanego"));
		assertEquals("23%", v.get("zb_stawka_vat_kor"));
		assertEquals("123,00", v.get("zb_kwota_brutto_kor"));
		// A negative change reads as a refund with the clause, and the amount in words is the
		// absolute value, 23.
		assertEquals("do zwrotu", v.get("platnosc_slownie"));
		assertEquals("dwadzieścia trzy PLN 00/100", v.get("kwota_slownie"));
		assertTrue(v.get("klauzula_na_minus").toString().startsWith("\"Niniejsza faktura korygująca stanowi potwierdzenie"));
		assertEquals(List.of(false, true, false, true, true, false, true, false, false), option(s, 0, "whichTables"));
		// The changes are written back to c as numbers, and k records the correction number in
		// status_korygowania.
		assertEquals(List.of(-20.0, -3.0, -23.0), List.of(s.context("c").get("zmiana_netto"), s.context("c").get("zmiana_vat"), s.context("c").get("zmiana_brutto")));
		assertEquals("FK/1", s.context("k").get("status_korygowania"));
		// For k2 the change is 197 - 174 = +23: payable, no clause, and ten table flags against
		// FK's nine.
		v = s.values(1);
		assertEquals("szablon_kk", s.document(1).get("template"));
		assertEquals("do zapłaty", v.get("platnosc_slownie"));
		assertEquals("dwadzieścia trzy PLN 00/100", v.get("kwota_slownie"));
		assertEquals("", v.get("klauzula_na_minus"));
		assertEquals(List.of(false, true, false, true, true, false, true, false, true, false), option(s, 1, "whichTables"));
		assertEquals("FKK/1", s.context("k2").get("status_korygowania"));
	}

	@Test
	void offerAndCorrectionShowAmountToPayOrRefund() {
		Scenario s = run("", corrected("k", 190, 30, 220) + proc("o", "", """
				"nip":"1","waluta":"PLN","suma_brutto":10,"forma_platnonsci":"gotówka","termin_platnosci":"A1","nr_zamowienia":"77\"""")
				+ proc("u", "", BASE + TAB1 + ",\"nr_dokumentu_oryginalnego\":\"FS/9\",\"pid_kopiowanego_dok\":\"k\""), app("o", "O") + app("u", "U"));
		Map<String, Object> v = s.values(0);
		assertEquals("szablon_o", s.document(0).get("template"));
		// The order number gets a prefix, cash payment has no transfer text, and A1 becomes "1
		// dzień".
		assertEquals("Nr zamówienia 77", v.get("zamowienie"));
		assertEquals("Kwota do zapłaty", v.get("platnosc_zwrot"));
		assertEquals("", v.get("opis_formy_platnosci"));
		assertEquals("1 dzień", v.get("termin_platnosci"));
		assertEquals(List.of(false, false), option(s, 0, "whichTables"));
		v = s.values(1);
		// U against k gives 197 - 220 = -23, shown as 23,00 to refund.
		assertEquals("Kwota do zwrotu", v.get("platnosc_zwrot"));
		assertEquals("23,00", v.get("suma_brutto"));
		assertEquals("do zwrotu", v.get("platnosc_slownie"));
	}

	@Test
	void uaInvoiceTakesWeightsFromEanDataAndFailsOnUnknownEan() {
		// EAN weights use comma or dot decimals, and each opis is appended to the matching
		// position name.
		Scenario s = run("""
				"dataChooser":{"fs_ean_data":[{"ean":"590","waga_netto":"0,5","waga_brutto":"0,6","opis":" 5L"},
				{"ean":"591","waga_netto":"1.25","waga_brutto":"1.5","opis":" 10L"}]},""",
				proc("u", "", BASE + ",\"tab2_opis_pozycji\":\"A;B\",\"tab2_ean\":\"590;591\",\"tab2_ilosc\":\"2;3\"")
						+ proc("e", "", "\"nip\":\"1\",\"tab2_ean\":\"999\",\"tab2_ilosc\":\"1\""),
				app("u", "UA") + app("e", "UA"));
		// Only one document exists because process e with EAN 999 produces none.
		assertEquals(1, s.list("documents").size());
		Map<String, Object> v = s.values(0);
		assertEquals("szablon_ua", s.document(0).get("template"));
		// The totals are net 2 × 0.5 + 3 × 1.25 = 4.75 and gross 2 × 0.6 + 3 × 1.5 = 5.70; the
		// laczna_ fields hold the per-line products.
		assertEquals("4,75", v.get("waga_netto"));
		assertEquals("5,70", v.get("waga_brutto"));
		assertEquals("0,50;1,25", v.get("waga_netto_item"));
		assertEquals("1,00;3,75", v.get("laczna_waga_netto"));
		assertEquals("1,20;4,50", v.get("laczna_waga_brutto"));
		assertEquals("A 5L;B 10L", v.get("tab2_opis_pozycji"));
		assertEquals(List.of(false, false, false, true, true, false), option(s, 0, "whichTables"));
		assertEquals(List.of(false, false, false, false, true, false), option(s, 0, "whichHeaders"));
		// The failing process gets action "blad", no status, and an activity comment naming the
		// EAN.
		assertEquals("blad", s.context("e").get("action"));
		assertNull(s.context("e").get("status"));
		assertTrue(((List<?>) s.activity("e", "a").get("comments")).get(0).toString().contains("EAN: 999"));
	}

	@Test
	void clauseTemplateAndTablesFollowRatesSplitPaymentCurrencyAndType() {
		// r has rate Od.ob with EUR, n has the same rates with split_payment NIE, and t is FZK
		// with split_payment TAK.
		Scenario s = run("", proc("r", "", BASE + ",\"tab2_stawka_vat\":\"Od.ob;23;zw;23\",\"waluta\":\"EUR\"")
				+ proc("n", "", BASE + ",\"tab2_stawka_vat\":\"Od.ob;23;zw;23\",\"split_payment\":\"NIE\"")
				+ proc("t", "", BASE + ",\"split_payment\":\"TAK\""), app("r", "AR") + app("n", "FS") + app("t", "FZK"));
		// EUR selects the currency template, and the Od.ob rate alone brings the "odwrotne
		// obciążenie" clause.
		assertEquals("szablon_fs_waluta", s.document(0).get("template"));
		assertTrue(s.values(0).get("split_payment").toString().contains("\"odwrotne obciążenie\""));
		// split_payment NIE leaves the clause empty even with the Od.ob rate.
		assertEquals("", s.values(1).get("split_payment"));
		// TAK gives the split-payment clause, and FZK uses its own template with six table flags.
		assertTrue(s.values(2).get("split_payment").toString().endsWith("\"mechanizm podzielonej płatności\"."));
		assertEquals("szablon_fzk", s.document(2).get("template"));
		assertEquals(List.of(false, true, false, true, true, false), option(s, 2, "whichTables"));
	}
}
