/*
 * Tests for FSTools static methods. Each method is called by name through Scenario with a JSON
 * argument list, and its result is read back by call index. The cases cover contractor lookup by
 * NIP, site or oracle_no, date format detection, payment terms, sequence-based numbering and
 * accountant lookup. They also cover plugin-table lookups and export descriptions.
 */
package com.talrarex.util.extension.P0015.sprzedazowe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.valdador.pwfl.host.Scenario;

import java.util.Map;

import org.junit.jupiter.api.Test;

class FSToolsTest {
	/**
	 * Turns call text into JSON. A name without a "com." prefix gets the FSTools class name, the
	 * first "(" opens the args list and a final ")" closes it. So getDateFormat("x") becomes
	 * {"call":"...FSTools.getDateFormat","args":["x"]}, and every argument must be a valid JSON
	 * value.
	 */
	static Scenario run(String extra, String... calls) {
		StringBuilder run = new StringBuilder();
		for (String call : calls)
			run.append(run.length() > 0 ? "," : "").append("{\"call\":\"").append(call.startsWith("com.") ? "" : FSTools.class.getName() + ".")
					.append(call.replaceFirst("\\(", "\",\"args\":[").replaceFirst("\\)$", "]}"));
		// extra is placed directly before "run", so when it is not empty it must end with a comma.
		return new Scenario("{" + extra + "\"run\":[" + run + "]}");
	}

	@Test
	void contractorIsTheOnlyMatchWithNameWithoutPrefixCleanNipAndAddress() {
		Scenario s = run("""
				"sql":["insert into pm_custom_contractors(name,oracle_no,site_code,nip,customer_class,address1,address2,address3,address4,zip,city) values \
				('AR Firma','O1','S1','111','XXLMPL_INTERCO','ul. A 1',' ','lok. 2','','00-001','Warszawa'), \
				('AR Firma','O2','S2','111','xxlmpl_dostawcy','x','','','','',''), \
				('AP Dostawca','O3','S1','PL-222-33','XXLMPL_GRUPA MULLIEZ','ul. B',NULL,'',NULL,'30-001','Kraków'), \
				('AP Obcy','O4','S1','PL-222-33','INNA','','','','','','')"],""",
				"getContractorDataByKey(\"111\",\"\",\"\")", "getContractorDataByKey(\"111\",\"s1\",\"\")", "getContractorDataByKey(\"111\",\"\",\"o1\")",
				"getContractorDataByKey(\"pl-222-33\",\"\",\"\")");
		// NIP 111 alone matches two rows, and the lookup returns an empty map instead of choosing
		// one.
		assertEquals(Map.of(), s.result(0));
		// Adding site s1 narrows the match to one row despite the case difference. The AR prefix
		// of the name becomes typ_ksiegowania and is removed from nazwa_nabywcy.
		Map<?, ?> ar = (Map<?, ?>) s.result(1);
		assertEquals("Firma", ar.get("nazwa_nabywcy"));
		assertEquals("AR", ar.get("typ_ksiegowania"));
		assertEquals("111", ar.get("nip"));
		// Blank parts, including a single space, are skipped; the rest are joined by spaces, then
		// a newline and the zip code with the city.
		assertEquals("ul. A 1 lok. 2\n00-001 Warszawa", ar.get("adres_nabywcy"));
		assertEquals(ar.get("adres_nabywcy"), ar.get("adres_wysylki"));
		assertNull(ar.get("address1"));
		// Lookup by oracle_no o1 finds the same row.
		assertEquals(ar, s.result(2));
		// Lowercase pl-222-33 still matches. The row with class INNA does not make the match
		// ambiguous, null address parts are skipped, and only the digits of the NIP are kept.
		Map<?, ?> ap = (Map<?, ?>) s.result(3);
		assertEquals("Dostawca", ap.get("nazwa_nabywcy"));
		assertEquals("AP", ap.get("typ_ksiegowania"));
		assertEquals("22233", ap.get("nip"));
		assertEquals("ul. B\n30-001 Kraków", ap.get("adres_nabywcy"));
	}

