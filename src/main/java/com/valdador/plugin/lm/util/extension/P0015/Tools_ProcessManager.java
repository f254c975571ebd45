/*
 * Spring service that drives workflow activities of one process. It can accept open activities as
 * "admin" after overlaying caller values onto the process context. It can also push a map of
 * values into activity contexts and then into the process context. It does this either through the
 * injected activity and process services or directly inside a caller-supplied Shark transaction.
 * Both update paths write activity contexts first and the process context last, and putAll lets
 * the new values overwrite existing keys.
 */
package com.valdador.plugin.lm.util.extension.P0015;

import com.talrarex.CUF.util.extension.SharkClientFunctions;
import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.administration.configuration.SystemParameterService;
import com.valdador.pwfl.transaction.SharkTransactional;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;
import com.valdador.pwfl.workflow.assignment.AssignmentService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class Tools_ProcessManager {
	
    public static Logger log = Logger.getLogger(Tools_ProcessManager.class);
    
	@Autowired
    private ActivityFinder activityFinder;
	@Autowired
	private ProcessService processService;
	@Autowired
	private ActivityService activityService;
    /**
     * Metoda zamyka wszystkie zadania, które sa otwarte w danym procesie
     * @param  sProcessId Numer ID procesu
     * @param  valuesToSet Mapa do ustawienia contextu w Activity
     */
    @SharkTransactional
	public void acceptAllActivities(String sProcessId, Map<String, Object> valuesToSet) throws Exception
	{
    	log.info("ZAMYKANIE ZADAN procesu : "+sProcessId);
    	try{
    		// A null activity name makes acceptActivity accept every opened activity of the
    		// process. Failures are logged here and rethrown, so the surrounding Shark transaction
    		// sees them.
    		acceptActivity(sProcessId, null, valuesToSet);
    		log.debug("ZAMYKANIE ZADAN procesu zakonczone sukcesem : "+sProcessId);
    	} catch (Exception ex){
    		log.error("ZAMYKANIE ZADAN: Nie udalo sie zamknac zadania procesu "+sProcessId+" :"+ex.getMessage(), ex);
    		throw ex;
		}
	}
	
	
	/**
	 * Accepts opened activities whose name equals sActivityName ignoring case, so "akceptacja"
	 * matches "Akceptacja". A null or empty name accepts all of them. valuesToSet must be
	 * non-null, because its key set is read for each matching activity.
	 */
	public void acceptActivity(String sProcessId, String sActivityName, Map<String, Object> valuesToSet) throws Exception
	{
		log.info("Akceptacja zadania " + sActivityName + " procesu: " + sProcessId);
		try{
			SystemParameterService systemParameterService = ServiceFactory.getSystemParameterService();
			systemParameterService.getParameter("Bufor.username");
	
			AssignmentService assignmentService = ServiceFactory.getAssignmentService();
			
			List<Activity> openedActivities = activityFinder.findOpenedActivities(sProcessId);
            
            for (int z = 0; z < openedActivities.size(); z++) {
            	Activity activity = openedActivities.get(z);
            	if(sActivityName==null||StringUtils.isEmpty(sActivityName)||activity.getName().compareToIgnoreCase(sActivityName)==0)
            	{
            		// The process context is read again for each matching activity, after any
            		// earlier acceptance in this loop. valuesToSet is then layered on top of it.
            		Map<String, Object> mProcessMap = processService.getProcessContext(sProcessId);       		       
            		Set<String> keys = valuesToSet.keySet();
            		Iterator<String> iter = keys.iterator();
            		while(iter.hasNext()) 
            		{
            		    String key = iter.next();
            		    mProcessMap.put(key, valuesToSet.get(key));
            		}
            		
            		String approverLogin = "admin";
            		// The activity is assigned to "admin" before the acceptance runs as "admin".
            		// Ownership checks are disabled, so the acceptance does not depend on the
            		// previous owner.
            		assignmentService.assignActivityToUser(activity.getProcessId(), activity.getActivityId(),approverLogin);
            		
            		String executor = "admin";
		    		// The action name is taken from the "akcja" key, or is an empty string when
		    		// that key is absent.
		    		String actionName = (valuesToSet.get("akcja") == null)?"":(valuesToSet.get("akcja").toString());
		    		AcceptationDefinition acceptation = new AcceptationDefinition(activity.getProcessId(), activity.getActivityId(), executor, actionName);
		    		acceptation.setIgnoreOwnerShip(true);
		    		acceptation.setContextMap(mProcessMap);
		    		activityService.acceptActivity(acceptation);
            	}
           }					
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw ex;
		}	
	}
	
	/**
	 * Merges var_to_put into the context of every opened activity and then into the process
	 * context, through the injected services. Because it is synchronized, calls on this instance
	 * run one at a time.
	 */
	public synchronized void updateAllOpenedActivities(String processId, Map<String, Object> var_to_put) throws Exception
	{
		List<Activity> openedActivities = activityFinder.findOpenedActivities(processId);
		for (Activity wfActivity : openedActivities) {
			String activityId = wfActivity.getActivityId();
			log.debug("Aktualizowane zadanie to: ".concat(activityId));
			Map<String, Object> activityContext = activityService.getActivityContext(processId, activityId);
			activityContext.putAll(var_to_put);
			activityService.setActivityContext(processId, activityId, activityContext);		
		}
		Map<String, Object> processContext = processService.getProcessContext(processId);
		processContext.putAll(var_to_put);
		processService.setProcessContext(processId, processContext);
	}
	
    public synchronized boolean updateAllActivitiesAndProcess(SharkTransaction st, String processId, Map<String, Object> var_to_put) throws Exception
    	{
    		// Activities that are completed, running or not yet started are all updated, not only
    		// open ones.
    		String[] states = new String[]{"closed.completed", "open.running","open.not_running.not_started"};
    		WfActivity[] wfActivities = SharkFunctions.getWfActivities(st, processId, states);
    		for (WfActivity wfActivity : wfActivities) {
    			String activityId = wfActivity.key(st);
    			// Only activities whose key contains the process id as a substring are touched.
    			if(activityId.indexOf(processId) >= 0)
    			{
    				log.debug("Aktualizowane zadanie to: ".concat(activityId));
    				// Despite its name, this map holds the activity context.
    				Map<String, Object> processContext = SharkClientFunctions.getActivityContextMap(st, processId, activityId);
                processContext.putAll(var_to_put);
                SharkClientFunctions.setActivityContextMap(st, processId, activityId, processContext);
    			}
    			
			}
    		Map<String, Object> processContext = SharkClientFunctions.getProcessContextMap(st, processId);
                processContext.putAll(var_to_put);
                // The boolean result comes only from writing the process context, not from the
                // activity updates.
                return SharkClientFunctions.setProcessContextMap(st, processId, processContext);
    	}
    
    public synchronized boolean updateActivitiyAndProcess(SharkTransaction st, String processId, String sActivityName, Map<String, Object> var_to_put) throws Exception
	{
		String[] states = new String[]{"closed.completed", "open.running","open.not_running.not_started"};
		WfActivity[] wfActivities = SharkFunctions.getWfActivities(st, processId, states);
		for (WfActivity wfActivity : wfActivities) {
			String activityId = wfActivity.key(st);
			// Matching is by substring of the activity key, so a name that occurs inside other
			// activity keys updates all of those activities too.
			if(activityId.indexOf(processId) >= 0 && activityId.indexOf(sActivityName) >= 0)
			{
				log.debug("Aktualizowane zadanie to: ".concat(activityId));
				Map<String, Object> processContext = SharkClientFunctions.getActivityContextMap(st, processId, activityId);
				processContext.putAll(var_to_put);
				SharkClientFunctions.setActivityContextMap(st, processId, activityId, processContext);
			}
		}
		Map<String, Object> processContext = SharkClientFunctions.getProcessContextMap(st, processId);
        processContext.putAll(var_to_put);
        return SharkClientFunctions.setProcessContextMap(st, processId, processContext);
	}
}
