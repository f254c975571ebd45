/*
 * Static helpers for a sales-invoice workflow. They fall into a few groups: field-id arrays for
 * the invoice header and position tables, lookups that run a named query through
 * ExecuteQueryDataChooser, and direct SQL run either through executeInternalQuery on a JNDI data
 * source or through the shared SQLFinder. Query results come back as lists of string maps, and
 * most helpers either take the first row or join one column with semicolons. The remaining helpers
 * format dates, payment terms, VAT rates and sequence numbers, and several of them work on
 * semicolon-separated strings in which each entry is one table row. There is no instance state;
 * calls share only the static logger and finder.
 */
package com.talrarex.util.extension.P0015.sprzedazowe;

import com.talrarex.CUF.util.DataChoosers.ExecuteQueryDataChooser;
import com.talrarex.util.extension.P0015.Functions;
import com.talrarex.util.extension.P0015.exportMethods.ExportMethods;
import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.cuf.math.MathFunctions;
import com.valdador.pwfl.database.sequence.SequenceService;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class FSTools
{
	private static Logger log = Logger.getLogger(FSTools.class);
	/**
	 * Shared finder, used only by getContractorDataByKey to run its hand-built SQL through an
	 * SQLBuilder.
	 */
	private static SQLFinder finder = FinderFactory.getSQLFinder();

	public static final String PACKAGE_ID = "LM";

	public static final String PROCESS_DEFINITION_ID = "faktury_sprzedazy";

	public static final String SUFFIX_FOR_AUTOMATIC_PROCESS = "_automatyczny";
	public static final String PREFIX_FOR_CYCLIC_PROCESS = "_cykliczny";
	public static final String PREFIX_FOR_UKRAINE = "UA";
	public static final String PREFIX_FOR_BRICOMAN = "M";
	public static final String PREFIX_FOR_ROMANIA = "MAG";
	
	public static final String FS_DOCUMENT_CLASS_NAME = "Faktury sprzedaży";

	public final static String TEMP_PATH = "/home/valdador/temp/";

	public final static String AUTO_REQUESTOR = "Automat";
	
	/**
	 * Name prefixes that getContractorDataByKey looks for; a matched prefix and the one character
	 * after it are cut from the name, and the prefix is stored as typ_ksiegowania.
	 */
	public final static String AP_SYMBOL = "AP";
	public final static String AR_SYMBOL = "AR";

	public final static String CLAUSE_SPLIT_PAYMENT =
			"W przypadku, jeśli przedmiotem transakcji, którą dokumentuje niniejsza faktura, są "
			+ "towary lub usługi wymienione w załączniku nr 15 do ustawy z dnia 11 marca 2004 r. o "
			+ "podatku od towarów i usług, płatność za te towary lub usługi powinna zostać dokonana "
			+ "w sposób wykorzystujący \"mechanizm podzielonej płatności\".";
	
	public final static String[] HEADER_IDS =
	{
		// wybór sklepu
		"sklep",
		// wybór działu
		"dzial",
		// wybór nabywcy
		"nazwa_nabywcy",
		// pola do pobierania z DataChoosera
		"adres_nabywcy",
		"nr_oracle",
		"nip",
		"kraj",
		"siedziba",
		"nr_oracle",
		//pola edycyjne
		"data_wykonania_uslugi",
		"tytul_faktury",
		// typ faktury
		"typ_faktury",
		// kod typu faktury
		"kod_typu_fakt",
		// konto księgowe
		"konto_ksiegowe",
		// inne pola edycyjne
		"forma_platnonsci",
		"termin_platnosci", 
		"warunki_platnosci", 
		//adres do korespondencji
		"adres_korespondencyjny",
		//adres wysyłki
		"adres_wysylki",
		// rodzaj dokumentu
		"rodzaj_dokumentu",
		"nr_dokumentu_oryginalnego",
		"data_dok_korygowanego",
		"przyczyna_korekty",
		//waluta
		"waluta",
		//tytuł wyświetlany na fakturze w obcym języku
		"tytul_faktury_w_walucie",
		//kwota słownie w walucie
		"kwota_slownie_w_walucie",
		//nr zamówienia
		"nr_zamowienia",
		//Czy faktura cykliczna
		"faktura_cykliczna",
		//data generowania kolejnej faktury
		"data_generowania_kolejnej_faktury",
		//okres generowania
		"okres_generowania",
		//data ostatniej faktury
		"data_ostatniej_faktury",
		"typ_ksiegowania_pom",		
		"typ_ksiegowania",
		//wartość netto
		"suma_netto",
		//nr klienta
		"nr_klienta"
	};
	
	/**
	 * Column ids of the invoice positions table, all prefixed tab2_; unlike
	 * CORRECTING_POSITIONS_TABLE_IDS it also has the EAN and customs-code columns.
	 */
	public final static String[] POSITIONS_TABLE_IDS = {
		//pozycja
		"tab2_opis_pozycji",
		//ilosc
		"tab2_ilosc",
		//jm
		"tab2_jm",
		//cena_netto
		"tab2_cena_netto",
		//wartosc_netto
		"tab2_wartosc_netto",
		//kod vat
		"tab2_kod_vat",
		//stawka vat
		"tab2_stawka_vat",
		//wartosc vat
		"tab2_kwota_vat",
		//wartosc brutto
		"tab2_wartosc_brutto",	
		//kod ean
		"tab2_ean",
		//ard
		"tab2_nr_artykulu",
		//kod celny
		"tab2_kod_celny",
		//kraj_pochodzenia
		"tab2_kraj_pochodzenia"
	};
	
	/**
	 * Column ids of the tab1_ correcting-positions table, with the same layout as
	 * POSITIONS_TABLE_IDS minus the EAN and customs-code columns.
	 */
	public final static String[] CORRECTING_POSITIONS_TABLE_IDS = {
		//pozycja
		"tab1_opis_pozycji",
		//ilosc
		"tab1_ilosc",
		//jm
		"tab1_jm",
		//cena_netto
		"tab1_cena_netto",
		//wartosc_netto
		"tab1_wartosc_netto",
		//kod vat
		"tab1_kod_vat",
		//stawka vat
		"tab1_stawka_vat",
		//wartosc vat
		"tab1_kwota_vat",
		//kwota brutto
		"tab1_wartosc_brutto",	
		//ard
		"tab1_nr_artykulu",
		//kraj_pochodzenia
		"tab1_kraj_pochodzenia"		
	};
	/**
	 * Column ids of the GTU table: the gtu code and the procedura_jpk value.
	 */
	public final static String[] GTU_TABLE_IDS = {
		//GTU
		"gtu",
		//JPK_procedure
		"procedura_jpk"	
	};
	
	/**
	 * Returns true when the named query yields at least one row for the given user, role and
	 * store, so the query itself must express the role check. sSklep must not be null, because
	 * indexOf is called on it before anything else.
	 */
	public static boolean hasUserRole(String sUser, String sRole, 
									  String sSklep, String queryname)
	{
		/**
		 * Sklep może być zapisany w postaci PREFIX - Kategoria,
		 * do zapytania przekazywana jest druga część.
		 */
		if (sSklep.indexOf(" - ") > 0)
		{
			// Keeps only the segment after the first " - ", so "12 - Kategoria" becomes
			// "Kategoria", and "A - B - C" becomes "B".
			String[] tmp = sSklep.split(" - ");
			sSklep = tmp[1];
		}
		
		// The query is chosen by name through the NameForQuery custom key, and the criteria map
		// supplies the user, role and sklep parameters.
		DataChooser dc = new ExecuteQueryDataChooser();

		log.debug("NameForQuery: " + queryname);

		log.debug("sUser: " + sUser);
		log.debug("sRole: " + sRole);

		List<Map<String, String>> listOfResults = null;
		Map<String, String> customKeys = new HashMap<String, String>();
		customKeys.put("NameForQuery", queryname);

		Map<String, String> criteria = new HashMap<String, String>();
		criteria.put("user", sUser);
		criteria.put("role", sRole);
		criteria.put("sklep", sSklep);

		listOfResults = dc.getDataChooserResult(0, 50, sRole, "DESC",
				criteria, customKeys);

		// Only the row count matters; the row contents are never read.
		if (listOfResults.size() > 0)
			return true;
		else
			return false;

	}

	/**
	 * Follows the same pattern as hasUserRole but uses only the user as criterion, returning true
	 * when the named query gives any row for that user. The user value also takes the place where
	 * hasUserRole passes the role.
	 */
	public static boolean userPositionSymbol(String sUser, String queryname)
	{

		DataChooser dc = new ExecuteQueryDataChooser();

		log.debug("NameForQuery: " + queryname);

		log.debug("sUser: " + sUser);

		List<Map<String, String>> listOfResults = null;
		Map<String, String> customKeys = new HashMap<String, String>();
		customKeys.put("NameForQuery", queryname);

		Map<String, String> criteria = new HashMap<String, String>();
		criteria.put("user", sUser);

		listOfResults = dc.getDataChooserResult(0, 50, sUser, "DESC",
				criteria, customKeys);
		log.debug("Ilosc wynikow: " + listOfResults.toString());
		if (listOfResults.size() > 0)
			return true;
		else
			return false;

	}
	
	/**
	 * Runs the named query for one store and joins the sUserColumn value of every row with
	 * semicolons, so rows with user jan and user ewa give "jan;ewa". When there are no rows it
	 * logs a warning and returns "", with no fallback.
	 */
	public static String getQueryResultForStore(String sQueryName, String sUserColumn, String sSklep)
	{
		String sListaOsob = "";
		
		// Sklep w postaci PREFIX - nazwa: do zapytania przekazywana jest pierwsza część.
		if (sSklep.indexOf('-') > 0)
		{
			// The split keeps the part before " - ", so "12 - Sklep" gives "12". A hyphen without
			// surrounding spaces passes the check but splits into a single piece, which leaves the
			// value unchanged.
			String[] tmp = sSklep.split(" - ");
			sSklep = tmp[0];
		}
		
		DataChooser dc = new ExecuteQueryDataChooser();
		
		Map<String, String> customKeys = new HashMap<String, String>();
		customKeys.put("NameForQuery",
					   sQueryName);
				
		Map<String, String> criteria = new HashMap<String, String>();
		criteria.put("sklep", sSklep);
		
		List<Map<String, String>> result = dc.getDataChooserResult(0, 50,
				sUserColumn, "DESC", criteria, customKeys);
		
		for (Map<String, String> oneRes : result)
		{
			String sUser = oneRes.get(sUserColumn);
			sListaOsob += sUser + ";";
		}	
		
		// Drops the separator appended after the last user.
		if (sListaOsob.length() > 0)
			sListaOsob = sListaOsob.substring(0, sListaOsob.length() - 1);
		
		if (sListaOsob.compareTo("") == 0)
			log.warn("Błąd! Brak wynikow dla zapytania " + sQueryName + " dla sklepu " + sSklep);
		
		return sListaOsob;
	}
	
	/**
	 * Works like getQueryResultForStore but filters on typ_ksiegowania. An empty join result is
	 * replaced by "admin", so the returned text is never empty.
	 */
	public static String getQueryResultForTypeOfModule(String sQueryName, String sUserColumn, String sType)
	{
		String sListaOsob = "";
		
		if (sType.indexOf('-') > 0)
		{
			// Keeps the part before " - ", so "AP - Dostawcy" becomes "AP".
			String[] tmp = sType.split(" - ");
			sType = tmp[0];
		}
		
		DataChooser dc = new ExecuteQueryDataChooser();
		
		Map<String, String> customKeys = new HashMap<String, String>();
		customKeys.put("NameForQuery",
					   sQueryName);
				
		Map<String, String> criteria = new HashMap<String, String>();
		criteria.put("typ_ksiegowania", sType);
		
		List<Map<String, String>> result = dc.getDataChooserResult(0, 50,
				sUserColumn, "DESC", criteria, customKeys);
		
		for (Map<String, String> oneRes : result)
		{
			String sUser = oneRes.get(sUserColumn);
			sListaOsob += sUser + ";";
		}	
		
		if (sListaOsob.length() > 0)
			sListaOsob = sListaOsob.substring(0, sListaOsob.length() - 1);
		
		if (sListaOsob.compareTo("") == 0)
		{
			log.warn("Błąd! Brak wynikow dla zapytania " + sQueryName + " dla typ_ksiegowania " + sType);
			// Fallback value that guarantees a non-empty result even when the query returns no
			// rows.
			sListaOsob = "admin";
		}
		
		return sListaOsob;
	}

	public static String getAccountantForStore(String sSklep)
	{
		// Semicolon-joined user column of fs_accountant_for_store for the store; this may be "".
		return getQueryResultForStore("fs_accountant_for_store", "user", sSklep);
	}
	
	public static String getAccountantForTypeOfModule(String sType)
	{
		// Semicolon-joined user column of fs_accountant_for_module for the booking type, with
		// admin as the fallback.
		return getQueryResultForTypeOfModule("fs_accountant_for_module", "user", sType);
	}
	
	public static String convertDateToString(Date date, String format)
	{
		String sDate = "";
		// A new SimpleDateFormat is built on each call, so concurrent callers never share one
		// instance, which matters because the class is not thread-safe. A null date throws.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		sDate = dateFormat.format(date);

		return sDate; 
	}
	
	public static String getDocumentNumber(String moduleType, String documenType)
	{
		StringBuilder documentNumber = new StringBuilder();
		return documentNumber.toString();
	}

	/**
	 * Runs raw SQL on the data source java:comp/env/PlusWorkflowResource and returns each row as a
	 * map from column name to value text, with SQL NULL turned into "". Lookup and query errors
	 * are logged, not thrown, so a failure gives an empty or partial list that callers cannot tell
	 * apart from a short result. Values embedded in the query must already have their quotes
	 * escaped.
	 */
	public static List<Map<String,String>> executeInternalQuery(String query)
	{
		Connection conn = null;
		Statement stat = null;
		ResultSet rs = null;

		List<Map<String,String>> results = new ArrayList<Map<String,String>>();

		try 
		{   
			log.trace("************* connecting... ***************");
			// A fresh InitialContext and connection are used on each call, and the connection is
			// closed before returning, so nothing is held between calls.
			InitialContext initialContext = new InitialContext();
			DataSource dataSource = 
					(DataSource) initialContext.lookup("java:comp/env/PlusWorkflowResource");
			conn = dataSource.getConnection();
			log.trace("************* connected ***************");        
		} 
		catch (Exception e) 
		{
			log.error(e.getMessage(), e);
		}

		try
		{
			if(conn!=null)
			{
				DatabaseMetaData metaData=conn.getMetaData();
                
                // Requests dirty reads when the driver supports them, so reads do not wait on
                // locks held by open transactions, at the cost of possibly seeing uncommitted
                // rows.
                if (metaData.supportsTransactionIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED))
                    conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

				log.debug("Query: " + query);
				log.trace("************* executing query... ***************");

				stat = conn.createStatement();
				// The text runs exactly as passed in; getMonthsForPeriod and getDocsNotFromFSClass
				// double single quotes in their values before building it.
				rs = stat.executeQuery(query);        
				
				ResultSetMetaData rsmd = rs.getMetaData();  
				
				int colNumber = rsmd.getColumnCount();
				
				while (rs.next()) 
				{
					Map<String,String> oneResult = new HashMap<String, String>();                     
					// JDBC columns are 1-based. Keys come from getColumnName, so two result
					// columns with the same name collapse into one entry, and the later column
					// wins.
					for (int i = 1 ; i <=  colNumber; i++) 
					{
						String name = rsmd.getColumnName(i);
						Object obj = rs.getObject(i);
						String value = "";

						if (obj != null)
							value = obj.toString();

						oneResult.put(name, value);
					}
					results.add(oneResult);				
				}
			}
		}
		catch (Exception e) 
		{
			log.error(e.getMessage(), e);
		}

		try
		{
			// Closes the result set, statement and connection in the reverse order of opening.
			if (rs != null)
				rs.close();

			if (stat != null)
				stat.close();

			if (conn != null)
				conn.close();
		}
		catch (Exception e)
		{
			log.error("Błąd podczas zamykania ResultSet/Statement/Conection.");
		}

		return results;
	}
	
	/*
	 * Nowy format opisu terminu płatności
	 * A[liczba dni zapisana cyframi]
	 */
	public static String getPaymentTermCode(String paymentCode)
	{
		// Converts the old "<days> d" form into the new "A<days>" form, so "30 d" gives "A30". Any
		// code without " d" is returned unchanged.
		StringBuilder sb = new StringBuilder();
		
		if (paymentCode.contains(" d"))//old format description ("[liczba dni zapisana cyframi] d")
		{
			log.debug("Proces z poprzednim formatem terminów platnosci: " + paymentCode);
			sb.append("A");
			sb.append(paymentCode.substring(0, paymentCode.indexOf(" ")));
		}
		else
		{
			sb.append(paymentCode);
		}
		
		return sb.toString();
	}

	public static String getPaymentDays(String paymentCode)
	{
		// Extracts the day count as text from either form: "30 d" gives "30", and "A30" gives "30"
		// by dropping the first character. An empty code throws StringIndexOutOfBoundsException.
		return (paymentCode.contains(" d")) ? paymentCode.substring(0,paymentCode.indexOf(" "))
				: paymentCode.substring(1, paymentCode.length());
	}
	
	/**
	 * Pobiera dane Intercompany na podstawie kodu firmy
	 * 
	 * @param intercompany
	 * @return [entite, kod_bu, nr_kraju, kod_firmy]
	 */
	public static Map<String, String> getIntercompanyData(String intercompany)
	{

		DataChooser dc = new ExecuteQueryDataChooser();

		String queryName = "export_intercompany";

		log.debug("NameForQuery: " + queryName);
		log.debug("Szukam danych Intercompany: " + intercompany);

		Map<String, String> customKeys = new HashMap<String, String>();
		customKeys.put("NameForQuery", queryName);

		Map<String, String> criteria = new HashMap<String, String>();
		criteria.put("kod_firmy", intercompany);

		List<Map<String, String>> listOfResults = dc.getDataChooserResult(0,
				50, null, "DESC", criteria, customKeys);

		// Only the first row of export_intercompany is copied, so the key set follows that query's
		// columns.
		Map<String, String> intercompanyData = new HashMap<String, String>();

		if ((listOfResults != null) && (listOfResults.size() > 0))
			intercompanyData.putAll(listOfResults.get(0));

		// With no match, the four documented keys are set to "", so callers can read them without
		// null checks.
		if (intercompanyData.isEmpty())
		{
			intercompanyData.put("entite", "");
			intercompanyData.put("kod_firmy", "");
			intercompanyData.put("nr_kraju", "");
			intercompanyData.put("kod_bu", "");
		}

		return intercompanyData;
	}

	/**
	 * Pobiera dane EAN-u
	 * 
	 * @param ean	numer ean
	 * @return pierwszy wynik zapytania fs_ean_data lub pusta mapa
	 */
	public static Map<String, String> getEanData(String ean)
	{
		DataChooser dc = new ExecuteQueryDataChooser();

		String queryName = "fs_ean_data";

		log.debug("NameForQuery: " + queryName);
		log.debug("Szukam danych fs_ean_data: " + ean);

		Map<String, String> customKeys = new HashMap<String, String>();
		customKeys.put("NameForQuery", queryName);

		Map<String, String> criteria = new HashMap<String, String>();
		criteria.put("ean", ean);

		Map<String, String> oneResult = new HashMap<String, String>();
		List<Map<String, String>> results = dc.getDataChooserResult(0, 50, null, "DESC", criteria, customKeys);
		// Only the first row is kept; with no match the map stays empty and get returns null for
		// every key.
		if (results != null && results.size() > 0)
			oneResult.putAll(results.get(0));

		return oneResult;
	}

	/**
	 * Pobiera dane kraju na podstawie jego numeru oracle'owego
	 * 
	 * @param countryNumber
	 * @return nazwa kraju lub pusty tekst
	 */
	public static String getCountryByNumber(String countryNumber)
	{
		DataChooser dc = new ExecuteQueryDataChooser();

		String queryName = "fs_country_by_number";

		log.debug("NameForQuery: " + queryName);
		log.debug("Szukam danych fs_country_by_number: " + countryNumber);

		Map<String, String> customKeys = new HashMap<String, String>();
		customKeys.put("NameForQuery", queryName);

		Map<String, String> criteria = new HashMap<String, String>();
		criteria.put("number", countryNumber);

		List<Map<String, String>> results = dc.getDataChooserResult(0, 50, null, "DESC", criteria, customKeys);
		
		StringBuilder country = new StringBuilder();

		// Only the country column of the first row is used; with no rows the result is "".
		if (results != null && results.size() > 0)
			country.append(results.get(0).get("country"));

		return country.toString();
	}
	
	/**
	 * Pobiera liczbę miesięcy na pdstawie okresu
	 * 
	 * @return liczba
	 */
	public static int getMonthsForPeriod(String period)
	{
		// Reads the month count of a period from pm_custom_fs_periods. It returns 0 when no row
		// matches, the query fails, or the value cannot be converted.
		log.debug("Pobieram liczbe miesiecy dla okresu: " + period);
		
		int numberOfMonths = 0;
		StringBuilder sbQuery = new StringBuilder();
		
		sbQuery.append("select months from pm_custom_fs_periods where period = '");
		// Quotes are doubled before the value is embedded. A null period is appended as the text
		// null, so it only matches a period literally named null.
		sbQuery.append(period == null ? null : period.replace("'", "''"));
		sbQuery.append("'");

		List<Map<String, String>> results = executeInternalQuery(sbQuery.toString());
		if (results != null && results.size() > 0)
		{
			try
			{
				// Conversion errors are logged and leave the count at 0.
				numberOfMonths = Functions.changeStringToInteger(results.get(0).get("months"));
			}
			catch (Exception e)
			{
				log.error("Nie udalo sie ustalic liczby miesiecy: " + e.getMessage(), e);
			}
		}
		return numberOfMonths;
	}
	
	public static String addMonthsToDate(Date dateToChange, String dateFormat, int numberOfMonths)
	{

		log.debug("dateToChange" + dateToChange);
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateToChange);
		// Calendar.add clamps to the last day of a shorter month, so day 31 plus one month lands
		// on the last day of the next month if that month is shorter. A negative count subtracts
		// months.
		cal.add(Calendar.MONTH, numberOfMonths);
		dateToChange = cal.getTime();

		String nextDate = "";
		// The shifted date is formatted with dateFormat through Functions.getDate.
		nextDate = Functions.getDate(dateToChange, dateFormat);
		
		log.debug("Data po zmianie" + nextDate);

		return nextDate;
	}
	
	public static String addDaysToDate(String dateToChange, String dateFormat, int numberOfDays, String nextDateFormat)
	{

		// The text is parsed with dateFormat, while the result is formatted with nextDateFormat,
		// so the two may differ.
		Date oDate = Functions.convertStringToDate(dateToChange, dateFormat);
		String nextDate = dateToChange;
		log.debug("oDate" + oDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(oDate);

		// Adding to DAY_OF_MONTH rolls into the next month or year as needed, and a negative
		// numberOfDays goes back in time.
		cal.add(Calendar.DAY_OF_MONTH, numberOfDays);

		oDate = cal.getTime();
		nextDate = Functions.getDate(oDate, nextDateFormat);
		
		log.debug("Data po zmianie" + nextDate);

		return nextDate;
	}
	
	public static String getShopNameFromOU(String sOU)
	{
		String sResult = "";
		
		// Treats the last three characters as the department and the rest as the shop, so
		// "1234XYZ" gives "1234". Values shorter than 7 characters give "", and a null value
		// throws.
		if (sOU.length() >= 7)
			sResult = sOU.substring(0, sOU.length() - 3);
		
		return sResult;
	}

	public static String insertValuesIfNotNull(String left, String right)
	{
		String sResult = "";

		// Joins the two values as "left - right", the same " - " form that the lookup helpers
		// split apart, so ("12", "A") gives "12 - A". If either value is null or empty the result
		// is "".
		if ((left != null) && (right != null) && (left.compareTo("") != 0)
			&& (right.compareTo("") != 0))
		{
			StringBuffer sb = new StringBuffer();
			sb.append(left);
			sb.append(" - ");
			sb.append(right);
			sResult = sb.toString();
		}

		return sResult;
	}
	
	public static String getDepartmentFromOU(String sOU)
	{
		String sResult = "";
		
		// Returns the last three characters, the counterpart of getShopNameFromOU, so "1234XYZ"
		// gives "XYZ". Values shorter than 7 characters give "".
		if (sOU.length() >= 7)
			sResult = sOU.substring(sOU.length() - 3, sOU.length());
		
		return sResult;
	}
		
	public static String getDefaultBankAccount()
	{
		String bankAccount = "";

		try
		{			
			List<Map<String, String>> records = null;
			Map<String, String> criteria = new HashMap<String, String>();
			Map<String, String> customKeys = new HashMap<String, String>();
			customKeys.put("NameForQuery",
					"fs_default_bank_account");
			DataChooser dc = new ExecuteQueryDataChooser();
			// Takes konto_bankowe from the first row of fs_default_bank_account. No rows, or an
			// exception (which is logged), leave the result at "". A row that lacks the column
			// yields null.
			records = dc.getDataChooserResult(0, 1000, null, "ASC", criteria, customKeys);

			if (records != null && !records.isEmpty())
				bankAccount = records.get(0).get("konto_bankowe");
			else
				log.warn("W bazie brak domyślnego konta bankowego");
		}
		catch (Exception e)
		{
			log.error("Nie udało się pobrac domyślnego konta bankowego" + e.getMessage(), e);
		}
		
		return bankAccount;
	}
	
	public static Map<String, String> getContractorDataByKey(String sNip, String sSiteCode, String sOracleNo)
	{
		// Looks up one contractor by NIP, compared upper-cased, within four customer classes, and
		// narrows the search by site_code and oracle_no when those are not blank. Only a unique
		// match is used; zero or several rows return an empty map. sNip must not be null.
		Map<String, String> contractor = new HashMap<String, String>();
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		
		// Several aliases match HEADER_IDS entries, such as nazwa_nabywcy, nr_oracle, siedziba,
		// kraj, nip and nr_klienta, so the row can fill the header form directly. Every embedded
		// value is upper-cased and has its quotes doubled.
		String query = "select name as nazwa_nabywcy, oracle_no as nr_oracle, site_code as siedziba, address1, address2, address3, address4, zip, city, country as kraj, nip, customer_no as nr_klienta, "
				+ "email as adres_mailowy_nabywcy, payment_terms as termin_platnosci from pm_custom_contractors where"
				+ " upper(nip) = '" + sNip.toUpperCase().replace("'", "''") + "' and upper(customer_class) in ('XXLMPL_DOSTAWCY', 'XXLMPL_FAKTUROWANIE ROZNE','XXLMPL_GRUPA MULLIEZ', 'XXLMPL_INTERCO')";
		
		if (StringUtils.isNotBlank(sSiteCode))
			query += " and upper(site_code) = '" + sSiteCode.toUpperCase().replace("'", "''") + "'";
		if (StringUtils.isNotBlank(sOracleNo))
			query += " and upper(oracle_no) = '" + sOracleNo.toUpperCase().replace("'", "''") + "'";
		
		log.debug("Query: " + query);
		try
		{
			SQLBuilder builder = new SQLBuilder();
		    builder.setQuery(query);
			List<Map<String, Object>> finder_results = finder.find(builder);
			if (finder_results.size() > 0)
			{
				//Przerzucam wyniki z finder_results do mapy results
				for (Map<String, Object> wiersz: finder_results)
				{
					Map<String, String> oneResult = new HashMap<String, String>();
					for (String key: wiersz.keySet())
					{
						// Each value is cast to String. A non-string column value throws here,
						// before the contractor is taken, so the catch below logs it and an empty
						// map is returned.
						oneResult.put(key, (String)wiersz.get(key));
					}
					results.add(oneResult);
				}
			}

			log.debug("Liczba znalezionych nabywców: " + results.size());
			if (results.size() == 1)
			{
				contractor = results.get(0);
				String name = contractor.get("nazwa_nabywcy");
				String nip = contractor.get("nip");
				
				// The prefix and one separator character are cut from the name, so "AR XYZ" gives
				// "XYZ" with typ_ksiegowania AR.
				if (name.startsWith(AR_SYMBOL))
				{					
					contractor.put("nazwa_nabywcy", name.substring(AR_SYMBOL.length() + 1));
					contractor.put("typ_ksiegowania", AR_SYMBOL);
				}
				else if (name.startsWith(AP_SYMBOL))
				{
					contractor.put("nazwa_nabywcy", name.substring(AP_SYMBOL.length() + 1));
					contractor.put("typ_ksiegowania", AP_SYMBOL);
					
					// AP contractors only: hyphens are removed from the NIP unless it is a lone
					// "-", and a leading PL or pl is dropped, so "PL123-456" gives "123456". AR
					// NIPs are stored unchanged.
					if (nip.compareTo("-") != 0)
						nip = nip.replaceAll("-", "");
					
					if (nip.startsWith("PL") || nip.startsWith("pl"))
						nip = nip.substring(2);
				}
				
				contractor.put("nip", nip);
				
				// Builds a two-line address. The street parts are joined by single spaces with
				// blanks skipped, followed by a newline and "zip city". For example, address1
				// "Main 1", a blank address2, zip "00-001" and city "X" give "Main 1\n00-001 X".
				StringBuilder address = new StringBuilder();
				address.append(StringUtils.trimToEmpty(contractor.get("address1")));
				address.append(clientConcat(StringUtils.trimToEmpty(contractor.get("address2"))));
				address.append(clientConcat(StringUtils.trimToEmpty(contractor.get("address3"))));
				address.append(clientConcat(StringUtils.trimToEmpty(contractor.get("address4"))));
				address.append("\n");
				address.append(StringUtils.trimToEmpty(contractor.get("zip")));
				address.append(clientConcat(StringUtils.trimToEmpty(contractor.get("city"))));
				// The raw address parts are removed, so only the combined adres_nabywcy and
				// adres_wysylki remain.
				contractor.remove("address1");
				contractor.remove("address2");
				contractor.remove("address3");
				contractor.remove("address4");
				contractor.remove("zip");
				contractor.remove("city");
				contractor.put("adres_nabywcy", address.toString());
				contractor.put("adres_wysylki", address.toString());
			}			
		}
		catch (Exception e)
		{
			log.error("WYstąpił błąd podczas wyszukwiania nabywcy: " + e.getMessage(), e);
		}
		
		return contractor;
		
	}
	
	public static String clientConcat(String text)	
	{
		// Prefixes one space to non-blank text and turns blank or null into "", so optional parts
		// can be appended without doubled spaces.
		if (StringUtils.isNotBlank(text))
			text = " " + text;
		else
			text = "";
		return text;
	}

	public static String getDateFormat(String data)
	{
		// Tries each pattern with lenient parsing off and returns the first that parses, or null
		// if none does; a null input also gives null, because parse throws and the exception is
		// caught. The MMMM patterns expect full month names in the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat();
		String[] formats = { "dd-MM-yyyy", "dd-MMMM-yyyy", "dd.MM.yyyy","dd.MM.yy", "dd/MM/yyyy", "yyyy-MM-dd",
				"yyyy-MMMM-dd", "yyyy.MM.dd","yy.MM.dd", "yyyy/MM/dd"};
		for (String format : formats)
		{
			sdf.applyPattern(format);
			sdf.setLenient(false);
			try
			{
				sdf.parse(data);
				// rok dwucyfrowy nie jest czytany wzorcem z rokiem czterocyfrowym
				if (!format.contains("yyyy") || data.matches(".*\\d{4}.*"))
					return format;
			}
			catch (Exception ex)
			{
				// format nie pasuje, sprawdzany jest kolejny
			}
		}
		return null;
	}

	public static String changeDateFormatToSystemFormat(String sDate)
	{
		// Any date that getDateFormat recognises becomes yyyy-MM-dd; unrecognised text is returned
		// unchanged.
		return changeDateFormat(sDate, "yyyy-MM-dd");
	}

	public static String changeDateFormat(String sDate, String newFormat)
	{
		// Detects the input's pattern, parses the text and reformats it. If detection or parsing
		// fails, the input comes back unchanged, so dd.MM.yyyy text becomes yyyy-MM-dd, while
		// unknown text stays as it is.
		String format = getDateFormat(sDate);
		String sDateToSet = sDate;
		if (format != null && !format.isEmpty())
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			Date date = null;
			try
			{
				date = dateFormat.parse(sDate);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}

			SimpleDateFormat dateFormatToSet = new SimpleDateFormat(newFormat);

			if (date != null)
			{
				sDateToSet = dateFormatToSet.format(date);
			}
		}

		return sDateToSet;
	}
	
	public static String getDescriptionForExport(Map<String, Object> map)
	{
		StringBuilder sbDescription = new StringBuilder();
		sbDescription.append(removeCharactersOnStart("0", map.get("nr_protokolu").toString()));
		sbDescription.append(" ");
		sbDescription.append("[");
		sbDescription.append(map.get("nr_dokumentu").toString());
		sbDescription.append("]");
		sbDescription.append(map.get("nazwa_nabywcy").toString());
		
		String description = ExportMethods.removeSpaces(sbDescription.toString());
		// The result is cut to at most 50 characters after removeSpaces.
		if (description.length() > 50)
			description = description.substring(0, 50);
		return description;
	}
	
	public static String getPaymentDate(String sInvoiceDate, String sPaymentTerm, String sPaymentCondition)
	{
		int daysToAdd = 0;
		// Accepts the payment term in either form, so "A14" or "14 d" adds 14 days to an invoice
		// date given as yyyy-MM-dd.
		daysToAdd = Functions.changeStringToInteger(getPaymentDays(sPaymentTerm));
    	String dateFormat = "yyyy-MM-dd";
    	String date = FSTools.addDaysToDate(sInvoiceDate, dateFormat, daysToAdd, dateFormat);
    	
    	return date;
	}
	
