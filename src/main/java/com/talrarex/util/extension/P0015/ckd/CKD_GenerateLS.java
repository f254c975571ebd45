/*
 * Builds a document for a workflow process step from a template picked by the process status,
 * archives it, and records it in the process context. execute reads the context, picks the
 * template number from "status", and reshapes the semicolon-separated product and cost columns so
 * that only rows with a difference remain. It then passes the map and the table and header flag
 * lists to PrepeareDoc, which renders a PDF and saves it in the archive. On success it reads the
 * context again, appends the new document id and one entry to each parallel list, attaches the
 * document to the process and saves the context. Any exception is logged, added as a comment on
 * the activity and rethrown.
 */
package com.talrarex.util.extension.P0015.ckd;

import com.talrarex.CUF.util.extension.DocTemplates2Pdf.PrepeareDoc;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.util.extension.P0015.Functions;
import com.valdador.lm.categories.Categories;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.web.ui.SilkIconPack;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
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

@Application
public class CKD_GenerateLS {
	public static Logger log = Logger.getLogger(CKD_GenerateLS.class);
	@Autowired
	private ProcessService processService;
	@Autowired
	private DocumentTemplateService documentTemplateService;
	@Autowired
    private DocumentFinder documentFinder;
	@Autowired
	private DocumentService documentService;
	@Autowired
	private DocumentClassService documentClassService;
	/**
	 * Supplies the application id, the message keys for name and description, the category and the
	 * icon to the builder.
	 */
	@Define
	public void definition(ApplicationDefinitionBuilder builder) {
		builder.id("ckd_generatels-app")
        .name("ckd_generatels-app.name")
        .description("ckd_generatels-app.desc")
        .category(Categories.CLIENT)
        .icon(SilkIconPack.APPLICATION);
	}
	
