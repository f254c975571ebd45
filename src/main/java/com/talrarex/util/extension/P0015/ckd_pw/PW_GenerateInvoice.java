/*
 * Workflow application step that turns the current process context into a sales invoice or
 * correction-invoice PDF, archives it, attaches it to the process and records it in the context.
 * execute reads the process context map and picks the template from the registration type. It then
 * normalises the map (tax number, dates, description, invoice number, split-payment clause, number
 * formatting) and passes it to PrepeareDoc. Afterwards it re-reads the context, appends the new
 * document to the attachment lists and writes the result to both the activity and process
 * contexts. Any exception is logged, noted on the activity and rethrown.
 */
package com.talrarex.util.extension.P0015.ckd_pw;

import com.talrarex.CUF.util.extension.DocTemplates2Pdf.PrepeareDoc;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.util.extension.P0015.Functions;
import com.talrarex.util.extension.P0015.Value2Txt;
import com.talrarex.util.extension.P0015.getDataMethods.GetDataFromProcess;
import com.talrarex.util.extension.P0015.sprzedazowe.FSTools;
import com.valdador.lm.categories.Categories;
import com.valdador.plugin.lm.util.extension.P0015.ckd_pw.PWTools;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.web.ui.SilkIconPack;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.application.ApplicationContext;
import com.valdador.pwfl.workflow.application.ApplicationDefinitionBuilder;
import com.valdador.pwfl.workflow.application.annotation.Application;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Registered as a workflow application; the Spring-injected services are used only inside execute.
 */
@Application
public class PW_GenerateInvoice {

	public static Logger 				log = Logger.getLogger(PW_GenerateInvoice.class);
	/**
	 * Template names looked up through documentTemplateService; the correction template is used
	 * when the registration type marks a cancellation.
	 */
	private static String				_fv_template		= "ckd_pw_fv";
	private static String				_kfv_template		= "ckd_pw_kfv";
	
	@Autowired private ProcessService			processService;
	@Autowired private ActivityService			activityService;
	
	@Autowired private DocumentTemplateService	documentTemplateService;
	@Autowired private DocumentFinder           documentFinder;
	@Autowired private DocumentService          documentService;
	@Autowired private DocumentClassService     documentClassService;
	
	@Autowired private PWTools					pwToolsService;

	/**
	 * Declares the application's id, message keys for name and description, client category and
	 * icon.
	 */
	@Define
	public void definition (ApplicationDefinitionBuilder builder) {
		builder
			.id("pw_generate_invoice-app")
			.name("pw_generate_invoice-app.name")
			.description("pw_generate_invoice-app.desc")
			.category(Categories.CLIENT)
			.icon(SilkIconPack.APPLICATION);
	}

