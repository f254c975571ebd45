/*
 * Builds a sales-invoice PDF for the current workflow activity from the activity's context map and
 * archives it. execute reads the map, normalises the tax number, enriches positions by EAN for UA
 * codes and turns the stored sums into display strings. For correction documents it works out
 * differences against the copied process's sums. It then builds VAT summary tables with
 * setVatTableData, row ids with setRowId and payment texts, picks a template from the document
 * type code and currency, and renders it with table flags from setOptionalParameters. Output
 * variables receive the archive id, status, differences and action. On any failure action becomes
 * "blad" and a comment is added to the activity.
 */
package com.valdador.lm.applications.saleinvoices;

import com.talrarex.CUF.util.extension.DocTemplates2Pdf.PrepeareDoc;
import com.talrarex.CUF.util.extension.DynamicTableFunctions;
import com.talrarex.CUF.util.extension.SharkClientFunctions;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.util.extension.P0015.Value2Txt;
import com.valdador.cuf.math.MathFunctions;
import com.valdador.lm.ClientTools;
import com.valdador.lm.categories.Categories;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.application.ApplicationContext;
import com.valdador.pwfl.workflow.application.ApplicationDefinitionBuilder;
import com.valdador.pwfl.workflow.application.annotation.Application;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.variable.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Workflow application: definition registers the id, category and parameters, and execute does the
 * work with those parameters bound by name.
 */
@Application
public class FSGenerateDocument {

	/* logger */
	public static Logger log = Logger.getLogger(FSGenerateDocument.class);

	/**
	 * STRING parameters are plain input values. VARIABLE parameters are process variables that
	 * execute writes through setValue: file_id, status and action on success, and
	 * zmiana_netto/vat/brutto only in the correction branch.
	 */
	@Define
	public void definition(ApplicationDefinitionBuilder builder) {
		// @formatter:off
		builder.id("sale-invoice-generator-application").
		name("Generowanie faktury sprzedaży").
		description("Generowanie faktury sprzedaży").
		category(Categories.CLIENT).
		parameter().id("document_number").name("application.parameter.document_number.name").description("application.parameter.document_number.desc").type(Types.STRING).create().
		parameter().id("file_id").name("application.parameter.file_id.name").description("application.parameter.file_id.desc").type(Types.VARIABLE).create().
		parameter().id("zmiana_netto").name("application.parameter.zmiana_netto.name").description("application.parameter.zmiana_netto.desc").type(Types.VARIABLE).create().
		parameter().id("zmiana_brutto").name("application.parameter.zmiana_brutto.name").description("application.parameter.zmiana_brutto.desc").type(Types.VARIABLE).create().
		parameter().id("zmiana_vat").name("application.parameter.zmiana_vat.name").description("application.parameter.zmiana_vat.desc").type(Types.VARIABLE).create().
		parameter().id("doc_type_code").name("application.parameter.doc_type_code.name").description("application.parameter.doc_type_code.desc").type(Types.STRING).create().
		parameter().id("status").name("application.parameter.status.name").description("application.parameter.status.desc").type(Types.VARIABLE).create().
		parameter().id("action").name("application.parameter.action.name").description("application.parameter.action.desc").type(Types.VARIABLE).create();
		// @formatter:on
	}