	 /**
	  * Every context key read below with toString must be present, or a NullPointerException is
	  * thrown, which the catch block logs and rethrows like any other failure.
	  */
	 public void execute(ApplicationContext applicationContext, ActivityContextMap activityContext) throws Exception{
	 
    	 String sProcessId = applicationContext.getProcessId();
    	 String sActivityId = applicationContext.getActivityId();
    	 log.info("CKD_GenerateLS - processid: "+sProcessId+", activityid: "+sActivityId);
    	 try {
    		
	    	 //Pobieranie mapowania------------------------------------------------------------
	    	 Map<String, Object> mappings = processService.getProcessContext(sProcessId);
	 		
	    	//Sprawdz status ---------------------------------------------------------------- <status, ls_no>
	    	 String sStatus = mappings.get("status").toString();
	    	 // Maps the status to a letter number: "KS I" and "W analizie" give 1, "KS II" gives
	    	 // 2, "KS III" gives 3. Any other status throws before a template is looked up.
	    	 int ls_no = 0;
	    	 if(sStatus.compareTo("KS I") == 0)
	    		 ls_no = 1;
	    	 else if(sStatus.compareTo("KS II") == 0)
	    		 ls_no = 2;
	    	 else if(sStatus.compareTo("KS III") == 0)
	    		 ls_no = 3;
	    	 else if(sStatus.compareTo("W analizie") == 0)
	    		 ls_no = 1;
	    	 else
	    		 throw new Exception("Nieznany status listu spornego"); 
    				 
	    	 log.info("CKD_GenerateLS - generowanie listu nr: "+ls_no);
	    	 //Parametry wygenerowania dokumentu
	    	 String outputDocClassName = CKDTools._lsDocClassName;
	    	 
	    	 // The template is looked up by name, so "KS II" loads "ckd_ls_2"; its path is the
	    	 // source document handed to the generator.
	    	 DocumentTemplateTable dtt = documentTemplateService.getByName("ckd_ls_"+ls_no);
	 		 String docxPath = dtt.getTemplatePath();
	 				 
    		 
	    	 //--------------------------------------------------------------------------Przeksztalcenie powtórzeń
	    	 //--------------------------------------------------------------------------Produkty--------------------
	    	 
	    	 String sDataDokumentu = Functions.getCurrentDate("yyyy-MM-dd");
	    	 // Today's date goes to the template and is also appended to the context key "data"
	    	 // after the document is saved.
	    	 mappings.put("data_dokumentu", sDataDokumentu);
	    	 // Puts a tab after each semicolon, so "A;B" becomes "A;\tB". The two invoice fields
	    	 // below are optional and change only when they are non-empty.
	    	 mappings.put("zamowienie", mappings.get("zamowienie").toString().replaceAll(";", ";\t"));
	    	 mappings.put("data_odbioru", mappings.get("data_odbioru").toString().replaceAll(";", ";\t"));
	    	 if((String)mappings.get("numer_faktury")!=null && !StringUtils.isEmpty((String)mappings.get("numer_faktury")))
	    		 mappings.put("numer_faktury", mappings.get("numer_faktury").toString().replaceAll(";", ";\t"));
	    	 if((String)mappings.get("data_faktury")!=null && !StringUtils.isEmpty((String)mappings.get("data_faktury")))
	    		 mappings.put("data_faktury", mappings.get("data_faktury").toString().replaceAll(";", ";\t"));
	    	
	    	 //Usunięcie pustych wartości z ustaleń
	    	 if((String)mappings.get("ustalenia")!=null && !StringUtils.isEmpty((String)mappings.get("ustalenia"))){
	    		 // Splitting with -1 keeps trailing empty parts, and the loop drops every empty
	    		 // part, so "a;;b;" is rebuilt as "a;b;".
	    		 String[] tUstalenia = mappings.get("ustalenia").toString().split(";", -1);
	    		 String newUstalenia = "";
	    		 for (String res : tUstalenia) {
		    		 if(res != null && !StringUtils.isEmpty(res))
		    			 newUstalenia +=res+";";
	    		 }
	    		 // Strips the trailing separator. When every part was empty the value stays "" and
	    		 // still replaces the original.
	    		 if(newUstalenia.length() > 0) newUstalenia = newUstalenia.substring(0, newUstalenia.length()-1);
	    		 mappings.put("ustalenia", newUstalenia);
	    	 }
	    	 
	    	 //Produkty
	    	 String[] tLp = mappings.get("lp").toString().split(";", -1);
	    	 // Every product column is split with -1 so that index i refers to the same row in
	    	 // each. The loop runs over the referencja_lm entries and reads tRoznicaIl[i] and
	    	 // tRoznicaCenowa[i] directly, so those two columns need at least as many entries.
	    	 String[] tReferencjaLm = mappings.get("referencja_lm").toString().split(";", -1); 
	    	 String[] tOpisReferencji = mappings.get("opis").toString().split(";", -1); 
	    	 String[] tCenaFry = mappings.get("cena_z_fry").toString().split(";", -1); 
	    	 String[] tCenaZam = mappings.get("cena_z_zamowienia").toString().split(";", -1); 
	    	 String[] tIloscZwalo = mappings.get("ilosc_zwalo").toString().split(";", -1); 
	    	 String[] tUszkodzenia = mappings.get("uszkodzenia").toString().split(";", -1); 
	    	 String[] tIloscFry = mappings.get("ilosc_z_fry").toString().split(";", -1); 
	    	 String[] tRoznicaCenowa = mappings.get("roznica_cenowa").toString().split(";", -1); 
	    	 String[] tRoznicaIl = mappings.get("roznica_il").toString().split(";", -1); 
	    	 String[] tRoznicaWf = mappings.get("roznica_w_f").toString().split(";", -1);
	    	  
	    	 String sLp = "";
	    	 String sReferencjaLm = ""; 
	    	 String sOpisReferencji = ""; 
	    	 String sCenaFry = ""; 
	    	 String sCenaZam = ""; 
	    	 String sIloscZwalo = ""; 
	    	 String sUszkodzenia = ""; 
	    	 String sIloscFry = ""; 
	    	 String sRoznicaCenowa = ""; 
	    	 String sRoznicaIl = ""; 
	    	 String sRoznicaWf = "";
	    	 
	    	 // Set after the first kept row, so the separator goes before each later row and the
	    	 // lists never start with ";".
	    	 int flaga = 0;
	    	 for(int i=0;i<tReferencjaLm.length;i++)
	    	 {
	    		// A row is kept when its quantity or its price difference is non-zero. For
	    		// example, roznica_il "0;2;0" with roznica_cenowa "0;0;1.5" keeps indexes 1 and 2.
	    		double dRoznicaIl = Functions.changeStringToDouble(tRoznicaIl[i]);
	    		double dRoznicaCen = Functions.changeStringToDouble(tRoznicaCenowa[i]);
	    		//-------------------------------------------Dodawanie pozycji do listu spornego
		    	if( dRoznicaIl != 0.00 || dRoznicaCen != 0.00)
		    	{	    		
	    			if(flaga == 1)
	    			{
	    				sLp+=";";
	    				sReferencjaLm+=";"; 
	    				sOpisReferencji+=";"; 
	    				sCenaFry+=";"; 
	    				sCenaZam+=";"; 
	    				sIloscZwalo+=";"; 
	    				sUszkodzenia+=";"; 
	    				sIloscFry+=";"; 
	    				sRoznicaCenowa+=";"; 
	    				sRoznicaIl+=";"; 
	    				sRoznicaWf+=";";
	    			}
	    			// The lp value is copied from the original row and is not renumbered, so kept
	    			// rows keep their original numbers.
	    			sLp+=Functions.getValueFromTable(tLp, i);
		    		sReferencjaLm+=Functions.getValueFromTable(tReferencjaLm, i); 
		    		sOpisReferencji+=Functions.getValueFromTable(tOpisReferencji, i); 
		    		sCenaFry+=Functions.getValueFromTable(tCenaFry, i); 
		    		sCenaZam+=Functions.getValueFromTable(tCenaZam, i); 
		    		sIloscZwalo+=Functions.getValueFromTable(tIloscZwalo, i); 
		    		sUszkodzenia+=Functions.getValueFromTable(tUszkodzenia, i); 
		    		sIloscFry+=Functions.getValueFromTable(tIloscFry, i); 
		    		sRoznicaCenowa+=Functions.getValueFromTable(tRoznicaCenowa, i); 
		    		sRoznicaIl+=Functions.getValueFromTable(tRoznicaIl, i); 
		    		sRoznicaWf+=Functions.getValueFromTable(tRoznicaWf, i);
		    		flaga=1;
		    	}
	    	 }
	    	 // When no row has a difference, every product column is stored as an empty string.
	    	 mappings.put("lp", sLp);
	    	 mappings.put("referencja_lm", sReferencjaLm);
	    	 mappings.put("opis", sOpisReferencji);
	    	 // The numeric columns pass through changeDoubleFormat before storing; the text
	    	 // columns are stored as built.
	    	 mappings.put("cena_z_fry",Functions.changeDoubleFormat(sCenaFry));
	    	 mappings.put("cena_z_zamowienia",Functions.changeDoubleFormat(sCenaZam));
	    	 mappings.put("ilosc_zwalo",Functions.changeDoubleFormat(sIloscZwalo));
	    	 mappings.put("uszkodzenia",Functions.changeDoubleFormat(sUszkodzenia));
	    	 mappings.put("ilosc_z_fry",Functions.changeDoubleFormat(sIloscFry));
	    	 mappings.put("roznica_cenowa",Functions.changeDoubleFormat(sRoznicaCenowa));
	    	 mappings.put("roznica_il",Functions.changeDoubleFormat(sRoznicaIl));
	    	 mappings.put("roznica_w_f",Functions.changeDoubleFormat(sRoznicaWf));
	    	 
	    	 //--------------------------------------------------------------------------Pozostałe----------------
	    	 String sTyp = "";
	    	 String sZafakturowano = "";
	    	 String sKwotaProszona = "";
	    	 String sRoznica = "";
	    	 String sLpK = "";
	    	 
	    	 // The cost columns are split the same way. The loop runs over zafakturowano, so
	    	 // typ_kosztow and kwota_proszona need at least as many entries.
	    	 String[] tTyp = mappings.get("typ_kosztow").toString().split(";", -1);
	    	 String[] tZafakturowano = mappings.get("zafakturowano").toString().split(";", -1);
	    	 String[] tKwotaProszona = mappings.get("kwota_proszona").toString().split(";", -1);
	    	 int inc = 0;
	    	 // A running total of requested minus invoiced amounts, with each row's difference and
	    	 // each new total passed through RoundValue with 2. Equal rows add nothing. For
	    	 // example, zafakturowano "100;50" and kwota_proszona "80;50" give -20.0.
	    	 double roznica_kosztow = 0.0;
	    	 for(int i=0;i<tZafakturowano.length;i++)
	    	 {
		    	 double d1 = Functions.changeStringToDouble(tZafakturowano[i]);
		    	 double d2 = Functions.changeStringToDouble(tKwotaProszona[i]);
		    	 roznica_kosztow = Functions.RoundValue(roznica_kosztow + Functions.RoundValue((d2-d1),2),2);
		    	 // Only rows whose amounts differ are listed, numbered from 1 by inc. In the
		    	 // example above, only the first row appears, with klp "1".
		    	 if(d1!=d2)
				 {
		    		 inc++;
		    		 sTyp += tTyp[i] + ";";
		         	 sZafakturowano += tZafakturowano[i] + ";";
		         	 sKwotaProszona += tKwotaProszona[i] + ";";
		         	 sRoznica += String.valueOf( Functions.RoundValue((d2-d1),2) ) + ";";
		    		 sLpK += String.valueOf( inc ) + ";";
				 }
	    	 }
	    	 
	    	 // The default text stays only when no cost row differs; otherwise it is cleared.
	    	 String sInfo = "Brak rozbieżności w pozycji KOSZTY POZOSTAŁE.";
	    	 if(sTyp != null && !StringUtils.isEmpty(sTyp))
	    	 {
		    	 // All five cost lists grow together, so when sTyp is non-empty each ends with one
		    	 // ";" to strip.
		    	 sTyp = sTyp.substring(0,(sTyp.length()-1));
		    	 sZafakturowano = sZafakturowano.substring(0,(sZafakturowano.length()-1));
		    	 sKwotaProszona = sKwotaProszona.substring(0,(sKwotaProszona.length()-1));
		    	 sRoznica = sRoznica.substring(0,(sRoznica.length()-1));
		    	 sLpK = sLpK.substring(0,(sLpK.length()-1));
		    	 sInfo = "";
	    	 }
	    	 
	    	 // The note is built only when the total is non-zero, and only then is "waluta" read.
	    	 // The figure is requested minus invoiced, so it is negative when less is accepted
	    	 // than was invoiced.
	    	 if(roznica_kosztow != 0.00)
	    		 mappings.put("koszty_transportu_info", "Zostaliśmy obciążeni przez Państwa kosztami transportu/opakowań. Różnica pomiędzy kwotą przez nas akceptowaną a fakturą wynosi: "+roznica_kosztow+" "+mappings.get("waluta").toString());
	    	 else
	    		 mappings.put("koszty_transportu_info", "");
	    	
	    	 // Stored as a boxed double rather than a string, unlike the other values put here.
	    	 mappings.put("roznica_kosztow", roznica_kosztow);
	    	 mappings.put("pozostale_info", sInfo);
	    	 mappings.put("typ_kosztow", sTyp);
	    	 mappings.put("zafakturowano", Functions.changeDoubleFormat(sZafakturowano));
	    	 mappings.put("kwota_proszona", Functions.changeDoubleFormat(sKwotaProszona));
	    	 
	    	 // Logs the cost lists before and after changeDoubleFormat, to compare the raw and
	    	 // formatted forms.
	    	 log.debug("zafakturowano:|"+sZafakturowano+"|");
	    	 log.debug("zafakturowano:|"+Functions.changeDoubleFormat(sZafakturowano)+"|");
	    	 log.debug("kwota_proszona:|"+sKwotaProszona+"|");
	    	 log.debug("kwota_proszona:|"+Functions.changeDoubleFormat(sKwotaProszona)+"|");
	    	 mappings.put("pozostale_roznica", Functions.changeDoubleFormat(sRoznica));
	    	 mappings.put("klp", Functions.changeDoubleFormat(sLpK));
    
	    	 //Generowanie dokumentu-----------------------------------------------------------------------------------------------------------------------------------------------------------
 			 Map<String,Object> optionalParameters = new HashMap<String,Object>();
 			 // Both flag lists are built in pairs and stay the same length: 2 entries for letters
 			 // 2 and 3, and 6 for letter 1. PrepeareDoc decides how each position is read.
 			 List<Boolean> lWhichTables = new ArrayList<Boolean>();
 			 lWhichTables.add(true);lWhichTables.add(false);//koszty
 			 List<Boolean> lWhichHeaders = new ArrayList<Boolean>();
 			 lWhichHeaders.add(false);lWhichHeaders.add(false);//koszty
 			 if(ls_no == 1){
 				 lWhichTables.add(true);lWhichTables.add(false);//ZLA WYMIANA - KONTRAHENT
 				 lWhichTables.add(true);lWhichTables.add(false);//PAKOWANIE
 				 lWhichHeaders.add(true);lWhichHeaders.add(false);//ZLA WYMIANA - KONTRAHENT
 				 lWhichHeaders.add(true);lWhichHeaders.add(false);//PAKOWANIE
 			 }
 			 
			 // "@" is passed to the generator as the variable marker.
			 optionalParameters.put("variablesMarker","@");
			 optionalParameters.put("whichTables",lWhichTables);
			 optionalParameters.put("whichHeaders",lWhichHeaders);
			 // Renders the template with the reshaped mappings and archives the result under the
			 // output class. A null or -1 id is treated as failure and leads to the exception in
			 // the else branch.
			 Long docId = PrepeareDoc.createPdfAndSaveInArchive(
					 							docxPath, 
					 							outputDocClassName, 
					 							mappings, 
					 							sProcessId,
					 							optionalParameters
					 							);
			 if (docId != null && docId != -1 ) {
    			 //Dopisanie wygenerowanego dokumentu do ctx
    			 Map<String, Object> conntextMap = processService.getProcessContext(sProcessId);
    			 // DocIds holds a comma-separated list: an empty value becomes just the new id,
    			 // and "12" with a new id 15 becomes "12,15".
    			 String sDocIds = conntextMap.get("DocIds").toString();
    			 
    			 if ( sDocIds.compareTo("") == 0 ) {
    				 conntextMap.put("DocIds", String.valueOf(docId));
    			 } else  {
    				 sDocIds = sDocIds.concat(",").concat(String.valueOf(docId));
    				 conntextMap.put("DocIds", sDocIds);
    			 }
    			
    			 // The class is looked up by name to get its id, which findByFileId needs to
    			 // locate the archived document before it is attached under the user "admin".
    			 DocumentClass documentClass = documentClassService.getDocumentClass(outputDocClassName);
    			 WfDocument wfDocument = documentFinder.findByFileId(docId, documentClass.getId());
	    		 documentService.attachDocumentToProcess(wfDocument, "admin", sProcessId, sActivityId);
    			 
    			 // The separator is ";" only when "data" already has a value, so the first
    			 // document adds no leading separator. The same separator then adds one entry to
    			 // each parallel list below, which keeps them aligned.
    			 String tmp_data = conntextMap.get("data").toString();
    			 String separator = "";
    			 if(tmp_data != null && !StringUtils.isEmpty(tmp_data))
    			 {
    				 separator = ";";
    			 }
    			 conntextMap.put("data", tmp_data.concat(separator).concat(sDataDokumentu));
    			 
    			 // These lists get only the separator, which adds an empty entry for the generated
    			 // document.
    			 conntextMap.put("lokalizacja_os_kontaktowej", conntextMap.get("lokalizacja_os_kontaktowej").toString().concat(separator));
    			 conntextMap.put("osoba_kontaktu", conntextMap.get("osoba_kontaktu").toString().concat(separator));
    			 
    			 conntextMap.put("rodzaj_dokumentu", conntextMap.get("rodzaj_dokumentu").toString().concat(separator).concat(CKDTools._lsFileDesc));
    			 conntextMap.put("ustalenia", conntextMap.get("ustalenia").toString().concat(separator));
    			 conntextMap.put("ls", conntextMap.get("ls").toString().concat(separator));
    			 
    			 conntextMap.put("login_osoby_uzupelniajacej", conntextMap.get("login_osoby_uzupelniajacej").toString().concat(separator).concat("admin"));
    			 
    			 conntextMap.put("zal_fileid", conntextMap.get("zal_fileid").toString().concat(separator).concat(String.valueOf(docId)));
    			 conntextMap.put("zal_docclass", conntextMap.get("zal_docclass").toString().concat(separator).concat(outputDocClassName));
    			 
    			 // A status without "KS", such as "W analizie", is set to "KS I"; statuses already
    			 // containing "KS" are left unchanged.
    			 if( conntextMap.get("status").toString().indexOf("KS")<0) //Jesli jeszcze nie zostal ustawiony to ustawic na KS I
    				 conntextMap.put("status", "KS I");
    			 
    			 // Saves the updated context; the document is already archived and attached at
    			 // this point.
    			 processService.setProcessContext(sProcessId, conntextMap);
    			 log.debug("DocId = ".concat(String.valueOf(docId)).concat(", dodano dokument do procesu"));
    		 }else{
    			 throw new Exception("Wystąpił błąd podczas generowania dokumentu.");
    		 }
		 
    	 } catch (Exception e) {
 			// Logs the failure and writes its message as an activity comment, then rethrows so the
 			// workflow sees the step fail.
 			log.error("Generowanie zestawienia rozbieznosci nie powiodło się - processid: " + sProcessId + ": " + e.getMessage(), e);
 			Functions.addCommentToActivity(sProcessId, sActivityId, "Dodawanie listu spornego zakończone niepowodzeniem: " + e.getMessage());
 			throw(e);
    	 }
	}	 
}
