/*
 * Helpers for a workflow process: a role check through a named query, conversion of a JSON dossier
 * into a flat map of parallel semicolon-joined columns, invoice and VAT calculation over those
 * columns, writing of process variables, record and invoice numbers built from named sequencers,
 * and database lookups of the invoice date and of a buyer. The map returned by translateDoss is
 * the ws_data that setAddictionalAmounds later reads. That second method depends on every column
 * string having its segments in the same line order. Every method except translateDoss is static
 * and shares the logger, finder and processService held in static fields.
 */
package com.valdador.plugin.lm.util.extension.P0015.ckd_pw;

import com.talrarex.CUF.util.DataChoosers.ExecuteQueryDataChooser;
import com.talrarex.CUF.util.extension.DynamicTableFunctions;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.extension.P0015.Functions;
import com.talrarex.util.extension.P0015.ckd.integrations.DossierTranslator;
import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.plugin.lm.DirectDB.copyInitData.MPK;
import com.valdador.plugin.lm.DirectDB.copyInitData.dao.MPKDao;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.hibernate.type.StandardBasicTypes;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring-managed bean: translateDoss needs the injected mpkDao, so it must be called on the
 * container's instance, while the static methods work without one.
 */
@Service
public class PWTools {
	public static Logger log = Logger.getLogger(PWTools.class);
	@Autowired
	private MPKDao mpkDao;
	/**
	 * Obtained once when the class loads and reused by every call of getInvoiceDate and
	 * getCustomerDataByNip.
	 */
	private static SQLFinder finder = FinderFactory.getSQLFinder();
	/**
	 * Shared by all calls of setProcessContextMap, which writes the context through it as well as
	 * through the Shark API.
	 */
	private static ProcessService processService = ServiceFactory.getProcessService();

	//statusy
	public static String _closed_ls = "Zamkniete-LS";
	public static String _closed = "Zamkniete";
	public static String _closed_fv = "Zamkniete-faktura";
	public static String _closed_canceled = "Zamkniete-anulowane";
	public static String _status_for_cancel = "Anulacja faktury";
	
	//nowe parametry
	public static String _lsDocClassName = "CKD - Listy sporne";
	public static String _lsFileDesc = "List sporny dla dostawcy";
	public static String _fvDocClassName = "CKD – Faktury sprzedaży";
	public static String _fvFileDesc = "Faktura sprzedaży";
	public static String _fvCorFileDesc = "Faktura korygująca";
	
	/**
	 * sSklep must not be null. When it holds " - " after its first character, only the second
	 * segment is kept, so "00123 - Store" is checked as "Store". Any row returned by the
	 * ckd_check_user_role query for user, role and shop counts as holding the role.
	 */
	public static boolean hasUserRole(String sRole, String sUser, String sSklep) {

		if(sSklep.indexOf(" - ")>0 ){
			sSklep = sSklep.split(" - ")[1];
		}
		DataChooser dc=new ExecuteQueryDataChooser();

		Map<String,String> customKeys=new HashMap<String, String>();
		customKeys.put("NameForQuery","ckd_check_user_role");

		Map<String,String> criteria=new HashMap<String, String>();
		criteria.put("user",sUser);
		criteria.put("role",sRole);
		criteria.put("sklep",sSklep);
		List<Map<String, String>> result=dc.getDataChooserResult(0, 50, sRole, "DESC", criteria, customKeys);
		if(result.size() > 0) {
			return true;
		}
		return false;
	}
	