	/**
	 * Every step works on the single mappings map, which is finally handed to the PDF generator as
	 * the template data. Exceptions never leave this method: they end in the catch block below.
	 */
	public static void execute(ApplicationContext appContext,
			@Param String doc_type_code, @Param Variable action,
			@Param String document_number, @Param Variable file_id, @Param Variable zmiana_netto, @Param Variable zmiana_brutto, @Param Variable zmiana_vat,
			@Param Variable status) throws Exception {

		String sProcessId = appContext.getProcessId();
		String sActivityId = appContext.getActivityId();
		// action keeps its incoming value on success, because the finally block writes sAction
		// back unchanged unless the catch replaced it with "blad".
		String sAction = action.toString();
		log.info("FSGenerateDocument - processid: " + sProcessId + ", activityid: " + sActivityId);

		// Everything that can fail sits in this try, so a missing map key (NullPointerException on
		// a cast result) ends in the same error path as a failed template lookup.
		try {
			ProcessService processService = ServiceFactory.getProcessService();
			ActivityService activityService = ServiceFactory.getActivityService();
			Map<String, Object> mappings = activityService.getActivityContext(sProcessId, sActivityId);
			// The currency feeds the amounts in words and the template suffix. A missing "waluta"
			// entry throws NullPointerException when the template name is built and ends in the
			// error path.
			String currency = (String) mappings.get("waluta");

			log.debug("Kod dokumentu ****************" + doc_type_code);
			// NIP bez prefiksu kraju
			String sNip = (String) mappings.get("nip");
			// The tax number is printed without the country prefix, for example "PL1234567890"
			// becomes "1234567890". A missing "nip" entry throws here.
			if (sNip.startsWith("PL")) {
				mappings.put("nip", sNip.substring(2));
			}
			// setDataByEan runs first because it rewrites tab2_opis_pozycji, which the tab2 branch
			// below later splits to produce row ids.
			if (doc_type_code.startsWith("UA")) {
				setDataByEan(mappings);
			}
			// na podstawie sum obliczam koncowe sumy
			Double netSum = (Double) mappings.get("suma_netto");
			Double vatSum = (Double) mappings.get("suma_vat");
			Double grossSum = (Double) mappings.get("suma_brutto");
			Double netPlnSum = (Double) mappings.get("suma_netto_pln");
			Double vatPlnSum = (Double) mappings.get("suma_vat_pln");
			Double grossPlnSum = (Double) mappings.get("suma_brutto_pln");
			// The map entries are overwritten with formatted strings. The Double locals read above
			// keep the numeric values that the difference calculation below needs, so those reads
			// must stay before these puts.
			mappings.put("suma_netto", ClientTools.changeDoubleFormat(String.valueOf(netSum)));
			mappings.put("suma_vat", ClientTools.changeDoubleFormat(String.valueOf(vatSum)));
			mappings.put("suma_brutto", ClientTools.changeDoubleFormat(String.valueOf(grossSum)));
			mappings.put("suma_netto_pln", ClientTools.changeDoubleFormat(String.valueOf(netPlnSum)));
			mappings.put("suma_vat_pln", ClientTools.changeDoubleFormat(String.valueOf(vatPlnSum)));
			mappings.put("suma_brutto_pln", ClientTools.changeDoubleFormat(String.valueOf(grossPlnSum)));

			// Both differences stay 0 when the correction branch is skipped or finds no copied
			// context. For a U correction with an empty context, 0 <= 0 later still selects "Kwota
			// do zwrotu" and prints a gross sum of 0.
			Double dGrossDifference = 0d;
			Double dPlnGrossDifference = 0d;
			// Switched to "do zwrotu" only when a correction's gross difference is zero or
			// negative. It is written to platnosc_slownie for every document type.
			String platnoscSlownie = "do zapłaty";
			String oryginalDocNumber = (String) mappings.get("nr_dokumentu_oryginalnego");
			// Correction path: any code starting with FK (so FKK too), or exactly U
			// (case-insensitive) with a non-blank original document number.
			if (doc_type_code.startsWith("FK") || (doc_type_code.compareToIgnoreCase("U") == 0 && StringUtils.isNotBlank(oryginalDocNumber))) {
				// dane do pliku z faktura
				String[] colIDs = { "tab1_stawka_vat", "tab1_wartosc_netto", "tab1_kwota_vat", "tab1_wartosc_brutto" };
				// colIDs are the tab1 position columns read per row, and vatIDs are the keys of
				// the resulting correction VAT summary, with the _kor suffix.
				String[] vatIDs = { "zb_stawka_vat_kor", "zb_kwota_netto_kor", "zb_kwota_vat_kor", "zb_kwota_brutto_kor" };
				// lista exist w formularzu zawiera stawki KOR - czyli te po
				// zmianach
				String correctionVatRates = (String) mappings.get("tab1_stawka_vat");
				// Runs on the tab1 columns as stored in the context, before lines below replace
				// them with display formats.
				setVatTableData(mappings, vatIDs, colIDs, correctionVatRates);
				mappings.put("tab1_cena_netto", ClientTools.changeDoubleFormat((String) mappings.get("tab1_cena_netto")));
				mappings.put("tab1_wartosc_netto", ClientTools.changeDoubleFormat((String) mappings.get("tab1_wartosc_netto")));
				mappings.put("tab1_stawka_vat", FSTools.changeVatRateFormat((String) mappings.get("tab1_stawka_vat")));
				// VAT and gross columns are rounded to 2 decimals via FSTools.roundColumn before
				// formatting, while net price and net value are only formatted.
				mappings.put("tab1_kwota_vat", ClientTools.changeDoubleFormat(FSTools.roundColumn((String) mappings.get("tab1_kwota_vat"), 2)));
				mappings.put("tab1_wartosc_brutto", ClientTools.changeDoubleFormat(FSTools.roundColumn((String) mappings.get("tab1_wartosc_brutto"), 2)));
				// poniewaz tabela moze byc wielolinijkowa, podaje id wierszy
				// (w szablonie: id=@tab1_opis_pozycji@)
				String row = setRowId((String) mappings.get("tab1_opis_pozycji"));
				// Example: "a;b;c" gives "1;2;3", one id per table row for the template.
				mappings.put("tab1_row_id", row);
				/** Pobieranie danych do tabeli roznic (na podstawie danych faktury pierwotnej) **/
				Map<String, Object> correctedContext = SharkClientFunctions.getProcessContextMap((String) mappings.get("pid_kopiowanego_dok"));
				// The copied process is the one named by pid_kopiowanego_dok. If its context is
				// null or empty, no difference or _kor fields are set, the zmiana_* variables are
				// left untouched and both differences stay 0.
				if (correctedContext != null && !correctedContext.isEmpty()) {
					Double correctedNetSum = (Double) correctedContext.get("suma_netto");
					Double correctedVatSum = (Double) correctedContext.get("suma_vat");
					Double correctedGrossSum = (Double) correctedContext.get("suma_brutto");
					Double correctedPlnNetSum = (Double) correctedContext.get("suma_netto_pln");
					Double correctedPlnVatSum = (Double) correctedContext.get("suma_vat_pln");
					Double correctedPlnGrossSum = (Double) correctedContext.get("suma_brutto_pln");
					// Each difference is the current sum minus the copied sum, rounded to 2
					// places. For example, net 100.00 now against 120.00 before gives -20.00.
					Double dNettDifference = MathFunctions.round(MathFunctions.subtract(netSum, correctedNetSum), 2);
					Double dVatDifference = MathFunctions.round(MathFunctions.subtract(vatSum, correctedVatSum), 2);
					dGrossDifference = MathFunctions.round(MathFunctions.subtract(grossSum, correctedGrossSum), 2);
					Double dNettPlnDifference = MathFunctions.round(MathFunctions.subtract(netPlnSum, correctedPlnNetSum), 2);
					Double dPlnVatDifference = MathFunctions.round(MathFunctions.subtract(vatPlnSum, correctedPlnVatSum), 2);
					dPlnGrossDifference = MathFunctions.round(MathFunctions.subtract(grossPlnSum, correctedPlnGrossSum), 2);
					mappings.put("zmiana_netto", ClientTools.changeDoubleFormat(String.valueOf(dNettDifference)));
					mappings.put("zmiana_vat", ClientTools.changeDoubleFormat(String.valueOf(dVatDifference)));
					mappings.put("zmiana_brutto", ClientTools.changeDoubleFormat(String.valueOf(dGrossDifference)));
					mappings.put("zmiana_netto_pln", ClientTools.changeDoubleFormat(String.valueOf(dNettPlnDifference)));
					mappings.put("zmiana_vat_pln", ClientTools.changeDoubleFormat(String.valueOf(dPlnVatDifference)));
					mappings.put("zmiana_brutto_pln", ClientTools.changeDoubleFormat(String.valueOf(dPlnGrossDifference)));
					// Set from the signed gross difference here. It is replaced below with the
					// absolute value whenever the difference is zero or negative.
					mappings.put("kwota_slownie", Value2Txt.formStringWithCurrency(dGrossDifference, currency));
					mappings.put("suma_netto_kor", ClientTools.changeDoubleFormat(String.valueOf(correctedNetSum)));
					mappings.put("suma_vat_kor", ClientTools.changeDoubleFormat(String.valueOf(correctedVatSum)));
					mappings.put("suma_brutto_kor", ClientTools.changeDoubleFormat(String.valueOf(correctedGrossSum)));
					mappings.put("suma_netto_kor_pln", ClientTools.changeDoubleFormat(String.valueOf(correctedPlnNetSum)));
					mappings.put("suma_vat_kor_pln", ClientTools.changeDoubleFormat(String.valueOf(correctedPlnVatSum)));
					mappings.put("suma_brutto_kor_pln", ClientTools.changeDoubleFormat(String.valueOf(correctedPlnGrossSum)));
					// toString on data_kursu, waluta and kurs_waluty throws if the copied context
					// lacks any of them, which ends in the error path.
					mappings.put("data_kursu_kor", correctedContext.get("data_kursu").toString());
					mappings.put("waluta_kor", correctedContext.get("waluta").toString());
					mappings.put("kurs_waluty_kor", correctedContext.get("kurs_waluty").toString());
					mappings.put("data_dok_korygowanego", (String) correctedContext.get("data_wystawienia_faktury"));
					// Zero counts as a refund too. Example: a difference of -24.60 is printed in
					// words as 24.60 and the text becomes "do zwrotu".
					if (dGrossDifference <= 0) {
						mappings.put("kwota_slownie", Value2Txt.formStringWithCurrency(MathFunctions.round(MathFunctions.multiply(dGrossDifference, -1d), 2), currency));
						platnoscSlownie = "do zwrotu";
					}
					// Dodanie klauzuli na minus
					String clause = (dGrossDifference < 0) ? "\"Niniejsza faktura korygująca stanowi potwierdzenie dokonania uzgodnień obniżenia podstawy opodatkowania pomiędzy stronami. Za datę dokonania uzgodnień uważa się dzień wystawienia faktury korygującej.\"" : "";
					// The clause needs a strictly negative difference, so a zero difference gets
					// an empty clause while still reading "do zwrotu".
					mappings.put("klauzula_na_minus", clause);
					/** Koniec Pobierania danych do tabeli roznic (na podstawie danych faktury pierwotnej) **/
					zmiana_netto.setValue(dNettDifference);
					// Together with the net difference set just above, these output variables
					// receive the rounded Double values, not the formatted strings placed in the
					// map.
					zmiana_vat.setValue(dVatDifference);
					zmiana_brutto.setValue(dGrossDifference);
				}
				
			}

			
			// stawki vat w innych formularzach - np. zaliczkowej, itp
			if (doc_type_code.compareToIgnoreCase("O") != 0 && doc_type_code.compareToIgnoreCase("U") != 0) {
				// faktura
				String positionVatRates = (String) mappings.get("tab2_stawka_vat");
				// All codes except exactly O or U (case-insensitive) reach this block, including
				// FK codes, which therefore get both the tab1 correction table and this tab2
				// table. The raw rates are kept in positionVatRates because the map entry is
				// replaced with its display form here.
				mappings.put("tab2_stawka_vat", FSTools.changeVatRateFormat(positionVatRates));
				String[] colIDs = { "tab2_stawka_vat", "tab2_wartosc_netto", "tab2_kwota_vat", "tab2_wartosc_brutto" };
				// These are the keys of the regular VAT summary built from the tab2 positions.
				String[] vatIDs = { "zb_stawka_vat", "zb_kwota_netto", "zb_kwota_vat", "zb_kwota_brutto" };
				// The distinct VAT lines come from the raw rates list, and setVatTableData reads
				// the per-position values from colIDs.
				setVatTableData(mappings, vatIDs, colIDs, positionVatRates);
				// tab2_stawka_vat - juz jest ustawiony
				mappings.put("tab2_cena_netto", ClientTools.changeDoubleFormat((String) mappings.get("tab2_cena_netto")));
				mappings.put("tab2_wartosc_netto", ClientTools.changeDoubleFormat((String) mappings.get("tab2_wartosc_netto")));
				mappings.put("tab2_kwota_vat", ClientTools.changeDoubleFormat(FSTools.roundColumn((String) mappings.get("tab2_kwota_vat"), 2)));
				mappings.put("tab2_wartosc_brutto", ClientTools.changeDoubleFormat(FSTools.roundColumn((String) mappings.get("tab2_wartosc_brutto"), 2)));
				// poniewaz tabela moze byc wielolinijkowa, podaje id wierszy
				// (w szablonie: id=@tab2_opis_pozycji@)
				String row = setRowId((String) mappings.get("tab2_opis_pozycji"));
				mappings.put("tab2_row_id", row);
				String sSplitPayment = (String) mappings.get("split_payment");
				// split_payment is chosen as follows. "TAK" (case-insensitive) gives the
				// split-payment notice. An absent value with an "Od.ob" rate among the positions
				// gives the reverse-charge notice. Any other value, including a blank non-null
				// one, clears the field.
				if (StringUtils.isNotBlank(sSplitPayment) && sSplitPayment.compareToIgnoreCase("TAK") == 0) {
					// Jesli zaznaczono split payment, dodac informacje o split
					// paymencie
					log.debug("Zaznaczam split payment");
					mappings.put(
							"split_payment",
							"W przypadku, jeśli przedmiotem transakcji, którą dokumentuje niniejsza faktura, są towary lub usługi wymienione w załączniku nr 15 do ustawy z dnia 11 marca 2004 r. o podatku od towarów i usług, płatność za te towary lub usługi powinna zostać dokonana w sposób wykorzystujący \"mechanizm podzielonej płatności\".".replace("\\",
									""));
				} else if (sSplitPayment == null && positionVatRates.contains("Od.ob")) {
					mappings.put("split_payment",
							"Podmiotem zobowiązanym do rozliczenia podatku VAT jest nabywca, zgodnie z   Art. 17 ust. 1 pkt. 7 Ustawy z dnia 11 marca 2004 r. o podatku od towarów i usług z późniejszymi zmianami. \"odwrotne obciążenie\", \"reverse charge\".");
				} else {
					mappings.put("split_payment", "");
				}
			} else {
				// oferta, zal, korekta
				String platnosc_zwrot = "Kwota do zapłaty";
				// Builds "Nr zamówienia <number>" when an order number exists, otherwise an empty
				// string, so the template line is blank rather than labelled.
				StringBuilder sb = new StringBuilder();
				String order = (String) mappings.get("nr_zamowienia");
				if (StringUtils.isNotBlank(order)) {
					sb.append("Nr zamówienia ");
					sb.append(order);
				}
				mappings.put("zamowienie", sb.toString());
				// Only a U correction reaches this point. Its gross sum is replaced by the
				// difference computed in the correction block, negated when not positive. Example:
				// 500 now against 620 before gives -120, printed as 120 with "Kwota do zwrotu".
				if (doc_type_code.compareToIgnoreCase("U") == 0 && StringUtils.isNotBlank(oryginalDocNumber)) {
					if (dGrossDifference <= 0) {
						dGrossDifference = MathFunctions.round(MathFunctions.multiply(dGrossDifference, -1d), 2);
						dPlnGrossDifference = MathFunctions.round(MathFunctions.multiply(dPlnGrossDifference, -1d), 2);
						platnosc_zwrot = "Kwota do zwrotu";
					}
					mappings.put("suma_brutto", ClientTools.changeDoubleFormat(String.valueOf(dGrossDifference)));
					mappings.put("suma_brutto_pln", ClientTools.changeDoubleFormat(String.valueOf(dPlnGrossDifference)));
				}
				// platnosc_zwrot is set only for O and U codes. Other types do not get this key
				// from here.
				mappings.put("platnosc_zwrot", platnosc_zwrot);
			}
			mappings.put("platnosc_slownie", platnoscSlownie);

			// numer nadany w aplikacji wczesniej
			log.debug("Numer dokumentu: " + document_number);
			// The number comes in as a parameter assigned earlier in the process. It is also
			// written into the corrected process below for FK codes.
			mappings.put("nr_dokumentu", document_number);

			// uzupelniam nr umowy i data umowy, jesli ich brak
			String contractNumber = (String) mappings.get("nr_umowy");
			String contractDate = (String) mappings.get("data_umowy");
			// Blank contract number or date is printed as "-" so the template never shows an empty
			// field.
			if (StringUtils.isBlank(contractNumber)) {
				mappings.put("nr_umowy", "-");
			}
			if (StringUtils.isBlank(contractDate)) {
				mappings.put("data_umowy", "-");
			}

			// uzupelniam forme platnosci - potrzebne dodatkowe informacje w
			// zaleznosci
			String paymentForm = (String) mappings.get("forma_platnonsci");
			StringBuilder descriptionOfPaymentForm = new StringBuilder();
			// The key is read as spelled, forma_platnonsci. A missing value throws. Only "przelew"
			// (case-insensitive) adds the bank account text, and every other form gets an empty
			// description.
			if (paymentForm.compareToIgnoreCase("przelew") == 0) {
				descriptionOfPaymentForm.append("Powyższą kwotę prosimy wpłacić przelewem na nasze konto nr ");
				descriptionOfPaymentForm.append(mappings.get("konto_bankowe").toString());
			}
			mappings.put("opis_formy_platnosci", descriptionOfPaymentForm.toString());

			// przeksztalcamy termin platnosci
			String sPaymentCode = (String) mappings.get("termin_platnosci");
			// The stored payment-term code is turned into its printable text by
			// FSTools.getPaymentTermsForDocument.
			mappings.put("termin_platnosci", FSTools.getPaymentTermsForDocument(sPaymentCode));
			log.debug("Zakończono ustalanie danych potrzebnych do uzupelnienia szablonu.");
			// generuje dokument
			Map<String, Object> optionalParameters = new HashMap<String, Object>();
			// Table and header flags depend only on the document type code. See
			// setOptionalParameters.
			setOptionalParameters(doc_type_code, optionalParameters);
			/*
			 * wybieranie nazwy szablonu
			 */
			StringBuilder templateName = new StringBuilder();
			templateName.append("szablon_");
			// Every occurrence of ar, ap and fk in the lowercased code is replaced, not just a
			// prefix. Examples: "AR" gives szablon_fs and "FK" gives szablon_k. A non-PLN currency
			// such as EUR then gives szablon_k_waluta.
			templateName.append(doc_type_code.toLowerCase().replace("ar", "fs").replace("ap", "fs").replace("fk", "k"));
			if (currency.compareToIgnoreCase("pln") != 0) {
				templateName.append("_waluta");
			}

			String docxPath = "";
			// Any lookup failure, including an unknown name returning null, is logged with its
			// cause and rethrown with only the template name in the message.
			try {
				log.debug("Pobieram szablon o nazwie: " + templateName);
				DocumentTemplateService documentTemplateService = ServiceFactory.getDocumentTemplateService();
				DocumentTemplateTable dtt = documentTemplateService.getByName(templateName.toString());
				docxPath = dtt.getTemplatePath();
			} catch (Exception e) {
				log.error("Nie udalo się pobrać szablonu: " + e.getMessage(), e);
				throw new Exception("Nie powiodło się pobranie szablonu o nazwie: " + templateName.toString());
			}
			Long docId = null;
			if (StringUtils.isNotBlank(docxPath)) {
				// Renders the template with the mappings and stores it in the archive under the FS
				// document class, returning the archive id. A null or -1 id is treated as a failed
				// generation.
				docId = PrepeareDoc.createPdfAndSaveInArchive(docxPath, FSTools.FS_DOCUMENT_CLASS_NAME, mappings, sProcessId, optionalParameters);
			} else {
				throw new Exception("Nie odnaleziono szablonu o nazwie: " + templateName.toString());
			}
			if (docId == null || docId == -1) {
				throw new Exception("Wystąpił błąd podczas generowania dokumentu.");
			} else {
				DocumentService documentService = ServiceFactory.getDocumentService();
				WfDocument document = documentService.getDocument(docId); 
				// The archived document is attached to this process and activity as user "admin".
				// Status and file_id are set only after that succeeds.
				documentService.attachDocumentToProcess(document, "admin", sProcessId, sActivityId);
				status.setValue("Wystawiono fv");
				file_id.setValue(String.valueOf(docId));
				// uzupelnienie karty korygowanej o status korygowania (numer
				// dokumentu korygujacego)
				if (doc_type_code.startsWith("FK")) {
					// For FK codes (FKK included), the corrected invoice's process gets
					// status_korygowania set to the new document number, so the original records
					// which document corrected it. Nothing is written if that context is null or
					// empty.
					String correctingProcessId = (String) mappings.get("pid_kopiowanego_dok");
					log.debug("Faktura korygujaca. Wyszukuje proces o id: " + correctingProcessId + " i uzupelniam status korygowania nr dokumentu");
					Map<String, Object> correctingProcessContext = processService.getProcessContext(correctingProcessId);
					if (correctingProcessContext != null && correctingProcessContext.size() > 0) {
						correctingProcessContext.put("status_korygowania", document_number);
						processService.setProcessContext(correctingProcessId, correctingProcessContext);
					}
				}
			}
		} catch (Exception e) {
			// The exception is not rethrown. The activity gets a comment with the message, action
			// becomes "blad" through the finally block, and the return still runs that block.
			log.error("FSGenerateDocument - Generowanie dokumentu nie powiodło się - processid: " + sProcessId + ": " + e.getMessage(), e);
			sAction = "blad";
			ClientTools.addCommentToActivity(sProcessId, sActivityId, "Generowanie dokumentu zakończone niepowodzeniem: " + e.getMessage());
			return;
		} finally {
			// Runs on both paths, so the action variable is always written, with its original
			// value on success and "blad" on failure.
			action.setValue(sAction);
		}

	}

