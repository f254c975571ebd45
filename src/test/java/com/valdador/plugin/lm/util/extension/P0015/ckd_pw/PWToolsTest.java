/*
 * Exercises PWTools helpers. translateDoss maps a receipt and its lines to ";"-joined columns, and
 * setAddictionalAmounds derives prices, VAT and per-rate totals from two such maps. getIdRec and
 * getFvNr count numbers, and the other helpers read seeded roles, activity data, contractors and
 * context. Calls in one Scenario run in order, so later calls see counters and context left by
 * earlier ones.
 */
package com.valdador.plugin.lm.util.extension.P0015.ckd_pw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.valdador.pwfl.host.Scenario;

import java.time.Year;
import java.util.Map;

import org.junit.jupiter.api.Test;

@SuppressWarnings("unchecked")
class PWToolsTest {
	static final String T = "com.valdador.plugin.lm.util.extension.P0015.ckd_pw.PWTools.";

	static Map<String, Object> map(Scenario s, int i) {
		assertEquals(null, s.error(i));
		return (Map<String, Object>) s.result(i);
	}

	@Test
	void translateDossMapsHeaderAndLines() {
		Scenario s = new Scenario("""
				{"sql": ["insert into pm_custom_mpk values ('M12', 'Ogród', '12')"],
				"run": [{"call": "%stranslateDoss", "args": [{
					"rec": {"r1": {"numcde": " Z1 ", "numrecmag": 777, "datcde": "05.03.2024", "datvalrec": "2024/03/07", "codfou": " 55 ", "nomfou28": "Dostawca SA", "waluta": "PLN", "dzial": "12"}},
					"linie_rec": {"100": {
						"1": {"numart": " 1001 ", "desart": "Farba ", "qteartvalo": 5, "qteartcasse": 1, "qteartref": 2, "priachrec": 10.456, "vat": "23"},
						"2": {"numart": "1002", "desart": "Wałek", "qteartvalo": "3", "qteartcasse": 0, "qteartref": 1.5, "priachrec": 4, "vat": " 8 "}}}}]}]}
				""".formatted(T));
		Map<String, Object> r = map(s, 0);
		// Text is trimmed, and the numeric numrecmag becomes "777". Dates given as 05.03.2024 or
		// 2024/03/07 come out in ISO form.
		assertEquals("Z1", r.get("nr_bonu_wyjsciazamowienia"));
		assertEquals("777", r.get("nr_odbioru"));
		assertEquals("2024-03-05", r.get("data_zamowienia"));
		assertEquals("2024-03-07", r.get("data_waloryzacji"));
		assertEquals("55", r.get("nr_dostawcy_ipao"));
		assertEquals("Dostawca SA", r.get("dostawca"));
		assertEquals("PLN", r.get("waluta"));
		// The seeded pm_custom_mpk row whose third column is "12" yields its first two columns
		// joined by " - ".
		assertEquals("M12 - Ogród", r.get("dzial"));
		assertEquals("100_1;100_2", r.get("id_linii"));
		assertEquals("1;2", r.get("lp"));
		assertEquals("1001;1002", r.get("referencja_lm"));
		assertEquals("Farba;Wałek", r.get("opis"));
		assertEquals("5.0;3.0", r.get("ilosc_wz"));
		assertEquals("1.0;0.0", r.get("uszkodzenia"));
		assertEquals("2.0;1.5", r.get("ilosc_zwalo"));
		// 10.456 rounds to 10.46, and wartosc_waloryzacji uses the rounded price: 2 × 10.46 =
		// 20.92, whereas 2 × 10.456 would round to 20.91. Line two gives 1.5 × 4 = 6.0.
		assertEquals("10.46;4.0", r.get("cena_z_zamowienia"));
		assertEquals("20.92;6.0", r.get("wartosc_waloryzacji"));
		assertEquals("23;8", r.get("stawka_vat"));
	}

	@Test
	void translateDossTextReceiptUnknownDepartmentNoLines() {
		Scenario s = new Scenario("""
				{"run": [{"call": "%stranslateDoss", "args": [{"rec": {"r1": {"numcde": "Z2", "numrecmag": " R7 ", "datcde": "2024-03-05", "datvalrec": "06-03-2024", "codfou": "5", "nomfou28": "D", "dzial": "99"}}}]}]}
				""".formatted(T));
		Map<String, Object> r = map(s, 0);
		// 06-03-2024 becomes 2024-03-06, and dzial 99 has no mpk row, so it stays as given. A
		// missing waluta leaves no key, and without linie_rec every line column is empty.
		assertEquals("R7", r.get("nr_odbioru"));
		assertEquals("2024-03-05", r.get("data_zamowienia"));
		assertEquals("2024-03-06", r.get("data_waloryzacji"));
		assertEquals("99", r.get("dzial"));
		assertFalse(r.containsKey("waluta"));
		for (String k : new String[] { "id_linii", "lp", "referencja_lm", "opis", "ilosc_wz", "uszkodzenia", "ilosc_zwalo", "cena_z_zamowienia", "wartosc_waloryzacji", "stawka_vat" })
			assertEquals("", r.get(k), k);
	}