	/**
	 * Expects the process context to hold rodzaj_rejestracji, nip_dostawca_faktura and sklep (when
	 * nr_faktury is empty) as Strings, and suma_brutto as a Double.
	 */
	public void execute (ApplicationContext applicationContext, ActivityContextMap activityContext) throws Exception {

		String sProcessId = applicationContext.getProcessId();
		String sActivityId = applicationContext.getActivityId();

		log.info("PW_GenerateInvoice - processid: " + sProcessId + ", activityid: " + sActivityId);
		try {
			Map<String, Object> mappings = processService.getProcessContext(sProcessId);
			// Set to true only when rodzaj_rejestracji equals pwToolsService._status_for_cancel;
			// it selects the template, the numbering series and the file description.
			boolean is_correct = false;		// faktura korygowana czy nie
			
			String sRodzajRej = (String) mappings.get("rodzaj_rejestracji");
			if( sRodzajRej.compareTo( pwToolsService._status_for_cancel ) == 0 ) {
				is_correct = true;
			}
			
			String sDataDokumentu = (String) mappings.get("data_wystawienia_faktury");
			String sNip = (String) mappings.get("nip_dostawca_faktura");
			// Drops a leading country prefix in the map only, so "PL1234567890" becomes
			// "1234567890" on the document.
			if( sNip.startsWith("PL")) mappings.put("nip_dostawca_faktura", sNip.substring(2));
			String outputDocClassName = pwToolsService._fvDocClassName;
			//Przypisanie sciezki do dokumentu
			DocumentTemplateTable dtt = documentTemplateService.getByName( _fv_template );
			// For a correction, the original invoice date comes from the process whose nr_faktury
			// equals numer_faktury_korygowanej. If none is found, getInvoiceDate supplies it.
			if( is_correct ) {
				dtt = documentTemplateService.getByName( _kfv_template );
				Object oDataFryOrg = GetDataFromProcess.getVariableValueFromProcess("przyjscia_wyjscia" , "nr_faktury" , (String)mappings.get("numer_faktury_korygowanej"), "data_wystawienia_faktury");
				String sDataFryOrg = "";
				if( oDataFryOrg == null ) {
					sDataFryOrg = pwToolsService.getInvoiceDate( sProcessId );
					log.debug("Znaleziona data " + sDataFryOrg );
				} else {
					sDataFryOrg = String.valueOf( oDataFryOrg );
				}
				mappings.put("data_faktury_korygowanej", sDataFryOrg);
				// Cleared so the correction is always dated with the current date below, never
				// with the stored issue date.
				sDataDokumentu = "";
			}
			
			String docxPath = dtt.getTemplatePath();
			
			String sTerminPlatnosci = (String) mappings.get("termin_platnosci");
			// A blank payment term leaves opis_faktury as it already was in the context.
			if(StringUtils.isNotBlank(sTerminPlatnosci)){
				StringBuilder sb = new StringBuilder();
				sb.append("Kompensata ");
				sb.append(FSTools.getPaymentTermsForDocument(sTerminPlatnosci));
				sb.append(" od daty wystawienia");
				mappings.put("opis_faktury", sb.toString());
			}
			
			//domyslnie biezaca data wystawienia
			if( sDataDokumentu == null || sDataDokumentu.isEmpty() ) {
				// An empty or missing date falls back to today, formatted like "2024-03-15".
				sDataDokumentu = Functions.getCurrentDate("yyyy-MM-dd");
			}
			// Written back so the template and the numbering call below both use the final date.
			mappings.put("data_wystawienia_faktury", sDataDokumentu );
			
			//Generowanie numeru faktury
			String sNrFaktury = (String) mappings.get("nr_faktury");
			// A number is generated only once; an existing nr_faktury is reused. The shop code is
			// the text before " - ", so "12 - Centrum" gives "12".
			if( sNrFaktury == null || sNrFaktury.isEmpty() ){
				String sSklep = ( ( String ) mappings.get( "sklep" ) ).split(" - ")[0];
				sNrFaktury = pwToolsService.getFvNr( is_correct, sDataDokumentu, sSklep );
				log.info("Wygenerowano nr faktury " + sNrFaktury);
			}
			
			// Split Payment - klauzula tylko gdy zaznaczono "TAK"
			String sSplitPayment = (String) mappings.get("split_payment");
			// Any case of "TAK" inserts the clause; every other value, including blank, empties
			// the placeholder so nothing prints.
			if(StringUtils.isNotBlank( sSplitPayment )
				&& (sSplitPayment.compareToIgnoreCase("TAK")==0)){
				log.debug("Zaznaczam split payment");
				mappings.put("split_payment", FSTools.CLAUSE_SPLIT_PAYMENT);
			}else {
				mappings.put("split_payment","");
			}
			//Aktualizacja wartosci pol liczbowych (zamiana 2 na 2,00)
			mappings.put( "cena_fakturowania" , Functions.changeDoubleFormat( (String) mappings.get("cena_fakturowania") ) );
			mappings.put( "rabat" , Functions.changeDoubleFormat( (String) mappings.get("rabat") ) );
			mappings.put( "ilosc_zwalo" , Functions.changeDoubleFormat( (String) mappings.get("ilosc_zwalo") ) );
			mappings.put( "wartosc_faktury_sprzedazy" , Functions.changeDoubleFormat( (String) mappings.get("wartosc_faktury_sprzedazy") ) );
			mappings.put( "kwota_vat" , Functions.changeDoubleFormat( (String) mappings.get("kwota_vat") ) );
			mappings.put( "kwota_brutto" , Functions.changeDoubleFormat( (String) mappings.get("kwota_brutto") ) );
			
			//uzupelnienie parametrow
			mappings.put("nr_faktury", sNrFaktury);
			// Must run before suma_brutto is reformatted on the later line, because that replaces
			// the Double with a String and this cast would then fail.
			mappings.put("kwota_slownie", Value2Txt.formStringWithCurrency((Double) mappings.get("suma_brutto"), (String) mappings.get("waluta")));
			// String.valueOf is used because these sums may not be stored as Strings.
			mappings.put("suma_netto_fra", Functions.changeDoubleFormat(String.valueOf(mappings.get("suma_netto_fra"))));
			mappings.put("suma_vat", Functions.changeDoubleFormat(String.valueOf(mappings.get("suma_vat"))));
			mappings.put("suma_brutto", Functions.changeDoubleFormat(String.valueOf(mappings.get("suma_brutto"))));
			mappings.put("zb_kwota_netto", Functions.changeDoubleFormat( (String) mappings.get("zb_kwota_netto") ) );
			mappings.put("zb_kwota_vat", Functions.changeDoubleFormat( (String) mappings.get("zb_kwota_vat") ) );
			mappings.put("zb_kwota_brutto", Functions.changeDoubleFormat( (String) mappings.get("zb_kwota_brutto") ) );
			
			//Wygenerowanie dokumentu
			Map<String, Object> optionalParameters = new HashMap<>();

			// One flag per table in template order: the second and fourth tables are shown and
			// repeat their headers on following pages; the others are hidden.
			List<Boolean> lWhichTables = new ArrayList<>();			// parametr do przekazania informacji o widocznosci tabeli
			List<Boolean> lWhichHeaders = new ArrayList<>();			// parametr do przekazania informacji o powtarzaniu headerow w nastepnej stronie
			
			lWhichTables.add( false );
			lWhichHeaders.add( false );
			
			lWhichTables.add( true );
			lWhichHeaders.add( true );
			
			lWhichTables.add( false );
			lWhichHeaders.add( false );
			
			lWhichTables.add( true );
			lWhichHeaders.add( true );
			
			lWhichTables.add( false );
			lWhichHeaders.add( false );
			
			
			// Marker character that PrepeareDoc uses to find variables in the template.
			optionalParameters.put("variablesMarker", "@");
			optionalParameters.put("whichTables", lWhichTables);
			optionalParameters.put("whichHeaders", lWhichHeaders);
			
			// Returns the archive file id; null or -1 means generation failed and is raised as an
			// exception.
			Long docId = PrepeareDoc.createPdfAndSaveInArchive(docxPath, outputDocClassName, mappings, sProcessId, optionalParameters);
			if (docId == null || docId == -1) {
				throw new Exception("Wystąpił błąd podczas generowania dokumentu.");
			}

			// The context is read again, and the invoice date and number are put into it
			// explicitly further down.
			Map<String, Object> conntextMap = processService.getProcessContext(sProcessId);
			String sDocIds = conntextMap.get("DocIds").toString();
			// DocIds is a comma-separated list; "5" plus new id 7 becomes "5,7".
			if (sDocIds.compareTo("") == 0) {
				conntextMap.put("DocIds", String.valueOf(docId));
			} else {
				sDocIds = sDocIds.concat(",").concat(String.valueOf(docId));
				conntextMap.put("DocIds", sDocIds);
			}
			
			DocumentClass documentClass = documentClassService.getDocumentClass(outputDocClassName);
			// The archived file is looked up by file id within the output document class to obtain
			// the document object that is attached.
			WfDocument wfDocument = documentFinder.findByFileId(docId, documentClass.getId());
			documentService.attachDocumentToProcess(wfDocument, "admin", sProcessId, sActivityId);
			
			String tmp_data = conntextMap.get("login_osoby_uzupelniajacej").toString();
			String separator = "";
			// The attachment fields are parallel lists joined with ";". The separator is added
			// only when the login list already has entries, so a first attachment has no leading
			// ";", while "jan" becomes "jan;admin".
			if(tmp_data != null && !tmp_data.isEmpty()) separator = ";";

			conntextMap.put("data_wystawienia_faktury", sDataDokumentu);
			conntextMap.put("nr_faktury", sNrFaktury);
			conntextMap.put("rodzaj_dokumentu" , conntextMap.get("rodzaj_dokumentu").toString().concat(separator).concat( is_correct == true ? pwToolsService._fvCorFileDesc : pwToolsService._fvFileDesc ) );
			// ls only receives the separator, which keeps its positions aligned with the other
			// lists.
			conntextMap.put("ls" , conntextMap.get("ls").toString().concat(separator));
			conntextMap.put("login_osoby_uzupelniajacej" , conntextMap.get("login_osoby_uzupelniajacej").toString().concat(separator).concat("admin"));
			conntextMap.put("zal_fileid" , conntextMap.get("zal_fileid").toString().concat(separator).concat(String.valueOf(docId)));
			conntextMap.put("zal_docclass" , conntextMap.get("zal_docclass").toString().concat(separator).concat(outputDocClassName));

			conntextMap.put("status", "W KSIE wystawiono fv");

			// Stored in both the activity and the process context so that later steps reading
			// either one see the new attachment and status.
			activityService.setActivityContext(sProcessId, sActivityId, conntextMap);
			processService.setProcessContext(sProcessId, conntextMap);
			
			log.debug("DocId = " + String.valueOf(docId) + ", dodano dokument do procesu");
			
		} catch (Exception e) {
			// After the log entry and the activity comment the exception is rethrown, so the
			// workflow engine still sees the step fail.
			log.error("PW_GenerateInvoice - Generowanie faktury nie powiodło się - processid: " + sProcessId + ": " + e.getMessage(), e);
			Functions.addCommentToActivity(sProcessId, sActivityId, "Dodawanie faktury zakończone niepowodzeniem: " + e.getMessage());
			throw e;
		}
	}

}
