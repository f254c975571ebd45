package com.talrarex.util.extension.P0015.ckd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdador.pwfl.host.Scenario;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CKD_GenerateLSTest {
	@Test
	void exampleLetterHoldsOnlyDifferingPositionsAndCosts() throws Exception {
		Scenario s = new Scenario(Files.readString(Paths.get("stubs/example.json")));
		assertEquals(0, s.state.get("errors"));
		assertEquals("CKD - generowanie listu spornego", ((Map<?, ?>) s.call(0).get("definition")).get("name"));
		Map<String, Object> values = s.values(0);
		assertEquals("CKD - Listy sporne", s.document(0).get("class"));
		assertEquals("1001;1002", values.get("referencja_lm"));
		assertEquals("0,00;0,50", values.get("roznica_cenowa"));
		assertEquals("Transport", values.get("typ_kosztow"));
		assertEquals("-20,00", values.get("pozostale_roznica"));
		assertEquals(-20.0, values.get("roznica_kosztow"));
		Map<String, Object> context = s.context("ckd_1");
		assertEquals("1", context.get("DocIds"));
		assertEquals("1", context.get("zal_fileid"));
		assertEquals("KS I", context.get("status"));
		assertEquals("ckd_1_act_1", s.document(0).get("activity"));
	}
}