	@Test
	void datesAndPaymentTerms() {
		Scenario s = run("", "getDateFormat(\"31.12.2023\")", "getDateFormat(\"2023/12/31\")", "getDateFormat(\"jutro\")",
				"changeDateFormat(\"31.12.2023\",\"yyyy-MM-dd\")", "changeDateFormat(\"jutro\",\"yyyy-MM-dd\")",
				"getPaymentDate(\"2024-12-20\",\"14 dni\",\"\")", "getPaymentDate(\"2024-12-20\",\"A14\",\"\")",
				"getPaymentTermsForDocument(\"1 d\")", "getPaymentTermsForDocument(\"A30\")", "changeDateFormat(\"31.12.23\",\"yyyy-MM-dd\")");
		// The format is detected from separators and field order. Unknown text gives null, and
		// changeDateFormat then returns its input unchanged.
		assertEquals("dd.MM.yyyy", s.result(0));
		assertEquals("yyyy/MM/dd", s.result(1));
		assertNull(s.result(2));
		assertEquals("2023-12-31", s.result(3));
		assertEquals("jutro", s.result(4));
		// "14 dni" and "A14" give the same due date, 14 days on across a year end.
		assertEquals("2025-01-03", s.result(5));
		assertEquals("2025-01-03", s.result(6));
		assertEquals("1 dzień", s.result(7));
		assertEquals("30 dni", s.result(8));
		// A two-digit year is expanded to four digits.
		assertEquals("2023-12-31", s.result(9));
	}

	@Test
	void nextValueIsPaddedAndCountedPerSequence() {
		Scenario s = run("", "com.valdador.pwfl.database.sequence.SequenceService.createSequence(\"seq_FS_1\",9,1)",
				"generateNextValue(\"FS-1\",3)", "generateNextValue(\"FS-1\",3)", "generateNextValue(\"FS-2\",4)");
		// The created sequence makes FS-1 start at 009 and then give 010. FS-2 has no created
		// sequence and starts at 0001.
		assertEquals("009", s.result(1));
		assertEquals("010", s.result(2));
		assertEquals("0001", s.result(3));
	}

	@Test
	void accountantsForTypeOfModuleOrAdmin() {
		Scenario s = run("""
				"dataChooser":{"fs_accountant_for_module":[{"typ_ksiegowania":"AR","user":"jan"},{"typ_ksiegowania":"AR","user":"ola"},
				{"typ_ksiegowania":"AP","user":"ewa"}],"fs_role":[{"user":"jan","role":"kier","sklep":"Bielsko-Biała"}]},""", "getAccountantForTypeOfModule(\"AR - Należności\")",
				"getAccountantForTypeOfModule(\"ZZ\")", "hasUserRole(\"jan\",\"kier\",\"Bielsko-Biała\",\"fs_role\")");
		// "AR - Należności" matches by its AR prefix, and the users come back as ola;jan, the
		// opposite of table order. An unknown type falls back to admin.
		assertEquals("ola;jan", s.result(0));
		assertEquals("admin", s.result(1));
		assertEquals(true, s.result(2));
	}

	@Test
	void lookupsInPluginTables() {
		Scenario s = run("""
				"sql":["insert into pm_custom_vat_fs values ('23','O23'),('8','O8')","insert into pm_custom_fs_periods values ('Kwartał',3)", \
				"insert into pm_files values (1),(2),(3)","insert into pm_idx00026 values (2)"],""",
				"changeVatCodeToOracleCode(\"23;zw;8\")", "getMonthsForPeriod(\"Kwartał\")", "getDocsNotFromFSClass(\"1, 2,3\")");
		// zw has no mapping row and leaves an empty slot, so positions stay aligned.
		assertEquals("O23;;O8", s.result(0));
		assertEquals(3, s.result(1));
		// File 2 is in pm_idx00026, so of ids 1, 2 and 3 (spaces allowed) only 1 and 3 are
		// returned, comma-joined without spaces.
		assertEquals("1,3", s.result(2));
	}

	@Test
	void exportDescriptionDropsLeadingZerosCollapsesSpacesAndIsCut() {
		Scenario s = run("", """
				getDescriptionForExport({"nr_protokolu":"00120","nr_dokumentu":"FS/1","nazwa_nabywcy":"  Firma   Handlowa Bardzo Długa Nazwa Spółka z o.o."})""");
		// Leading zeros are dropped, the document number goes in brackets and whitespace is
		// collapsed. The result is cut to 50 characters, which ends the name mid-word.
		assertEquals("120 [FS/1] Firma Handlowa Bardzo Długa Nazwa Spółk", s.result(0));
	}
}
