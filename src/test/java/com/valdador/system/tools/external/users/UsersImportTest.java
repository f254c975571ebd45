/*
 * Tests UsersImport.ImportUsersFromXLSUnix on spreadsheets written into a temporary directory. run
 * writes a header row and the given rows, adds seed data from a JSON fragment, runs the import and
 * selects the authentication rows. The tests compare the created users, organisational units,
 * positions, authentication rows and outgoing mail.
 */
package com.valdador.system.tools.external.users;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdador.pwfl.host.Scenario;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UsersImportTest {
	static final String[] HEAD = { "LOGIN", "GRUPY", "HASLO", "NAME", "NAZWISKO", "EMAIL", "NR", "SYMBOL JEDNOSTKI ORGANIZACYJNEJ", "NAZWA JEDNOSTKI ORGANIZACYJNEJ",
			"SYMBOL JEDNOSTKI NADRZEDNEJ", "SYMBOL STANOWISKA KIEROWNICZEGO", "SYMBOL STANOWISKA", "NAZWA STANOWISKA", "SYMBOL STANOWISKA NADRZEDNEGO", "ROLA", "CID", "NR JO" };
	@TempDir
	Path dir;

	Scenario run(String file, String seed, String... rows) throws Exception {
		// A name ending in "x" gets an .xlsx workbook, and any other name an .xls one.
		try (Workbook wb = file.endsWith("x") ? new XSSFWorkbook() : new HSSFWorkbook(); OutputStream out = Files.newOutputStream(dir.resolve(file))) {
			Sheet sheet = wb.createSheet();
			for (int i = 0; i <= rows.length; i++) {
				// An empty row string leaves that sheet row uncreated, giving a blank row in the
				// sheet.
				if (i > 0 && rows[i - 1].isEmpty())
					continue;
				String[] v = i == 0 ? HEAD : rows[i - 1].split("\\|", -1);
				Row r = sheet.createRow(i);
				for (int j = 0; j < v.length; j++)
					if (i > 0 && v[j].matches("[0-9.]+"))
						r.createCell(j).setCellValue(Double.parseDouble(v[j]));
					else
						r.createCell(j).setCellValue(v[j]);
			}
			wb.write(out);
		}
		// The seed is spliced before "run", so a non-empty seed must end with a comma. The
		// directory is passed with a trailing "/".
		return new Scenario("""
				{%s "run": [{"call": "com.valdador.system.tools.external.users.UsersImport.ImportUsersFromXLSUnix", "args": ["%s/", "%s"]}],
				"show": ["select cid, login, distinguished_name, position, org_unit, date_of_update from pm_custom_user_authentication order by cid"]}
				""".formatted(seed, dir, file));
	}

	static String user(Scenario s, String login) {
		return String.valueOf(s.list("users").stream().filter(u -> u.get("login").equals(login)).findFirst().orElse(null));
	}

	@SuppressWarnings("unchecked")
	static String auth(Scenario s) {
		// Strips today's date_of_update so the expected text does not depend on the run date.
		return ((List<Object>) s.list("show").get(0).get("rows")).toString().replace(", date_of_update=" + LocalDate.now(), "");
	}

	@Test
	void importCreatesUserStructureAuthenticationAndReportsDiacriticLogins() throws Exception {
		Scenario s = run("u.xlsx", """
				"sql": ["insert into pm_roles values (1, 'R1', 'Rola 1'), (2, 'r2', 'Rola 2'), (3, 'R3', 'Rola 3')"],
				"systemParameters": {"EmailAdressToSendInfoAboutIncorrectLogins": "a@x.pl;b@x.pl", "TemplateToSendInfoAboutIncorrectLogins": "tpl"},
				""", "jan|g1;g2|p1|Jan|Kowalski|jan@x.pl|N1|JO1|Jednostka 1|JO0|DIR1|ST1|Stanowisko 1|ST0|r1;R2|c1|120", "łukasz|g3|p|Ł|K|l@x.pl|N9|JO9||||ST9||||c9|1");
		// Only jan is imported. The roles r1;R2 resolve to the seeded R1 and r2, so symbols match
		// regardless of case and keep the stored spelling.
		assertEquals("[{login=jan, name=Jan, surname=Kowalski, email=jan@x.pl, password=p1, number=N1, groups=[g1, g2], positions=[ST1]}]", s.list("users").toString());
		// The superior unit JO0 and the positions DIR1 and ST0, given only as references, are
		// created with empty names and no links.
		assertEquals("[{symbol=JO1, name=Jednostka 1, higher=JO0, director=DIR1}, {symbol=JO0, name=, higher=null, director=null}]", s.list("organizationalUnits").toString());
		assertEquals("[{symbol=DIR1, name=, higher=null, unit=null, roles=[]}, {symbol=ST1, name=Stanowisko 1, higher=ST0, unit=JO1, roles=[R1, r2]}, "
				+ "{symbol=ST0, name=, higher=null, unit=null, roles=[]}]", s.list("positions").toString());
		// NR fills distinguished_name, the position name fills position, and NR JO 120 fills
		// org_unit.
		assertEquals("[{cid=c1, login=jan, distinguished_name=N1, position=Stanowisko 1, org_unit=120}]", auth(s));
		Map<String, Object> mail = s.list("outbox").get(0);
		assertEquals(1, s.list("outbox").size());
		assertEquals("tpl", mail.get("template"));
		// The login with a diacritic is left out and reported in one mail to the recipients split
		// on ";".
		assertEquals(Map.of("loginWithDiacriticChar", "łukasz"), mail.get("variables"));
		assertEquals(List.of("a@x.pl", "b@x.pl"), mail.get("recipients"));
	}

	@Test
	void existingUserKeepsPasswordUnlessGivenAndGetsGroupsNumberAuthentication() throws Exception {
		Scenario s = run("u.xls", "", "jan|g1|p1|Jan|K|j@x.pl|N1|||||||||c1|1", "jan|g2||Janek|K|j@x.pl|N2|||||||||c1|2");
		// jan's second row has no password, so p1 stays. The name and number are replaced, groups
		// are merged, and the shared cid c1 keeps one authentication row.
		assertEquals("{login=jan, name=Janek, surname=K, email=j@x.pl, password=p1, number=N2, groups=[g1, g2], positions=[]}", user(s, "jan"));
		assertEquals("[{cid=c1, login=jan, distinguished_name=N2, position=, org_unit=2}]", auth(s));
		assertEquals(List.of(), s.list("outbox"));
	}

	@Test
	void rowsAfterBlankRowAreImportedNumericCellsKeepTheirTextAndEmptySuperiorsAreNotCreated() throws Exception {
		Scenario s = run("u.xlsx", "", "ewa|g1|1234|Ewa|N|e@x.pl|5001|JO5|J5|||ST5|S5|||777|5", "", "ola|g1|p|Ola|M|o@x.pl|N6|||||||||c6|6");
		// The row after the blank one is imported, and numeric cells such as 1234, 5001 and 777
		// come back without a decimal part. Empty superior columns create no extra units or
		// positions.
		assertEquals("{login=ewa, name=Ewa, surname=N, email=e@x.pl, password=1234, number=5001, groups=[g1], positions=[ST5]}", user(s, "ewa"));
		assertEquals("[{symbol=JO5, name=J5, higher=null, director=null}]", s.list("organizationalUnits").toString());
		assertEquals("[{symbol=ST5, name=S5, higher=null, unit=JO5, roles=[]}]", s.list("positions").toString());
		assertEquals("[{cid=777, login=ewa, distinguished_name=5001, position=S5, org_unit=5}, {cid=c6, login=ola, distinguished_name=N6, position=, org_unit=6}]", auth(s));
	}
}
