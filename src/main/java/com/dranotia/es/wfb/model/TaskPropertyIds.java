/*
 * Holds the property keys that task definitions are read and written under, as public string
 * constants grouped loosely by the kind of task that uses them. Some keys are bare names such as
 * "fname" or "url". Others carry a dotted prefix such as ScanToFtp, TextFileToSmb or
 * pageGroup.pageNumber. Several constants share the same string, so a lookup by any one of them
 * also matches the others. Changing the value of only one of them splits keys that now match.
 */
package com.dranotia.es.wfb.model;

/**
 * Constants for XML task property names.
 */
public class TaskPropertyIds {

    public static final String TASK_PROPERTY_NAME   = "name";

    /**
     * Length and value bounds are separate key pairs, each with its own max and min key, so a
     * length limit is never read through a value key.
     */
    public static final String TASK_PROPERTY_MAX_LENGTH = "maxLen";
    public static final String TASK_PROPERTY_MIN_LENGTH = "minLen";
    public static final String TASK_PROPERTY_MAX_VALUE  = "maxVal";
    public static final String TASK_PROPERTY_MIN_VALUE  = "minVal";

    public static final String TASK_PROPERTY_REGULAR_EXPR   = "regex";
    public static final String TASK_PROPERTY_ERROR_MSG      = "errMsg";
    public static final String TASK_PROPERTY_HELP           = "help";
    
    public static final String TASK_PROPERTY_OPTION_LABEL    = "optionLabel";
    public static final String TASK_PROPERTY_OPTION_ID       = "optionId";
    /**
     * "selected" and "optionSelected" are distinct keys despite the similar names; a value stored
     * under one is not found under the other.
     */
    public static final String TASK_PROPERTY_SELECTED        = "selected";
    public static final String TASK_PROPERTY_OPTION_SELECTED = "optionSelected";

    public static final String TASK_PROPERTY_TEXT_VISIBLE   = "isVis";
    public static final String TASK_PROPERTY_TITLE          = "title";
    public static final String TASK_PROPERTY_MSG            = "msg";
    public static final String TASK_PROPERTY_PROMPT			= "prompt";
    public static final String TASK_PROPERTY_EXT			= "ext";
    /**
     * "showBackBtn" and "showBack" below are also different keys, not aliases.
     */
    public static final String TASK_PROPERTY_SHOW_BCK_BTN   = "showBackBtn";
	public static final String TASK_PROPERTY_SHOW_BCK	    = "showBack"; 	
 	/**
 	 * Unlike its neighbours, this key carries the MsgPrompt prefix.
 	 */
 	public static final String TASK_PROPERTY_JUSTIFICATON    = "MsgPrompt.just";
	
    public static final String TASK_PROPERTY_INDEX_CONTENT	 = "indexContent";
    /**
     * Same string as TASK_PROPERTY_SCAN_TO_CIFS_FILE_NAME, so the two constants are
     * interchangeable at run time.
     */
    public static final String TASK_PROPERTY_INDEX_FILE_NAME = "fname";
    /**
     * Same string as TASK_PROPERTY_SCAN_TO_FTP_FILE_NAME and
     * TASK_PROPERTY_INDEX_FILE_TO_FTP_FILE_NAME.
     */
    public static final String TASK_PROPERTY_INDEX_FILE_NAME_FTP = "ScanToFtp.fname";
	
	public static final String TASK_PROPERTY_SCAN_APPEND_TS       	= "tstamp";
	public static final String TASK_PROPERTY_SCAN_OVER_WRITE  		= "over";
	public static final String TASK_PROPERTY_SCAN_PREV     			= "scanPrev";
	
	public static final String TASK_PROPERTY_SCAN_CREATE_FOLDR  		= "createFold";
	
