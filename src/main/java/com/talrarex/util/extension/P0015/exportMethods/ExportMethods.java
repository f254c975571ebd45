package com.talrarex.util.extension.P0015.exportMethods;

import org.apache.commons.lang3.StringUtils;

public class ExportMethods
{
	/**
	 * Zamienia ciągi białych znaków na pojedynczą spację i obcina brzegi
	 */
	public static String removeSpaces(String text)
	{
		// Null-safe. "  a \t b " becomes "a b".
		return StringUtils.normalizeSpace(text);
	}
}