	/*
	 * pobiera na podstawie odpowiedzi ws IPAO dane do mapy zmiennych
	 */
	public  Map<String, Object> translateDoss(JSONObject doss) throws Exception {
		// Reads a dossier with a "rec" object (header records) and an optional "linie_rec" object
		// (orders mapped to lines). It returns plain values for the header fields and one
		// semicolon-joined string per line column. If "rec" is absent, getJSONObject throws; the
		// exception is logged and rethrown.
		Map<String, Object> result = new HashMap<String, Object>();
		
		try{

			// naglowek
			log.debug("translateDoss - naglowek zwrotu ");
			JSONObject recs = doss.getJSONObject("rec");
			Iterator<String> it = recs.keys();
			JSONObject rec;
			String current_line;
			// Only the key the iterator yields first is read, so with several header records the
			// one used depends on the JSONObject's key order.
			if (it.hasNext()) {
				//brany jest tylko pierwszy rekord naglowka
				rec = recs.getJSONObject(it.next());

				//nr bonu moze wystapic jako integer value
				Object numrecmagObject = rec.opt("numrecmag");
				String numrecmagString = "";
				// Integer and String are handled. If the key is missing, opt returns null and the
				// trim below throws. Any other type fails the String cast.
				if(numrecmagObject instanceof Integer) {
					numrecmagString = String.valueOf((Integer) numrecmagObject);
				}else{
					numrecmagString = (String) numrecmagObject;
				}
				
				log.debug("translateDoss - nr bonu wyscia: " + numrecmagString);
				result.put("nr_bonu_wyjsciazamowienia", rec.getString("numcde").trim());
				result.put("nr_odbioru", numrecmagString.trim());
				//zamiana daty na format yyyy-MM-dd
				result.put("data_zamowienia", Functions.getDate(DossierTranslator.changeStringToDate(rec.getString("datcde")), "yyyy-MM-dd"));
				result.put("nr_dostawcy_ipao", rec.getString("codfou").trim());
				result.put("dostawca", rec.getString("nomfou28"));
				if (rec.has("waluta")){
					result.put("waluta", rec.getString("waluta"));
				}
				if (rec.has("dzial")){
					// The department code is replaced by "mpk - opis" from the MPK lookup. If no
					// MPK is found, the raw code is kept.
					String sDzialNo = rec.getString("dzial");
					MPK tmp_mpk = mpkDao.getMPKByNrCkd(sDzialNo);
					String sDzial = "";
					if (tmp_mpk == null) {
						sDzial = sDzialNo;
					} else {
						sDzial = tmp_mpk.getMpk() + " - " + tmp_mpk.getOpis();
					}
					result.put("dzial", sDzial);
				}
				//zamiana daty na format yyyy-MM-dd
				result.put("data_waloryzacji", Functions.getDate(DossierTranslator.changeStringToDate(rec.getString("datvalrec")), "yyyy-MM-dd"));
			}

			// linie zwrotu
			log.debug("translateDoss - linie zwrotu ");
			JSONObject ordersLinesJSON = null;
			String sOrder_no;
			// Each entry under linie_rec is keyed by order number and holds an object of lines
			// keyed by line number. Entries that are not objects are skipped.
			if (doss.optJSONObject("linie_rec") != null) {
				ordersLinesJSON = doss.getJSONObject("linie_rec");
				Iterator<String> it_zam = ordersLinesJSON.keys();
				JSONObject lineJSON;
				// Runs across all orders, so the first line is 1 and numbering continues from one
				// order into the next.
				int lp = 0;
				while (it_zam.hasNext()) {
					sOrder_no = it_zam.next();
					JSONObject orderJSON;
					if (ordersLinesJSON.optJSONObject(sOrder_no) != null) {
						orderJSON = ordersLinesJSON.getJSONObject(sOrder_no);
						Iterator<String> itLines = orderJSON.keys();
						while (itLines.hasNext()) {
							lp++;
							current_line = itLines.next();
							lineJSON = orderJSON.getJSONObject(current_line);
							if (result.containsKey("id_linii")) {
								result.put("id_linii", result.get("id_linii") + ";" + sOrder_no + "_" + current_line);
								result.put("lp", result.get("lp") + ";" + String.valueOf(lp));
								result.put("referencja_lm", result.get("referencja_lm") + ";" + lineJSON.getString("numart").trim());
								result.put("opis", result.get("opis") + ";" + lineJSON.getString("desart").trim());
								result.put("ilosc_wz", result.get("ilosc_wz") + ";" + String.valueOf(lineJSON.getDouble("qteartvalo")));
								result.put("uszkodzenia", result.get("uszkodzenia") + ";" + String.valueOf(lineJSON.getDouble("qteartcasse")));
								double ilosc_zwalo = lineJSON.getDouble("qteartref");
								result.put("ilosc_zwalo", result.get("ilosc_zwalo") + ";" + String.valueOf(ilosc_zwalo));
								double cena_z_zamowienia = Functions.RoundValue(lineJSON.getDouble("priachrec"), 2);
								result.put("cena_z_zamowienia", result.get("cena_z_zamowienia") + ";" + String.valueOf(cena_z_zamowienia));
								// The value uses the already rounded price. For example, quantity
								// 3 at price 12.5 gives 37.5.
								double wartosc_walo = Functions.RoundValue(ilosc_zwalo * cena_z_zamowienia, 2);
								result.put("wartosc_waloryzacji", result.get("wartosc_waloryzacji") + ";" + wartosc_walo);
								result.put("stawka_vat", result.get("stawka_vat") + ";" + lineJSON.getString("vat").trim());
							}else{
								result.put("id_linii", sOrder_no + "_" + current_line);
								result.put("lp", String.valueOf(lp));
								result.put("referencja_lm", lineJSON.getString("numart").trim());
								result.put("opis", lineJSON.getString("desart").trim());
								result.put("ilosc_wz", String.valueOf(lineJSON.getDouble("qteartvalo")));
								result.put("uszkodzenia", String.valueOf(lineJSON.getDouble("qteartcasse")));
								double ilosc_zwalo = lineJSON.getDouble("qteartref");
								result.put("ilosc_zwalo", String.valueOf(ilosc_zwalo));
								double cena_z_zamowienia = Functions.RoundValue(lineJSON.getDouble("priachrec"), 2);
								result.put("cena_z_zamowienia", String.valueOf(cena_z_zamowienia));
								double wartosc_walo = Functions.RoundValue(ilosc_zwalo * cena_z_zamowienia, 2);
								result.put("wartosc_waloryzacji", String.valueOf(wartosc_walo));
								result.put("stawka_vat", lineJSON.getString("vat").trim());
							}
							
						}
					}
				}
			}else{
				// Without linie_rec, every column is an empty string, and setAddictionalAmounds
				// then skips its per-line work. If linie_rec exists but yields no line objects,
				// none of these keys is set.
				result.put("id_linii", "");
				result.put("lp", "");
				result.put("referencja_lm", "");
				result.put("opis", "");
				result.put("ilosc_wz", "");
				result.put("uszkodzenia", "");
				result.put("ilosc_zwalo", "");
				result.put("cena_z_zamowienia", "");
				result.put("wartosc_waloryzacji", "");
				result.put("stawka_vat", "");
			}
		}catch(Exception e){
			log.error("translateDoss - blad pobierania danych: " + e.getMessage(), e);
			throw e;
		}
		return result;
	}
	
