package oracle.panama.core.xform;

import java.util.Arrays;
import oracle.panama.rt.xform.RtTransformer;

/**
 * Transforms XHTML+XForms documents into VoiceXML.
 */
public class XHTMLToVoiceXML implements RtTransformer {

	/**
	 * Not final because the constructor sorts it in place. Entries differ only in the part after
	 * the fixed builtin:grammar/ prefix.
	 */
	private String[] builtinVoiceGrammars = 
	    	{"builtin:grammar/boolean", "builtin:grammar/date",
	      "builtin:grammar/digits", "builtin:grammar/currency",
	      "builtin:grammar/number", "builtin:grammar/phone",
	      "builtin:grammar/time"};

	/**
	 * Holds the same grammar types as builtinVoiceGrammars under another fixed prefix. Each array
	 * has one prefix for all its entries, so sorting orders both by type alone. After
	 * construction, index i therefore names the same type in both arrays: 0 boolean, 1 currency, 2
	 * date, 3 digits, 4 number, 5 phone, 6 time.
	 */
	private String[] builtinDTMFGrammars = 
    	{"builtin:dtmf/boolean", "builtin:dtmf/date",
      "builtin:dtmf/digits", "builtin:dtmf/currency",
      "builtin:dtmf/number", "builtin:dtmf/phone",
      "builtin:dtmf/time"};

	/**
	 * Sorting happens per instance because the arrays are instance fields. The literals are not in
	 * order (date comes before currency), so anything that relies on sorted order depends on this
	 * step.
	 */
	public XHTMLToVoiceXML()
	{
		// keep the builtin grammar lists sorted
		Arrays.sort(builtinVoiceGrammars);
		// Arrays.sort on String compares UTF-16 code units, so the order is case-sensitive. Every
		// entry here is lower case, so the result matches plain alphabetical order.
		Arrays.sort(builtinDTMFGrammars);
	}

  // localized prompt keys
    private final String localOK = "%local stylesheet.ok%";
    private final String localMainMenu = "%local stylesheet.mainmenu%";
    private final String localOr = "%local stylesheet.or%";
    private final String localMaySay = "%local stylesheet.maysay%";
    private final String localAlsoSay = "%local stylesheet.alsosay%";
	private final String localExit = "%local stylesheet.exit2%";
    private final String localGoodbye = "%local stylesheet.goodbye%";
    private final String localNoInput = "%local stylesheet.noinput%";
    private final String localNoMatch = "%local stylesheet.nomatch%";
    private final String localTryLater = "%local stylesheet.trylater%";
    private final String localDeadEnd = "%local stylesheet.deadend%";
    private final String localFor = "%local stylesheet.for%";
    private final String localSay = "%local stylesheet.say%";
    private final String localHelp = "%local stylesheet.help%";
    private final String localChoose = "%local stylesheet.choose%";
    private final String localOptions = "%local stylesheet.options%";
    private final String localSkip = "%local stylesheet.skip%";
    private final String localSelectOne = "%local stylesheet.selectone%";
    private final String localTableHeader = "%local stylesheet.tableheader%";
    private final String localTableRows = "%local stylesheet.tablerows%";
    private final String localEmail = "%local stylesheet.email%";
    private final String localPhoneNumber = "%local stylesheet.phonenumber%";
	private final String localNoHelp = "%local stylesheet.nohelp%";
	private final String localError = "%local stylesheet.error%";
	private final String localBadFetch = "%local stylesheet.badfetch%";
	private final String localComplete = "%local stylesheet.complete%";
	private final String localDelete = "%local stylesheet.delete%";
	private final String localDeleting = "%local stylesheet.deleting%";
	private final String localStringsofar = "%local stylesheet.stringsofar%";
	private final String localYourstring = "%local stylesheet.yourstring%";
	private final String localMorehelp = "%local stylesheet.morehelp%";
	private final String localSayalphanum = "%local stylesheet.sayalphanum%";
	private final String localForpunc = "%local stylesheet.forpunc%";
	private final String localSpace = "%local stylesheet.space%";
	private final String localComma = "%local stylesheet.comma%";
	private final String localDash = "%local stylesheet.dash%";
	private final String localSlash = "%local stylesheet.slash%";
	private final String localColon = "%local stylesheet.colon%";
	private final String localDot = "%local stylesheet.dot%";
	private final String localPeriod = "%local stylesheet.period%";
	private final String localHyphen = "%local stylesheet.hyphen%";
	private final String localTohear = "%local stylesheet.tohear%";
	private final String localDeleteprev = "%local stylesheet.deleteprev%";
	private final String localTofinish = "%local stylesheet.tofinish%";
	private final String localSaychar = "%local stylesheet.saychar%";
	private final String localFormorehelp = "%local stylesheet.formorehelp%";
	private final String localZero = "%local stylesheet.zero%";
	private final String localOne = "%local stylesheet.one%";
	private final String localTwo = "%local stylesheet.two%";
	private final String localThree = "%local stylesheet.three%";
	private final String localFour = "%local stylesheet.four%";
	private final String localFive = "%local stylesheet.five%";
	private final String localSix = "%local stylesheet.six%";
	private final String localSeven = "%local stylesheet.seven%";
	private final String localEight = "%local stylesheet.eight%";
	private final String localNine = "%local stylesheet.nine%";