	@Test
	void amountsPerLineAndVatSummary() {
		Scenario s = new Scenario("""
				{"run": [{"call": "%ssetAddictionalAmounds", "args": [
					{"rabat": "0;10", "id_linii": "100_2;100_1", "ilosc_wz": "5;3", "uszkodzenia": "1;", "ilosc_zwalo": "2;3", "wartosc_waloryzacji": "20;15.5"},
					{"id_linii": "100_1;100_2", "cena_z_zamowienia": "10;5", "ilosc_zwalo": "2;-3", "stawka_vat": "23;8"}]}]}
				""".formatted(T));
		Map<String, Object> r = map(s, 0);
		// Rabat is listed for 100_2;100_1 in the first map but comes back in the second map's line
		// order, so 100_1 gets 10 and 100_2 gets 0.
		assertEquals("10.0;0.0", r.get("rabat"));
		// The price less the discount gives 10 × 0.9 = 9.0 and 5.0. Net uses ilosc_zwalo of the
		// second map: 9 × 2 = 18.0 and 5 × −3 = −15.0. VAT is then 18 × 0.23 = 4.14 and −15 × 0.08
		// = −1.2.
		assertEquals("9.0;5.0", r.get("cena_fakturowania"));
		assertEquals("18.0;-15.0", r.get("wartosc_faktury_sprzedazy"));
		assertEquals("4.14;-1.2", r.get("kwota_vat"));
		assertEquals("22.14;-16.2", r.get("kwota_brutto"));
		// Without CKD_VAT_RATES the summary lists 23;8;5;0;zw. Unused rates show net "0" but VAT
		// and gross "0.0".
		assertEquals("23;8;5;0;zw", r.get("zb_stawka_vat"));
		assertEquals("18.0;-15.0;0;0;0", r.get("zb_kwota_netto"));
		assertEquals("4.14;-1.2;0.0;0.0;0.0", r.get("zb_kwota_vat"));
		assertEquals("22.14;-16.2;0.0;0.0;0.0", r.get("zb_kwota_brutto"));
		// Net, VAT and gross sums follow the lines, so 18 − 15 = 3.0. The quantity sums read the
		// first map instead: 5 + 3 = 8.0, the empty damaged entry adds nothing, and 2 + 3 = 5.0
		// rather than the second map's −1.
		assertEquals(3.0, r.get("suma_netto_fra"));
		assertEquals(2.94, r.get("suma_vat"));
		assertEquals(5.94, r.get("suma_brutto"));
		assertEquals(8.0, r.get("suma_ilosc_wz"));
		assertEquals(1.0, r.get("suma_uszkodzenia"));
		assertEquals(5.0, r.get("suma_ilosc_zwalo"));
		assertEquals(35.5, r.get("suma_waloryzacji"));
	}

	@Test
	void configuredRatesRateOutsideListAndNoLines() {
		Scenario s = new Scenario("""
				{"systemProperties": {"CKD_VAT_RATES": "23;zw"},
				"run": [{"call": "%1$ssetAddictionalAmounds", "args": [{}, {"id_linii": "a;b", "cena_z_zamowienia": "10;10", "ilosc_zwalo": "1;1", "stawka_vat": "7;ZW"}]},
					{"call": "%1$ssetAddictionalAmounds", "args": [{}, {"id_linii": ""}]},
					{"call": "%1$ssetAddictionalAmounds", "args": [{}, {"id_linii": "a;b", "cena_z_zamowienia": "10;10", "ilosc_zwalo": "1;1", "stawka_vat": "23;"}]}]}
				""".formatted(T));
		// CKD_VAT_RATES "23;zw" replaces the list. Rate 7 still gives 10 × 0.07 = 0.7 VAT but
		// joins no group, while "ZW" counts under "zw", whose net is 10.0.
		Map<String, Object> r = map(s, 0);
		assertEquals("0.7;0.0", r.get("kwota_vat"));
		assertEquals("23;zw", r.get("zb_stawka_vat"));
		assertEquals("0;10.0", r.get("zb_kwota_netto"));
		assertEquals("0.0;0.0", r.get("zb_kwota_vat"));
		// An empty id_linii means no lines, and each configured rate shows "0". In the third call
		// an empty rate gives zero VAT beside 23% of 10 = 2.3.
		r = map(s, 1);
		assertEquals("", r.get("wartosc_faktury_sprzedazy"));
		assertEquals("0;0", r.get("zb_kwota_brutto"));
		assertEquals(0.0, r.get("suma_brutto"));
		assertEquals("2.3;0.0", map(s, 2).get("kwota_vat"));
	}