	/**
	 * ustawia dane ws_data do dalszego wykorzystania (sumowanie wartorsci retu)
	 */
	public static Map<String, Object> setAddictionalAmounds(Map<String, Object> processmap,
			Map<String, Object> ws_data) throws Exception {

		// The process map's table supplies a discount percentage per id_linii. It is matched
		// case-insensitively against the ids from ws_data.
		String[] colIDs = {"rabat", "id_linii"};
		List<Map<String, String>> tab_wal_mapa = DynamicTableFunctions.convertFromMapToListOfMaps(processmap, colIDs);

		List<Map<String, String>> tab_vat = new ArrayList<Map<String, String>>();
		String[] vat_keys = null;
		// Builds one zero-filled summary row per VAT rate. The rates come from the
		// semicolon-separated CKD_VAT_RATES property, or from the built-in list when the property
		// is empty or missing.
		String sDefVat = SystemProperties.getString("CKD_VAT_RATES");
		if(sDefVat != null && !sDefVat.isEmpty()){
			/*CKD_VAT_RATES - lista stawek VAT rozdzielona ;*/
			vat_keys = sDefVat.split(";");
		}else{
			//domyslne
			String tmp[] = {"23", "8", "5", "0", "zw"};
			vat_keys = tmp;
		}
		for(String key : vat_keys){
			Map<String, String> line = new HashMap<String, String>();
			line.put("zb_stawka_vat", key);
			line.put("zb_kwota_netto", "0");
			line.put("zb_kwota_vat", "0");
			line.put("zb_kwota_brutto", "0");
			tab_vat.add(line);
		}

		String sId;
		String sCenaFra = "";
		double cena_zam;			//cena z zamowienia
		double cena_fak;			//cena na fakturze
		String sCenaZam[];
		String sWartoscFra = "";
		double wartosc_fak;			//wartosc faktury
		String sVat = "";
		double vat;					//kwota vat
		String sBrutto = "";
		String sRabat = "";
		double rabat;
		String sIloscZwalo[];
		double ilosc;
		String sStawka[];
		double stawka;

		// cena_z_zamowienia, ilosc_zwalo and stawka_vat must have at least as many segments as
		// id_linii. Only stawka_vat is split with -1, which keeps trailing empty segments, so an
		// empty rate on the last line still has a slot.
		if(!StringUtils.isBlank((String) ws_data.get("id_linii"))){
			String[] sIds = ((String) ws_data.get("id_linii")).split(";");
			sCenaZam = ((String) ws_data.get("cena_z_zamowienia")).split(";");
			sIloscZwalo = ((String) ws_data.get("ilosc_zwalo")).split(";");
			sStawka = ((String) ws_data.get("stawka_vat")).split(";", -1);

			for(int i=0; i<sIds.length; i++){
				rabat = 0;
				sId = sIds[i];
				// With no match the discount stays 0. With several matches the last one wins.
				for(Map<String, String> poz : tab_wal_mapa){
					if(sId.compareToIgnoreCase(poz.get("id_linii")) == 0){
						rabat = Functions.changeStringToDouble(poz.get("rabat"));
					}
				}
				ilosc = Functions.changeStringToDouble(sIloscZwalo[i]);
				cena_zam =  Functions.changeStringToDouble(sCenaZam[i]);
				// Example: order price 10.0 with discount 15 gives 10*85/100 = 8.5 per unit, and
				// quantity 4 then gives a net value of 34.0.
				cena_fak = Functions.RoundValue(cena_zam * (100 - rabat) / 100, 2);
				wartosc_fak = Functions.RoundValue(ilosc * cena_fak, 2);
				stawka = 0;
				// If the rate text cannot be converted, the rate stays 0, so that line gets no
				// VAT.
				try{
					stawka = Functions.changeStringToDouble(sStawka[i]);
				}catch(Exception e){
					//brak - w przypadku pustego VAT - zeby nie wywalalo bledu
					log.debug("Stawka nieliczbowa przyjmuje 0");
				}

				//vat
				vat = Functions.RoundValue(wartosc_fak*(stawka/100), 2);
				// For negative values, such as corrections, rounding is applied to the absolute
				// amount and the sign is restored. This makes a negative line round to the exact
				// opposite of the matching positive line.
				if(wartosc_fak < 0){
					vat = -1 * Functions.RoundValue(-1 * wartosc_fak*(stawka/100), 2);
				}

				sCenaFra += (cena_fak+";");
				sWartoscFra += (wartosc_fak+";");
				sVat += (vat+";");
				sBrutto += (Functions.RoundValue(wartosc_fak + vat, 2)+";");
				sRabat += (rabat+";");
				// Adds the line's net value to the summary row whose rate text equals the line's
				// rate, ignoring case. The match is textual, so "23.0" does not reach row "23".
				// Lines whose rate is in no row are left out of the summary.
				for(Map<String, String> line : tab_vat){
					if(line.get("zb_stawka_vat").compareToIgnoreCase( sStawka[i]) == 0){
						line.put("zb_kwota_netto", String.valueOf(Functions.RoundValue(Double.valueOf(line.get("zb_kwota_netto")).doubleValue() + wartosc_fak, 2)));
					}
				}
			}
			// Summary VAT is computed once on each rate's summed net value, so it can differ from
			// the sum of the per-line VAT by rounding. "zw" counts as 0. Any other non-numeric
			// rate key makes parseDouble throw.
			for(Map<String, String> line : tab_vat){
				stawka = 0;
				if(line.get("zb_stawka_vat").compareToIgnoreCase("zw") != 0){stawka = Double.parseDouble(line.get("zb_stawka_vat"));};

				double netto = Double.valueOf(line.get("zb_kwota_netto"));
				double kwota_vat = Functions.RoundValue(netto*stawka/100, 2);
				line.put("zb_kwota_vat", String.valueOf(kwota_vat));
				line.put("zb_kwota_brutto", String.valueOf(Functions.RoundValue(kwota_vat + netto, 2)));
			}
			// Removes the trailing ";" left by the loop. This runs only when lines exist, so with
			// no lines the five columns are stored as empty strings.
			sCenaFra = sCenaFra.substring(0, sCenaFra.length()-1);
			sWartoscFra = sWartoscFra.substring(0, sWartoscFra.length()-1);
			sVat = sVat.substring(0, sVat.length()-1);
			sBrutto = sBrutto.substring(0, sBrutto.length()-1);
			sRabat = sRabat.substring(0, sRabat.length()-1);
		}
		ws_data.put("cena_fakturowania", sCenaFra);
		ws_data.put("wartosc_faktury_sprzedazy", sWartoscFra);
		ws_data.put("kwota_vat", sVat);
		ws_data.put("kwota_brutto", sBrutto);
		ws_data.put("rabat", sRabat);
		//wyliczamy sume na liscie WZ oraz sume uszkodzen dla listu spornego
		ws_data.put("suma_ilosc_wz", Functions.sumColumn((String)(processmap.get("ilosc_wz"))));
		ws_data.put("suma_uszkodzenia", Functions.sumColumn((String)(processmap.get("uszkodzenia"))));
		ws_data.put("suma_ilosc_zwalo", Functions.sumColumn((String)(processmap.get("ilosc_zwalo"))));
		ws_data.put("suma_waloryzacji", Functions.sumColumn((String)(processmap.get("wartosc_waloryzacji"))));

		String[] vatIDs = {"zb_stawka_vat", "zb_kwota_netto", "zb_kwota_vat", "zb_kwota_brutto"};
		// Flattens the rate summary into zb_* column keys of ws_data. The overall net, VAT and
		// gross totals are then summed from those columns.
		ws_data.putAll(DynamicTableFunctions.convertFromListOfMapsToMap(tab_vat, vatIDs));
		ws_data.put("suma_netto_fra", Functions.sumColumn((String)(ws_data.get("zb_kwota_netto"))));
		ws_data.put("suma_vat", Functions.sumColumn((String)(ws_data.get("zb_kwota_vat"))));
		ws_data.put("suma_brutto", Functions.sumColumn((String)(ws_data.get("zb_kwota_brutto"))));
		// ws_data is changed in place, and the same map is returned.
		return ws_data;
	}
	