 	/**
 	 * These three keys share the pageGroup.pageNumber prefix and hold a page range's start, its
 	 * end and the file name for that group.
 	 */
 	public static final String TASK_PROPERTY_PAGE_BREAK_START           = "pageGroup.pageNumber.startPage";
 	public static final String TASK_PROPERTY_PAGE_BREAK_END             = "pageGroup.pageNumber.endPage";
 	public static final String TASK_PROPERTY_PAGE_BREAK_FILENAME        = "pageGroup.pageNumber.groupFilename";


    
    ////////////////////////////ALL PROPERTY AGAINST THE MODEL SCAN TO FTP///////////////////////////////////////////////
    
    public static final String TASK_PROPERTY_SCAN_TO_FTP_URL        = "ScanToFtp.url";	
    /**
     * Duplicates TASK_PROPERTY_INDEX_FILE_NAME_FTP, so either constant addresses the same
     * property.
     */
    public static final String TASK_PROPERTY_SCAN_TO_FTP_FILE_NAME  = "ScanToFtp.fname";
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    
    ////////////////////////////ALL PROPERTY AGAINST THE MODEL SCAN TO NETWORK CIFS ////////////////////////////////////
       
    public static final String TASK_PROPERTY_SCAN_TO_CIFS_URL       = "url";	
    /**
     * The CIFS url key is the bare "url", unlike the prefixed FTP url, and it equals
     * TASK_PROPERTY_INDEX_FILE_TO_CIFS_URL.
     */
    public static final String TASK_PROPERTY_SCAN_TO_CIFS_AUTH_TYPE = "authType";
    public static final String TASK_PROPERTY_SCAN_TO_CIFS_FILE_NAME = "fname";    	
       
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////    

     
    ////////////////////////////ALL PROPERTIES AGAINST THE MODEL DELIVER FILE TO FTP ///////////////////////////////////    	
    
    public static final String TASK_PROPERTY_INDEX_FILE_TO_FTP_URL          = "TextFileToFtp.url";
    /**
     * The FTP delivery reuses the ScanToFtp file name key rather than a TextFileToFtp one.
     */
    public static final String TASK_PROPERTY_INDEX_FILE_TO_FTP_FILE_NAME    = "ScanToFtp.fname";
    /**
     * Carries the TextFileToSmb prefix and equals TASK_PROPERTY_INDEX_FILE_TO_CIFS_CONTENT, so the
     * FTP and CIFS deliveries read the same content property.
     */
    public static final String TASK_PROPERTY_INDEX_FILE_TO_FTP_CONTENT      = "TextFileToSmb.content";
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////    
    
        
    ////////////////////////////ALL PROPERTIES AGAINST THE MODEL DELIVER FILE TO NETWORK CIFS /////////////////////////
       
    public static final String TASK_PROPERTY_INDEX_FILE_TO_CIFS_URL 		= "url";
    /**
     * Prefixed TextFileToSmb, whereas the FTP counterpart uses ScanToFtp.fname.
     */
    public static final String TASK_PROPERTY_INDEX_FILE_TO_CIFS_FILE_NAME	= "TextFileToSmb.fname";
    public static final String TASK_PROPERTY_INDEX_FILE_TO_CIFS_CONTENT		= "TextFileToSmb.content";
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////    
    
    
    public static final String TASK_PROPERTY_ALLOW_MULTIPLE_SELECTIONS = "allowMulti";
    public static final String TASK_PROPERTY_FORCE_SELECT       		= "forceSelect";
    public static final String TASK_PROPERTY_SEPARATOR  				= "separator";

    public static final String TASK_PROPERTY_CONFIRMATION_MSG  				= "waitMsg";
    public static final String TASK_PROPERTY_PRINT_CONFIRMATION_CONTENT  	= "content";  
    
    
    public static final String TASK_PROPERTY_VALUE 		= "value";

    public static final String TASK_PROPERTY_EMAIL_TO_ADDRESS = "to";
    
    public static final String TASK_PROPERTY_BODY  	  = "body";
}