	private final String localPageNotFound = "%local stylesheet.pagenotfound%";
	
	// grammar MIME types and grammar parameter names
	private final String OGSMIMEType = "application/vnd.oracle.srgs+xml";
	private final String BuiltinGrammarMIMEType = "application/vnd.oracle.builtin+grammar";
	/**
	 * These five names are exactly the last five entries of grammarParamName, in the same order.
	 */
	private final String[] cachingParamName =
    {"caching", "fetchhint", "fetchtimeout", "maxage", "maxstale"};

	/**
	 * The first seven entries are grammar attributes, with xml:base and xml:lang kept with their
	 * prefix. The caching names from cachingParamName follow them.
	 */
	private final String[] grammarParamName =
    {"mode", "root", "scope", "tag-format", "xml:base", "version", "xml:lang", "caching", "fetchhint", "fetchtimeout", "maxage", "maxstale"};

	    // -- the constants used to identify namespaces and location paths.
	    private final String iaswMIMEType = "application/vnd.oracle.xhtml+xforms";
	    private final String space = " ";
	    private final String sharp = "#";
	    private final String xhtmlns = "http://www.w3.org/1999/xhtml";
	    /**
	     * Every namespace test in the conditions below compares namespace-uri(.) against this
	     * string exactly. XForms elements match only under this URI. It is declared above the
	     * conditions that concatenate it because an initializer cannot refer to a field declared
	     * later in the class.
	     */
	    private final String xformsns = "http://www.w3.org/2002/xforms/cr";
	    private final String extrans = "urn:oracle:iasw-internal:mxml.1.0";
	    private final String stylens = "urn:oracle:iasw-internal:style.1.0";
	    private final String mxmlns = "http://xmlns.oracle.com/2002/MobileXML";
	    private final String grammarns = "http://www.w3.org/2001/06/grammar";
	    private final String xmleventsns = "http://www.w3.org/2001/xml-events";

	    // -- XPath match conditions
	    // matches all form elements
	    private final String formControlsCond =
			"((local-name(.)='input' or local-name(.)='textarea' " +
			"or local-name(.)='secret' or local-name(.)='output' or " +
			"local-name(.)='upload' or local-name(.)='select1' or " +
			"local-name(.)='select' or local-name(.)='submit' or " +
			"local-name(.)='trigger') " +
			"and namespace-uri(.)='" + xformsns + "') " +
			"or (local-name(.)='uiobject' and " +
			"namespace-uri(.)='" + mxmlns + "')";
	
		// matches form elements plus choices, groups, repeats and nl elements
    	private final String actionTargetsCond =
    		"(" + formControlsCond + ") " +
    		"or ((local-name(.)='choices' or local-name(.)='group' " +
    		"or local-name(.)='repeat') " + 
    		"and namespace-uri(.)='" + xformsns + "') " +
    		"or (local-name(.)='nl' and namespace-uri(.)='" + xhtmlns + "')";
	
    	// matches <h1> to <h6> elements
	private final String headersCond =
      "(local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' " +
      "or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') " +
      "and namespace-uri(.)= '" + xhtmlns + "'";