// stawka vat z procentem
	public static String getVatRate(String code)
	{
		double dVatRate = 0;
		try
		{
			// A "%" is appended only when the code parses as a number, so "23" gives "23%" while
			// "zw" stays "zw".
			dVatRate = Double.valueOf(code);
			code = code.concat("%");
		}
		catch (Exception e)
		{
			log.debug("Stawka nieliczbowa. Nie dodaje znaku %");
		}
		
		return code;
	}
	
//	stawka vat z procentem
	public static String changeVatRateFormat(String inVatRates)
	{
		// Applies getVatRate to each semicolon-separated entry, so "23;zw;8" gives "23%;zw;8%".
		// Blank or null input is returned as it is.
		if (StringUtils.isNotBlank(inVatRates))
		{
			String[] vatRates = inVatRates.split(";");
			inVatRates = "";
			for (String vatRate : vatRates)
			{
				inVatRates += getVatRate(vatRate) + ";";
			}
			inVatRates = inVatRates.substring(0, inVatRates.length() - 1);
		}

		return inVatRates;
	}
	
	private static String removeCharactersOnStart(String charachters, String text)
	{
		// Each pass drops one character, because indexOf is 0 while the text starts with the
		// value, so this fits single-character values such as "0": "0042" gives "42". The counter
		// caps the passes at the original length, and "000" ends as "".
		int lengthOfText = text.length();
		int i = 0;
		
		while (i < lengthOfText && text.startsWith(charachters))
		{
			text = text.substring(text.indexOf(charachters)+1);
			i++;
		}

		return text;
	}
	
	public static String changeVatCodeToOracleCode(String vatCodes)
	{
		// Maps each semicolon-separated VAT code to kod_oracle through pm_custom_vat_fs, reading
		// the table on every call. When kod_vat repeats, the later row wins.
		String oracleVatCodes = "";
		log.debug("Pobieram kody vat wysylane do oracle");
		String query = "select kod_vat, kod_oracle from pm_custom_vat_fs";
		Map<String, String> mapOfCodes = new HashMap<String, String>();
		List<Map<String, String>> results = executeInternalQuery(query);
		if (results != null && results.size() > 0)
		{
			for (Map<String, String> oneResult : results)
			{
				mapOfCodes.put(oneResult.get("kod_vat"), oneResult.get("kod_oracle"));
			}
		}
		
		List<String> oracleCodes = new ArrayList<String>();
		// The -1 limit keeps empty entries, so the output has exactly as many entries as the
		// input. Unknown or empty codes become "", so "23;;X" with X unknown gives "<code for
		// 23>;;".
		for (String vatCode : vatCodes.split(";", -1))
			oracleCodes.add(StringUtils.defaultString(mapOfCodes.get(vatCode)));
		oracleVatCodes = StringUtils.join(oracleCodes, ";");
		
		return oracleVatCodes;
	}
	
	/**
	 * Pobiera mapę wartości kodów vat wysyłanych do Oraclea
	 * W mapie klucz to kod systemu, wartość to kod Oracla
	 */
	public static Map<String, String> getMapOfVatCodes()
	{
		// Returns the same kod_vat to kod_oracle map that changeVatCodeToOracleCode builds, so a
		// caller converting many codes can read the table once. A failed query gives an empty map.
		log.debug("Pobieram kody vat wysylane do oracle");
		String query = "select kod_vat, kod_oracle from pm_custom_vat_fs";
		Map<String, String> mapOfCodes = new HashMap<String, String>();
		List<Map<String, String>> results = executeInternalQuery(query);
		if (results != null && results.size() > 0)
		{
			for (Map<String, String> oneResult : results)
			{
				mapOfCodes.put(oneResult.get("kod_vat"), oneResult.get("kod_oracle"));
			}
		}
		return mapOfCodes;
		
	}
	
	/**
	 * Pobiera kolejną wartość sekwencji seq_[sValue] i dopełnia ją zerami
	 * z przodu do podanej długości
	 */
	public static String generateNextValue(String sValue, int iPosNr)
	{
		String sResult = "";
		// Hyphens become underscores in the sequence name; the sequence is created with arguments
		// 1, 1 if it does not exist yet.
		sValue = sValue.replace("-", "_");
		String seqName = "seq_" + sValue; 
		long lNr = 0;
		
		SequenceService sequenceService = ServiceFactory.getSequenceService();
		if (!sequenceService.sequenceExist(seqName))
		{
			sequenceService.createSequence(seqName, 1, 1);
		}
		
		
		lNr = sequenceService.getNextSequenceValue(seqName);

		// Left-pads the number with zeros to iPosNr digits. With iPosNr 4, nr starts at 1000, so 7
		// is compared with 1000, 100 and 10 and gains three zeros, giving "0007", while 12345
		// stays "12345". An iPosNr of 0 or less makes nr 0, so no zeros are added.
		if (lNr >= 0)
		{
			boolean check = true;
			iPosNr = iPosNr - 1;
			int nr = 0;
			if (iPosNr >= 0)
				nr = (int) Math.pow(10, iPosNr);

			while (check)
			{
				if (lNr < nr)
				{
					sResult = sResult + "0";
					nr = nr / 10;
				}
				else
					check = false;
			}
		}

		sResult = sResult + lNr;

		return sResult;
	}
	
	public static String getDocsNotFromFSClass(String docIds)
	{
		StringBuilder sbQuery = null;
		StringBuilder sb = new StringBuilder();
		try
		{
			sbQuery = new StringBuilder();
			// The left outer join leaves fileid NULL for files that have no row in pm_idx00026,
			// and executeInternalQuery turns that NULL into "".
			sbQuery.append("SELECT pmidx.fileid as fileid , pf.id as fileidtocopy FROM pm_files pf LEFT OUTER JOIN pm_idx00026 pmidx ON (pf.id = pmidx.fileid) WHERE pf.id in(");
			String[] ids = docIds.split(",");
			for (int i = 0; i < ids.length; i++)
			{
				if (i > 0)
					sbQuery.append(",");
				sbQuery.append("'");
				// Each id is trimmed and has its quotes doubled before being embedded.
				sbQuery.append(ids[i].trim().replace("'", "''"));
				sbQuery.append("'");
			}
			sbQuery.append(")");

			log.debug("Query: " + sbQuery.toString());

			List<Map<String,String>> results = executeInternalQuery(sbQuery.toString());
			
			String fileid = "";
			String fileidToCopy = "";
			for (int i = 0; i < results.size(); i++)
			{
				fileid = results.get(i).get("fileid");
				fileidToCopy = results.get(i).get("fileidtocopy");
				// Keeps only the files with no pm_idx00026 row and joins them with commas, so
				// input "1, 2" where only 2 has a row gives "1".
				if (StringUtils.isBlank(fileid) && StringUtils.isNotBlank(fileidToCopy))
				{
					if (sb.length() > 0)
						sb.append(",");
					sb.append(fileidToCopy);
				}
			}
		}
		catch (Exception e)
		{
			// Errors are logged at debug level and reset the result to "".
			log.debug("Wystąpił bład podczas sprawdzania zalacznikow: " + e.getMessage(), e);
			sb = new StringBuilder();
		}
		return sb.toString();
	}
	
	/**
	 * Metoda zaokrągla wszystkie kwoty w polu do zaokrąglenia w podanej dokładności.
	 * 
	 * @param values Podane kolumny z podanego widgetu
	 * @param accuracy dokładność zaokrąglenia
	 * @return
	 */
	public static String roundColumn(String values, int accuracy)
	{
		// Rounds each semicolon-separated amount with MathFunctions.round and joins the results
		// again. Empty entries become "0.0", and every output goes through String.valueOf of a
		// double, so whole numbers carry a ".0" suffix. Non-numeric text throws
		// NumberFormatException.
		String[] sAmount = values.split(";");
		values = "";
		for (String amount : sAmount)
		{
			double tmp = 0.0;
			if (amount.compareToIgnoreCase("") != 0)
				tmp = MathFunctions.round(Double.valueOf(amount),accuracy);
			values += String.valueOf(tmp) + ";";
		}
		values = values.substring(0, values.length() - 1);
		return values;
	}

	public static String completeZero(String textToComplete, int lenght)
	{
		String result = "";
		// Left-pads with zeros to the given length, so ("42", 5) gives "00042"; text that is
		// already that long or longer is returned unchanged.
		for (int l = textToComplete.length(); l < lenght; l++)
		{
			result += "0";
		}
		result += textToComplete;
		
		return result;
	}

	/** Generuje opis terminu płatności jako liczbę dni
	 * @param sPaymentCode
	 * @return 1 dzień lub X dni
	 */
	public static String getPaymentTermsForDocument(String sPaymentCode)
	{
		int paymentDays = Functions.changeStringToInteger(getPaymentDays(sPaymentCode));

		// Uses the day count from getPaymentDays, so "A1" gives "1 dzień" and "30 d" gives "30
		// dni"; only exactly 1 takes the singular form.
		return (paymentDays == 1) ? String.valueOf(paymentDays) + " dzień" : String.valueOf(paymentDays) + " dni"; 
	}
}