	/**
	 * zapisuje mape processContext
	 */
	public static boolean setProcessContextMap(SharkTransaction st, String sProcessId, Map processCtx) throws Exception {

		// Connects as the administrator named in system properties, with double quotes stripped
		// from both values. The context is written through SharkFunctions and then again through
		// processService. The result reflects only the Shark write, and exceptions from either
		// write propagate to the caller.
		log.trace( "************************* setProcessContextMap(SharkTransaction, sProcessId="+sProcessId+", Map) ********************" );
			
		boolean status = false;
		ExecutionAdministration ea = null;
		try {
			
			String username = SystemProperties.getString("DEFAULT_ADMINISTRATOR_USERNAME").replaceAll("[\"]", "");
			String password = SystemProperties.getString("DEFAULT_ADMINISTRATOR_PASSWORD").replaceAll("[\"]", "");
			ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
			ea.connect(st, username, password, "KlientTestowy", null);

			WfProcess wfProcess = ea.getProcess(st, sProcessId);
			status = SharkFunctions.SetProcessContext(st, wfProcess, processCtx);
			//zmienne ustawiane takze przez ProcessService
			processService.setProcessContext(sProcessId, processCtx);

		} 
		finally {
			// Disconnects whenever the admin interface was obtained, even after a failed connect
			// or write. A null transaction skips this step.
			if (st != null && ea != null)
				ea.disconnect(st);
		}

		return status;
	}
	
