package com.talrarex.util.extension.P0015;

import java.math.BigDecimal;
import java.math.RoundingMode;

import pl.allegro.finance.tradukisto.MoneyConverters;

public class Value2Txt
{
	/**
	 * Kwota słownie z walutą i groszami jako NN/100,
	 * np. "jeden tysiąc dwieście trzydzieści cztery PLN 50/100"
	 */
	public static String formStringWithCurrency(Double amount, String currency)
	{
		// A null amount fails on unboxing. The words come from the absolute value and the sign is
		// prefixed here, so -1234.5 reads "minus jeden tysiąc ...".
		BigDecimal value = BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP);
		String words = MoneyConverters.POLISH_BANKING_MONEY_VALUE.asWords(value.abs(), currency);
		return value.signum() < 0 ? "minus " + words : words;
	}
}
