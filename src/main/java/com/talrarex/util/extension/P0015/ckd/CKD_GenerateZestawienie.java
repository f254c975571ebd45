/*
 * Builds a discrepancy summary document for a process and files it back into that process. It
 * reads the parallel semicolon-separated lists in the process context and keeps only the positions
 * whose quantity difference lies outside plus or minus 0.5. It fills the "ckd_zestawienie"
 * template through PrepeareDoc, which returns the archived file id. That id is attached to the
 * process and appended to several positional attachment lists in a freshly read context, which is
 * then saved. Any failure is logged and rethrown to the workflow engine.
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
public class CKD_GenerateZestawienie 
{	
	public static Logger log = Logger.getLogger(CKD_GenerateZestawienie.class);
	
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
	
	@Define
	public void definition(ApplicationDefinitionBuilder builder) 
	{
	   builder
		   .id("ckd_generatezestawienie-app")
		   .name("ckd_generatezestawienie-app.name")
		   .description("ckd_generatezestawienie-app.desc")
		   .category(Categories.CLIENT)
		   .icon(SilkIconPack.APPLICATION);	
	}
	
	public void execute(ApplicationContext applicationContext, 
			ActivityContextMap activityContext) throws Exception 
	{
		// Threshold for the absolute quantity difference; the comparison is strict, so a
		// difference of exactly 0.5 or -0.5 is dropped.
		double limit = 0.5;
		
		String sProcessId = applicationContext.getProcessId(); 
		String sActivityId = applicationContext.getActivityId();
		
		log.info("CKD_GenerateZestawienie - processid: " + sProcessId + ", activityid: " + sActivityId);
		
		try
		{
			String outputDocClassName = CKDTools._zrDocClassName;
			
			//pobieranie szablonu
			DocumentTemplateTable dtt = documentTemplateService.getByName("ckd_zestawienie");
		    String docxPath = dtt.getTemplatePath();
		    
		    // This map supplies the template values; the filtered lists written into it below are
		    // what the document shows.
		    Map<String, Object> mappings = processService.getProcessContext(sProcessId);
		    String sDataDokumentu = Functions.getCurrentDate("yyyy-MM-dd");
		    mappings.put("data_dokumentu", sDataDokumentu );
			// These three keys are present in the template data but carry no content.
			mappings.put("tmp_stan_bo", "");
			mappings.put("tmp_stan_fiz", "");
			mappings.put("tmp_kom", "");
		    
		    Map<String, Object> optionalParameters = new HashMap<String, Object>();
		    
		    optionalParameters.put("variablesMarker", "@");
		    
		    //ustawianie porownywanych tabel
		    List<Boolean> lWhichTables = new ArrayList<Boolean>();
		    lWhichTables.add(false);
		    lWhichTables.add(true);
		    lWhichTables.add(true);
		    
		    optionalParameters.put("whichTables", lWhichTables);
		    
		    // i wybieranie naglowkow
		    List<Boolean> lWhichHeaders = new ArrayList<Boolean>();
		    lWhichHeaders.add(false);
		    lWhichHeaders.add(true);
		    lWhichHeaders.add(true);
		    
		    optionalParameters.put("whichHeaders", lWhichHeaders);
		      
		    // The four lists are parallel, with index i in each describing the same item. The
		    // limit of -1 keeps trailing empty entries so positions stay aligned. Every other list
		    // needs at least as many entries as roznica_il.
		    String[] tRoznicaIl = (mappings.get("roznica_il").toString()).split(";", -1);
	        String[] tReferencjaLm = (mappings.get("referencja_lm").toString()).split(";", -1);
	        String[] tOpisReferencji = ((mappings.get("opis").toString())).split(";", -1);
			String[] tIloscZwalo = (mappings.get("ilosc_zwalo").toString()).split(";", -1);
			
		    //wyłuskiwanie rozbieznosci wiekszych niz podane
	        String sReferencjaLm = "";
	        String sOpisReferencji = "";
	        String sIloscZwalo = "";
	        Double dRoznicaIl = 0d;
	        
	        // Becomes 1 after the first kept record, so ";" is written only between records and
	        // never before the first.
	        int flaga = 0; // ustawiana jezeli dodano rekord, sluzy do potrzeb separatorow
	        
	        for(int i=0; i<tRoznicaIl.length; i++)
	        	{
	        		// An entry that is not numeric, including an empty one, makes Double.valueOf
	        		// throw, which ends in the catch below.
	        		dRoznicaIl = Double.valueOf(tRoznicaIl[i]);
	        		// Example: roznica_il "0.2;-1;0.7" with referencja_lm "A;B;C" skips 0.2, which
	        		// is within the limit, and keeps -1 and 0.7, giving "B;C".
	        		if( (dRoznicaIl < limit * -1) || (dRoznicaIl > limit ) )
	        		{
	        			if(flaga == 1)
	        			{
	        				sReferencjaLm += ";";
		        			sOpisReferencji += ";";
		        			sIloscZwalo += ";";
	        			}
	        			sReferencjaLm += tReferencjaLm[i];
	        			sOpisReferencji += tOpisReferencji[i];
	        			sIloscZwalo += tIloscZwalo[i];
	        			flaga = 1;
	        		}
	        	}
	        
	        mappings.put("referencja_lm", sReferencjaLm);
	        mappings.put("opis", sOpisReferencji);
	        // Only the quantity list is passed through Functions.changeDoubleFormat before it goes
	        // to the template.
	        mappings.put("ilosc_zwalo", Functions.changeDoubleFormat(sIloscZwalo));	        
		    
		    // A null or -1 result is treated as a failed generation and leads to the exception in
		    // the else branch.
		    Long docId = PrepeareDoc.createPdfAndSaveInArchive(docxPath, outputDocClassName, mappings, sProcessId, optionalParameters);
		    
		    //dodawanie dokumentu do procesu
		    if(docId != null && docId != -1 )
		    {
			    // The context is read again, and it is this map that is saved at the end.
			    Map<String, Object> conntextMap = processService.getProcessContext(sProcessId);
			    
					// DocIds is comma-separated, unlike the other lists. For example, "" becomes
					// "17" and "12" becomes "12,17".
					String sDocIds = conntextMap.get("DocIds").toString();
	
					if( sDocIds.compareTo("")==0 )
						conntextMap.put("DocIds", String.valueOf(docId) );
					else
					{
						sDocIds = sDocIds.concat(",").concat(String.valueOf(docId));
						conntextMap.put("DocIds", sDocIds );
					}
					
					DocumentClass documentClass = documentClassService.getDocumentClass(outputDocClassName);
					// The archived file id and its class id identify the workflow document to
					// attach.
					WfDocument wfDocument = documentFinder.findByFileId( docId, documentClass.getId() );
					
					documentService.attachDocumentToProcess (wfDocument, "admin", sProcessId, sActivityId );
					
					//ustawianie wartosci w procesie
					String tmp_data = conntextMap.get("data").toString();
					// The separator depends only on whether "data" already has entries. Every list
					// below gets the same separator, so all of them grow by one position together.
					String separator="";
					
					if(tmp_data != null && !StringUtils.isEmpty(tmp_data))
						separator=";";
					
					conntextMap.put("data", tmp_data.concat(separator).concat(sDataDokumentu) );
					// Some fields gain only the separator, which adds an empty entry at the new
					// position. For example, "a" becomes "a;" when data is non-empty.
					conntextMap.put("lokalizacja_os_kontaktowej", conntextMap.get("lokalizacja_os_kontaktowej").toString().concat(separator) );
					conntextMap.put("osoba_kontaktu", conntextMap.get("osoba_kontaktu").toString().concat(separator) );
					conntextMap.put("rodzaj_dokumentu", conntextMap.get("rodzaj_dokumentu").toString().concat(separator).concat(CKDTools._zrfileDesc) );
					conntextMap.put("ustalenia", conntextMap.get("ustalenia").toString().concat(separator) );
					conntextMap.put("ls", conntextMap.get("ls").toString().concat(separator) );
					conntextMap.put("login_osoby_uzupelniajacej", conntextMap.get("login_osoby_uzupelniajacej").toString().concat(separator).concat("admin") );
					conntextMap.put("zal_fileid", conntextMap.get("zal_fileid").toString().concat(separator).concat(String.valueOf(docId)) );
					conntextMap.put("zal_docclass", conntextMap.get("zal_docclass").toString().concat(separator).concat(outputDocClassName) );				
			
					processService.setProcessContext(sProcessId, conntextMap);
					log.debug("DocId = ".concat(String.valueOf(docId)).concat(", dodano dokument do procesu"));
		    }
		    else
			    throw new Exception("Wystąpił błąd podczas generowania dokumentu.");
	    }
		catch(Exception e)
		{
			log.error("Generowanie zestawienia rozbieznosci nie powiodło się - processid: " + sProcessId + ": " + e.getMessage(), e);
			throw e;
		}
	}
}