	/**
	 * Generuje nr ewidencyjny procesu pw - rrrr-nrsklepu-nrkolejny
	 */
	public static String getIdRec(String sSklep){
		
		String sResult = "";
		String sDate = Functions.getCurrentDate("yyyy");
		sSklep = sSklep.split(" - ")[0];
		sSklep = sSklep.substring(0,5);
		
		StringBuffer sb = new StringBuffer(); 
		sb.append("CKD_PW"); //nazwa sequncera
		sb.append(sDate);
		sb.append("_");
		sb.append(sSklep);
		String sValue = sb.toString();
		
		log.trace("** CKD ** getIdRec pobueram wartosc sequencera " + sValue);
		String sVal = Functions.generateNextValue(sValue, 5);
		
		sb.delete(0, sb.length());
		sb.append(sDate);
		sb.append("-");
		sb.append(sSklep);
		sb.append("-");
		sb.append(sVal);
		
		sResult = sb.toString();

		log.trace("** CKD ** getIdRec nadano nr dla procesu PW " + sResult);
		return sResult;
	}
	
	/**
	 * Generuje nr faktury - XX/CK/N/SKLEP/RRRR (korekta: XX/KCK/N/SKLEP/RRRR),
	 * gdzie XX - ciag biezacy z sequencera
	 */
	public static String getFvNr(boolean is_correct, String sDate, String sSklep){
		
		String sResult = "";
		String sYear = sDate.split("-")[0];
		
		StringBuffer sb = new StringBuffer(); 
		if(is_correct){
			sb.append("CKD_PW_KorFV_"); //nazwa sequncera
		}else{
			sb.append("CKD_PW_FV_"); //nazwa sequncera
		}
		sb.append(sYear);
		sb.append(sSklep);
		String sValue = sb.toString();
		
		log.trace("** CKD ** getFvNr pobueram wartosc sequencera " + sValue);
		String sVal = Functions.generateValue(sYear, sSklep, sValue, 3);
		
		sb.delete(0, sb.length());
		sb.append(sVal); //nr ciagu bierzacego z sequencera
		if(is_correct){
			sb.append("/KCK/N/"); //oznaczenie korekty
		}else{
			sb.append("/CK/N/"); //oznaczenie faktury
		}

		sb.append(sSklep);
		sb.append("/");
		sb.append(sYear);
		
		sResult = sb.toString();

		log.trace("** CKD ** getFvNr nadano nr faktury " + sResult);
		return sResult;
	}
	
