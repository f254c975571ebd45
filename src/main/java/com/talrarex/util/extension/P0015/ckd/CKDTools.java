/*
 * Holds the names of the two CKD document classes and their file descriptions, the first pair
 * reused from PWTools, plus three per-store user lookups.
 */
package com.talrarex.util.extension.P0015.ckd;

import com.talrarex.util.extension.P0015.sprzedazowe.FSTools;
import com.valdador.plugin.lm.util.extension.P0015.ckd_pw.PWTools;

public class CKDTools
{
	// listy sporne
	public static String _lsDocClassName = PWTools._lsDocClassName;
	public static String _lsFileDesc = PWTools._lsFileDesc;

	// zestawienia rozbieżności
	public static String _zrDocClassName = "CKD - Zestawienia rozbieżności";
	public static String _zrfileDesc = "Zestawienie rozbieżności";

	/**
	 * Each lookup passes a query name, the "user" result column and the store to FSTools; the
	 * query names match the dataChooser tables set up in CKD_GetIniDataTest.
	 */
	public static String getKsieForShop(String store)
	{
		return FSTools.getQueryResultForStore("ckd_ksie_for_store", "user", store);
	}

	public static String getDptForShop(String store)
	{
		return FSTools.getQueryResultForStore("ckd_dpt_for_store", "user", store);
	}

	public static String getDefaultKzForShop(String store)
	{
		return FSTools.getQueryResultForStore("ckd_kz_for_store", "user", store);
	}
}