	/**
	 * Set data in vat table based on data from position table. Each position row can be connected with different vat rates, or with the same
	 * rate. There may be the case when it's necessary to summ several columns in the same vat row to automatically create vat table with
	 * two rows: - with 3 percent vat and value of 5; - with 12 percent vat and value of 4.
	 * 
	 * @param map
	 *            map of readed process data
	 * @param vatIDs
	 *            ids of vat's table row elements
	 * @param colIDs
	 *            ids of position's table row elements
	 * @param sVatRates
	 *            vat rates of positions separated by ';'
	 */
	private static void setVatTableData(Map<String, Object> map, String[] vatIDs, String[] colIDs, String sVatRates) {
		// The HashSet collapses duplicate rates, for example "23;8;23" gives two distinct keys.
		// Sorting with VatRatesComparator makes the row order independent of the set's iteration
		// order.
		Set<String> vatKeys = new HashSet<String>(Arrays.asList(sVatRates.split(";")));
		List<String> vatKeysList = new ArrayList<String>(vatKeys);
		Collections.sort(vatKeysList, new VatRatesComparator());
		List<Map<String, String>> vatTable = new ArrayList<Map<String, String>>();
		for (String vatKey : vatKeysList) {
			Map<String, String> line = new HashMap<String, String>();
			// Each summary line starts with its normalised rate and zero totals, so a rate with no
			// matching position still shows as zeros.
			line.put(vatIDs[0], FSTools.getVatRate(vatKey));
			line.put(vatIDs[1], "0");
			line.put(vatIDs[2], "0");
			line.put(vatIDs[3], "0");
			vatTable.add(line);
		}
		// Splits the ;-joined column entries into one map per position row, keyed by colIDs.
		List<Map<String, String>> vatTableBeforeChanges = DynamicTableFunctions.convertFromMapToListOfMaps(map, colIDs);
		for (Map<String, String> lineBeforeChanges : vatTableBeforeChanges) {
			String vateRate = FSTools.getVatRate(lineBeforeChanges.get(colIDs[0]));
			for (Map<String, String> line : vatTable) {
				// Positions are matched to lines by normalised rate, case-insensitive. The net
				// total is rounded and formatted on every addition, so changeStringToDouble has to
				// read back changeDoubleFormat's output. VAT and gross stay raw sums until the
				// loop below.
				if (line.get(vatIDs[0]).compareToIgnoreCase(vateRate) == 0) {
					Double netValue = ClientTools.changeStringToDouble(lineBeforeChanges.get(colIDs[1]));
					Double vatValue = ClientTools.changeStringToDouble(lineBeforeChanges.get(colIDs[2]));
					Double grossValue = ClientTools.changeStringToDouble(lineBeforeChanges.get(colIDs[3]));
					line.put(vatIDs[1], ClientTools.changeDoubleFormat(String.valueOf(MathFunctions.round(MathFunctions.add(ClientTools.changeStringToDouble(line.get(vatIDs[1])), netValue), 2))));
					line.put(vatIDs[2], String.valueOf(MathFunctions.add(ClientTools.changeStringToDouble(line.get(vatIDs[2])), vatValue)));
					line.put(vatIDs[3], String.valueOf(MathFunctions.add(ClientTools.changeStringToDouble(line.get(vatIDs[3])), grossValue)));
				}
			}
		}
		for (Map<String, String> line : vatTable) {
			// VAT and gross totals are rounded to 2 places and formatted only once, after all
			// positions have been summed.
			line.put(vatIDs[2], ClientTools.changeDoubleFormat(String.valueOf(MathFunctions.round(ClientTools.changeStringToDouble(line.get(vatIDs[2])), 2))));
			line.put(vatIDs[3], ClientTools.changeDoubleFormat(String.valueOf(MathFunctions.round(ClientTools.changeStringToDouble(line.get(vatIDs[3])), 2))));
		}
		// The lines are joined back into ;-separated entries under the vatIDs keys, overwriting
		// any earlier values in the map.
		map.putAll(DynamicTableFunctions.convertFromListOfMapsToMap(vatTable, vatIDs));
	}

