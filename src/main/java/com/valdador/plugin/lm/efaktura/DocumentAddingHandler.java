/*
 * Adds an extra index entry to a mail-imported document by looking up the id of the "Duplikat
 * maila" index in the "Faktury" document class. Index ids are found by name through the
 * DocumentClassService taken from the Spring context. Every failed lookup yields the string "-1".
 */
package com.valdador.plugin.lm.efaktura;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.util.SpringContext;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

public class DocumentAddingHandler {
	public static Logger log = Logger.getLogger(DocumentAddingHandler.class);

	public String analyzeMailContent(Message message, Set<String> allIndexes, File file) throws MessagingException {
		return null;
	}

	/**
	 * The caller's set is changed in place and also returned. An entry is added as "<id>;Tak" only
	 * when the index was found.
	 */
	public Set<String> setMoreIndexesForFile(Message message, Set<String> allIndexes, File file) throws MessagingException {
		log.debug("Rozpoczynam dzialanie handlera 'setMoreIndexesForFile' w module PlusEfaktura");

	    String mailClassName = "Faktury";
	    String mailIdIndexName = "Duplikat maila";
	    String mailIdIndexId = getIndexIdForDocClass(mailClassName, mailIdIndexName);
	    
	    if (!"-1".equals(mailIdIndexId))
	    	allIndexes.add( mailIdIndexId + ";Tak" );
	    return allIndexes;
	}
		
	//pobierz ID indeksu danej definicji
    public static String getIndexIdForDocClass(String className, String indexName){
    	
    	String id ="-1";
    	
    	try{
    		// Any exception from obtaining the service or loading the class is logged and turns
    		// into "-1".
    		DocumentClassService documentClassService = SpringContext.getBean(DocumentClassService.class);
    		
    		DocumentClass documentClass = documentClassService.getDocumentClass(className, "indexes");
    		
    		return getIndexIdForDocClass(documentClass, indexName);
    		
    	}catch (Exception e) {
    		log.error(e.getMessage(), e);
    		return id;
		}
    }
    
    
    /**
     * Scans the class's indexes for the first one whose name equals sIndex exactly,
     * case-sensitively, and returns its id as a string. A null class, no indexes or no match give
     * "-1", and so does a null sIndex, because the NullPointerException from equals is caught.
     */
    public static String getIndexIdForDocClass(DocumentClass documentClass, String sIndex){
    	
    	String id ="-1";
    	
    	try{
    		if(documentClass != null){
    			Set<DocumentClassIndex> indexes = documentClass.getIndexes();
    			if(CollectionUtils.isNotEmpty(indexes)){
    				Iterator<DocumentClassIndex> iterator = indexes.iterator();
    				while (iterator.hasNext()) {
    					DocumentClassIndex index = iterator.next();
    					String indexName = index.getName();
    					
    					if (indexName!=null && sIndex.equals(indexName))
    						return String.valueOf(index.getId());
    				}
    			}
    		}
    	}catch (Exception e) {
    		log.error(e.getMessage(), e);
		}
		
		return id;
    }
    
	
}
