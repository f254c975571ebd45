/*
 * Helpers for sale invoice data held as semicolon-separated columns, one value per position: VAT
 * rates get a percent sign and amounts are rounded, position by position. Payment codes are turned
 * into a day count and a Polish day phrase, and an EAN code is looked up through the "fs_ean_data"
 * query. All members are static.
 */
package com.valdador.lm.applications.saleinvoices;

import com.talrarex.CUF.util.DataChoosers.ExecuteQueryDataChooser;
import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.cuf.math.MathFunctions;
import com.valdador.lm.ClientTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class FSTools{
	
    private static Logger log = Logger.getLogger(FSTools.class);
    
	public static final String PACKAGE_ID = "LM";
	
	public static final String FS_DOCUMENT_CLASS_NAME = "Faktury sprzedaży";
	
    public static final String TEMP_PATH = "/home/valdador/temp/";
	
	/**
	 * Fixed Polish invoice clause about the split payment mechanism.
	 */
	public static final String CLAUSE_SPLIT_PAYMENT = "W przypadku, jeśli przedmiotem transakcji, którą dokumentuje niniejsza faktura, są towary lub usługi wymienione w załączniku nr 15 do ustawy z dnia 11 marca 2004 r. o podatku od towarów i usług, płatność za te towary lub usługi powinna zostać dokonana w sposób wykorzystujący \"mechanizm podzielonej płatności\"."; 
	
	//zamienia w formacie staw vat np. z "0" na "0%" ( musi znac separator ";"
	public static String changeVatRateFormat(String inVatRates){
		// Null or blank input is returned unchanged; otherwise each rate is reformatted, so
		// "0;23;X" becomes "0%;23%;X".
		if(StringUtils.isNotBlank(inVatRates)){//jesli pusty nie dziala
    		String[] vatRates= inVatRates.split(";");
    		inVatRates = "";
    		for(String vatRate : vatRates)
    			inVatRates += FSTools.getVatRate(vatRate)+";";
    		
    		// Drops the semicolon appended after the last rate.
    		inVatRates = inVatRates.substring(0, inVatRates.length()-1);
    	}
		
		return inVatRates;
	}

	/**
	 * Each field is rounded with MathFunctions.round and the fields are rejoined with semicolons.
	 * An empty inner field, such as the first one in ";3", comes out as 0.0, and a non-numeric
	 * field makes Double.valueOf throw.
	 */
	public static String roundColumn(String values, int accuracy){
		String[] sAmount = values.split(";");
		values = "";
		for(String amount : sAmount){
			double tmp = 0;
			if(amount.compareToIgnoreCase("") != 0){
				tmp = MathFunctions.round(Double.valueOf(amount), accuracy);
			}
			values = values + String.valueOf(tmp) + ";";
		}
		//usun ostatni srednik
		values = values.substring(0, values.length() - 1);
		return values;
	}
	
	/**
	 * A parsed count of 1 gives "1 dzień"; any other count, such as 14, gives "14 dni".
	 */
	public static String getPaymentTermsForDocument(String sPaymentCode) {
		int paymentDays = ClientTools.changeStringToInteger(getPaymentDays(sPaymentCode));
		if (paymentDays == 1) {
			return String.valueOf(paymentDays) + " dzień";
		} else {
			return String.valueOf(paymentDays) + " dni";
		}
	}

	/**
	 * If the code contains " d", the text before the first space is the count, so "14 dni" gives
	 * "14". Otherwise the first character is dropped, so "T30" gives "30".
	 */
	public static String getPaymentDays(String paymentCode) {
		if (paymentCode.contains(" d")) {
			return paymentCode.substring(0, paymentCode.indexOf(" "));
		} else {
			return paymentCode.substring(1, paymentCode.length());
		}
	}

	/**
	 * "%" is appended only when the code parses as a double, so "23" becomes "23%". Non-numeric
	 * codes are logged and returned unchanged.
	 */
	public static String getVatRate(String code) {
		double dVatRate = 0.00;
		try {
			dVatRate = Double.valueOf(code);
			code = code.concat("%");
		} catch (Exception e) {
			log.debug("Stawka nieliczbowa. Nie dodaje znaku %");
		}
		return code;
	}
	
	//pobierz dane dla kodu EAN
    public static Map<String, String> getEanData(String ean){
    	
        DataChooser dc = new ExecuteQueryDataChooser();
        
        String queryName = "fs_ean_data";
        
        log.debug("NameForQuery: " + queryName);
        log.debug("Szukam danych fs_ean_data: " + ean);
        Map<String, String> customKeys = new HashMap<String, String>();
        customKeys.put("NameForQuery", queryName);
        
        Map<String, String> criteria = new HashMap<String, String>();
        criteria.put("ean", ean);
        Map<String, String> oneResult = new HashMap<String, String>();
        
        // Only the first row is copied. A null or empty result leaves the map empty, so callers
        // never get null.
        List<Map<String, String>> results = dc.getDataChooserResult(0, 50, null, "DESC", criteria, customKeys);       
        if (results != null && results.size() > 0) {
        	oneResult.putAll(results.get(0));
        }
        
        return oneResult;
    }
}