	// matches all inline XHTML elements other than <a>
	private final String inlineElementsCond =
      "(local-name(.)='span' or local-name(.)='em' " +
      "or local-name(.)='strong' or local-name(.)='dfn' " +
      "or local-name(.)='code' or local-name(.)='samp' " + 
      "or local-name(.)='kbd' or local-name(.)='var' " + 
      "or local-name(.)='cite' or local-name(.)='abbr' " +
      "or local-name(.)='acronym' or local-name(.)='q') " +
      "and namespace-uri(.)='" + xhtmlns + "'";

	// matches list elements
	private final String listsCond =
      "(local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' " +
      "or local-name(.)='nl') " +
      "and namespace-uri(.)='" + xhtmlns + "'";

	// matches XHTML block elements
    private final String blocksCond =
		"(" + listsCond + ") or ((local-name(.)='hr' " +
      "or local-name(.)='p' " +
      "or local-name(.)='address' " +
      "or local-name(.)='div' " +
      "or local-name(.)='pre' " +
      "or local-name(.)='blockquote') " +
      "and namespace-uri(.)='" + xhtmlns + "')";

	// matches XHTML inline elements other than anchor
    private final String inlineNoAnchorCond =
      "(local-name(.)='output' and namespace-uri(.)='" + xformsns + "') or " +
      "((local-name(.)='br' or local-name(.)='object') " +
      "and namespace-uri(.)='" + xhtmlns + "') " +
      "or (" + inlineElementsCond + ")";

		// XPath expression for inline text with no anchor element
	private final String inlineNoAnchor =
			"text()|*[" + inlineNoAnchorCond + "]";

		// matches inline content including anchor and form elements, but no block elements
	private final String inlineMixCond =
      "(" + formControlsCond + ") or (" +
      "local-name(.)='a' and " +
      "namespace-uri(.)='" + xhtmlns + "') or " +
      "(" + inlineNoAnchorCond + ")";

	// XPath expression for inline text including anchor
	private final String inlineMix =
      "text()|*[" + inlineMixCond + "]";

	// matches content allowable in a label element
	private final String labelContentsCond =
      "((local-name(.)='output' " +
      "and namespace-uri(.)='" + xformsns + "') " +
      "or (local-name(.)='a' " +
      "and namespace-uri(.)='" + xhtmlns + "')) " +
      "or (" + inlineNoAnchorCond + ")";

	/**
	 * The conditions are XPath predicate bodies placed inside *[...]. Each is wrapped in
	 * parentheses when combined because XPath binds and tighter than or. This expression selects
	 * child text nodes plus child elements passing labelContentsCond, such as a label's text and
	 * an anchor inside it.
	 */
	private final String labelContents =
      "text()|*[" + labelContentsCond + "]";

	// matches xforms block-level elements
	private final String xformsBlockCond =
      "(local-name(.)='group' or local-name(.)='switch' " +
      "or local-name(.)='repeat') " +
      "and namespace-uri(.)='" + xformsns + "'";

	// matches xhtml block-level and inline elements with a table-less model (no <table> element)
	private final String flowNoTableMixCond =
      "(local-name(.)='a' " +
      "and namespace-uri(.)='" + xhtmlns + "') " +
      "or (" + headersCond + ") or (" +
      blocksCond + ") or (" +
      inlineNoAnchorCond + ")";

	// XPath expression for table-less flow content
	private final String flowNoTableMix =
      "text()|*[" + flowNoTableMixCond + "]";
	
		// matches flow content, with block-level content allowable inside outer flow containers.
	private final String flowMixCond =
      "(" + xformsBlockCond + ") or " +
      "(local-name(.)='table' " +
      "and namespace-uri(.)='" + xhtmlns + "') " +
      "or (" + blocksCond + ") or (" +
      inlineMixCond + ") " +
      "or (" + headersCond + ")";

		// matches flow content
	private final String flowMix =
      "text()|*[" + flowMixCond + "]";

		// matches all content allowable inside outer flow containers
	private final String blockMixCond =
		"((local-name(.)='switch' or local-name(.)='repeat' or local-name(.)='group') and namespace-uri(.)='" + xformsns + "')" +
		" or (local-name(.)='table' and namespace-uri(.) = '" + xhtmlns +
		"') or (" + headersCond + ") or (" + blocksCond + ")";

		// matches all block content
	private final String blockMix =
      "text()|*[" + blockMixCond + "]";

}
