/*
 * Orders VAT rate strings so that "8" and "8.0" compare equal, while a numeric and a text code
 * never compare equal.
 */
package com.valdador.lm.applications.saleinvoices;

import java.util.Comparator;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Stawki liczbowe od najwyższej do najniższej, potem pozostałe kody (zw, np, Od.ob...) alfabetycznie
 */
public class VatRatesComparator implements Comparator<String> {

	@Override
	public int compare(String first, String second) {
		boolean firstNumeric = NumberUtils.isParsable(first);
		boolean secondNumeric = NumberUtils.isParsable(second);
		if (firstNumeric && secondNumeric) {
			// The arguments are swapped to get descending order, so 23 sorts before 8.
			return Double.compare(Double.parseDouble(second), Double.parseDouble(first));
		}
		if (firstNumeric != secondNumeric) {
			return firstNumeric ? -1 : 1;
		}
		return first.compareToIgnoreCase(second);
	}
}