	@Test
	void numbersComeFromOwnSequences() {
		Scenario s = new Scenario("""
				{"run": [{"call": "%1$sgetIdRec", "args": ["01234 - Sklep Wola"]}, {"call": "%1$sgetIdRec", "args": ["01234 - Sklep Wola"]}, {"call": "%1$sgetIdRec", "args": ["05678"]},
					{"call": "%1$sgetFvNr", "args": [false, "2025-03-10", "012"]}, {"call": "%1$sgetFvNr", "args": [false, "2025-04-01", "012"]},
					{"call": "%1$sgetFvNr", "args": [true, "2025-04-01", "012"]}, {"call": "%1$sgetFvNr", "args": [false, "2025-04-01", "013"]}]}
				""".formatted(T));
		// getIdRec numbers carry the current year and a five-digit count per code before " - ".
		// The bare 05678 starts its own count.
		String y = Year.now() + "-";
		assertEquals(y + "01234-00001", s.result(0));
		assertEquals(y + "01234-00002", s.result(1));
		assertEquals(y + "05678-00001", s.result(2));
		// Invoice numbers take the year from the date. April continues March's count for shop 012,
		// the true flag gives KCK with its own count, and shop 013 starts at 001.
		assertEquals("001/CK/N/012/2025", s.result(3));
		assertEquals("002/CK/N/012/2025", s.result(4));
		assertEquals("001/KCK/N/012/2025", s.result(5));
		assertEquals("001/CK/N/013/2025", s.result(6));
	}

	@Test
	void lookUpsAndProcessContext() {
		Scenario s = new Scenario("""
				{"dataChooser": {"ckd_check_user_role": [{"user": "jan", "role": "kier", "sklep": "Wola"}, {"user": "jan", "role": "kier", "sklep": "Bielsko-Biała"}]},
				"systemProperties": {"DEFAULT_ADMINISTRATOR_USERNAME": "admin", "DEFAULT_ADMINISTRATOR_PASSWORD": "x"},
				"sql": ["insert into activities values (1, '1_pw_7_4_pw_ksiegowosc_fakturowanie', 200), (3, '3_pw_8_4_pw_ksiegowosc_fakturowanie', 50)",
					"insert into activitydata values (3, 'data_wystawienia_faktury', '2024-01-01'), (1, 'data_wystawienia_faktury', '2024-02-10')",
					"insert into pm_custom_contractors (name, nip, customer_no, oracle_no, customer_class) values ('AR_Firma', 'PL1', 'K1', 'O1', 'xxlmpl_dostawcy'), ('AP_Firma', 'PL1', 'K2', 'O2', 'XXLMPL_DOSTAWCY'), ('AR_Inna', 'PL1', 'K3', 'O3', 'XXLMPL_INNI'), ('AR_A', 'PL2', 'K4', 'O4', 'XXLMPL_INTERCO'), ('AR_B', 'PL2', 'K5', 'O5', 'XXLMPL_DOSTAWCY')"],
				"processes": [{"id": "pw_7", "context": {"a": "1", "b": "2"}}],
				"run": [{"call": "%1$shasUserRole", "args": ["kier", "jan", "012 - Wola"]}, {"call": "%1$shasUserRole", "args": ["kier", "jan", "013 - Ursus"]},
					{"call": "%1$sgetInvoiceDate", "args": ["pw_7"]}, {"call": "%1$sgetCustomerDataByNip", "args": ["pl1"]}, {"call": "%1$sgetCustomerDataByNip", "args": ["PL2"]},
					{"call": "%1$ssetProcessContextMap", "args": [null, "pw_7", {"a": "3"}]}, {"call": "%1$shasUserRole", "args": ["kier", "jan", "Bielsko-Biała"]}]}
				""".formatted(T));
		// The shop is matched on the text after " - ", so Wola has a row and Ursus has none.
		// Bielsko-Biała, whose hyphen has no spaces, matches whole.
		assertEquals(true, s.result(0));
		assertEquals(false, s.result(1));
		// Only the row naming pw_7 counts, so 2024-02-10 is returned rather than the 2024-01-01 of
		// the pw_8 row.
		assertEquals("2024-02-10", s.result(2));
		Map<String, Object> c = map(s, 3);
		// The lower-case NIP pl1 finds AR_Firma, whose class is stored in lower case; AP_Firma and
		// AR_Inna share the NIP but are not chosen. PL2 has two AR_ rows and yields an empty map.
		assertEquals("AR_Firma", c.get("nazwa"));
		assertEquals("K1", c.get("nr_klienta"));
		assertEquals("O1", c.get("nr_oracle"));
		assertEquals(Map.of(), map(s, 4));
		assertEquals(true, s.result(5));
		assertEquals(Map.of("a", "3", "b", "2"), s.context("pw_7"));
		assertEquals(true, s.result(6));
	}
}