	/**
	 * Method return ids of every element from data
	 * 
	 * @param dataToSplit
	 *            string with some element separated by ';'
	 * @return row numbers starting from 1, separated by ';'
	 */
	private static String setRowId(String dataToSplit) {
		// String.split drops trailing empty parts, so "a;b;;" counts two rows and gives "1;2". An
		// empty string gives one row ("1"), and null throws NullPointerException.
		String[] tab = dataToSplit.split(";");
		int i = 0;
		StringBuilder sbRowId = new StringBuilder();
		// i is incremented before it is appended, so ids run from 1 up to the row count. A
		// separator goes before every id except the first.
		while (i != tab.length) {
			++i;
			if (sbRowId.length() != 0) {
				sbRowId.append(";");
			}
			sbRowId.append(String.valueOf(i));
		}
		return sbRowId.toString();
	}

	/**
	 * This method reads product data for every position by its ean number and sets weights and descriptions of the positions
	 * 
	 * @param map
	 *            map of set data. It sets total net and gross weight, weight of every item and weight of every position,
	 *            netto and brutto, and extends position descriptions
	 */
	private static void setDataByEan(Map<String, Object> map) throws Exception {
		// Five parallel ;-separated lists are built in position order, so entry n of each list
		// belongs to row n of the tab2 table.
		StringBuilder sbNettoWeightOfItem = new StringBuilder();
		StringBuilder sbBruttoWeightOfItem = new StringBuilder();
		StringBuilder sbNettoWeight = new StringBuilder();
		StringBuilder sbBruttoWeight = new StringBuilder();
		StringBuilder sbDescrition = new StringBuilder();
		double netWeightSum = 0d;
		double grossWeightSum = 0d;
		String[] colIDs = { "tab2_ean", "tab2_opis_pozycji", "tab2_ilosc" };
		// Only the EAN, description and quantity columns are needed to look up products and
		// compute weights.
		List<Map<String, String>> mapBeforeChanges = DynamicTableFunctions.convertFromMapToListOfMaps(map, colIDs);
		int i = 0;
		for (Map<String, String> oneRow : mapBeforeChanges) {
			try {
				++i;
				// Any failure for a row, such as a missing product or weight, is logged and
				// rethrown naming that row's EAN, which stops the whole document.
				Map<String, String> eanData = FSTools.getEanData(oneRow.get("tab2_ean"));
				double quantity = ClientTools.changeStringToDouble(oneRow.get("tab2_ilosc"));
				// Product weights may use a decimal comma, which is replaced by a dot before
				// parsing.
				double netWeightOfItem = ClientTools.changeStringToDouble(eanData.get("waga_netto").replace(",", "."));
				double grossWeightOfItem = ClientTools.changeStringToDouble(eanData.get("waga_brutto").replace(",", "."));
				// Position weight is quantity times item weight, rounded to 2 places. Example: 3
				// items at 1.25 give 3.75. The running totals are rounded after each addition.
				double netWeight = MathFunctions.round(MathFunctions.multiply(quantity, netWeightOfItem), 2);
				double grossWeight = MathFunctions.round(MathFunctions.multiply(quantity, grossWeightOfItem), 2);
				netWeightSum = MathFunctions.round(MathFunctions.add(netWeightSum, netWeight), 2);
				grossWeightSum = MathFunctions.round(MathFunctions.add(grossWeightSum, grossWeight), 2);
				// The separator goes before every entry but the first, so the lists line up with
				// the positions.
				if (i > 1) {
					sbNettoWeightOfItem.append(";");
					sbBruttoWeightOfItem.append(";");
					sbNettoWeight.append(";");
					sbBruttoWeight.append(";");
					sbDescrition.append(";");
				}
				sbNettoWeightOfItem.append(String.valueOf(netWeightOfItem));
				sbBruttoWeightOfItem.append(String.valueOf(grossWeightOfItem));
				sbNettoWeight.append(String.valueOf(netWeight));
				sbBruttoWeight.append(String.valueOf(grossWeight));
				sbDescrition.append(oneRow.get("tab2_opis_pozycji"));
				// The product description is appended directly to the position text with no
				// separator between them.
				sbDescrition.append(eanData.get("opis"));

			} catch (Exception e) {
				log.error(e.getMessage(), e);
				throw new Exception("Nie udało się ustalić danych pozycji na podstawie EAN: " + oneRow.get("tab2_ean") + ". Najprawdopodobniej brakuje produktu w bazie.");
			}
		}
		map.put("waga_netto", ClientTools.changeDoubleFormat(String.valueOf(netWeightSum)));
		map.put("waga_brutto", ClientTools.changeDoubleFormat(String.valueOf(grossWeightSum)));
		// The ;-joined lists are passed to changeDoubleFormat as one string, the same way the
		// position columns are formatted in execute.
		map.put("waga_netto_item", ClientTools.changeDoubleFormat(sbNettoWeightOfItem.toString()));
		map.put("waga_brutto_item", ClientTools.changeDoubleFormat(sbBruttoWeightOfItem.toString()));
		map.put("laczna_waga_netto", ClientTools.changeDoubleFormat(sbNettoWeight.toString()));
		map.put("laczna_waga_brutto", ClientTools.changeDoubleFormat(sbBruttoWeight.toString()));
		// Replaces the position descriptions, which execute later splits to build tab2_row_id.
		map.put("tab2_opis_pozycji", sbDescrition.toString());
	}

