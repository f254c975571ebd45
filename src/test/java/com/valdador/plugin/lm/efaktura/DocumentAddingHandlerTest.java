/*
 * Drives DocumentAddingHandler through one JSON scenario per case. setMoreIndexesForFile gets the
 * entry "1;X" for f.pdf, then analyzeMailContent runs with an empty list. The checks cover which
 * entries the first call returns for the given document classes.
 */
package com.valdador.plugin.lm.efaktura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.valdador.pwfl.host.Scenario;

import java.util.Set;

import org.junit.jupiter.api.Test;

class DocumentAddingHandlerTest {
	static Scenario run(String classes) {
		return new Scenario("""
				{"documentClasses":{%s},"run":[
				{"call":"com.valdador.plugin.lm.efaktura.DocumentAddingHandler.setMoreIndexesForFile","args":[null,["1;X"],"f.pdf"]},
				{"call":"com.valdador.plugin.lm.efaktura.DocumentAddingHandler.analyzeMailContent","args":[null,[],"f.pdf"]}]}""".formatted(classes));
	}

	@Test
	void addsDuplicateMailIndexOfInvoiceClass() {
		// Only "Faktury" lists "Duplikat maila", and the expected result adds "3;Tak" beside
		// "1;X".
		Scenario s = run("\"Inne\":[\"Numer\"],\"Faktury\":[\"Numer\",\"Duplikat maila\"]");
		assertEquals(Set.of("1;X", "3;Tak"), s.result(0));
		assertNull(s.error(1));
		assertNull(s.result(1));
	}

	@Test
	void addsNoIndexWhenClassOrIndexIsMissing() {
		// A "Faktury" class without that index, or no classes at all, leaves the single given
		// entry.
		assertEquals(Set.of("1;X"), run("\"Faktury\":[\"Numer\"]").result(0));
		assertEquals(Set.of("1;X"), run("").result(0));
	}
}
