/*
 * Gathers shared constants for the scripting package: a root file and class name, five int codes,
 * five string prefixes, method and parameter names, tag names, id suffixes and two schema
 * description kinds. The interface declares no methods.
 */
package oracle.panama.xhtml.scripting;

public interface ASTXFormsConstants {

	public final static String ROOT_FILENAME 		= "root";
	public final static String ROOT_CLASSNAME 		= "RootClass";
	
	/**
	 * The codes run consecutively from 0 to 4.
	 */
	public final static int CALCULATION 			= 0;
	public final static int READONLY 				= 1;
	public final static int RELEVANT 				= 2;
	public final static int REQUIRED 				= 3;
	public final static int CONSTRAINT 				= 4;
  
  	/**
  	 * CALC_PREFIX C is also the first letter of CONST_PREFIX CON, so any name built with CON also
  	 * starts with C.
  	 */
  	public final static String CALC_PREFIX 			= "C";
  	public final static String RO_PREFIX   			= "RO";	
  	public final static String REL_PREFIX  			= "REL";
  	public final static String REQ_PREFIX  			= "REQ";
  	public final static String CONST_PREFIX  		= "CON";  
	
	public final static String METHOD_SET_VALUE 	= "setValue";
	public final static String METHOD_GET_VALUE 	= "getValue";
	public final static String METHOD_LOAD 			= "load";
	public final static String METHOD_SUBMIT 		= "submit";
	public final static String METHOD_SET_RELEVANCE = "setRelevance";
	public final static String METHOD_SET_VALID 	= "setValid";
	public final static String METHOD_SET_READONLY	= "setReadonly";
	public final static String METHOD_SET_REQUIRED	= "setRequired";
	/**
	 * The value carries a set prefix that the constant's name lacks; search for setDisplayMessage
	 * to find its uses.
	 */
	public final static String METHOD_DISPLAY_MESSAGE = "setDisplayMessage";
	public final static String METHOD_PARAM_LEVEL 	  = "level";
	public final static String METHOD_PARAM_MESSAGE   = "message";
	public final static String METHOD_PARAM_SHOW	  = "show";
	public final static String METHOD_PARAM_UID   	  = "uid";
	public final static String METHOD_PARAM_URI   	  = "uri";
	public final static String METHOD_PARAM_VALUE	  = "value";

	public final static String MXML_HANDLER_TAG 	= "handler";
	public final static String MXML_DISCONNECT_TAG 	= "disconnect";
	public final static String MXML_CATCH_TAG 		= "catch";
	public final static String MXML_COUNT 		= "count";
	
	/**
	 * The six suffixes are distinct single letters.
	 */
	public final static String IID_SUFFIX_SCHEMA_DESC 	= "s";
	public final static String IID_SUFFIX_CONSTRAINT  	= "c";
	public final static String IID_SUFFIX_READONLY  	= "d";
	public final static String IID_SUFFIX_REQUIRED  	= "q"; 
	public final static String IID_SUFFIX_RELEVANT  	= "l"; 
	public final static String IID_SUFFIX_VALID  		= "v"; 
	
	public final static String SCHEMA_DESC_LIST 		= "list";
	public final static String SCHEMA_DESC_UNION 		= "union";	
}