	/**
	 * Method set tables and headers settings which table and which header the method add to document generation variable
	 * 
	 * @param documentTypeCode
	 *            document type code
	 * @param optionalParameters
	 *            object with document params
	 */
	private static void setOptionalParameters(String documentTypeCode, Map<String, Object> optionalParameters) {
		// The two Boolean lists run in parallel and always begin and end with false. The entries
		// in between depend on the code prefix. Examples: FS, ZAL, AR, AP, M and OF give 5
		// entries, FKK gives 10, FK gives 9, UA and FZK give 6 each, and O or U give 2.
		List<Boolean> lWhichTables = new ArrayList<Boolean>();
		List<Boolean> lWhichHeaders = new ArrayList<Boolean>();
		lWhichTables.add(false);
		lWhichHeaders.add(false);
		if (documentTypeCode.startsWith("FS") || documentTypeCode.startsWith("ZAL") || documentTypeCode.startsWith("AR") || documentTypeCode.startsWith("AP") || documentTypeCode.startsWith("M")
				|| documentTypeCode.startsWith("OF")) {
			lWhichTables.add(true);
			lWhichHeaders.add(true);
			lWhichTables.add(false);
			lWhichHeaders.add(false);
			lWhichTables.add(true);
			lWhichHeaders.add(true);
		} else if (documentTypeCode.startsWith("FKK")) {
			lWhichTables.add(true);
			lWhichHeaders.add(true);
			lWhichTables.add(false);
			lWhichHeaders.add(false);
			lWhichTables.add(true);
			lWhichHeaders.add(true);
			lWhichTables.add(true);
			lWhichHeaders.add(true);
			lWhichTables.add(false);
			lWhichHeaders.add(false);
			lWhichTables.add(true);
			lWhichHeaders.add(true);
			lWhichTables.add(false);
			lWhichHeaders.add(false);
			lWhichTables.add(true);
			lWhichHeaders.add(true);
		} else if (documentTypeCode.startsWith("FK")) {
			lWhichTables.add(true);
			lWhichHeaders.add(true);
			lWhichTables.add(false);
			lWhichHeaders.add(false);
			lWhichTables.add(true);
			lWhichHeaders.add(true);
			lWhichTables.add(true);
			lWhichHeaders.add(true);
			lWhichTables.add(false);
			lWhichHeaders.add(false);
			lWhichTables.add(true);
			lWhichHeaders.add(true);
			lWhichTables.add(false);
			lWhichHeaders.add(false);
		} else if (documentTypeCode.startsWith("UA")) {
			lWhichTables.add(false);
			lWhichHeaders.add(false);
			lWhichTables.add(false);
			lWhichHeaders.add(false);
			lWhichTables.add(true);
			// UA is the only layout with a table flag set while its header flag is not.
			lWhichHeaders.add(false);
			lWhichTables.add(true);
			lWhichHeaders.add(true);
		}
		// FZK is checked separately, outside the else-if chain. An FZK code matches none of the
		// prefixes above, so it gets only this block.
		if (documentTypeCode.startsWith("FZK")) {
			lWhichTables.add(true);
			lWhichHeaders.add(true);
			lWhichTables.add(false);
			lWhichHeaders.add(false);
			lWhichTables.add(true);
			lWhichHeaders.add(true);
			lWhichTables.add(true);
			lWhichHeaders.add(true);
		}
		lWhichTables.add(false);
		lWhichHeaders.add(false);
		// "@" is the marker around field names in the template, as in @tab1_opis_pozycji@. The
		// flag lists are passed with the mappings to the PDF generator.
		optionalParameters.put("variablesMarker", "@");
		optionalParameters.put("whichTables", lWhichTables);
		optionalParameters.put("whichHeaders", lWhichHeaders);
	}

}
