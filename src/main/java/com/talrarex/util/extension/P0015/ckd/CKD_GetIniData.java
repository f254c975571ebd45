/*
 * Prepares the initial context for a store. It takes the store number parameter and stores the
 * store's KSIE and DPT lists, both as the available options and as the current selection. It
 * presets the store's default controller and saves the same map into both the activity context and
 * the process context. A missing store number or any lookup failure is logged and rethrown.
 */
package com.talrarex.util.extension.P0015.ckd;

import com.valdador.lm.categories.Categories;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.web.ui.SilkIconPack;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.application.ApplicationContext;
import com.valdador.pwfl.workflow.application.ApplicationDefinitionBuilder;
import com.valdador.pwfl.workflow.application.annotation.Application;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

@Application
public class CKD_GetIniData 
{	
	public static Logger log = Logger.getLogger(CKD_GetIniData.class);
	
	@Autowired
	private ProcessService processService;
	
	@Autowired
	private ActivityService activityService;	
		
	@Define
	public void definition(ApplicationDefinitionBuilder builder) 
	{
	   builder
		   .id("ckd_getinidata-app")
		   .name("ckd_getinidata-app.name")
		   .description("ckd_getinidata-app.desc")
		   .category(Categories.CLIENT)
		   .icon(SilkIconPack.APPLICATION)
		   .parameter()
	       .id("s_store_no")
	       .name("ckd_getinidata-app.s_store_no.name")
	       .type(Types.STRING)
	       .create();
	}
	
	/**
	 * The store number arrives as the s_store_no parameter declared in definition.
	 */
	public void execute(ApplicationContext applicationContext, 
			ActivityContextMap activityContext, @Param String s_store_no) throws Exception 
	{

		String sProcessId = applicationContext.getProcessId(); 
		String sActivityId = applicationContext.getActivityId();
		// This empty map is replaced by the process context in the try block.
		Map<String, Object> contextMap = new HashMap<String,Object>();
		
		log.info("CKD_GetIniData - processid: " + sProcessId + ", activityid: " + sActivityId);
		
		try
		{
			contextMap = processService.getProcessContext(sProcessId);
			
			log.debug("CKD_GetIniData - pobieranie list uzytkownikow ze sklepu: " + s_store_no );
			
			// Both null and "" stop the run here, before any lookup.
			if(s_store_no == null || StringUtils.isEmpty(s_store_no) )
				throw new Exception("Brak danych sklepu");
			
			//pobieranie listy KSIE i DPT dla sklepu
			String sKsie = CKDTools.getKsieForShop(s_store_no);			
			contextMap.put("lista_ksie", sKsie);
			// The full list is stored as the selection too, so every KSIE entry starts out
			// selected; DPT below follows the same pattern.
			contextMap.put("selected_ksie", sKsie);
			
			String sDpt = CKDTools.getDptForShop(s_store_no);			
			contextMap.put("lista_dpt", sDpt);
			contextMap.put("selected_dpt", sDpt);
			log.debug("DPT: " + sDpt);
			
			//pobieranie danych uzytkowników
			//Controller of store
			String sKz = CKDTools.getDefaultKzForShop(s_store_no);
			//Omit admin user
			if(sKz != null && !StringUtils.isEmpty(sKz) && sKz.compareToIgnoreCase("admin") != 0)
				contextMap.put("kontroler_zarzadzania_d", CKDTools.getDefaultKzForShop(s_store_no));
			
											  
			// The same map is written to the activity context and the process context, so both
			// carry the new values.
			activityService.setActivityContext(sProcessId, sActivityId, contextMap);
			processService.setProcessContext(sProcessId, contextMap);	

		}
		catch(Exception e)
		{
			log.error("CKD_GetIniData - processid " + sProcessId + " wystapil blad " + e.getMessage(), e);
			throw e;
		}		
	}
	
	
}
