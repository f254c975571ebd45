package com.talrarex.util.extension.P0015.ckd.integrations;

import com.talrarex.util.extension.P0015.Functions;
import com.talrarex.util.extension.P0015.sprzedazowe.FSTools;

import java.util.Date;

public class DossierTranslator
{
	/**
	 * Data z IPAO w jednym z formatów rozpoznawanych przez FSTools.getDateFormat
	 */
	public static Date changeStringToDate(String text)
	{
		// Text in no known format gets a null pattern, so this call throws rather than returning
		// null.
		return Functions.convertStringToDate(text, FSTools.getDateFormat(text));
	}
}
