/*
 * Thin pass-through to Functions, so blank, comma-decimal and non-numeric input behave exactly as
 * described there.
 */
package com.valdador.lm;

import com.talrarex.util.extension.P0015.Functions;

public class ClientTools {

	public static int changeStringToInteger(String text) {
		return Functions.changeStringToInteger(text);
	}

	public static String changeDoubleFormat(String text) {
		return Functions.changeDoubleFormat(text);
	}

	public static double changeStringToDouble(String text) {
		return Functions.changeStringToDouble(text);
	}

	public static void addCommentToActivity(String processId, String activityId, String text) {
		Functions.addCommentToActivity(processId, activityId, text);
	}
}
