/*
 * Static helpers with no shared state besides the logger: date formatting through FSTools and
 * parsing with SimpleDateFormat, blank-tolerant number parsing, HALF_UP rounding, and reformatting
 * or summing of semicolon-separated lists. Sequence numbers and activity comments are passed on to
 * FSTools and ServiceFactory. changeDoubleFormat and sumColumn both parse their items with
 * changeStringToDouble, so they share its comma-or-dot rule.
 */
package com.talrarex.util.extension.P0015;

import com.talrarex.util.extension.P0015.sprzedazowe.FSTools;
import com.valdador.pwfl.util.ServiceFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Functions
{
	private static Logger log = Logger.getLogger(Functions.class);

	public static String getCurrentDate(String format)
	{
		return getDate(new Date(), format);
	}

	public static String getDate(Date date, String format)
	{
		return FSTools.convertDateToString(date, format);
	}

	public static Date convertStringToDate(String text, String format)
	{
		try
		{
			// A new formatter is created per call because SimpleDateFormat is not thread-safe.
			return new SimpleDateFormat(format).parse(text);
		}
		catch (ParseException e)
		{
			throw new IllegalArgumentException("Niepoprawna data " + text + " dla formatu " + format, e);
		}
	}

	/**
	 * Pusta wartość to 0, separatorem dziesiętnym może być przecinek lub kropka.
	 * Wartość nieliczbowa (np. "zw") rzuca NumberFormatException.
	 */
	public static double changeStringToDouble(String text)
	{
		if (StringUtils.isBlank(text))
			return 0;
		return Double.parseDouble(text.replace(',', '.'));
	}

	public static int changeStringToInteger(String text)
	{
		if (StringUtils.isBlank(text))
			return 0;
		// Trimmed because Integer.parseInt rejects spaces; a decimal such as "2,5" throws
		// NumberFormatException.
		return Integer.parseInt(text.trim());
	}

	public static double RoundValue(double value, int places)
	{
		// BigDecimal.valueOf goes through the double's shortest decimal text, so 2.675 rounds to
		// 2.68 rather than the 2.67 its binary value would give.
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Zamienia każdą wartość listy rozdzielonej ; na format z dwoma miejscami
	 * po przecinku (2 na 2,00); puste i nieliczbowe pozostają bez zmian.
	 */
	public static String changeDoubleFormat(String text)
	{
		if (text == null)
			return null;

		// Limit -1 keeps trailing empty items, so "1;;" stays three items and the separators
		// survive the join.
		String[] items = text.split(";", -1);
		for (int i = 0; i < items.length; i++)
		{
			if (StringUtils.isBlank(items[i]))
				continue;
			try
			{
				BigDecimal value = BigDecimal.valueOf(changeStringToDouble(items[i]));
				// toPlainString avoids exponent notation for large values; for example "-10.1"
				// becomes "-10,10".
				items[i] = value.setScale(2, RoundingMode.HALF_UP).toPlainString().replace('.', ',');
			}
			catch (NumberFormatException e)
			{
				log.debug("Wartość nieliczbowa, pozostawiam bez zmian: " + items[i]);
			}
		}
		return String.join(";", items);
	}

	public static String getValueFromTable(String[] array, int i)
	{
		return i < array.length ? array[i] : "";
	}

	/**
	 * Suma kolumny rozdzielonej ; (puste wartości to 0), zaokrąglona do 2 miejsc
	 */
	public static Double sumColumn(String text)
	{
		double sum = 0;
		if (text != null)
		{
			// Splitting without a limit drops trailing empty items, and a non-numeric item throws
			// NumberFormatException: "1,5;;2.25" sums to 3.75 but "1;zw" fails.
			for (String item : text.split(";"))
				sum += changeStringToDouble(item);
		}
		return RoundValue(sum, 2);
	}

	public static String generateNextValue(String name, int length)
	{
		return FSTools.generateNextValue(name, length);
	}

	/**
	 * Kolejna wartość sekwencji sequenceName dopełniona zerami do długości length
	 */
	public static String generateValue(String year, String shop, String sequenceName, int length)
	{
		return generateNextValue(sequenceName, length);
	}

	public static void addCommentToActivity(String processId, String activityId, String text)
	{
		ServiceFactory.getActivityService().addComment(processId, activityId, text);
	}
}