	/**
	 * zwraca date wystawienia faktury
	 */
	public static String getInvoiceDate(String sProcessid){
		//szukamy pierwszego zdarzenia na dacie wystawianai fv, aby zawsze wyswietlona zostala ta najtsrza data
		String sQuery = "select variablevaluevchar from activitydata ad where activity in (select objectid from  activities where id like :activityPattern order by activated asc limit 2) and variabledefinitionid = 'data_wystawienia_faktury' and variablevaluevchar!='' order by (select a.activated from activities a where a.objectid = ad.activity) asc";
		// Only the first two matching activities by activation time are searched. Of their
		// non-empty data_wystawienia_faktury values, the one from the earliest-activated activity
		// is returned.
		log.debug("Query: " + sQuery);
		SQLBuilder builder = new SQLBuilder();
	    builder.setQuery(sQuery);
	    builder.setParameter("activityPattern", "%_" + sProcessid + "_4_pw_ksiegowosc_fakturowanie");
	    builder.addScalar("variablevaluevchar", StandardBasicTypes.STRING);
	    List<Map<String, Object>> data = finder.find(builder);
	    String sList = "";
	    // Returns an empty string when no activity holds a value.
	    if(data.size() > 0){
	    	sList = (String) data.get(0).get("variablevaluevchar");
	    }
		return sList;
	}
	
	/*
	 * Wyszukuje nabywcę po nip i ustawia dla niego nr klienta
	 */
	public static Map<String, String> getCustomerDataByNip(String sNip){
		// The NIP is compared in upper case. The contractor class must be one of the two listed,
		// and the name must match 'AR_%'.
		Map<String, String> contractor = new HashMap<String, String>();
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		String query = "select name as nazwa, oracle_no as nr_oracle, customer_no as nr_klienta, site_code as siedziba, payment_terms as termin_platnosci "
				+ "from pm_custom_contractors "
				+ "where upper(nip) = :nip " 
				+ "and upper(customer_class) in ('XXLMPL_DOSTAWCY', 'XXLMPL_INTERCO') "
				+ "and name like 'AR_%'";
		log.debug("Query: " + query);
		// Any failure, including a null sNip or a non-string column that fails the cast, is logged
		// and leaves an empty map.
		try{
			SQLBuilder builder = new SQLBuilder();
			builder.setQuery(query);
			builder.setParameter("nip", sNip.toUpperCase());
		    
		    List<Map<String, Object>> finder_results = finder.find(builder);
		    
		    if(finder_results.size() > 0){
		    	for(Map<String, Object> wiersz : finder_results){
		    		Map<String, String> oneResult = new HashMap<String, String>();
		    		for(String key : wiersz.keySet()){
		    			oneResult.put(key, (String) wiersz.get(key));
		    		}
		    		results.add(oneResult);
		    	}
		    }
		    
		    //jesli nie ma dokladnie jednego wyniku, to nie ustawiamy nic
			if(results.size() == 1){
				contractor = results.get(0);
			}else{
				log.debug("Odnaleziono " + results.size() + ". Nie ustawiam numeru klienta.");
			}
		}catch(Exception e){
			log.error("WYstąpił błąd podczas wyszukwiania nabywcy: " + e.getMessage(), e);
		}
		return contractor;
	}
}
