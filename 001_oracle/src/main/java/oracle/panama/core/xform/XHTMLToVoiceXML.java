/*
 * Converts an XHTML+XForms element tree into a VoiceXML DOM and prints it to a Writer. transform
 * fills a State with version-dependent element names and the owner document. htmlTemplate then
 * grows a unique name prefix over the whole source, derives every runtime variable name from it,
 * emits the script library and event-handling scaffolding, and hands the body to bodyTemplate.
 * From there applyTemplates evaluates an XPath select, dispatches each hit to a template by
 * namespace and local name, and threads a focus element, the current VoiceXML insertion point,
 * from one sibling to the next. Environment carries per-branch settings and is copied before being
 * changed, while State is shared and mutated throughout, notably the name counter, the staleScope
 * flag and the uid-to-dialog map. The prefix scan must precede variable naming, the event handler
 * block must exist before any dialog is scoped, and the focus script is emitted only after the
 * body has filled its map.
 */
package oracle.panama.core.xform;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import oracle.panama.PanamaException;
import oracle.panama.rt.xform.RtTransformer;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLText;
import oracle.xml.parser.v2.XSLException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Transforms XHTML+XForms documents into VoiceXML.
 */
public class XHTMLToVoiceXML implements RtTransformer {

	/**
	 * Builtin voice grammar URIs accepted from an object's data attribute. addExternalGrammar and
	 * noType test membership with Arrays.asList(...).contains, and voiceType strips the
	 * "builtin:grammar/" prefix to get a field type, so "builtin:grammar/digits" yields "digits".
	 */
	private String[] builtinVoiceGrammars = 
	    	{"builtin:grammar/boolean", "builtin:grammar/date",
	      "builtin:grammar/digits", "builtin:grammar/currency",
	      "builtin:grammar/number", "builtin:grammar/phone",
	      "builtin:grammar/time"};

	/**
	 * DTMF counterparts of builtinVoiceGrammars, entry for entry with the same suffixes.
	 * convertBuiltin relies on that by swapping only the prefix, so "builtin:dtmf/date" pairs with
	 * "builtin:grammar/date".
	 */
	private String[] builtinDTMFGrammars = 
    	{"builtin:dtmf/boolean", "builtin:dtmf/date",
      "builtin:dtmf/digits", "builtin:dtmf/currency",
      "builtin:dtmf/number", "builtin:dtmf/phone",
      "builtin:dtmf/time"};

	/**
	 * Sorting reorders only this instance's arrays, and every lookup shown goes through contains,
	 * so membership results are the same in any order.
	 */
	public XHTMLToVoiceXML()
	{
		// keep the builtin grammar lists sorted
		Arrays.sort(builtinVoiceGrammars);
		Arrays.sort(builtinDTMFGrammars);
	}

  // localized prompt keys
    private final String localOK = "%local stylesheet.ok%";
    /**
     * The %local ...% tokens are written unchanged into prompt text. Methods such as
     * addDefaultEventAction and addDefaultChoiceOptionCatchs repeat the same literal strings, so a
     * key renamed here must also be renamed there.
     */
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
	/**
	 * Object type marking a builtin grammar. The object's data must then be one of the builtin
	 * URIs above, else addExternalGrammar returns false and appends nothing.
	 */
	private final String BuiltinGrammarMIMEType = "application/vnd.oracle.builtin+grammar";
	/**
	 * Param names read by getParamAttributes for audio and subdialog elements.
	 * addCachingParamAttributes turns the matching values into caching, maxage, maxstale,
	 * fetchhint and fetchtimeout attributes according to the VoiceXML version.
	 */
	private final String[] cachingParamName =
    {"caching", "fetchhint", "fetchtimeout", "maxage", "maxstale"};

	/**
	 * Param names read for external grammars. The list contains the caching names as well, so one
	 * scan of the object's params feeds both addCachingParamAttributes and
	 * addGrammarParamAttributes.
	 */
	private final String[] grammarParamName =
    {"mode", "root", "scope", "tag-format", "xml:base", "version", "xml:lang", "caching", "fetchhint", "fetchtimeout", "maxage", "maxstale"};

	    // -- the constants used to identify namespaces and location paths.
	    private final String iaswMIMEType = "application/vnd.oracle.xhtml+xforms";
	    private final String space = " ";
	    private final String sharp = "#";
	    private final String xhtmlns = "http://www.w3.org/1999/xhtml";
	    private final String xformsns = "http://www.w3.org/2002/xforms/cr";
	    /**
	     * Namespace of the internal attributes read throughout (uid, targeted, abshref, iaswhref,
	     * absdata, supported, pType, newdoc, mid). Most lookups below repeat this URI as a
	     * literal, so a change here must be repeated there.
	     */
	    private final String extrans = "urn:oracle:iasw-internal:mxml.1.0";
	    /**
	     * Namespace of the per-element speech style attributes that getStyle looks up, such as
	     * volume, pause-before and speak.
	     */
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
	 * Text nodes plus the children matched by labelContentsCond.
	 * label_message_help_hint_alertTemplate selects with the same union written out in full.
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

  /**
   * Selects element children only, so text lying directly inside body is not rendered.
   * bodyTemplate uses the same expression written out literally, and the two must stay identical
   * when one changes.
   */
  private final String bodyContents = "*[((local-name(.)='switch' or " +
                                      "local-name(.)='repeat' or " +
                                      "local-name(.)='group') and " +
                                      "namespace-uri(.)='" + "http://www.w3.org/2002/xforms/cr" + "')" +
                                     " or " +
                                     "(local-name(.)='table' and " +
                                      "namespace-uri(.) = '" + "http://www.w3.org/1999/xhtml" + "')" +
                                     " or " +
                                     "((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or " +
                                      "local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and " +
                                      "namespace-uri(.)= '" + "http://www.w3.org/1999/xhtml" + "') or " +
                                     "(((local-name(.)='ul' or local-name(.)='ol' or " +
                                         "local-name(.)='dl' or local-name(.)='nl') and " +
                                         "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                     " or " +
                                      "((local-name(.)='hr' or local-name(.)='p' or " +
                                      "local-name(.)='address' or local-name(.)='div' or " +
                                      "local-name(.)='pre' or local-name(.)='blockquote') and " +
                                      "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                    ")" +
                                  "]";
  /**
   * Inside pre only line breaks, anchors and phrase elements are allowed. Objects, outputs and
   * form controls are excluded, unlike the other inline selects.
   */
  private final String preContentsCond = "((local-name(.)='br' or local-name(.)='a') and " +
                                      "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                    " or " +
                                     "((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or " +
                                           "local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or " +
                                           "local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or " +
                                           "local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and " +
                                           "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')";
  /**
   * Same expression as the select used by preTemplate.
   */
  private final String preContents = "text()|" + /* text */
                                    "*[" + /* element */
                                      preContentsCond +
                                    "]";
  /**
   * XHTML-namespace label children. nlTemplate picks the first such label as the spoken menu
   * title.
   */
  private final String labelPattern = "*[local-name(.)='label' and " +
                                     "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "'" +
                                    "]";
  /**
   * XHTML-namespace caption children. tableTemplate renders only the first one, before any row.
   */
  private final String captionPattern = "*[local-name(.)='caption' and " +
                                     "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "'" +
                                    "]";
  /**
   * Group content: headings, lists, blocks, XForms group, label, switch and repeat, tables, form
   * controls, anchors and inline elements. Bare text is excluded because groupContents wraps this
   * condition in an element-only test.
   */
  private final String groupContentsCond = "((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or " +
                                          "local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and " +
                                          "namespace-uri(.)= '" + "http://www.w3.org/1999/xhtml" + "') or " +
                                         "(((local-name(.)='ul' or local-name(.)='ol' or " +
                                             "local-name(.)='dl' or local-name(.)='nl') and " +
                                             "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                         " or " +
                                          "((local-name(.)='hr' or local-name(.)='p' or " +
                                          "local-name(.)='address' or local-name(.)='div' or " +
                                          "local-name(.)='pre' or local-name(.)='blockquote') and " +
                                          "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                        ") or " +
                                        "((local-name(.)='group' or local-name(.)='label' or " +
                                        "local-name(.)='switch' or local-name(.)='repeat') and " +
                                        "namespace-uri(.)='" + "http://www.w3.org/2002/xforms/cr" + "') or " +
                                       "(local-name(.)='table' and " +
                                       "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "') or " +
                                       "((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or " +
                                            "local-name(.)='output' or " +
                                            "local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or " +
                                            "local-name(.)='submit' or local-name(.)='trigger') and " +
                                            "namespace-uri(.)='" + "http://www.w3.org/2002/xforms/cr" + "') or " +
                                         "(local-name(.)='uiobject' and " +
                                         "namespace-uri(.)='" + "http://xmlns.oracle.com/2002/MobileXML" + "')) or " +
                                         "(local-name(.)='a' and namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "') or " +
                                       "((local-name(.)='output' and " +
                                          "namespace-uri(.)='" + "http://www.w3.org/2002/xforms/cr" + "') or " +
                                        "((local-name(.)='br' or local-name(.)='object') and " +
                                         "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "') or " +
                                        "((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or " +
                                        "local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or " +
                                        "local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or " +
                                        "local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and " +
                                        "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                       ")" +
                                      ")";
  /**
   * Same expression as the select used by groupTemplate.
   */
  private final String groupContents = "*[" + /* element */
                                       groupContentsCond +
                                     "]";
  /**
   * Inline content for default handlers: br, a, object, output and phrase elements, with no form
   * controls and no block elements.
   */
  private final String defaultHandlerContentsCond = "((local-name(.)='br' or local-name(.)='a' or " +
                                                      "local-name(.)='object') and " +
                                                    "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                                   " or " +
                                                   "(local-name(.)='output' and " +
                                                    "namespace-uri(.)='" + "http://www.w3.org/2002/xforms/cr" + "')" +
                                                  " or " +
                                                   "((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or " +
                                                      "local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or " +
                                                      "local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or " +
                                                      "local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and " +
                                                    "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')";
  /**
   * Text plus the elements matched by defaultHandlerContentsCond.
   */
  private final String defaultHandlerContents = "text()|" + /* text */
                                                "*[" + /* element */
                                                  defaultHandlerContentsCond +
                                                "]";
  /**
   * Content of a repeated block: XForms containers, tables, lists, block elements, form controls,
   * anchors, outputs, inline phrase elements and headings. repeatTemplate applies the same
   * condition to the children of each internal repeat-block element.
   */
  private final String repeatContentsCond = "((local-name(.)='repeat' or local-name(.)='group' or " +
                                                  "local-name(.)='switch') and namespace-uri(.)='" + "http://www.w3.org/2002/xforms/cr" + "') or "+
                                              "(((local-name(.)='group' or local-name(.)='switch' or " +
                                                "local-name(.)='repeat') and " +
                                                "namespace-uri(.)='" + "http://www.w3.org/2002/xforms/cr" + "')" +
                                               " or " +
                                              "(local-name(.)='table' and " +
                                                "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                               " or " +
                                              "(((local-name(.)='ul' or local-name(.)='ol' or " +
                                                  "local-name(.)='dl' or local-name(.)='nl') and " +
                                                  "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                              " or " +
                                               "((local-name(.)='hr' or local-name(.)='p' or " +
                                               "local-name(.)='address' or local-name(.)='div' or " +
                                               "local-name(.)='pre' or local-name(.)='blockquote') and " +
                                               "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                             ") or " +
                                             "((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or " +
                                                 "local-name(.)='output' or " +
                                                 "local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or " +
                                                 "local-name(.)='submit' or local-name(.)='trigger') and " +
                                                 "namespace-uri(.)='" + "http://www.w3.org/2002/xforms/cr" + "') or " +
                                              "(local-name(.)='uiobject' and " +
                                              "namespace-uri(.)='" + "http://xmlns.oracle.com/2002/MobileXML" + "')) or " +
                                              "(local-name(.)='a' and namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "') or " +
                                            "((local-name(.)='output' and " +
                                               "namespace-uri(.)='" + "http://www.w3.org/2002/xforms/cr" + "') or " +
                                             "((local-name(.)='br' or local-name(.)='object') and " +
                                              "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "') or " +
                                             "((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or " +
                                               "local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or " +
                                               "local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or " +
                                               "local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and " +
                                               "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "')" +
                                            ")" +
                                          ")" +
                                        " or " +
                                            "((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or " +
                                             "local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and " +
                                             "namespace-uri(.)= '" + "http://www.w3.org/1999/xhtml" + "'))";

  /**
   * Per-branch settings passed down the template recursion. A template that needs different
   * settings calls copy() and changes the copy, so the caller's Environment stays as it was for
   * the following siblings.
   */
  static class Environment {
    /**
     * null for top-level rendering, where dialogs may be opened and staleScope is honoured.
     * "inline" when content must go into the current prompt, choice or field. "nestedMenu" when
     * nlTemplate is building an nl found inside a menu item.
     */
    public String mode = null;
    /**
     * Option value of the choices element being rendered, e.g. "xxxxxChoices_u7". choicesTemplate
     * sets it, and it becomes the selector test of the choices field.
     */
    public String value = null;
    /**
     * uid of the uiobject whose uieventmap children are being turned into dispatch catches.
     */
    public String target_uid = null;
    /**
     * Header id being replayed. When set, th_tdTemplate renders only the cell whose id equals it.
     */
    public String header = null;
    /**
     * When true, outputTemplate speaks the element's own text as a literal instead of reading the
     * instance value by uid.
     */
    public boolean serverPlayed = false;

    /**
     * Field-by-field copy. All fields are Strings or a boolean, so changes made to the copy never
     * reach the original.
     */
    public Environment copy() {
      Environment new_e = new Environment();
      new_e.mode = mode;
      new_e.value = value;
      new_e.target_uid = target_uid;
      new_e.header = header;
      new_e.serverPlayed = serverPlayed;
      return(new_e);
    }

    /**
     * The setters return this, so env.copy().setMode("inline") yields a changed copy in one
     * expression.
     */
    public Environment setMode(String m) {
      mode = m;
      return(this);
    }

    public Environment setValue(String v) {
      value = v;
      return(this);
    }

    public Environment setTargetUID(String r) {
      target_uid = r;
      return(this);
    }

    public Environment setHeader(String h) {
      header = h;
      return(this);
    }

    public Environment setServerPlayed(boolean b) {
      serverPlayed = b;
      return(this);
    }
  }

  /**
   * Document-wide data for one transform call, shared by every template. transform creates a fresh
   * one each time, so nothing carries over between documents.
   */
  static class State {
    /**
     * The owner document of the source element; all VoiceXML nodes are created in it.
     */
    public Document document = null;
    /**
     * Builder bound to document, used for the larger generated fragments.
     */
    public NodeMaker factory = null;
    /**
     * The head's grammar elements in the SRGS namespace, searched by id when an object's data is
     * "#id".
     */
    public NodeList grammars = null;
    /**
     * Root of the generated tree. newPrompt and linkTelURI append new forms directly to it.
     */
    public Element vxml = null;
    public Element head = null;
    /**
     * First body child of html. addPause suppresses pause-after on it, and addSayMessage maps it
     * to bodyUID.
     */
    public Element body = null;

    /**
     * Names of the speech markup elements and the say-as type attribute, chosen in transform by
     * VoiceXML version, e.g. "emp" under 1.0 and "emphasis" otherwise.
     */
    public String emphasisElement = null;
    public String prosodyElement = null;
    public String sayasElement = null;
    public String sayasTypeAttr = null;
    public String callProtocol = null;

    /**
     * Prefix of every generated identifier. globalPass starts it at "xxxxx" and grows it until no
     * attribute, text or CDATA value under html contains it, so generated names cannot collide
     * with page content.
     */
    public StringBuffer uniquePrefix = null;

    /**
     * uid of the body element, or null. When present, the document gets page-wide dispatch
     * catches.
     */
    public String bodyUID = null;
    /**
     * Target of the processorSubmit action, read from the html element's iaswhref attribute.
     */
    public String submitURL = null;
    /**
     * Counter appended by makeUniqueName. It only increases during one transform, so each
     * generated name gets a number no earlier name received.
     */
    public int uint = 0;
    /**
     * Set after a block containing links, or a subdialog with submit parameters, has been emitted
     * at top level. newPrompt then starts a new form so the next prompt is not covered by those
     * links. createScope and a root menu clear it.
     */
    public boolean staleScope = false;

    /**
     * Runtime variable holding the currently active choices option value, '' when none. Field and
     * block conditions test it.
     */
    public String selectorVar = null;
    public String submitVar = null;
    public String handlingEventsVar = null;
    public String VXMLToSchemaConversionFnc = null;
    public String SchemaToVXMLConversionFnc = null;

    public String focusDialogFnc = null;
    /**
     * Maps a control or container uid to the id of the dialog that renders it. focusChangeScript
     * compiles it into the runtime lookup function used for refocusing.
     */
    public HashMap focusDialogs = new HashMap();

    /**
     * Names of the runtime variables shared by the event handler block and the dispatch catches:
     * the pending XForms event, the first-pass flag, the target and focus uids, whether focus
     * changed, and the popped action array.
     */
    public String dispatchVar = null;
    public String initialVar = null;
    public String targetVar = null;
    public String focusVar = null;
    public String focusSetVar = null;
    public String actionVar = null;
    /**
     * Event names thrown by the event handler block: one runs a client action, the other ends
     * event handling.
     */
    public String clientActionEvent = null;
    public String finishEventHandlingEvent = null;
    /**
     * Template block cloned into every top-level form by createScope and into the event handler
     * form. createEventHandlerBlock builds it once.
     */
    public Element eventHandlerBlock = null;
    public String eventHandlerForm = null;
  }

  /**
   * Small fluent builder for DOM nodes. Only the instance created with a Document can make new
   * nodes. Those returned by element(), text() and clone() hold a node and a null doc, so further
   * element() calls must go through the root factory.
   */
  static class NodeMaker {
    public Document doc = null;
    public Node node = null;

    private NodeMaker() {
    }

    public NodeMaker(Document d) {
      doc = d;
    }

    public NodeMaker(Node n) {
      node = n;
    }

    /**
     * Returns a new maker wrapping a detached element. Chain set() and child() on it and read
     * .node for the result.
     */
    public NodeMaker element(String name) {
      NodeMaker nm = new NodeMaker();
      nm.node = doc.createElement(name);
      return(nm);
    }

    public NodeMaker text(String text) {
      NodeMaker nm = new NodeMaker();
      nm.node = doc.createTextNode(text);
      return(nm);
    }

    /**
     * Valid only on makers that wrap an Element, because node is cast.
     */
    public NodeMaker set(String attr, String value) {
      ((Element)node).setAttribute(attr, value);
      return(this);
    }

    /**
     * Appends the argument's node and returns this, so the chain stays on the parent:
     * d.element("if").child(a).child(b) gives an if with children a then b.
     */
    public NodeMaker child(NodeMaker nm) {
      node.appendChild(nm.node);
      return(this);
    }

    /**
     * cloneNode(deep) copies the node into a new detached maker; the original stays where it is.
     */
    public NodeMaker clone(boolean deep) {
      NodeMaker nm = new NodeMaker();
      nm.node = node.cloneNode(deep);
      return(nm);
    }
  }

  // Dispatches each selected node to the template for its namespace and local name.
  private Element applyTemplates(String select,
                                 boolean updateFocus,
                                 Element e,
                                 Element focus,
                                 Environment env,
                                 State state) throws Exception
  {
    // Selects relative to e with the XPath support of oracle.xml.parser.v2, so select may mix
    // text() and element predicates in one union.
    NodeList appliees = ((XMLNode)e).selectNodes(select);
    if (appliees != null) {
      for (int i = 0; i < appliees.getLength(); i++) {
        // A node that no template below handles, such as an element from the grammar namespace or
        // an unknown name, leaves newFocus equal to focus, so the focus passes through unchanged.
        Element newFocus = focus;
        Node n = appliees.item(i);
        short nt = n.getNodeType();
        // Text nodes are spoken by textTemplate, which may open a prompt or a new form and returns
        // it.
        if (nt == Node.TEXT_NODE) {
          newFocus = textTemplate(n, focus, env, state);
        } else if (nt == Node.ELEMENT_NODE) {
          Element el     = (Element)n;
          String  name   = el.getLocalName();
          String   ns    = el.getNamespaceURI();
          if (ns.equals("http://www.w3.org/1999/xhtml")) {
            if (name.equals("html")){
                htmlTemplate(el, state);
            }
            // The meta and head templates append to focus and return nothing, so they never move
            // the focus.
            if (name.equals("meta")) {
              metaTemplate(el, focus, state);
            } else if (name.equals("head")) {
              headTemplate(el, focus, state);
            } else if (name.equals("h1") || name.equals("h2") ||
                       name.equals("h3") || name.equals("h4") ||
                       name.equals("h5") || name.equals("h6") ||
                       name.equals("p")  || name.equals("address") ||
                       name.equals("label") || name.equals("caption")) {
              newFocus = h_p_address_label_captionTemplate(el, focus, env, state);
            } else if (name.equals("ul") || name.equals("ol")) {
              newFocus = ulolTemplate(el, focus, env, state);
            } else if (name.equals("li")) {
              // An li becomes a menu choice only when its parent is nl; under ul or ol it is flow
              // content rendered by liTemplate. Only the parent's local name is compared.
              if (el.getParentNode().getLocalName().equals("nl")) {
                newFocus = niTemplate(el, focus, env, state);
              } else {
                newFocus = liTemplate(el, focus, env, state);
              }
            } else if (name.equals("dl")) {
              newFocus = dlTemplate(el, focus, env, state);
            } else if (name.equals("dt")) {
              newFocus = dtTemplate(el, focus, env, state);
            } else if (name.equals("dd")) {
              newFocus = ddTemplate(el, focus, env, state);
            } else if (name.equals("nl")) {
              newFocus = nlTemplate(el, focus, env, state);
            } else if (name.equals("div")) {
              newFocus = divTemplate(el, focus, env, state);
            } else if (name.equals("pre")) {
              newFocus = preTemplate(el, focus, env, state);
            } else if (name.equals("body")) {
              newFocus = bodyTemplate(el, focus, env, state);
            } else if (name.equals("blockquote")) {
              newFocus = blockquoteTemplate(el, focus, env, state);
            } else if (name.equals("table")) {
              newFocus = tableTemplate(el, focus, env, state);
            } else if (name.equals("tr")) {
              newFocus = trTemplate(el, focus, env, state);
            } else if (name.equals("th") || name.equals("td")) {
              newFocus = th_tdTemplate(el, focus, env, state);
            } else if (name.equals("br") || name.equals("hr")) {
              newFocus = br_hrTemplate(el, focus, env, state);
            } else if (name.equals("a")) {
              newFocus = aTemplate(el, focus, env, state);
            } else if (name.equals("object")) {
              newFocus = objectTemplate(el, focus, env, state);
            } else if (name.equals("span") || name.equals("em") || name.equals("strong") || name.equals("dfn") ||
                       name.equals("code") || name.equals("samp") || name.equals("kbd") || name.equals("var") ||
                       name.equals("cite") || name.equals("abbr") || name.equals("acronym") || name.equals("q")) {
              newFocus = inlineElementTemplate(el, focus, env, state);
            }
          } else if (ns.equals("http://www.w3.org/2002/xforms/cr")) {
            // All XForms input-like controls share one template, which builds a field, record or
            // subdialog in its own dialog.
            if (name.equals("input") || name.equals("secret") ||
                name.equals("textarea") || name.equals("upload") ||
                name.equals("select") || name.equals("select1")) {
              newFocus = input_secret_textarea_upload_select_choices_uiobjectTemplate(el, focus, env, state);
            } else if (name.equals("choices")) {
              newFocus = choicesTemplate(el, focus, env, state);
            } else if (name.equals("item")) {
              newFocus = itemTemplate(el, focus, env, state);
            } else if (name.equals("output")) {
              newFocus = outputTemplate(el, focus, env, state);
            } else if (name.equals("itemset")) {
              newFocus = itemsetTemplate(el, focus, env, state);
            } else if (name.equals("label") || name.equals("help") ||
                       name.equals("hint") || name.equals("alert")) {
              // label, help, hint and alert render their content inline wherever the caller's
              // focus is.
              newFocus = label_message_help_hint_alertTemplate(el, focus, env, state);
            } else if (name.equals("repeat")) {
              newFocus = repeatTemplate(el, focus, env, state);
            } else if (name.equals("switch")) {
              newFocus = switchTemplate(el, focus, env, state);
            } else if (name.equals("case")) {
              newFocus = caseTemplate(el, focus, env, state);
            } else if (name.equals("group")) {
              newFocus = groupTemplate(el, focus, env, state);
            }
          } else if (ns.equals("http://xmlns.oracle.com/2002/MobileXML")) {
            // Mobile namespace: uiobject becomes a subdialog and uieventmap a dispatch catch.
            if (name.equals("uiobject")) {
              newFocus = input_secret_textarea_upload_select_choices_uiobjectTemplate(el, focus, env, state);
            } else if (name.equals("uieventmap")) {
              newFocus = uieventmapTemplate(el, focus, env, state);
            }
          } else if (ns.equals("urn:oracle:iasw-internal:mxml.1.0")) {
            // Internal-namespace script elements are copied into the output; headTemplate selects
            // exactly these.
            if (name.equals("script"))
              scriptTemplate(el, focus, state);
          } else if (ns.equals("http://www.w3.org/2001/06/grammar")) {
          }
        }
        // With updateFocus false, every selected node gets the original focus and the method
        // returns it unchanged. With true, each template's result becomes the focus for the next
        // sibling and the last one is returned.
        if (updateFocus) {
          focus = newFocus;
        }
      }
      return(focus);
    } else {
      return(focus);
    }
  }

  /**
   * Copies only when present, so a missing source attribute stays absent on the target rather than
   * becoming an empty string.
   */
  private void copyAttr(String attr, Element src, Element targ) {
    if (src.hasAttribute(attr)) {
      targ.setAttribute(attr, src.getAttribute(attr));
    }
  }

  /**
   * Copies the three meta attributes onto a new meta under focus; other source attributes are
   * dropped.
   */
  private void metaTemplate(Element element, Element focus, State state) {
    Element meta = state.document.createElement("meta");
    copyAttr("name", element, meta);
    copyAttr("content", element, meta);
    copyAttr("http-equiv", element, meta);
    focus.appendChild(meta);
  }

  /**
   * Child nodes are deep-cloned into the new script, so the source tree is left untouched. src is
   * kept so an external script still loads.
   */
  private void scriptTemplate(Element element, Element focus, State state) {
    Element script = state.document.createElement("script");
    if (element.hasAttribute("src")) {
      script.setAttribute("src", element.getAttribute("src"));
    }
    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++)
      script.appendChild(children.item(i).cloneNode(true));
    focus.appendChild(script);
  }

  /**
   * Two passes put every meta ahead of every script in the output. env is null in the first pass,
   * which works only because the select returns elements and metaTemplate does not read env.
   */
  private void headTemplate(Element element, Element focus, State state) throws Exception
  {
    applyTemplates("*[local-name(.)='meta']", false, element, focus, null, state);
    applyTemplates("*[local-name(.)='script' and " +
                    "namespace-uri(.)='" + "urn:oracle:iasw-internal:mxml.1.0" + "']", false, element, focus, new Environment(), state);
  }

  /**
   * The make* helpers below create detached elements in state.document; the caller decides where
   * to append them.
   */
  private Element makeProperty(String name, String value, State state)
  {
    Element property = state.document.createElement("property");
    property.setAttribute("name", name);
    property.setAttribute("value", value);
    return(property);
  }

  private Element makeIf(String cond, State state)
  {
    Element e = state.document.createElement("if");
    e.setAttribute("cond", cond);
    return(e);
  }

  private Element makeElseIf(String cond, State state)
  {
    Element e = state.document.createElement("elseif");
    e.setAttribute("cond", cond);
    return(e);
  }

  private Element makeElse(State state)
  {
    Element e = state.document.createElement("else");
    return(e);
  }

  private Element makeCatch(String event, State state)
  {
    Element e = state.document.createElement("catch");
    e.setAttribute("event", event);
    return(e);
  }

  private Element makeThrow(String event, State state)
  {
    Element e = state.document.createElement("throw");
    e.setAttribute("event", event);
    return(e);
  }

  private Element makeGoto(String next, State state)
  {
    Element Goto = state.document.createElement("goto");
    Goto.setAttribute("next", next);
    return(Goto);
  }

  /**
   * namelist and method are set only when non-null, so a plain submit carries just next.
   */
  private Element makeSubmit(String next, String namelist, String method, State state)
  {
    Element e = state.document.createElement("submit");
    e.setAttribute("next", next);
    if (namelist != null) {
      e.setAttribute("namelist", namelist);
    }
    if (method != null) {
      e.setAttribute("method", method);
    }
    return(e);
  }

  /**
   * Unlike makeGoto, the target is an ECMAScript expression evaluated at run time, which
   * makeFocusChange needs for computed dialog ids.
   */
  private Element makeGotoExpr(String expr, State state)
  {
    Element Goto = state.document.createElement("goto");
    Goto.setAttribute("expr", expr);
    return(Goto);
  }

  private Element makePrompt(String text, State state)
  {
    Element e = state.document.createElement("prompt");
    e.appendChild(state.document.createTextNode(text));
    return(e);
  }

  /**
   * Returns the internal uid or null. Callers treat null as not bound to the XForms model.
   */
  private String getUID(Element element)
  {
    if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid")) {
      return(element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid"));
    } else {
      return(null);
    }
  }

  // Characters that need escaping in ECMAScript string literals, and their escape sequences.
  private final char[]   ECMAScriptToEscape = { '\b', '\f', '\n', '\r', '\t', '\'', '\"', '\\' };
  /**
   * Entry i is the short escape for ECMAScriptToEscape[i]; the two arrays are parallel and must
   * keep the same length and order.
   */
  private final String[] ECMAScriptEscape   = {"\\b", "\\f", "\\n", "\\r", "\\t", "\\'", "\\\"", "\\\\" };


  
  
  
  private String escapeExpr(String rawText) {
    int[] indices = new int[ECMAScriptToEscape.length];
    StringBuffer escaped = new StringBuffer();
    int next_pos = 0;
    
    while (next_pos < rawText.length()) {
      
      /* find the minimal occurance of such a character in the rawText
         after position next_pos */
      int next_occurance = rawText.length();
      for (int i = 0; i < ECMAScriptToEscape.length; ++i) {
        
        /* note, indexOf returns -1 if not found */
        
        indices[i] = rawText.indexOf( ECMAScriptToEscape[i], next_pos );
        
        // indexOf returns -1 when the character is absent, so those entries are left out of the
        // minimum; if none is found, the earlier default of length() makes the pass copy the
        // remaining tail and end the loop.
        if ((indices[i] != -1) && (indices[i] < next_occurance)) {
          next_occurance = indices[i];
        }
      }
      
      /* copy from next_pos up to next_occurance (exclusive) into destination */
      escaped.append( rawText.substring( next_pos, next_occurance ) );
      
      /* if next_occurance exists within rawText, insert a \\uXXXX escape
         sequence and skip past the escaped character */
      for (int i = 0; i < ECMAScriptToEscape.length; ++i) {
        // Only the character at next_occurance can match, since each character has its own slot.
        // On the tail pass no index equals length() and nothing is appended.
        if (next_occurance == indices[i]) {
          String hex = Integer.toHexString( ECMAScriptToEscape[i] );
          escaped.append( "\\u" ).append( "0000".substring( hex.length() ) ).append( hex );
          ++next_occurance;
          break;
        }
      }
      
      next_pos = next_occurance;
    }
    
    return escaped.toString();
  }
  
  private Element makeAssign(String name, String expr, State state) {
    Element assign = state.document.createElement("assign");
    assign.setAttribute( "name", name );
    assign.setAttribute( "expr", expr );
    return assign;
  }

  private Element makeClear(String namelist, State state) {
    Element e = state.document.createElement("clear");
    e.setAttribute( "namelist", namelist );
    return e;
  }

  private String makeUniqueName(String type, State state) {
    // Appends the counter and then increments it, so each call on the same State yields a distinct
    // id, e.g. uniquePrefix + "Grammar" + "0" and then uniquePrefix + "Grammar" + "1".
    return state.uniquePrefix + type + (state.uint++);
  }
  
  /**
   * addFilled uses this to tell choices options apart from item values taken from the page,
   * because choicesTemplate builds its option values from uniquePrefix.
   */
  private boolean hasUniquePrefix(String identifier, State state) {
    // Matches the unique prefix anywhere in the identifier, not only as a prefix.
    return identifier.indexOf(state.uniquePrefix.toString()) != -1;
  }
  
  /**
   * Reusing the source id keeps "#id" links written in the page pointing at the generated dialog;
   * without one a fresh "Dialog" name is used.
   */
  private String newDialogId(Element element, State state) {
    if (element.hasAttribute("id")) {
      return element.getAttribute("id");
    }
    return makeUniqueName("Dialog", state);
  }
  
  /* 
     Returns true if the element has an 'id' attribute and it is marked as
     'targeted' by the MXML Serializer.
     */
  private boolean targetable(Element element) {
    // All three conditions are required; an element that merely carries an id does not force its
    // own dialog.
    return element.hasAttribute("id") &&
      element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "targeted") &&
      element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "targeted").equals("true");
  }
  
  /**
   * True for XHTML body, headings, p, div, pre, blockquote, address, hr, table and the list
   * elements, and for XForms group, switch and repeat. Dialog creation, link scoping and
   * staleScope all start or stop at these elements.
   */
  private boolean blockLevel(Element element) {
    String localName = element.getLocalName();

    return (
            ( ( element.getNamespaceURI().equals( "http://www.w3.org/1999/xhtml" ) ) &&
              ( localName.equals("body") ||
                localName.equals("h1") ||
                localName.equals("h2") ||
                localName.equals("h3") ||
                localName.equals("h4") ||
                localName.equals("h5") ||
                localName.equals("h6") ||
                localName.equals("p") ||
                localName.equals("div") ||
                localName.equals("pre") ||
                localName.equals("blockquote") ||
                localName.equals("address") ||
                localName.equals("hr") ||
                localName.equals("table") ||
                localName.equals("ul") ||
                localName.equals("ol") ||
                localName.equals("dl") ||
                localName.equals("nl")
              )
            ) || 
            ( ( element.getNamespaceURI().equals( "http://www.w3.org/2002/xforms/cr" ) ) &&
              ( localName.equals("group") ||
                localName.equals("switch") ||
                localName.equals("repeat") 
              )
            )
    );
  }
  
  /**
   * Searches the element's content for a, trigger or submit without entering nested block-level
   * children, since those form their own scope. For p containing span containing a it returns
   * true; for div containing p containing a it returns false for the div.
   */
  private boolean linkElementsInScope(Element element) {
    NodeList children = element.getChildNodes();
    Element child;
    Node childNode;
    
    if( children != null ) {
      for( int i = 0; i < children.getLength(); ++i ) {
        childNode = children.item(i);
        if( childNode.getNodeType() == Node.ELEMENT_NODE ) {
          child = (Element)childNode;

          if( ( ( child.getNamespaceURI().equals( "http://www.w3.org/1999/xhtml" ) ) && 
                child.getLocalName().equals("a")
              ) ||
              ( ( child.getNamespaceURI().equals( "http://www.w3.org/2002/xforms/cr" ) ) && 
                ( child.getLocalName().equals("trigger") || 
                  child.getLocalName().equals("submit") ) 
              ) ) {
            return true;
          } else if( ! blockLevel( child ) ) {
            if( linkElementsInScope( child ) ) {
              return true;
            }
          }
        }
      }
      return false;
    }
    return false;
  }
  
  /**
   * A block needs its own scope exactly when links would otherwise apply to content outside it.
   */
  private boolean needNewScope(Element element) {
    return linkElementsInScope(element);
  }
  
  
  /* A new Dialog must be created for a xhtml:body
     or an xforms:<container> when we are not nested
     within another Dialog and they have a uid attribute,
     for any MXML targeted element, or for an element
     with link elements in its scope. */
  private boolean needNewDialog(Element element, Environment env) {
    // Only in top-level mode (mode null); inline and nested-menu rendering never opens a dialog
    // here.
    return (env.mode == null) &&
      ( (
         ( element.getLocalName().equals("body") ) &&
         ( element.getNamespaceURI().equals("http://www.w3.org/1999/xhtml") ) &&
         ( element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid") )
        ) ||
        (
         ( element.getNamespaceURI().equals("http://www.w3.org/2002/xforms/cr") ) &&
         ( element.getLocalName().equals("group") ||
           element.getLocalName().equals("repeat") ||
           element.getLocalName().equals("switch") ) &&
         ( element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid") )
        ) ||
        ( targetable(element) ) ||
        ( needNewScope(element) )
      );
  }

  /* For VoiceXML 1.0, tel: URIs are rewritten as phone:// URIs */
  protected String destURI(String telURI) {
    if (VoiceXMLVersion().equals("1.0")) {
      if (telURI.startsWith("tel:+")) {
        return "phone://" + telURI.substring("tel:+".length());
      } else {
        return "phone://" + telURI.substring("tel:".length());
      }
    } else {
      return telURI;
    }
  }
  
  /**
   * A typed link to foreign media prefers the absolute abshref. For an XHTML+XForms target, a
   * "#fragment" is kept so it can reach a dialog id in this document; failing that, the rewritten
   * iaswhref is used, then the raw href. mailto links become null, and callers treat null as no
   * link.
   */
  private String href(Element element) {
    String uri = null;

    if (element.hasAttribute("type") &&
        (! element.getAttribute("type").equals("application/vnd.oracle.xhtml+xforms"))) {
      if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "abshref")) {
        uri = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "abshref");
      } else if (element.hasAttribute("href")) {
        uri = element.getAttribute("href");
      }
    } else { // assume linking to an xhtml+xforms page
      if (element.hasAttribute("href") && element.getAttribute("href").startsWith("#")) {
        uri = element.getAttribute("href");
      } else if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "iaswhref")) {
        uri = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "iaswhref");
      } else if (element.hasAttribute("href")) {
        uri = element.getAttribute("href");
      }
    }
    
    if (uri != null) {
      if (uri.startsWith("mailto:")) {
        // mailto links are not rendered
        uri = null;
      }
    }
    return uri;
  }
  
  /**
   * A tel link cannot be a plain goto. The binding points at a new top-level form whose transfer
   * dials the number and whose block then returns to the dialog holding focus. focus must lie
   * inside a form or menu, because that dialog's id is read for the return jump.
   */
  private void linkTelURI(String telURI, Element element,
                          Element binding, Element focus, State state) {
    String xferID = makeUniqueName("TransferForm", state);
    binding.setAttribute("next", "#" + xferID);

    Element transferForm = state.document.createElement("form");
    state.vxml.appendChild(transferForm);
    transferForm.setAttribute("id", xferID);
    
    Element transfer = state.document.createElement("transfer");
    transferForm.appendChild(transfer);
    transfer.setAttribute("dest", destURI(telURI));
    transfer.setAttribute("bridge", "true");
    // transfer is given a name here because the source markup supplies none.
    transfer.setAttribute("name", "transferDummy"); // not in XHTML -- supply
    addCachingAttributes(element, transfer);
    
    // The return target is read now, so the transfer comes back to the dialog that contained the
    // link when it was rendered.
    String here = enclosingDialog(focus).getAttribute("id");
    Element block = state.document.createElement("block");
    transferForm.appendChild(block);
    block.appendChild(makeGoto("#" + here, state));
  }
  
  /**
   * mode is left off under 1.0, where DTMF grammars use the separate dtmf element instead.
   */
  private void addGrammarAttributes(Element headGrammar, Element grammar) {
    if (! VoiceXMLVersion().equals("1.0")) {
      copyAttr("mode", headGrammar, grammar);
    }
    copyAttr("type", headGrammar, grammar);
    copyAttr("root", headGrammar, grammar);
  }
  
  /**
   * Subclass hook. The default "" is passed to XSLJava.processGrammar when external SRGS grammars
   * are rewritten.
   */
  protected String GatewayName() {
    return "";
  }

  protected String VoiceXMLVersion() {
    return "1.0";
  }
  
  /* Generates the MIME type used in the VoiceXML script will actually retrieve
     the grammar. It is based on the MIME type of the document we're translating
     from and the language we're targeting.
     This is a virtual method that should be specialized for a particular
     platform.
     */
  protected String TranslatedMIMEType(String mode, String type) {
    // Subclass hook; by default the type is passed through unchanged.
    return type;
  }
  
  /* The MIME type of grammars generated in oracle.panama.core.xform.XSLJava. */
  protected String GeneratedGrammarMIMEType(String source, String mode) {
    // Default null means addExternalGrammar sets no type attribute on rewritten SRGS grammars.
    return null;
  }
  
  /**
   * Generates a grammar from a literal string.
   * This is a virtual method that should be specialized for a particular
   * platform.
   */
  protected Element TextToGrammar(String text, String context, String mode,
                                String uid, Document doc) {
    // Under 1.0 a DTMF grammar is a dtmf element with no mode; otherwise it is a grammar element
    // with mode. The text becomes the grammar body as written, so for a link reading "Home" the
    // body is "Home".
    Element grammar = null;

    if ( VoiceXMLVersion().equals("1.0") && mode.equals("dtmf") ) {
      grammar = doc.createElement("dtmf");
    } else {
      grammar = doc.createElement("grammar");
      grammar.setAttribute("mode", mode);
    }
    grammar.appendChild(doc.createTextNode(text));
    return grammar;
  }
  
  /**
   * Generates a grammar from an XML XForms grammar.
   * This is a virtual method that should be specialized for a particular
   * platform.
   */
  protected Element XMLToGrammar(String name, String context, String uid,
                                 String placement, Element inGrammar,
                                 Document document) throws Exception {
    // Text, CDATA and element children of the head grammar are deep-cloned; comments and
    // processing instructions are dropped. Only mode, type and root are copied as attributes.
    Element grammar = null;
    if ( VoiceXMLVersion().equals("1.0") && 
         inGrammar.hasAttribute("mode") &&
         inGrammar.getAttribute("mode").equals("dtmf") ) {
      grammar = document.createElement("dtmf");
    } else {
      grammar = document.createElement("grammar");
    }
    addGrammarAttributes(inGrammar, grammar);
    NodeList grammarContents = inGrammar.getChildNodes();
    for (int j = 0; j < grammarContents.getLength(); ++j) {
      Node grammarChild = grammarContents.item(j);
      if (grammarChild.getNodeType() == Node.TEXT_NODE ||
          grammarChild.getNodeType() == Node.CDATA_SECTION_NODE ||
          grammarChild.getNodeType() == Node.ELEMENT_NODE) {
        grammar.appendChild(grammarChild.cloneNode(true));
      }
    }
    return grammar;
  }
  
  private Element makeGrammar(String name, String context,
                              Element inputGrammar, State state) throws Exception {
    // A unique name is consumed on every call, so the counter advances the same way whichever
    // subclass supplies XMLToGrammar.
    return XMLToGrammar(name, context, makeUniqueName("Grammar", state),
                        "inline", inputGrammar, state.document);
  }
  

  /* (grammars, focus, document) -> has Grammar */
  private boolean addGrammar(String id, Element focus, State state)
                             throws Exception {
    // Look through the list of grammars for a grammar with 'id'
    if (state.grammars != null) {
      // Linear search by id. The first head grammar with a matching id is used, so a later
      // duplicate id is never reached.
      for (int i = 0; i < state.grammars.getLength(); ++i) {
        Element headGrammar = (Element)state.grammars.item(i);
        if (headGrammar.hasAttribute("id") &&
            headGrammar.getAttribute("id").equals(id)) {
          String name = null;
          // Field, record and transfer pass their own name to the grammar hooks; any other context
          // passes "".
          String context = ((XMLElement)(focus)).getExpandedName();
          if ( context.equals("field") ||
               context.equals("record") ||
               context.equals("transfer") ) {
            name = focus.getAttribute("name");
          } else {
            name = "";
          }
          
          focus.appendChild(makeGrammar(name, context, headGrammar, state));
          return true;
        }
      }
      return false;
    } else {
      return false;
    }
  }

  /* Search for xml:lang in the nearest ancestor that has it. */
  private String getLang(Node node) {
    // Walks from node through its ancestors and returns the first xml:lang found, or "" at the top
    // of the tree.
    do {
      if ( (node.getNodeType() == Node.ELEMENT_NODE) &&
           ((Element)node).hasAttribute("xml:lang") ) {
        return ((Element)node).getAttribute("xml:lang");
      }
      node = node.getParentNode();
    } while (node != null);
    
    return "";
  }
  
  /**
   * Builds a <grammar> or <dtmf> using a <param> for description
   * caching and fetching attributes.
   */
  private boolean addExternalGrammar(String name, String context,
                                     Element object, Element focus,
                                     State state) {
    // The unique name is taken before any early return, so a rejected builtin still advances the
    // counter.
    String uid = makeUniqueName("Grammar", state);
    String mode = null;
    HashMap paramGrammarAttributes = getParamAttributes(grammarParamName, object);

    // Only a param mode of exactly "dtmf" gives DTMF; a missing or any other value means voice.
    if ( paramGrammarAttributes.containsKey("mode") &&
         paramGrammarAttributes.get("mode").equals("dtmf") ) {
      mode = "dtmf";
    } else {
      mode = "voice";
    }
    
    Element grammar = null;
    
    if ( VoiceXMLVersion().equals("1.0") &&
         mode.equals("dtmf") ) {
      grammar = state.document.createElement("dtmf");
    } else {
      grammar = state.document.createElement("grammar");
    }

    addCachingParamAttributes(paramGrammarAttributes, grammar);
    addGrammarParamAttributes(paramGrammarAttributes, grammar);
    
    // SRGS XML grammars are rewritten through XSLJava.processGrammar, and the returned value
    // becomes src. The type is set only when the hook gives a non-empty MIME type.
    if ( object.hasAttribute("type") &&
         object.getAttribute("type").equals( "application/vnd.oracle.srgs+xml" ) ) {
      // Render XML style into text style.
      String type = GeneratedGrammarMIMEType("external", mode);
      if ( type != null &&
           ! type.equals("") ) {
        grammar.setAttribute("type", type);
      }
      
      grammar.setAttribute("src",
			   XSLJava.processGrammar(object.getAttributeNS( "urn:oracle:iasw-internal:mxml.1.0", "absdata"),
						  "xml",
						  "application/vnd.oracle.srgs+xml",
						  GatewayName(),
						  GeneratedGrammarMIMEType("external", mode),
						  name, context, uid,
						  "1.0", getLang(object),
						  mode, "",
						  "semantics/1.0", ""));
    } else if ( object.hasAttribute("type") &&
                object.getAttribute("type").equals( "application/vnd.oracle.builtin+grammar" ) ) {
      // The data must be one of the builtin voice or DTMF URIs; anything else returns false before
      // the grammar is appended.
      String data = object.getAttribute("data");
      
      // the builtin grammar lists are not sorted, so search them linearly
      if ( ( ! Arrays.asList(builtinVoiceGrammars).contains(data) ) &&
           ( ! Arrays.asList(builtinDTMFGrammars).contains(data) ) ) {
        return false;
      }
      
      grammar.setAttribute("src", data);
    } else {

      /* 
         The MXML applied attribute localtype, when present, gives the
         MIME type of the grammar data.
         */
      if ( object.hasAttributeNS( "urn:oracle:iasw-internal:mxml.1.0", "localtype") ) {
        // For other grammar types the absolute data URI is used as it is. It is typed only when
        // the internal localtype attribute is non-empty.
        String type = object.getAttributeNS( "urn:oracle:iasw-internal:mxml.1.0", "localtype" );
        if ( type != null &&
             ! type.equals("") ) {
          grammar.setAttribute("type", type);
        }
      }
      grammar.setAttribute("src", object.getAttributeNS( "urn:oracle:iasw-internal:mxml.1.0", "absdata"));
    }
    
    // Add the grammar to the document association
    focus.appendChild(grammar);
    
    // true only after the grammar element has been appended to focus.
    return true;
  }
  
  /**
   * Collects grammars from XHTML object children marked with internal type "grammar". Supported
   * objects, or ones typed builtin or SRGS, contribute a grammar: "#id" data inlines a head
   * grammar (SRGS only), other data an external one. An unsupported object is searched for nested
   * fallback objects. Returns true when at least one grammar was appended, and callers then skip
   * their text grammar fallback.
   */
  private boolean insertGrammars(Element element, Element focus, State state)
                                 throws Exception {
    // For every grammar <object> child of the element ..
    boolean gotGrammars = false;
    
    NodeList objects =
      ((XMLNode)element).selectNodes("*[local-name(.)='object' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");
    
    for (int i = 0; i < objects.getLength(); ++i) {
      Element object = (Element)objects.item(i);
      if ( object.hasAttributeNS( "urn:oracle:iasw-internal:mxml.1.0", "type") &&
           object.getAttributeNS( "urn:oracle:iasw-internal:mxml.1.0", "type").equals("grammar") ) {
        // .. make sure it was included in the document and supported ..
        if ( ( object.hasAttributeNS( "urn:oracle:iasw-internal:mxml.1.0", "supported") &&
               object.getAttributeNS( "urn:oracle:iasw-internal:mxml.1.0", "supported").equals("true") ) ||
             ( object.hasAttribute("type") &&
               ( ( object.getAttribute("type").equals("application/vnd.oracle.builtin+grammar") ) ||
                 ( object.getAttribute("type").equals("application/vnd.oracle.srgs+xml") ) 
               )
             ) ) {
          
          if (object.hasAttribute("data")) {
            String data = object.getAttribute("data");
            // A fragment reference points into the head grammars. A non-SRGS object with "#" data
            // is ignored.
            if (data.startsWith("#")) {
              /* Add the inline grammar with this id from the document's
                 grammars. */
              if ( object.hasAttribute("type") &&
                   object.getAttribute("type").equals( "application/vnd.oracle.srgs+xml") ) {
                if (addGrammar(data.substring(1), focus, state)) {
                  gotGrammars = true;
                }
              }
            } else {
              /* External grammar referenced by the object's data. */
              String name = null;
              String context = ((XMLElement)(focus)).getExpandedName();
          
              if ( context.equals("field") ||
                   context.equals("record") ||
                   context.equals("transfer") ) {
                name = focus.getAttribute("name");
              } else {
                name = "";
              }
          
              if ( addExternalGrammar(name, context,
                                      object, focus, state) ) {
                gotGrammars = true;
              }
            }
          }
        } else { // Look for grammars nested in the unsupported object
          // Nested objects are fallback content, so their grammars are used when the outer object
          // is not supported.
          if (insertGrammars(object, focus, state)) {
            gotGrammars = true;
          }
        }
      }
    }
    return gotGrammars;
  }

  /**
   * The generated unique name is passed to the hook as the grammar's uid.
   */
  private Element makeVoiceGrammar(String text, Element focus, State state) {
    return TextToGrammar(text, focus.getNodeName(), "voice",
                         makeUniqueName("TextToGrammar", state), state.document );
  }
  
  /**
   * Concatenates descendant text nodes in document order, skipping CDATA and other node types;
   * <label>Go <em>home</em></label> gives "Go home".
   */
  private String extractText(Element element) {
    String text = "";
    
    NodeList children = element.getChildNodes();
    Node childNode;
    
    if( children != null ) {
      for( int i = 0; i < children.getLength(); ++i ) {
        childNode = children.item(i);
        if( childNode.getNodeType() == Node.TEXT_NODE ) {
          text += childNode.getNodeValue();
        } else if( childNode.getNodeType() == Node.ELEMENT_NODE ) {
          text += extractText( (Element)childNode );
        }
      }
    }
    return text;
  }
  
  /**
   * Builds the catch that turns a VoiceXML event into an XForms dispatch. It records the XForms
   * event ('' when null), the target and focus uids, whether a jump is taken, the submit flag
   * expression and the first-pass flag. It then sets handlingEvents so the event handler block
   * runs. A null VXMLEvent leaves event off, so the catch matches any event.
   */
  private Element makeDispatchCatch( String VXMLEvent, String XFormsEvent,
                                     String uid,
                                     String submit, String jump, State state) {
    Element Catch = state.document.createElement("catch");
    if ( VXMLEvent != null ) {
      Catch.setAttribute("event", VXMLEvent);
    }
    // The guard stops a second event from overwriting the dispatch state while one is still being
    // processed.
    Catch.setAttribute( "cond", "!("+state.handlingEventsVar+")" );
    if ( XFormsEvent == null ) {
      Catch.appendChild( makeAssign( state.dispatchVar, "''", state ) );
    } else {
      Catch.appendChild( makeAssign( state.dispatchVar,
                                     "'"+XFormsEvent+"'", state ) );
    }
    Catch.appendChild( makeAssign( state.targetVar, "'"+uid+"'", state ) );
    Catch.appendChild( makeAssign( state.focusVar, "'"+uid+"'", state ) );
    // focusSet becomes true only when a jump is given, so the finisher refocuses on that uid after
    // handling.
    Catch.appendChild( makeAssign( state.focusSetVar,
                                   (jump==null) ? "false" : "true", state ) );
    Catch.appendChild( makeAssign( state.submitVar, submit, state ) );
    Catch.appendChild( makeAssign( state.initialVar, "true", state ) );
    Catch.appendChild( makeAssign( state.handlingEventsVar, "true", state ) );
    // With a jump, control goes straight to the given dialog, in practice the event handler form.
    // Without one, the handler block cloned into the current form picks the event up.
    if( jump != null ) {
      Catch.appendChild(makeGoto(jump, state));
    }
    return Catch;
  }
  
  /**
   * Caching hints come from space-separated tokens in the element's rel attribute.
   */
  private void addCachingAttributes(Element xel, Element vel) {
    if (xel.hasAttribute("rel")) {
      addCachingAttributes(xel.getAttribute("rel"), vel);
    }
  }
  
  /**
   * Recognised tokens are "connecttimeout-N" (transfer only), "caching-X", "maxage-N",
   * "maxstale-N", "fetchtimeout-N" and "next". Under 2.x, rel="caching-safe maxage-30
   * fetchtimeout-5s" sets maxage "30" and fetchtimeout "5s", because an explicit maxage beats the
   * "0" implied by caching-safe. Unknown tokens are ignored, and a repeated token keeps its last
   * value.
   */
  private void addCachingAttributes(String rel, Element vel) {
    if (rel != null) {
      
      String name = ((XMLElement)(vel)).getExpandedName();
      
      // default values to use, if set, at the end of the loop over tokens
      String explicitMaxAge = null;
      String implicitMaxAge = null;
      
      StringTokenizer attrs = new StringTokenizer(rel);
      while (attrs.hasMoreElements()) {
        String attr = attrs.nextToken();
        // A transfer takes only connecttimeout; every caching and fetch token is ignored for it.
        if (name.equals("transfer")) {
          // Only support connecttimeout translation into transfer elements
          if (attr.startsWith("connecttimeout-")) {
            vel.setAttribute("connecttimeout",
                             attr.substring("connecttimeout-".length()));
          }
        } else {
          // these are available on other objects
          if ( VoiceXMLVersion().equals("1.0") ) {
            // 1.0 keeps the caching value verbatim; later versions express the same intent through
            // maxage.
            if (attr.startsWith("caching-")) {
              vel.setAttribute("caching",
                               attr.substring("caching-".length()));
            }
          } else {
            if (attr.startsWith("caching-")) {
              String caching = attr.substring("caching-".length());
              if (caching.equals("safe")) {
                // set maxage to 0, so a fresh copy is always fetched
                implicitMaxAge = "0";
              }
            } else if (attr.startsWith("maxage-")) {
              explicitMaxAge = attr.substring("maxage-".length());
            } else if (attr.startsWith("maxstale-")) {
              vel.setAttribute("maxstale", attr.substring("maxstale-".length()));
            }
          }
          
          if (attr.startsWith("fetchtimeout-")) {
            vel.setAttribute("fetchtimeout",
                             attr.substring("fetchtimeout-".length()));
          } else if (attr.equals("next")) {
            // A "next" token asks the interpreter to prefetch the target.
            vel.setAttribute("fetchhint", "prefetch");
          }
        }
      } // while
      
      // The maxage decision waits until all tokens are read, so token order does not matter.
      if (explicitMaxAge != null) {
        vel.setAttribute("maxage", explicitMaxAge);
      } else {
        if (implicitMaxAge != null) {
          vel.setAttribute("maxage", implicitMaxAge);
        }
      }
    }
  }
  
  /**
   * Adds one link binding for an anchor, trigger or submit: a link when focus is a form, a choice
   * when it is a menu, nothing otherwise. Anchors jump to their href, or to a transfer form for
   * tel:, and take grammars from their objects or else from their text. Triggers and submits raise
   * a unique event caught by a dispatch catch appended right after the binding.
   */
  private void linkElementHandlerTemplate(Element element, Element focus, State state)
                                          throws Exception {

    String name = element.getLocalName();
    Element binding = null;

    /* a link inside a form, a choice inside a menu */

    if ( ((XMLElement)(focus) ).getExpandedName().equals("form") ) {
      binding = state.document.createElement("link");
    } else if ( ((XMLElement) ( focus ) ).getExpandedName().equals("menu") ) {
      binding = state.document.createElement("choice");
    }
    
    if (binding == null) {
      return;
    }
    
    if (name.equals("a")) {
      String href = href(element);
      // Links without href, and mailto links, produce no binding.
      if (href != null) {
        if (href.startsWith("tel:")) {
          linkTelURI(href, element, binding, focus, state);
        } else {
          binding.setAttribute("next", href);
          addCachingAttributes(element, binding);
        }

        // Fallback: the whole link text becomes a voice grammar, so a link reading "Next page" is
        // activated by saying those words.
        if (! insertGrammars(element, binding, state)) {
          binding.appendChild(makeVoiceGrammar(extractText(element), binding, state));
        }
        
        focus.appendChild(binding);
      }
    } else if (name.equals("trigger") || name.equals("submit")) {
      // A trigger or submit cannot become a menu choice here, so it is left out.
      if ( ((XMLElement)(focus)).getExpandedName().equals("menu") ) {
        return; // not implemented in this mode
      }

      // Without a uid the activation cannot be dispatched to the model, so nothing is emitted.
      if (! element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid")) {
        return;
      }
      String uid = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid");
      // The first dialog that binds this control is kept as its focus target; later scopes that
      // also contain it do not replace it.
      if (! state.focusDialogs.containsKey(uid)) {
        state.focusDialogs.put(uid, focus.getAttribute("id"));
      }
      
      if (! insertGrammars( element, binding, state)) {

        /* fall back to a grammar built from the text of the first label */
        NodeList labels = ((XMLNode)(element)).selectNodes(
                   "*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
        // If the control has neither grammar objects nor an XForms label, the link gets no
        // grammar.
        if ((labels != null ) &&
            (labels.getLength() > 0)) {
          binding.appendChild(makeVoiceGrammar(extractText((Element)labels.item(0)),
                                               binding, state));
        }
      }
      
      // The unique event ties this link to the catch appended below.
      String event = makeUniqueName("TriggerSubmit", state);
      binding.setAttribute("event", event );
      focus.appendChild(binding);
      
      // A submit dispatches no XForms event and sets submit true, so the handler block calls
      // processSubmitPressed. A trigger dispatches xforms-activate with submit false, so
      // handleEvent runs.
      focus.appendChild(makeDispatchCatch(event, // VoiceXML event
                                          (name.equals("submit")) ? // XForms event
                                          null : "xforms-activate", 
                                          uid, // id of widget
                                          (name.equals("submit")) ? "true" : "false",
                                          null,
                                          state));
    }
  }

  /**
   * Collects the link bindings of one block: XHTML anchors and XForms trigger and submit, found
   * without entering nested block-level elements. Unlike linkElementsInScope, it does not descend
   * into XForms elements other than trigger and submit.
   */
  private void linkElementApp(Element element, Element focus, State state)
    throws Exception {
    NodeList children = element.getChildNodes();
    String name;
    Element child;

    if (children == null) return;
    for(int i = 0; i < children.getLength(); i++) {
      Node childNode = children.item(i);
      if (childNode.getNodeType() == Node.ELEMENT_NODE) {
          child = (Element)childNode;
          name = child.getLocalName();
          if (child.getNamespaceURI().equals("http://www.w3.org/1999/xhtml")) {
              if (name.equals("a")) {
                  linkElementHandlerTemplate(child, focus, state);
              }
              else if (! blockLevel(child))
                  linkElementApp(child, focus, state);
          }
          else if (child.getNamespaceURI().equals("http://www.w3.org/2002/xforms/cr")
            && (name.equals("trigger") || name.equals("submit")))
            linkElementHandlerTemplate(child, focus, state);
        }
    }
  }

  /**
   * Walks from node up to the html element and adds the links of every block-level ancestor,
   * innermost first, so each dialog listens to the links of all its enclosing blocks. Text and
   * other non-element nodes just step to their parent.
   */
  private void processLinkElements(Node node, Element focus, State state)
    throws Exception {
    Element element;

    while (node != null) {
      if (node.getNodeType() != Node.ELEMENT_NODE) node = node.getParentNode();
      else {
        element = (Element)node;
        if (
          element.getNamespaceURI().equals("http://www.w3.org/1999/xhtml")
            && element.getLocalName().equals("html")
        ) break;
        if (blockLevel(element)) linkElementApp(element, focus, state);
        node = element.getParentNode();
      }
    }
  }

  /**
   * Finds the nearest nl at or above n and returns its uid. The first nl found decides, so an nl
   * without a uid yields null even if an outer nl has one.
   */
  private String nlUID(Node n) {
    do {
      if (n.getNodeType() == Node.ELEMENT_NODE
        && n.getNamespaceURI().equals("http://www.w3.org/1999/xhtml")
        && n.getLocalName().equals("nl"))
        if (
          ((Element)n).hasAttributeNS(
            "urn:oracle:iasw-internal:mxml.1.0", "uid"
          )
        ) return ((Element)n).getAttributeNS(
          "urn:oracle:iasw-internal:mxml.1.0", "uid"
        );
        else return null;
      n = n.getParentNode();
    } while (n != null);
    return null;
  }

  /**
   * Appends eight catches mapping VoiceXML events to model events: help to xforms-help, noinput to
   * xforms-hint, and nomatch, cancel, exit, error.badfetch, error and main-menu to their vxml-
   * names. None requests a submit, and all share the same jump.
   */
  private void addDispatchCatchs(
    String uid, String jump, Element focus, State state
  ) {
    focus.appendChild(
      makeDispatchCatch("help", "xforms-help", uid, "false", jump, state)
    );
    focus.appendChild(
      makeDispatchCatch("noinput", "xforms-hint", uid, "false", jump, state)
    );
    focus.appendChild(
      makeDispatchCatch("nomatch", "vxml-nomatch", uid, "false", jump, state)
    );
    focus.appendChild(
      makeDispatchCatch("cancel", "vxml-cancel", uid, "false", jump, state)
    );
    focus.appendChild(
      makeDispatchCatch("exit", "vxml-exit", uid, "false", jump, state)
    );
    focus.appendChild(
      makeDispatchCatch(
        "error.badfetch", "vxml-error.badfetch", uid, "false", jump, state
      )
    );
    focus.appendChild(
      makeDispatchCatch("error", "vxml-error", uid, "false", jump, state)
    );
    focus.appendChild(
      makeDispatchCatch("main-menu", "vxml-main-menu", uid, "false", jump, state)
    );
  }

  /**
   * Builds a catch for event that speaks preamble, then the menu's options through enumerate with
   * a small break after each. The prompt is made with Catch as focus, so newPrompt finds the catch
   * as its context and appends the prompt inside it. Styles of element then wrap the content.
   */
  private Element autoPromptCatch(
    String event, String preamble, String cond, Element element, State state
  ) throws Exception {
    Element msg, enumerate, Break, Catch, value;
    Environment inlineEnv = (new Environment()).setMode("inline");

    Break = state.document.createElement("break");
    Break.setAttribute("size", "small");
    Catch = state.document.createElement("catch");
    Catch.setAttribute("event", event);
    if (cond != null) Catch.setAttribute("cond", cond);
    msg = conditionalNewStyle(
      element, conditionalNewPrompt(element, Catch, inlineEnv, state), state
    );
    Catch.appendChild(msg);
    msg.appendChild(state.document.createTextNode(preamble));
    enumerate = state.document.createElement("enumerate");
    value = state.document.createElement("value");
    value.setAttribute("expr", "_prompt");
    enumerate.appendChild(value);
    enumerate.appendChild(Break.cloneNode(false));
    msg.appendChild(enumerate);
    return Catch;
  }

  /**
   * help, noinput and nomatch each get a listing prompt. help says the help and choose texts,
   * noinput the options text, nomatch the choose text.
   */
  private void addDefaultChoiceOptionCatchs(
    String cond, Element element, Element focus, State state
  ) throws Exception {
    focus.appendChild(
      autoPromptCatch(
        "help", "%local stylesheet.help% %local stylesheet.choose% ", cond,
          element, state
      )
    );
    focus.appendChild(
      autoPromptCatch(
        "noinput", "%local stylesheet.options% ", cond, element, state
      )
    );
    focus.appendChild(
      autoPromptCatch(
        "nomatch", "%local stylesheet.choose% ", cond, element, state
      )
    );
  }

  /**
   * Makes a new dialog a complete scope. It gains the links of node's block ancestors, then either
   * a copy of the event handler block (form) or dispatch catches for the nearest nl uid that jump
   * to the event handler form (menu). state.eventHandlerBlock must already exist. Clearing
   * staleScope marks the new dialog as current.
   */
  private void createScope(Node node, Element focus, State state)
    throws Exception {
    processLinkElements(node, focus, state);
    if (((XMLElement)focus).getExpandedName().equals("form")) {
      focus.appendChild(state.eventHandlerBlock.cloneNode(true));
    }
    else if (((XMLElement)focus).getExpandedName().equals("menu")) {
      String nlUID = nlUID(node);
      if (nlUID != null) 
        addDispatchCatchs(
          nlUID, "#" + state.eventHandlerForm, focus, state
        );
    }
    state.staleScope = false;
  }

  /**
   * nl becomes a menu and everything else a form. A group or repeat with a uid gets its own
   * dispatch catches, so events inside it target that container. The uid-to-dialog entry is
   * written last and replaces any earlier one.
   */
  private Element makeNewDialog(Element element, State state) throws Exception {
    Element dialog = null;
    String name = element.getLocalName();

    if (name.equals("nl")) dialog = state.document.createElement("menu");
    else {
      dialog = state.document.createElement("form");
      if (
        element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid")
          && (name.equals("group") || name.equals("repeat"))
      ) addDispatchCatchs(
        element.getAttributeNS(
          "urn:oracle:iasw-internal:mxml.1.0", "uid"
        ), null, dialog, state
      );
    }
    dialog.setAttribute("id", newDialogId(element, state));
    createScope(element, dialog, state);
    if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid"))
      state.focusDialogs.put(
        element.getAttributeNS(
          "urn:oracle:iasw-internal:mxml.1.0", "uid"
        ), dialog.getAttribute("id")
      );
    return dialog;
  }

  /**
   * Without a uid, the item runs only while the selector test holds and no event is being handled.
   * With one, it also requires the control to be relevant, not readonly, and empty or invalid, so
   * a valid filled control is skipped. For uid "u1", selector S and flag H the cond reads
   * isRelevant('u1') && (!isReadonly('u1')) && ((getValue('u1') == null) || (getValue('u1') == '')
   * || (!isValid('u1'))) && (S == '') && (!H).
   */
  private void addNormalSelectorCond(
    String selectorTest, String uid, Element e, State state
  ) {
    if (uid == null)
      e.setAttribute(
        "cond",
        "("+selectorTest+") && ("+"!"+state.handlingEventsVar+")"
      );
    else {
      e.setAttribute(
        "cond",
          "isRelevant('"+uid+"') && (!isReadonly('"+uid+"'))"
	    +" && ((getValue('"+uid+"') == null) || (getValue('"+uid+"') == '')"
	    +" || (!isValid('"+uid+"')))" 
        + " && ("+selectorTest+")" + " && ("+"!"+state.handlingEventsVar+")"
      );
    }
  }

  private void addNormalCond(String uid, Element e, State state) {
    // The default test is an empty selector, meaning no choices option is active; the doubled
    // space is just whitespace inside the expression.
    addNormalSelectorCond(state.selectorVar+"  == ''", uid, e, state);
  }

  /**
   * Walks up from focus to the nearest vxml or form, skipping fields, prompts and other children.
   * Under vxml the dialog is appended directly. Under a form, a guarded block jumping to the new
   * dialog is added at the end of that form, and the dialog becomes the form's next sibling, so
   * control flows from the current dialog into it.
   */
  private Element newDialog(Element element, Element focus, State state) 
    throws Exception {
    Element dialog, block;
    String newId, name;

    while (true) {
      name = ((XMLElement)focus).getExpandedName();
      if (name.equals("vxml")) {
        dialog = makeNewDialog(element, state);
        focus.appendChild(dialog);
        return dialog;
      }
      else if (name.equals("form")) {
        dialog = makeNewDialog(element, state);
        newId = dialog.getAttribute("id");
        block = state.document.createElement("block");
        addNormalCond(null, block, state);
        block.appendChild(makeGoto("#"+newId, state));
        focus.appendChild(block);
        focus = (Element)focus.getParentNode();
        focus.appendChild(dialog);
        return dialog;
      }
      focus = (Element)focus.getParentNode();
    }
  }

  /**
   * Returns focus unchanged unless needNewDialog holds.
   */
  private Element conditionalNewDialog(
    Element element, Element focus, Environment env, State state
  ) throws Exception {
    if (needNewDialog(element, env)) return newDialog(element, focus, state);
    return focus;
  }

  /**
   * Reads XHTML param children that carry both name and value, keeping those whose name is listed;
   * if a name repeats, the later param wins. An XPath failure yields an empty map, so callers add
   * no attributes.
   */
  private HashMap getParamAttributes(String params[], Element object) {
    NodeList objectChildren=null;
    Element param;
    HashMap method_params = new HashMap();
    int i, j;
    try {
	objectChildren = ((XMLNode)object).selectNodes("*" + 
		 "[local-name(.)='param'" +
		 " and namespace-uri(.)='http://www.w3.org/1999/xhtml'" +
		 " and @name and @value]");
    } catch (XSLException e) {
        return method_params;
    }
    
    for (i=0; i<objectChildren.getLength(); i++) {
	param = (Element)objectChildren.item(i);
	for (j=0; j<params.length; j++) {
	    if (param.getAttribute("name").equals(params[j]))
		method_params.put(param.getAttribute("name"), 
		  param.getAttribute("value"));
	}
    }
    return method_params;
  }

  /**
   * Under 1.0 only caching is copied. Otherwise maxage is taken as given, or set to "0" when
   * caching is "safe", and maxstale is copied. fetchhint "streamed" is dropped outside 1.0 while
   * other fetchhint values are copied, and fetchtimeout is copied in every version.
   */
  private void addCachingParamAttributes(HashMap attrs, Element element) {
    if (VoiceXMLVersion().equals("1.0")) {
	if (attrs.containsKey("caching") 
	  && attrs.get("caching") != null) {	
            element.setAttribute("caching", (String)attrs.get("caching"));
	}
    } else {
	if (attrs.containsKey("maxage") && attrs.get("maxage") != null) 
	    element.setAttribute("maxage", (String)attrs.get("maxage"));
	else if (attrs.containsKey("caching") 
		 && attrs.get("caching") != null
		 && ((String)attrs.get("caching")).equals("safe"))
	    element.setAttribute("maxage", "0");
	if (attrs.containsKey("maxstale") 
	    && attrs.get("maxstale") != null)
	    element.setAttribute("maxstale", (String)attrs.get("maxstale"));
    }

    if (attrs.containsKey("fetchhint") && attrs.get("fetchhint") != null) {
	String fetchhint = (String)attrs.get("fetchhint");	
	if (!fetchhint.equals("streamed") || VoiceXMLVersion().equals("1.0"))
            element.setAttribute("fetchhint", fetchhint);
    }
    if (attrs.containsKey("fetchtimeout") 
      && attrs.get("fetchtimeout") != null)
        element.setAttribute(
          "fetchtimeout", (String)attrs.get("fetchtimeout")
        );
  }

  /**
   * The SRGS attributes are copied only outside 1.0; scope is copied in every version.
   */
  private void addGrammarParamAttributes(HashMap attrs, Element grammar) {
    if (!VoiceXMLVersion().equals("1.0")) {
	if (attrs.containsKey("mode") && attrs.get("mode") != null)
	    grammar.setAttribute("mode", (String)attrs.get("mode"));
	if (attrs.containsKey("root") && attrs.get("root") != null)
	    grammar.setAttribute("root", (String)attrs.get("root"));
	if (attrs.containsKey("xml:lang") && attrs.get("xml:lang") != null)
	    grammar.setAttribute("xml:lang", (String)attrs.get("xml:lang"));
	if (attrs.containsKey("version") && attrs.get("version") != null)
	    grammar.setAttribute("version", (String)attrs.get("version"));
	if (attrs.containsKey("xml:base") && attrs.get("xml:base") != null)
	    grammar.setAttribute("xml:base", (String)attrs.get("xml:base"));
	if (attrs.containsKey("tag-format") && attrs.get("tag-format") != null)
	    grammar.setAttribute("tag-format", (String)attrs.get("tag-format"));
    }
    if (attrs.containsKey("scope") && attrs.get("scope") != null)
        grammar.setAttribute(
          "scope", (String)attrs.get("scope")
        );
  }

  /**
   * Finds where the final dead-end item can go: a menu yields null, a form is used as it is, and
   * reaching vxml creates a new form for it.
   */
  private Element deadEndDialog(Element focus, State state) {
    String name;

    while (true) {
      name = ((XMLElement)focus).getExpandedName();
      if (name.equals("menu")) return null;
      else if (name.equals("vxml")) {
        Element form = state.document.createElement("form");
        form.setAttribute("id", makeUniqueName("DeadEndDialog", state));
        focus.appendChild(form);
        return form;
      }
      else if (name.equals("form")) return focus;
      focus = (Element)focus.getParentNode();
    }
  }

  /**
   * At top level, values equal to the default produce no markup. "none" for speak-numeral, stress
   * and pauses, "default" for volume, pitch, pitch-range and speech-rate, and "0ms" or "0s" for
   * duration and pauses all become "". Nested lookups return the value unchanged.
   */
  private String effectiveStyle(
    String property, String value, boolean topLevel
  ) {
    if (
      (topLevel && (
        ((property.equals("speak-numeral") || property.equals("stress")
          || property.equals("pause-before") || property.equals("pause-after"))
          && value.equals("none"))
	     || ((property.equals("volume") || property.equals("pitch")
	      || property.equals("pitch-range") || property.equals("speech-rate"))
	      && value.equals("default"))
	     || ((property.equals("_orcl-duration") || property.equals("pause-before")
	          || property.equals("pause-after"))
	        && (value.equals("0ms") || value.equals("0s")))
      ))
    ) return "";
    return value;
  }

  /**
   * Inherited lookup: the nearest ancestor-or-self carrying the style attribute supplies it, and
   * "" is returned when none does.
   */
  private String getStyle(String property, Node node) {
    do {
      if (node.getNodeType() == Node.ELEMENT_NODE
        && ((Element)node).hasAttributeNS("urn:oracle:iasw-internal:style.1.0",
        property)
      ) return ((Element)node).getAttributeNS(
        "urn:oracle:iasw-internal:style.1.0",
        property);
      node = node.getParentNode();
    } while (node != null);
    return "";
  }

  /**
   * At top level the inherited value is used, with default values dropped. Nested inside a prompt,
   * only the node's own attribute counts, since the outer style element already applies inherited
   * values; a span with no style of its own inside a styled p yields "".
   */
  private String getStyle(String property, Node node, boolean topLevel) {
    if (topLevel) return effectiveStyle(property, getStyle(property, node), topLevel);
    if (
      node.getNodeType() == Node.ELEMENT_NODE
        && ((Element)node).hasAttributeNS("urn:oracle:iasw-internal:style.1.0",
        property)
    ) return effectiveStyle(property, 
        ((Element)node).getAttributeNS("urn:oracle:iasw-internal:style.1.0",
        property),
        topLevel);
    return "";
  }

  /**
   * Stops at vxml, so nothing above the generated document root is examined.
   */
  private boolean underPromptOrChoice(Node node) {
    String name;
    do {
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        name = ((XMLElement)node).getExpandedName();
        if (name.equals("prompt") || name.equals("choice")) return true;
        if (name.equals("vxml")) return false;
      }
      node = node.getParentNode();
    } while (node != null);
    return false;
  }

  /**
   * Returns the nearest enclosing element that can hold a prompt or executable content. vxml ends
   * the search, so the loop terminates for any focus inside the generated tree.
   */
  private Element context(Element focus) {
    String name;
    while (true) {
      name = ((XMLElement)focus).getExpandedName();
      if (
        name.equals("field") || name.equals("subdialog")
          || name.equals("record") || name.equals("transfer")
          || name.equals("form") || name.equals("menu")
          || name.equals("catch") || name.equals("vxml") || name.equals("if")
      ) return focus;
      focus = (Element)focus.getParentNode();
    }
  }

  /**
   * Speaks text at form level by wrapping it in a field: a digits field with a 50ms timeout whose
   * noinput catch assigns '' to the field variable and reprompts. Assigning the variable marks the
   * field filled, so after its prompt plays the form moves on. The field carries the normal
   * condition, so it is skipped while a selector is active or events are being handled. Returns
   * the prompt that receives the text.
   */
  private Element addSpeakingField(
    Element form, Node node, Environment env, State state
  ) {
    Element field, Catch, prompt;

    field = state.document.createElement("field");
    String textDummyVar = makeUniqueName("Text", state);
    field.setAttribute("name", textDummyVar);
    field.setAttribute("type", "digits");
    addNormalCond(null, field, state);

    Catch = state.document.createElement("catch");
    Catch.setAttribute("event", "noinput");
    Catch.appendChild(makeAssign(textDummyVar, "''", state));
    Catch.appendChild(state.document.createElement("reprompt"));
    field.appendChild(Catch);

    prompt = state.document.createElement("prompt");
    prompt.setAttribute("timeout", "50ms");
    // bargein comes from the inherited _orcl-bargein style and is set only when non-empty.
    String bargein = getStyle("_orcl-bargein", node);
    if (!(bargein.equals("")))
        prompt.setAttribute("bargein", bargein);
    field.appendChild(prompt);

    form.appendChild(field);
    return prompt;
  }

  /**
   * Finds where new speech goes. Directly under vxml, a new scoped form with a speaking field is
   * created. In a form, top-level mode with staleScope closes the form with a guarded jump and
   * opens a new scoped form on vxml; otherwise a speaking field is added to the form. Inside an
   * input item the prompt stays in that item, unless a stale scope at top level sends the search
   * up to the form. Menus, catches and ifs take a plain prompt.
   */
  private Element newPrompt(
    Node node, Element focus, Environment env, State state
  ) throws Exception {
    Element form, context, prompt;
    String newId;

    context = context(focus);
    while (true) {
      if (((XMLElement)context).getExpandedName().equals("vxml")) {
        form = state.document.createElement("form");
        form.setAttribute("id", makeUniqueName("Dialog", state));
        createScope(node, form, state);
        prompt = addSpeakingField(form, node, env, state);
        context.appendChild(form);
        return prompt;
      }
      else if (((XMLElement)context).getExpandedName().equals("form")) {
        if (env.mode == null && state.staleScope) {
          newId = makeUniqueName("Dialog", state);
          Element block = state.document.createElement("block");
          addNormalCond(null, block, state);
          block.appendChild(makeGoto("#"+newId, state));
          context.appendChild(block);
          form = state.document.createElement("form");
          form.setAttribute("id", newId);
          createScope(node, form, state);
          prompt = addSpeakingField(form, node, env, state);
          state.vxml.appendChild(form);
          return prompt;
        }
        prompt = addSpeakingField(context, node, env, state);
        return prompt;
      }
      else if (
        ((XMLElement)context).getExpandedName().equals("field")
          || ((XMLElement)context).getExpandedName().equals("subdialog")
          || ((XMLElement)context).getExpandedName().equals("record")
          || ((XMLElement)context).getExpandedName().equals("transfer")
      ) {
        if (env.mode != null || !state.staleScope) break;
        context = (Element)context.getParentNode();
      }
      else if (((XMLElement)context).getExpandedName().equals("menu")
        || ((XMLElement)context).getExpandedName().equals("catch")
        || ((XMLElement)context).getExpandedName().equals("if")) break;
      else return focus;
    }
    // Plain prompt for menus, catches, ifs and input items.
    prompt = state.document.createElement("prompt");
    String bargein = getStyle("_orcl-bargein", node);
    if (!(bargein.equals("")))
        prompt.setAttribute("bargein", bargein);
    context.appendChild(prompt);
    return prompt;
  }

  /**
  Called by the conditionalNewPrompt method below.
  */
  private boolean needNewPrompt(
    Element focus, Environment env, State state
  ) {
    // A prompt is needed when focus is not already inside a prompt or choice, or at top level
    // after a scope went stale.
    return (env.mode == null && state.staleScope) || !(underPromptOrChoice(focus));
  }

  private Element conditionalNewPrompt(
    Node node, Element focus, Environment env, State state
  ) throws Exception {
    if (needNewPrompt(focus, env, state)) {
      return newPrompt(node, focus, env, state);
    }
    return focus;
  }

  /**
   * "" gives a bare break, and small, medium and large go to size. Any other value is a duration:
   * under 1.0, "250ms" gives msecs "250" and "2s" gives msecs "2000"; other versions keep it in
   * time.
   */
  private Element makeBreak(String pause, State state) {
    Element Break = state.document.createElement("break");
    if (!pause.equals("")) {
      if (!pause.equals("small") && !pause.equals("medium")
        && !pause.equals("large")) {
        if (VoiceXMLVersion().equals("1.0")) {
          if (pause.endsWith("ms"))
            Break.setAttribute("msecs", pause.substring(0, pause.length()-2));
          else
            Break.setAttribute(
              "msecs", pause.substring(0, pause.length()-1) + "000"
            );
        }
        else Break.setAttribute("time", pause);
      }
      else Break.setAttribute("size", pause);
    }
    return Break;
  }

  /**
   * The pause value is inherited from ancestors and dropped when it is a default such as "0ms"; a
   * pause-after on the body is ignored. A break needs a prompt, so one may be opened first, and
   * the possibly new focus is returned.
   */
  private Element addPause(
    String property, Element element, Element focus, Environment env, State state
  ) throws Exception {
    String pause = getStyle(property, element, true);
    if (!pause.equals("")
      && (!property.equals("pause-after") || element != state.body)) {
      focus = conditionalNewPrompt(element, focus, env, state);
      focus.appendChild(makeBreak(pause, state));
    }
    return focus;
  }

  /**
   * Maps the speak and speak-numeral styles to a say-as type. Under 1.0, digits numerals give
   * "digits", continuous ones "number", telephone "phone", and date, time and currency pass
   * through. Otherwise any non-normal speak qualifies, formats are appended after a colon, and
   * spell-out maps to "acronym": speak "date" with _orcl-date-format "mdy" gives "date:mdy". null
   * means no say-as.
   */
  private String sayasType(Node node, boolean topLevel) {
    String speak = getStyle("speak", node, topLevel);
    String speakNumeral = getStyle("speak-numeral", node, topLevel);
    if (VoiceXMLVersion().equals("1.0")) {
	if ((speak.equals("") || speak.equals("normal"))
	  && (speakNumeral.equals("digits")
	  || speakNumeral.equals("continuous"))
	  || speak.equals("date") || speak.equals("time")
	  || speak.equals("telephone") || speak.equals("currency")) {
	    if ((speak.equals("") || speak.equals("normal"))) {
              return speakNumeral.equals("digits") ? "digits" : "number";
            }
	    else if (speak.equals("telephone")) return "phone";
            return speak;
	}
    }
    else {
	String dateFormat = getStyle("_orcl-date-format", node, topLevel);
	String timeFormat = getStyle("_orcl-time-format", node, topLevel);
	String durationFormat = 
	    getStyle("_orcl-duration-format", node, topLevel);
	String netFormat = getStyle("_orcl-net-format", node, topLevel);
	if ((!speak.equals("") && !speak.equals("normal"))
	    || (speak.equals("") || speak.equals("normal"))
	          && !speakNumeral.equals("")
	    || (speak.equals("date") && !dateFormat.equals(""))
	    || (speak.equals("time") && !timeFormat.equals(""))
	    || (speak.equals("duration") && !durationFormat.equals(""))
	    || (speak.equals("net") && !netFormat.equals(""))) {
	    if ((speak.equals("") || speak.equals("normal"))) {
              return speakNumeral.equals("digits") ? "number:digits" : "number";
            }
	    else if (speak.equals("spell-out")) return "acronym";
	    else if (speak.equals("date"))
		return !dateFormat.equals("") ? "date:" + dateFormat : "date";
	    else if (speak.equals("time"))
		return !timeFormat.equals("") ? "time:" + timeFormat : "time";
	    else if (speak.equals("duration"))
		return !durationFormat.equals("") ? 
		  "duration:" + durationFormat : "duration";
	    else if (speak.equals("net"))
		return !netFormat.equals("") ? "net:" + netFormat : "net";
            return speak;
        }
    }

    return null;
  }

  /**
   * Uses the top-level lookup when focus is the prompt itself and the nested lookup inside a
   * prompt or choice. Returns null when there is no speech context.
   */
  private String sayasType(Node node, Element focus) {
    boolean topLevel;
    if (((XMLElement)focus).getExpandedName().equals("prompt"))
      topLevel = true;
    else if (underPromptOrChoice(focus)) topLevel = false;
    else return null;
    return sayasType(node, topLevel); 
  }



    /**
     * Wraps upcoming content in style elements: emphasis when stress is set, prosody when any
     * prosody style is set, say-as when a type applies, each nested in the previous. Directly
     * under a prompt inherited styles count; deeper inside, only the node's own. Outside any
     * prompt or choice the parent is returned untouched. Returns the innermost element.
     */
    private Element conditionalNewStyle(Node e, Element v_parent, State state) {

        // Handle the case that this is a block level style setting
        boolean block;
        if (((XMLElement) v_parent).getExpandedName().equals("prompt")) {
            block = true;
        } else {
            if (!underPromptOrChoice(v_parent))
                return v_parent;
            block = false;
        }

        // Select stress ("em")
        String stress = getStyle("stress", e, block);
        if (!stress.equals("")) {
            Element elem = state.document.createElement(state.emphasisElement);
            elem.setAttribute("level", stress);
            v_parent.appendChild(elem);
            v_parent = elem;
        }

        // Select volume, pitch, pitch_range, speech_rate ("prosody")
        String volume        = getStyle("volume", e, block);
        String pitch         = getStyle("pitch", e, block);
        String pitch_range   = getStyle("pitch-range", e, block);
        String speech_rate   = getStyle("speech-rate", e, block);
        String pitch_contour = getStyle("_orcl-pitch-contour-format", e, block);
        String duration      = getStyle("_orcl-duration", e, block);
        // One prosody element carries all of these values together.
        if (!volume.equals("") || !pitch.equals("") || !pitch_range.equals("") || !speech_rate.equals("") ||
            !pitch_contour.equals("") || !duration.equals("")) {
            // create a new voiceXML prosody element and append to current prosody element
            Element prosody_elem = state.document.createElement(state.prosodyElement);

            // set prosody "volume" attribute
            if (!volume.equals(""))
                prosody_elem.setAttribute("volume", volume);

            // set prosody "pitch" attribute
            if (!pitch.equals(""))
                prosody_elem.setAttribute("pitch", pitch);

            // set prosody duration attribute
            if (!duration.equals(""))
                prosody_elem.setAttribute("duration", duration);
            // set prosody contour attribute
            if (!pitch_contour.equals(""))
                prosody_elem.setAttribute("contour", pitch_contour);

            // set prosody "range" attribute
            if (!pitch_range.equals(""))
                prosody_elem.setAttribute("range", pitch_range);

            // set prosody "rate" attribute
            if (!speech_rate.equals(""))
                prosody_elem.setAttribute("rate", speech_rate);

            // append to current element
            v_parent.appendChild(prosody_elem);
            v_parent = prosody_elem;
        }

        // Select sayas
        String sa_final = sayasType(e, v_parent);
        // say-as goes innermost, so it applies to the raw text inside any emphasis or prosody.
        if (sa_final != null) {
            // Then we have one to write.
            Element elem = state.document.createElement(state.sayasElement);
            elem.setAttribute(state.sayasTypeAttr,sa_final);
            v_parent.appendChild(elem);
            v_parent = elem;
        }


        // If there is a new style context, it is now the current v_context
        return v_parent;
    }

    /**
     * Renders e's selected content inside its style wrappers, bracketed by its pauses. If the
     * content moved the focus, for instance by opening a new prompt or form, that becomes the
     * result. Otherwise the result is v_parent, not the wrapper, so following siblings are not
     * placed inside this element's style.
     */
    private Element newStyleTemplate(String select, boolean hackAttributes, Element e, Element v_parent, Environment env, State state)
        throws Exception {

        // Determine pause before style begins
        v_parent = addPause("pause-before", e, v_parent, env, state);

        // Set up context for nested style elements
        Element effected_element = null;
        effected_element = conditionalNewStyle(e, v_parent, state);

        // Recursively process style environment
        Element v_new_context = applyTemplates(select,hackAttributes,e,effected_element,env,state);
        if (v_new_context != effected_element) v_parent = v_new_context;

        // Determine pause after style ends
        v_parent = addPause("pause-after", e, v_parent, env, state);

        // Return current v_context
        return v_parent;
    }



    /**
     * Like newStyleTemplate, but a block may first open a dialog. After a block with links has
     * been rendered at top level, staleScope is set so the next text starts a new form outside
     * those links.
     */
    private Element newDialogTemplate(String select, boolean hackAttributes, Element e, Element v_parent, Environment env, State state)
        throws Exception {

        // Create new dialog, if appropriate
        if (blockLevel(e)) v_parent = conditionalNewDialog(e, v_parent, env, state);

        // Create new style context, if appropriate
        v_parent = newStyleTemplate(select,hackAttributes,e,v_parent,env,state);

        // If we are forming a new dialog, set stale_scope dirty bit, if appropriate
        if (env.mode == null && blockLevel(e) && needNewScope(e))
            state.staleScope = true;

        // Return current v_context
        return v_parent;
    }

    /**
     * Headings, paragraphs, addresses, labels and captions take text plus inline content,
     * including form controls and anchors.
     */
    private Element h_p_address_label_captionTemplate(Element e, Element v_parent, Environment env, State state)
        throws Exception {
        return newDialogTemplate("text()|*[(((local-name(.)=\'input\' or local-name(.)=\'textarea\' or local-name(.)=\'secret\' or local-name(.)=\'output\' or local-name(.)=\'upload\' or local-name(.)=\'select1\' or local-name(.)=\'select\' or local-name(.)=\'submit\' or local-name(.)=\'trigger\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'uiobject\' and namespace-uri(.)=\'http://xmlns.oracle.com/2002/MobileXML\')) or (local-name(.)=\'a\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'output\' and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or ((local-name(.)=\'br\' or local-name(.)=\'object\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'span\' or local-name(.)=\'em\' or local-name(.)=\'strong\' or local-name(.)=\'dfn\' or local-name(.)=\'code\' or local-name(.)=\'samp\' or local-name(.)=\'kbd\' or local-name(.)=\'var\' or local-name(.)=\'cite\' or local-name(.)=\'abbr\' or local-name(.)=\'acronym\' or local-name(.)=\'q\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\'))]", true, e, v_parent, env, state);
    }

    /**
     * Only li children are rendered; anything else directly inside ul or ol is skipped.
     */
    private Element ulolTemplate(Element e, Element v_parent, Environment env, State state)
        throws Exception {
        return newDialogTemplate("*[local-name(.)=\'li\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\']", true, e, v_parent, env, state);
    }

    /**
     * An li opens no dialog itself. Its content is flow content, including nested blocks and form
     * controls.
     */
    private Element liTemplate(Element e, Element v_parent, Environment env, State state)
        throws Exception {

        // Set up recursive environments
        v_parent = addPause("pause-before", e, v_parent, env, state);

        Element effective_element = null;
        effective_element = conditionalNewStyle(e, v_parent, state);

        Element effective_context = applyTemplates("text()|*[((local-name(.)=\'group\' or local-name(.)=\'switch\' or local-name(.)=\'repeat\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'table\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or (((local-name(.)=\'ul\' or local-name(.)=\'ol\' or local-name(.)=\'dl\' or local-name(.)=\'nl\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'hr\' or local-name(.)=\'p\' or local-name(.)=\'address\' or local-name(.)=\'div\' or local-name(.)=\'pre\' or local-name(.)=\'blockquote\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\')) or ((((local-name(.)=\'input\' or local-name(.)=\'textarea\' or local-name(.)=\'secret\' or local-name(.)=\'output\' or local-name(.)=\'upload\' or local-name(.)=\'select1\' or local-name(.)=\'select\' or local-name(.)=\'submit\' or local-name(.)=\'trigger\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'uiobject\' and namespace-uri(.)=\'http://xmlns.oracle.com/2002/MobileXML\')) or (local-name(.)=\'a\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'output\' and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or ((local-name(.)=\'br\' or local-name(.)=\'object\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'span\' or local-name(.)=\'em\' or local-name(.)=\'strong\' or local-name(.)=\'dfn\' or local-name(.)=\'code\' or local-name(.)=\'samp\' or local-name(.)=\'kbd\' or local-name(.)=\'var\' or local-name(.)=\'cite\' or local-name(.)=\'abbr\' or local-name(.)=\'acronym\' or local-name(.)=\'q\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\'))) or ((local-name(.)=\'h1\' or local-name(.)=\'h2\' or local-name(.)=\'h3\' or local-name(.)=\'h4\' or local-name(.)=\'h5\' or local-name(.)=\'h6\') and namespace-uri(.)= \'http://www.w3.org/1999/xhtml\')]", true, e, effective_element, env, state);
        if (effective_context != effective_element) v_parent = effective_context;

        v_parent = addPause("pause-after", e, v_parent, env, state);

        return v_parent;
    }

    /**
     * Text becomes speech in the current prompt or in a new one. Whitespace-only text is skipped
     * when it would force a new prompt at top level, so source indentation creates no empty fields
     * or forms. The text is cloned into the styled context, and the prompt, not the style wrapper,
     * is returned for the next sibling.
     */
    private Element textTemplate(Node e, Element v_parent, Environment env, State state)
        throws Exception {
        // whitespace prompt normalization
        if (needNewPrompt(v_parent, env, state) && env.mode == null && ((XMLText) e).isWhiteSpaceNode())
            return v_parent;

        // Set up context for recursive prompt elements
        Element effective_element = null;
        v_parent = conditionalNewPrompt(e, v_parent, env, state);

        Element v_new_context = conditionalNewStyle(e, v_parent, state);
        effective_element = v_new_context;

        // Append a copy of the text to the styled context
        effective_element.appendChild(e.cloneNode(true));

        // Return current v_context
        return v_parent;
    }

    /**
     * Only dt and dd children are rendered.
     */
    private Element dlTemplate(Element e, Element v_parent, Environment env, State state)
        throws Exception {
        return newDialogTemplate("*[(local-name(.)=\'dt\' or local-name(.)=\'dd\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\']", true, e, v_parent, env, state);
    }

    /**
     * dt takes inline content only.
     */
    private Element dtTemplate(Element e, Element v_parent, Environment env, State state)
        throws Exception {
        return newDialogTemplate("text()|*[(((local-name(.)=\'input\' or local-name(.)=\'textarea\' or local-name(.)=\'secret\' or local-name(.)=\'output\' or local-name(.)=\'upload\' or local-name(.)=\'select1\' or local-name(.)=\'select\' or local-name(.)=\'submit\' or local-name(.)=\'trigger\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'uiobject\' and namespace-uri(.)=\'http://xmlns.oracle.com/2002/MobileXML\')) or (local-name(.)=\'a\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'output\' and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or ((local-name(.)=\'br\' or local-name(.)=\'object\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'span\' or local-name(.)=\'em\' or local-name(.)=\'strong\' or local-name(.)=\'dfn\' or local-name(.)=\'code\' or local-name(.)=\'samp\' or local-name(.)=\'kbd\' or local-name(.)=\'var\' or local-name(.)=\'cite\' or local-name(.)=\'abbr\' or local-name(.)=\'acronym\' or local-name(.)=\'q\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\'))]", true, e, v_parent, env, state);
    }

    /**
     * dd takes full flow content, including nested blocks and form controls.
     */
    private Element ddTemplate(Element e, Element v_parent, Environment env, State state)
        throws Exception {
        return newDialogTemplate("text()|*[((local-name(.)=\'group\' or local-name(.)=\'switch\' or local-name(.)=\'repeat\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'table\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or (((local-name(.)=\'ul\' or local-name(.)=\'ol\' or local-name(.)=\'dl\' or local-name(.)=\'nl\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'hr\' or local-name(.)=\'p\' or local-name(.)=\'address\' or local-name(.)=\'div\' or local-name(.)=\'pre\' or local-name(.)=\'blockquote\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\')) or ((((local-name(.)=\'input\' or local-name(.)=\'textarea\' or local-name(.)=\'secret\' or local-name(.)=\'output\' or local-name(.)=\'upload\' or local-name(.)=\'select1\' or local-name(.)=\'select\' or local-name(.)=\'submit\' or local-name(.)=\'trigger\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'uiobject\' and namespace-uri(.)=\'http://xmlns.oracle.com/2002/MobileXML\')) or (local-name(.)=\'a\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'output\' and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or ((local-name(.)=\'br\' or local-name(.)=\'object\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'span\' or local-name(.)=\'em\' or local-name(.)=\'strong\' or local-name(.)=\'dfn\' or local-name(.)=\'code\' or local-name(.)=\'samp\' or local-name(.)=\'kbd\' or local-name(.)=\'var\' or local-name(.)=\'cite\' or local-name(.)=\'abbr\' or local-name(.)=\'acronym\' or local-name(.)=\'q\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\'))) or ((local-name(.)=\'h1\' or local-name(.)=\'h2\' or local-name(.)=\'h3\' or local-name(.)=\'h4\' or local-name(.)=\'h5\' or local-name(.)=\'h6\') and namespace-uri(.)= \'http://www.w3.org/1999/xhtml\')]", true, e, v_parent, env, state);
    }

    /**
     * At top level, or for a nested menu, the nl becomes a menu dialog. Its XHTML label is spoken
     * as the menu prompt and each li becomes a choice through niTemplate. In inline mode only the
     * label is spoken, which is how menus are read inside other prompts.
     */
    private Element nlTemplate(Element e, Element v_parent, Environment env, State state)
        throws Exception {
        if (env.mode == null || env.mode.equals("nestedMenu")) {
            // Introduce new dialog (a menu dialog)
            Element v_dialog_parent = v_parent;
            // newDialog turns the nl into a menu through makeNewDialog and attaches it next to, or
            // under, the enclosing form or vxml.
            v_dialog_parent = newDialog(e, v_dialog_parent, state);

            // Start processing of new dialog
            Element v_new_context = v_dialog_parent;

            // Set up recursive environment
            v_new_context = addPause("pause-before", e, v_new_context, env, state);

            Element effective_element = null;
            effective_element = conditionalNewStyle(e, v_new_context, state);

            NodeList nll = ((XMLNode)e).selectNodes("*[local-name(.)=\'label\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\']");
            if (nll != null && nll.getLength() > 0)
                h_p_address_label_captionTemplate((Element) nll.item(0), effective_element, env.copy().setMode("inline"), state);

            // The break is appended inside the menu. The returned focus is not kept, because the
            // choices go to the menu itself.
            addPause("pause-after", e, v_new_context, env, state);

            // Rule processing in menu scope in which each menu item is a voiceXML choice element
            v_dialog_parent = applyTemplates("*[local-name(.)=\'li\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\']", true, e,
                                             v_dialog_parent, env, state);

            // Pull back from sub-dialog if this is a root menu dialog
            if (env.mode == null) {
                // A root menu ends the current flow: later content continues from vxml and
                // staleScope is cleared. A nested menu instead returns the menu itself so
                // niTemplate can read its id.
                v_dialog_parent = state.vxml;
                // Reset dirty bit for stale scope
                state.staleScope = false;
            }

            v_parent = v_dialog_parent;
        }

        // At this point we are in inline nl mode
        else {
            // Set up recursive environment
            Element v_new_context = addPause("pause-before", e, v_parent, env, state);

            Element effective_element = null;
            effective_element = conditionalNewStyle(e, v_new_context, state);

            NodeList nll = ((XMLNode)e).selectNodes("*[local-name(.)=\'label\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\']");
            if (nll != null && nll.getLength() > 0)
                h_p_address_label_captionTemplate((Element) nll.item(0), effective_element, env.copy().setMode("inline"), state);

            v_new_context = addPause("pause-after", e, v_new_context, env, state);
        }

        // Return current v_context
        return v_parent;
    }

    /**
     * Normalize a string by lower-casing its letters and replacing every other char with a space.
     *
     * @param str The string to be normalized
     * @return The normalized string
     */
    private String Normalized(String str) {
        // Lower-cases letters and turns every other character into a space, keeping the length:
        // "Hello, World" gives "hello  world" with two spaces.
        String normStr = "";
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (Character.isLetter(ch)) {
                normStr = normStr + Character.toLowerCase(ch);
            } else {
                normStr = normStr + " ";
            }
        }
        return normStr;
    }

    /**
     * In inline mode the li's content is spoken into the current context, which addAutoPrompt uses
     * to read options aloud. Otherwise the li becomes a choice: to its href (or a transfer form
     * for tel:), or to a nested menu when it holds exactly one nl. Grammars come from its objects.
     * Without any, its content is rendered into the choice as choice text.
     */
    private Element niTemplate(Element e, Element v_parent, Environment env, State state)
    throws Exception {

        // In inline mode the item's content is rendered into the current context
        if (env.mode != null && env.mode.equals("inline")) {
            // Set up applyTemplates recursion environment
            applyTemplates("text()|*[((local-name(.)=\'group\' or local-name(.)=\'switch\' or local-name(.)=\'repeat\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'table\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or (((local-name(.)=\'ul\' or local-name(.)=\'ol\' or local-name(.)=\'dl\' or local-name(.)=\'nl\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'hr\' or local-name(.)=\'p\' or local-name(.)=\'address\' or local-name(.)=\'div\' or local-name(.)=\'pre\' or local-name(.)=\'blockquote\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\')) or ((((local-name(.)=\'input\' or local-name(.)=\'textarea\' or local-name(.)=\'secret\' or local-name(.)=\'output\' or local-name(.)=\'upload\' or local-name(.)=\'select1\' or local-name(.)=\'select\' or local-name(.)=\'submit\' or local-name(.)=\'trigger\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'uiobject\' and namespace-uri(.)=\'http://xmlns.oracle.com/2002/MobileXML\')) or (local-name(.)=\'a\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'output\' and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or ((local-name(.)=\'br\' or local-name(.)=\'object\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'span\' or local-name(.)=\'em\' or local-name(.)=\'strong\' or local-name(.)=\'dfn\' or local-name(.)=\'code\' or local-name(.)=\'samp\' or local-name(.)=\'kbd\' or local-name(.)=\'var\' or local-name(.)=\'cite\' or local-name(.)=\'abbr\' or local-name(.)=\'acronym\' or local-name(.)=\'q\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\'))) or ((local-name(.)=\'h1\' or local-name(.)=\'h2\' or local-name(.)=\'h3\' or local-name(.)=\'h4\' or local-name(.)=\'h5\' or local-name(.)=\'h6\') and namespace-uri(.)= \'http://www.w3.org/1999/xhtml\')]", true, e, v_parent, env, state);
            return v_parent;
        }
        // ... otherwise item is rendered into a menu choice
        else {
            // Set up menu choice element
            Element choice = null;

            // Case of follow link -- item is rendered as a voiceXML menu choice
            String href = href(e);
            if (href != null) {
                choice = state.document.createElement("choice");

                // If linking to a phone number, add tel: URI to choice
                if (href.startsWith("tel:")) {
                    linkTelURI(href, e, choice, v_parent, state);
                } else {

                    choice.setAttribute("next", href);

                    // Add caching attributes
                    addCachingAttributes(e, choice);
                }

            }

            // Case of item contains a nested menu...
            else {
                NodeList nls = ((XMLNode)e).selectNodes("*["+
                                                        "local-name(.)='nl' and "+
                                                        "namespace-uri(.)='" + "http://www.w3.org/1999/xhtml" + "']");

                // Zero or several nl children give no target, and the li produces no choice.
                if (nls.getLength() == 1) {
                    // The nested menu is built as its own dialog. "nestedMenu" mode makes
                    // nlTemplate return that menu, so its id can be linked.
                    Element nl = (Element) nls.item(0);

                    // Generate nested menu as an independent voiceXML menu dialog target
                    Element nl_dialog_parent = nlTemplate(nl, v_parent, env.copy().setMode("nestedMenu"),
                                                          state);
                    
                    // Set up menu choice that points at the nested menu
                    String newID = nl_dialog_parent.getAttribute("id");

                    choice = state.document.createElement("choice");
                    choice.setAttribute("next", "#"+newID);
                }
            }

            // Insert choice into voiceXML menu
            if (choice != null) {
                // Add grammars; if none were inserted, build the choice's content
                // from the item's children in "inline" mode
                if (!insertGrammars(e, choice, state))
                    applyTemplates("text()|*[((local-name(.)=\'group\' or local-name(.)=\'switch\' or local-name(.)=\'repeat\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'table\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or (((local-name(.)=\'ul\' or local-name(.)=\'ol\' or local-name(.)=\'dl\' or local-name(.)=\'nl\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'hr\' or local-name(.)=\'p\' or local-name(.)=\'address\' or local-name(.)=\'div\' or local-name(.)=\'pre\' or local-name(.)=\'blockquote\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\')) or ((((local-name(.)=\'input\' or local-name(.)=\'textarea\' or local-name(.)=\'secret\' or local-name(.)=\'output\' or local-name(.)=\'upload\' or local-name(.)=\'select1\' or local-name(.)=\'select\' or local-name(.)=\'submit\' or local-name(.)=\'trigger\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'uiobject\' and namespace-uri(.)=\'http://xmlns.oracle.com/2002/MobileXML\')) or (local-name(.)=\'a\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'output\' and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or ((local-name(.)=\'br\' or local-name(.)=\'object\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'span\' or local-name(.)=\'em\' or local-name(.)=\'strong\' or local-name(.)=\'dfn\' or local-name(.)=\'code\' or local-name(.)=\'samp\' or local-name(.)=\'kbd\' or local-name(.)=\'var\' or local-name(.)=\'cite\' or local-name(.)=\'abbr\' or local-name(.)=\'acronym\' or local-name(.)=\'q\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\'))) or ((local-name(.)=\'h1\' or local-name(.)=\'h2\' or local-name(.)=\'h3\' or local-name(.)=\'h4\' or local-name(.)=\'h5\' or local-name(.)=\'h6\') and namespace-uri(.)= \'http://www.w3.org/1999/xhtml\')]", true, e,
                                       choice, env.copy().setMode("inline"), state);

                // Append the menu choice as the next voiceXML menu item
                v_parent.appendChild(choice);
            }

            // Return current v_context
            return v_parent;
        }
    }

    /**
     * div takes full flow content and may open its own dialog when it has links or is targetable.
     */
    private Element divTemplate(Element e, Element v_parent, Environment env, State state)
        throws Exception {
        return newDialogTemplate("text()|*[((local-name(.)=\'group\' or local-name(.)=\'switch\' or local-name(.)=\'repeat\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'table\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or (((local-name(.)=\'ul\' or local-name(.)=\'ol\' or local-name(.)=\'dl\' or local-name(.)=\'nl\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'hr\' or local-name(.)=\'p\' or local-name(.)=\'address\' or local-name(.)=\'div\' or local-name(.)=\'pre\' or local-name(.)=\'blockquote\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\')) or ((((local-name(.)=\'input\' or local-name(.)=\'textarea\' or local-name(.)=\'secret\' or local-name(.)=\'output\' or local-name(.)=\'upload\' or local-name(.)=\'select1\' or local-name(.)=\'select\' or local-name(.)=\'submit\' or local-name(.)=\'trigger\') and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or (local-name(.)=\'uiobject\' and namespace-uri(.)=\'http://xmlns.oracle.com/2002/MobileXML\')) or (local-name(.)=\'a\' and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'output\' and namespace-uri(.)=\'http://www.w3.org/2002/xforms/cr\') or ((local-name(.)=\'br\' or local-name(.)=\'object\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\') or ((local-name(.)=\'span\' or local-name(.)=\'em\' or local-name(.)=\'strong\' or local-name(.)=\'dfn\' or local-name(.)=\'code\' or local-name(.)=\'samp\' or local-name(.)=\'kbd\' or local-name(.)=\'var\' or local-name(.)=\'cite\' or local-name(.)=\'abbr\' or local-name(.)=\'acronym\' or local-name(.)=\'q\') and namespace-uri(.)=\'http://www.w3.org/1999/xhtml\'))) or ((local-name(.)=\'h1\' or local-name(.)=\'h2\' or local-name(.)=\'h3\' or local-name(.)=\'h4\' or local-name(.)=\'h5\' or local-name(.)=\'h6\') and namespace-uri(.)= \'http://www.w3.org/1999/xhtml\')]", true, e, v_parent, env, state);
    }

//
// Templates.
//

  private Element preTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    // pre keeps line breaks, anchors and phrase elements only.
    return newDialogTemplate("text()|*[((local-name(.)='br' or local-name(.)='a') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml')]",true,element,focus,env,state);
  }

  /**
   * The body opens its own dialog when it has a uid, is targetable or contains links; bare text
   * directly in it is not selected.
   */
  private Element bodyTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    return newDialogTemplate("*[((local-name(.)='switch' or local-name(.)='repeat' or local-name(.)='group') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.) = 'http://www.w3.org/1999/xhtml') or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",true,element,focus,env,state);
  }

  /**
   * blockquote takes block content and bare text.
   */
  private Element blockquoteTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    return newDialogTemplate("text()|*[((local-name(.)='switch' or local-name(.)='repeat' or local-name(.)='group') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.) = 'http://www.w3.org/1999/xhtml') or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",true,element,focus,env,state);
  }

  /**
   * Handled like newDialogTemplate, except that the first caption is spoken before the rows. Rows
   * continue from whatever focus the caption produced, and staleScope is set afterwards when the
   * table has links.
   */
  private Element tableTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    focus = conditionalNewDialog(element,focus,env,state);
    focus = addPause("pause-before",element,focus,env,state);
    Element styleFocus = conditionalNewStyle(element,focus,state);
    Element endFocus = styleFocus;
    NodeList captions = ((XMLNode) element).selectNodes("*[local-name(.)='caption' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");
    if (captions != null && captions.getLength() > 0) {
      // Only the first XHTML caption is spoken.
      endFocus = h_p_address_label_captionTemplate((Element) captions.item(0),styleFocus,env,state);
    }
    endFocus = applyTemplates("*[local-name(.)='tr' and namespace-uri(.)='http://www.w3.org/1999/xhtml']",true,element,endFocus,env,state);
    if (endFocus != styleFocus) focus = endFocus;
    focus = addPause("pause-after",element,focus,env,state);
    if (env.mode == null && blockLevel(element) && needNewScope(element)) {
      state.staleScope = true;
    }
    return focus;
  }

  /**
   * tr is not block-level, so a row never opens a dialog; its cells render in order.
   */
  private Element trTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    return newDialogTemplate("*[(local-name(.)='th' or local-name(.)='td') and namespace-uri(.)='http://www.w3.org/1999/xhtml']",true,element,focus,env,state);
  }

  /**
   * Replays matching header cells. Every row of the table is scanned, and th_tdTemplate renders
   * only the cell whose id equals env.header. Cells here are selected by local name alone.
   */
  private Element replaySingleHeader(Element element, Element focus, Environment env, State state) throws Exception {
    NodeList rows = ((XMLNode) element).selectNodes("*[local-name(.)='tr' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");
    for (int i = 0; i < rows.getLength(); ++i) {
      focus = applyTemplates("*[local-name(.)='th' or local-name(.)='td']",true,(Element) rows.item(i),
                             focus,env,state);
    }
    return focus;
  }

  /**
   * headers holds whitespace-separated cell ids; headers="c1 c2" makes two scans of the table,
   * reading c1 and then c2.
   */
  private Element replayHeaders(String headers, Element element, Element focus, Environment env, State state) throws Exception {
    StringTokenizer headerTokens = new StringTokenizer(headers," \t\r\n");
    while (headerTokens.hasMoreTokens()) {
      focus = replaySingleHeader(element, focus, env.copy().setHeader(headerTokens.nextToken()), state);
    }
    return focus;
  }

  /**
   * When a header is being replayed, only the cell whose id matches is rendered and others return
   * focus unchanged. With speak-header "always" and a headers list, the named header cells are
   * read inline first. The table is taken to be the cell's grandparent, the element holding its
   * row. Form controls in cells are not selected.
   */
  private Element th_tdTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    if (env.header == null || (element.hasAttribute("id") && element.getAttribute("id").equals(env.header))) {
      focus = conditionalNewDialog(element,focus,env,state);
      focus = addPause("pause-before",element,focus,env,state);
      // The env.header == null test stops a replayed header cell from replaying its own headers.
      if (env.header == null && element.hasAttributeNS("urn:oracle:iasw-internal:style.1.0","speak-header") && element.getAttributeNS("urn:oracle:iasw-internal:style.1.0","speak-header").equals("always") && element.hasAttribute("headers")) {
        focus = replayHeaders(element.getAttribute("headers"),(Element) element.getParentNode().getParentNode(),focus,env.copy().setMode("inline"),state);
      }
      Element styleFocus = conditionalNewStyle(element,focus,state);
      Element endFocus = applyTemplates("text()|*[(local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",true,element,styleFocus,env,state);
      if (endFocus != styleFocus) focus = endFocus;
      focus = addPause("pause-after",element,focus,env,state);
      if (env.mode == null && blockLevel(element) && needNewScope(element)) {
        state.staleScope = true;
      }
    }

    return focus;
  }

  /**
   * br and hr produce only their pauses. hr, being block-level, may first open a dialog.
   */
  private Element br_hrTemplate(Element element, Element focus, Environment env, State state) throws Exception {
      if (blockLevel(element)) {
        focus = conditionalNewDialog(element,focus,env,state);
      }
      focus = addPause("pause-before",element,focus,env,state);
      focus = addPause("pause-after",element,focus,env,state);
      return focus;
  }

  private boolean hasChoices(Element element) throws Exception {
    NodeList choicess = ((XMLNode) element).selectNodes("*[local-name(.)='choices' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
    return (choicess != null && choicess.getLength() > 0);
  }

  /**
   * group takes element content only, including XForms labels, so a group's label is spoken as
   * part of it.
   */
  private Element groupTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    return newDialogTemplate("*[((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((local-name(.)='group' or local-name(.)='label' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml')))]" ,true,element,focus,env,state);
  }

  /**
   * The repeat's items sit inside internal repeat-block elements; their children are rendered in
   * document order.
   */
  private Element repeatTemplate(Element e, Element focus, Environment env, State state) throws Exception {
    return newDialogTemplate("*[local-name(.)='repeat-block' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0']/*[((local-name(.)='repeat' or local-name(.)='group' or local-name(.)='switch') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml'))]",true,e,focus,env,state);
  }

//  case in switch
  private Element switchTemplate(Element e, Element focus, Environment env, State state) throws Exception {
    // Every case is passed on; caseTemplate renders only the selected one.
    return newDialogTemplate("*[local-name(.)='case']",true,e,focus,env,state);
  }
  
//  selected case in switch
  private Element caseTemplate(Element e, Element focus, Environment env, State state) throws Exception {
    // Only a case with selected="true" is rendered; unselected cases produce nothing and keep the
    // focus.
    if (e.hasAttribute("selected") && e.getAttribute("selected").equals("true")) {
      return newDialogTemplate("*[(local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (((local-name(.)='repeat' or local-name(.)='group' or local-name(.)='switch') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml')))]" ,true,e,focus,env,state);
    } else {
      return focus;
    }

  }
  
  /**
   * Items are selected by local name, and each becomes an option.
   */
  private Element itemsetTemplate(Element e, Element focus, Environment env, State state) throws Exception {
    return applyTemplates("*[local-name(.)='item']",true,e,focus,env,state);
  }

  /**
   * Forces inline mode, so block templates below never open dialogs for label, help, hint or alert
   * content.
   */
  private Element label_message_help_hint_alertTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    if (env.mode == null || !env.mode.equals("inline")) env = env.copy().setMode("inline");
    return newDialogTemplate("text()|*[((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",true,element,focus,env,state);
  }

  /**
   * Mode 0 turns a voice URI into its DTMF counterpart, and any other mode turns a DTMF URI into
   * its voice counterpart: "builtin:grammar/date" with 0 gives "builtin:dtmf/date".
   */
  private String convertBuiltin(String builtin, int mode) {
    if (mode == 0) {
      return "builtin:dtmf/" + builtin.substring("builtin:grammar/".length());
    } else {
      return "builtin:grammar/" + builtin.substring("builtin:dtmf/".length());
    }
  }

  // Collects the builtin grammars of the element's grammar objects; true when a grammar is
  // not a builtin one or conflicts with one already found.
  private boolean noType(Element element, String[] builtins, State state) throws Exception {
    // builtins[0] holds the voice builtin found so far and builtins[1] the DTMF one.
    NodeList objects = ((XMLNode) element).selectNodes("*[local-name(.)='object' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");
    for (int i = 0; i < objects.getLength(); ++i) {
      Element object = (Element) objects.item(i);
      if (object.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","type") && object.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","type").equals("grammar")) {
        if (object.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","supported") && object.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","supported").equals("true") ||
            object.hasAttribute("type") &&
            (object.getAttribute("type").equals("application/vnd.oracle.srgs+xml") ||
             object.getAttribute("type").equals("application/vnd.oracle.builtin+grammar"))) {
          String data = null;
          if (object.hasAttribute("data")) {
            data = object.getAttribute("data");
          }
          if (data != null && object.hasAttribute("type") &&
              object.getAttribute("type").equals("application/vnd.oracle.builtin+grammar") &&
              (Arrays.asList(builtinVoiceGrammars).contains(data) || Arrays.asList(builtinDTMFGrammars).contains(data))) {
            // m is 0 for a voice builtin and 1 for a DTMF one.
            int m = !Arrays.asList(builtinVoiceGrammars).contains(data) ? 1 : 0;
            // A builtin is accepted when its own slot is empty or equal to it, and the other slot
            // is empty or holds its counterpart. After "builtin:grammar/date", "builtin:dtmf/date"
            // is accepted, while "builtin:dtmf/digits" returns true and ends the search.
            if ((builtins[m] == null || data.equals(builtins[m])) &&
                (builtins[1 - m] == null || convertBuiltin(data,m).equals(builtins[1 - m]))) {
              builtins[m] = data;
            } else {
              return true;
            }
          } else {
            // Any other supported grammar means a builtin field type cannot be used.
            return true;
          }
        } else if (noType(object,builtins,state)) {
          // Unsupported objects are searched for nested fallback grammars under the same rule.
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Results come back through one-element arrays. Matching voice and DTMF builtins give a field
   * type such as "date", which also serves as the conversion type. A single modality gives no
   * field type, so grammars are inserted instead, but its type is still recorded for value
   * conversion. No builtins, a conflict or a non-builtin grammar give null for both.
   */
  private void voiceType(String[] VXMLType, String[] VXMLConversionType, Element element, State state) throws Exception {
    String[] builtins = new String[2];
    builtins[0] = null;
    builtins[1] = null;
    NodeList extensions = ((XMLNode) element).selectNodes("*[local-name(.)='extension' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
    for (int i = 0; i < extensions.getLength(); ++i) {
      Element extension = (Element) extensions.item(i);
      if (noType(extension,builtins,state)) {
        VXMLType[0] = null;
        VXMLConversionType[0] = null;
        return;
      }
    }
    if (builtins[0] != null && builtins[1] == null) {
      VXMLType[0] = null;
      VXMLConversionType[0] = builtins[0].substring("builtin:grammar/".length());
    } else if (builtins[0] == null && builtins[1] != null) {
      VXMLType[0] = null;
      VXMLConversionType[0] = builtins[1].substring("builtin:dtmf/".length());
    } else if (builtins[0] != null && builtins[1] != null) {
      VXMLType[0] = builtins[0].substring("builtin:grammar/".length());
      VXMLConversionType[0] = VXMLType[0];
    } else {
      VXMLType[0] = null;
      VXMLConversionType[0] = null;
    }
  }

  /**
   * Grammars come from every XForms extension child. The results are not checked, so a control may
   * end up with no grammar.
   */
  private void insertFormControlGrammars(Element element, Element focus, State state) throws Exception {
    NodeList extensions = ((XMLNode) element).selectNodes("*[local-name(.)='extension' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
    for (int i = 0; i < extensions.getLength(); ++i) {
      insertGrammars((Element)extensions.item(i), focus, state);
    }
  }


  /**
   * In a VoiceXML field the option text is what the caller says and value is what the field
   * receives.
   */
  private Element makeOption(String value, String text, State state) {
    Element option = state.document.createElement("option");
    option.setAttribute("value", value);
    option.appendChild(state.document.createTextNode(text));
    return option;
  }

  /**
   * Internal schema type of the bound value, or null.
   */
  private String schemaType(Element element) {
    if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","pType")) {
      return element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","pType");
    } else {
      return null;
    }
  }

  /**
   * "u1" gives getValue('u1').
   */
  private String instanceDatum(String uid) {
    return new StringBuffer().append("getValue('")
                             .append(uid)
                             .append("')")
                             .toString();
  }

  /**
   * Wraps expr in the generated schema-to-VoiceXML conversion only when the schema type equals the
   * say-as type and is boolean, date or time. The generated function maps "0" and "1" to "false"
   * and "true", and a time "14:30:00" to "230p".
   */
  private String VoiceXMLDatum(String expr, String schemaType, String sayasType, State state) {
    return schemaTypeNeedsConversion(schemaType,sayasType)
           ? new StringBuffer().append(state.SchemaToVXMLConversionFnc)
                               .append("(")
                               .append(expr)
                               .append(",'")
                               .append(schemaType)
                               .append("')")
                               .toString()
           : expr;
  }

  private boolean schemaTypeNeedsConversion(String type, String sayasType) {
    if (type==null || sayasType==null) {
      return false;
    } else {
      return type.equals(sayasType)
             &&
             (type.equals("boolean")
              ||
              type.equals("date")
              ||
              type.equals("time"));
    }
  }

  /**
   * Converting back from VoiceXML is needed only for date and time; booleans are left as the field
   * returns them.
   */
  private boolean VXMLTypeNeedsConversion(String type, String schemaType) {
    if (type==null || schemaType==null) {
      return false;
    } else {
      return type.equals(schemaType)
             &&
             (type.equals("date")
              ||
              type.equals("time"));
    }
  }

  /**
   * Same assignments as a dispatch catch, but with submit and focusSet false and dispatch
   * untouched. After the finisher has reset dispatch to '', the handler block takes its
   * processInstanceUpdate branch.
   */
  private void addUpdateActivation(String uid, Element focus, State state) {
    focus.appendChild(makeAssign(state.targetVar,new StringBuffer().append("'").append(uid).append("'").toString(),state));
    focus.appendChild(makeAssign(state.focusVar,new StringBuffer().append("'").append(uid).append("'").toString(),state));
    focus.appendChild(makeAssign(state.focusSetVar,"false",state));
    focus.appendChild(makeAssign(state.submitVar,"false",state));
    focus.appendChild(makeAssign(state.initialVar,"true",state));
    focus.appendChild(makeAssign(state.handlingEventsVar,"true",state));
  }

  /**
   * The generated VoiceXML-to-schema function turns a time such as "0230p" into "14:30:00": hour
   * 02 plus 12 gives 14.
   */
  private String instanceVXML(String expr, String type, String schemaType, State state) {
    if (XHTMLToVoiceXML.this.VXMLTypeNeedsConversion(type,schemaType)) {
      return new StringBuffer().append(state.VXMLToSchemaConversionFnc)
                               .append("(")
                               .append(expr)
                               .append(",'")
                               .append(type)
                               .append("')")
                               .toString();
    } else {
      return expr;
    }
  }

  /**
   * Builds the validation step of a filled handler. If the value passes schemaValidateFormControl,
   * the selector is cleared when requested, each value is stored with updateSingleInstance, and an
   * instance-update activation is queued. Otherwise the input is cleared and its alerts are
   * spoken. For a subdialog, every out parameter, read as inputDummy.name, is validated and
   * stored; with no out parameters nothing is emitted.
   */
  private void addFillHandler(String uid,
                              String formControlUid,
                              String inputDummy,
                              String VXMLType,
                              String formControlSchemaType,
                              boolean setSelector,
                              NodeList alerts,
                              boolean subdialog,
                              NodeList outParams,
                              Element focus,
                              State state) throws Exception {

    Environment inlineEnv = new Environment().setMode("inline");

    if (subdialog
        &&
        (outParams==null || outParams.getLength()==0)) {
      return;
    }

    Element ifSVFC = state.document.createElement("if");
    if (subdialog) {
      StringBuffer validationTest = new StringBuffer();
      boolean first = true;
      // The tests are joined with &&, so one invalid parameter rejects the whole subdialog result.
      for (int i=0; i<outParams.getLength(); i++) {
        Element outParam = (Element)outParams.item(i);
        String schemaType = schemaType(outParam);
        String sayasType = sayasType(outParam,false);
        String paramUid = outParam.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid");
        String paramName = outParam.getAttribute("name");
        if (paramName!=null
            &&
            paramUid!=null) {
          if (first) {
            first = false;
          } else {
            validationTest.append(" && ");
          }
          validationTest.append(new StringBuffer().append("schemaValidateFormControl('")
                                                  .append(paramUid)
                                                  .append("',")
                                                  .append(instanceVXML(new StringBuffer().append(inputDummy)
                                                                                         .append(".")
                                                                                         .append(paramName)
                                                                                         .toString(),
                                                                       sayasType,
                                                                       schemaType,
                                                                       state))
                                                  .append(")")
                                                  .toString());
        }
      }
      ifSVFC.setAttribute("cond",validationTest.toString());
    } else {
      ifSVFC.setAttribute("cond",
                          new StringBuffer().append("schemaValidateFormControl('")
                                            .append(formControlUid)
                                            .append("',")
                                            .append(instanceVXML(inputDummy,VXMLType,formControlSchemaType,state))
                                            .append(")")
                                            .toString());
    }
    // Clearing the selector closes an active choices option once a value is accepted.
    if (setSelector) {
      ifSVFC.appendChild(makeAssign(state.selectorVar,"''",state));
    }

    if (subdialog) {
      for (int i=0; i<outParams.getLength(); i++) {
        Element outParam = (Element)outParams.item(i);
        String schemaType = schemaType(outParam);
        String sayasType = sayasType(outParam,false);
        String paramUid = outParam.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid");
        String paramName = outParam.getAttribute("name");
        Element ifUSI = state.document.createElement("if");
        if (paramName!=null
            &&
            paramUid!=null) {
          ifUSI.setAttribute("cond",
                             new StringBuffer().append("updateSingleInstance('")
                                               .append(paramUid)
                                               .append("',")
                                               .append(instanceVXML(new StringBuffer().append(inputDummy)
                                                                                      .append(".")
                                                                                      .append(paramName)
                                                                                      .toString(),
                                                                    sayasType,
                                                                    schemaType,
                                                                    state))
                                               .append(")")
                                               .toString());
          ifSVFC.appendChild(ifUSI);
        }
      }
    } else {
      Element ifUSI = state.document.createElement("if");
      ifUSI.setAttribute("cond",
                         new StringBuffer().append("updateSingleInstance('")
                                           .append(formControlUid)
                                           .append("',")
                                           .append(instanceVXML(inputDummy,VXMLType,formControlSchemaType,state))
                                           .append(")")
                                           .toString());
      ifSVFC.appendChild(ifUSI);
    }

    // The activation sits in the then-branch before the else below, so it runs only for accepted
    // values.
    addUpdateActivation(uid,ifSVFC,state);

    ifSVFC.appendChild(state.document.createElement("else"));

    // Clearing the input variable makes the form ask for it again.
    Element Clear = state.document.createElement("clear");
    Clear.setAttribute("namelist",inputDummy);
    ifSVFC.appendChild(Clear);

    // Each alert appends to the focus left by the previous one, so all alerts are spoken in order
    // in the else-branch.
    if (alerts!=null) {
      Element alertFocus = ifSVFC;
      for (int i=0; i<alerts.getLength(); i++) {
        alertFocus = XHTMLToVoiceXML.this.label_message_help_hint_alertTemplate((Element)alerts.item(i),
                                                                                alertFocus,
                                                                                inlineEnv,
                                                                                state);
      }
    }
    focus.appendChild(ifSVFC);
  }

  /**
   * Appends a filled element to the input. If the input carries choices options, picking one
   * stores its value in the selector and skips validation, and the normal handling moves into the
   * else-branch. The validation handler is added only when both the element and its form control
   * have uids.
   */
  private void addFilled(String uid,
                         String formControlUid,
                         String inputDummy,
                         String VXMLType,
                         String formControlSchemaType,
                         Element element,
                         Element focus,
                         Environment env,
                         State state) throws Exception {
    Element filled = state.document.createElement("filled");
    focus.appendChild(filled);
    Element focusInFilled = filled;
    // Selector handling applies to a choices field itself (env.value set) and to a select that has
    // choices children.
    boolean setSelector = env.value!=null || hasChoices(element);
    boolean isUIObject = element.getLocalName().equals("uiobject");
    if (setSelector) {
      // Here focus is the field or subdialog just built, so this reads the options that
      // itemTemplate and choicesTemplate appended to it. For example, options A and B accepted by
      // hasUniquePrefix give "(d == 'A') || (d == 'B')".
      NodeList options = ((XMLNode)focus).selectNodes("option");
      StringBuffer choicesTest = null;
      for (int i=0; i<options.getLength(); i++) {
        String value = ((Element)options.item(i)).getAttribute("value");
        if (hasUniquePrefix(value,state)) {
          if (choicesTest == null) {
            choicesTest = new StringBuffer("(");
            choicesTest.append(inputDummy);
            choicesTest.append(" == '");
            choicesTest.append(value);
            choicesTest.append("')");
          } else {
            choicesTest.append(" || (");
            choicesTest.append(inputDummy);
            choicesTest.append(" == '");
            choicesTest.append(value);
            choicesTest.append("')");
          }
        }
      }
      // Without choices options the handler goes straight into filled.
      if (choicesTest!=null) {
        focusInFilled = state.document.createElement("if");
        filled.appendChild(focusInFilled);
        focusInFilled.setAttribute("cond",choicesTest.toString());
        focusInFilled.appendChild(makeAssign(state.selectorVar,inputDummy,state));
        focusInFilled.appendChild(state.document.createElement("else"));
      }
    }
    // uiobject elements pass their out parameters to a subdialog handler; every control passes its
    // alerts.
    if (uid!=null
        &&
        formControlUid!=null) {
      addFillHandler(uid,
                     formControlUid,
                     inputDummy,
                     VXMLType,
                     formControlSchemaType,
                     setSelector,
                     ((XMLNode)element).selectNodes("*[local-name(.)='alert' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']"),
                     isUIObject,
                     isUIObject
                     ?
                     ((XMLNode)element).selectNodes("*[local-name(.)='uiparam' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML' and @valuetype='out']")
                     :
                     null,
                     focusInFilled,
                     state);
    }
  }

  /**
   * expr_or_value names the attribute: "expr" for an expression, "value" for a literal.
   */
  private Element makeParam(String name, String expr_or_value, String s, State state) {
    Element param = state.document.createElement("param");
    param.setAttribute("name",name);
    param.setAttribute(expr_or_value,s);
    return param;
  }

  private Element makeVar(String name, String expr, State state) {
    Element var = state.document.createElement("var");
    var.setAttribute("name",name);
    var.setAttribute("expr",expr);
    return var;
  }

  /**
   * A var without expr starts undefined.
   */
  private Element makeVar(String name, State state) {
    Element var = state.document.createElement("var");
    var.setAttribute("name",name);
    return var;
  }

  /**
   * Searches the source tree up to html for an nl, matching by local name alone.
   */
  private boolean inNl(Node focus) {
    for (; focus != null; focus = focus.getParentNode()) {
      if (focus.getNodeType() == Node.ELEMENT_NODE) {
        String name = focus.getLocalName();
        if (name.equals("nl")) {
          return true;
        } else if (name.equals("html")) {
          return false;
        }
      }
    }
    return false;
  }

  /**
   * Returns the nearest form or menu; reaching vxml first gives null.
   */
  private Element enclosingDialog(Node focus) {
    for (; focus != null; focus = focus.getParentNode()) {
      if (focus.getNodeType() == Node.ELEMENT_NODE) {
        String name = ((XMLElement)focus).getExpandedName();
        if (name.equals("form")
            ||
            name.equals("menu")) {
          return (Element)focus;
        } else if (name.equals("vxml")) {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * Matched by local name; choices use it to reach the select that owns them.
   */
  private Element enclosingSelect(Node nd) {
    for (;nd!=null;nd=nd.getParentNode()) {
      if (nd.getNodeType()==Node.ELEMENT_NODE) {
        String name = ((Element)nd).getLocalName();
        if (name.equals("select")
            ||
            name.equals("select1")) {
          return (Element)nd;
        } else if (name.equals("html")) {
          return null;
        }
      }
    }
    return null;
  }

  // VoiceXML Default Catch check
  protected boolean supportsDefaultCatch() {
    // Under 1.0, catch-all catches are emulated with one catch per event listed in VoiceXMLEvent.
    return !VoiceXMLVersion().equals("1.0");
  }

  private final String[] VoiceXMLEvent = {
    "cancel",
    "connection",
    "exit",
    "help",
    "noinput",
    "nomatch",
    "maxspeechtimeout",
    "error",
    "main-menu",
  };

  /**
   * Maps every VoiceXML event to one model event for target; later versions use a single catch
   * with no event attribute.
   */
  private void addDefaultCatchs(String event, String target, Element focus, State state) {
    if (!supportsDefaultCatch()) {
      for (int i=0;i<VoiceXMLEvent.length;i++) {
        focus.appendChild(makeDispatchCatch(VoiceXMLEvent[i],event,target,"false",null,state));
      }
      return;
    }
    focus.appendChild(makeDispatchCatch(null,event,target,"false",null,state));
  }

  /**
   * With in, that one VoiceXML event is mapped to out; without in, every event is.
   */
  private Element uieventmapTemplate(Element element,
                                     Element focus,
                                     Environment env,
                                     State state) {
    if (element.hasAttribute("in")) {
      focus.appendChild(makeDispatchCatch(element.getAttribute("in"),
                                          element.getAttribute("out"),
                                          env.target_uid,
                                          "false",
                                          null,
                                          state));
    } else {
      addDefaultCatchs(element.getAttribute("out"),
                       env.target_uid,
                       focus,
                       state);
    }
    return focus;
  }

  /**
   * Empty catches guarded by !handlingEvents, so events a subdialog does not map are consumed
   * without effect. As in addDefaultCatchs, 1.0 lists each event.
   */
  private void addIgnoreCatchs(Element focus, State state) {
    if (!supportsDefaultCatch()) {
      for (int i=0;i<VoiceXMLEvent.length;i++) {
        Element Catch = state.document.createElement("catch");
        Catch.setAttribute("event",VoiceXMLEvent[i]);
        Catch.setAttribute("cond",new StringBuffer().append("!(")
                                                    .append(state.handlingEventsVar)
                                                    .append(")")
                                                    .toString());
        focus.appendChild(Catch);
      }
      return;
    }
    Element Catch = state.document.createElement("catch");
    Catch.setAttribute("cond",new StringBuffer().append("!(")
                                                .append(state.handlingEventsVar)
                                                .append(")")
                                                .toString());
    focus.appendChild(Catch);
  }

  private Element input_secret_textarea_upload_select_choices_uiobjectTemplate(Element element,
                                                                               Element focus,
                                                                               Environment env,
                                                                               State state)
                                                                               throws Exception {

    // Controls inside an nl are not rendered, since menu items cannot hold fields.
    if (inNl(element)) {
      // Don't process inside <nl> fragment.
      return focus;
    }
    boolean isUIObject = element.getLocalName().equals("uiobject");
    // Only uiobjects of type text/x-vxml become subdialogs; others are skipped.
    if (isUIObject
        &&
        (!element.hasAttribute("type")
         ||
         element.getAttribute("type")==null
         ||
         !element.getAttribute("type").equals("text/x-vxml"))) {
      // Don't process non-VoiceXML uiobjects.
      return focus;
    }
    boolean isChoices = element.getLocalName().equals("choices");
    boolean isUpload = element.getLocalName().equals("upload");
    boolean isSelect = element.getLocalName().equals("select") || element.getLocalName().equals("select1");
    // Every control except choices gets a new dialog of its own. The returned focus is that
    // dialog, so following siblings go into it.
    if (!isChoices) {
        focus = newDialog(element,focus,state);
    }
    // choices have no grammars or model binding of their own; they borrow those of the enclosing
    // select.
    Element enclosingSelect = isChoices
                              ?
                              enclosingSelect(element)
                              :
                              null;

    // Labels, options and catches under the input render inline.
    Environment inlineEnv = env;
    if (env.mode==null
        ||
        !env.mode.equals("inline")) {
      inlineEnv = env.copy().setMode("inline");
    }

    if (!isChoices) {
      addPause("pause-before",element,focus,inlineEnv,state);
    }

    String[] VXMLType = {null};
    String[] VXMLConversionType = {null};

    // Builtin types are worked out only for input, secret and textarea.
    if (!isChoices
        &&
        !isUpload
        &&
        !isSelect
        &&
        !isUIObject) {
      voiceType(VXMLType,VXMLConversionType,element,state);
    }

    Element input = null;
    // upload becomes a recording item.
    if (isUpload) {
      input = state.document.createElement("record");
      if (element.hasAttribute("modal")) {
        input.setAttribute("modal",element.getAttribute("modal"));
      }
    } else if (isUIObject) {
      // A uiobject becomes a subdialog fetched from its absolute data URI.
      input = state.document.createElement("subdialog");
      if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","absdata")) {
        input.setAttribute("src",element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","absdata"));
      }
      copyAttr("enctype",element,input);
      copyAttr("method",element,input);
      addCachingParamAttributes(getParamAttributes(cachingParamName,element),input);
      StringBuffer submitNamelist = null;
      // Submit parameters bound by uid become vars in the dialog holding the current instance
      // values, and their names form the subdialog namelist. If any are used, staleScope is set so
      // later content starts a new form.
      NodeList submitParams = ((XMLNode)element).selectNodes("*[local-name(.)='uiparam' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML' and @valuetype='submit' and @name]");
      if (submitParams!=null
          &&
          submitParams.getLength()>0) {
        for (int i=0; i<submitParams.getLength(); i++) {
          Element submitParam = (Element)submitParams.item(i);
          boolean used = false;
          if (submitParam.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid")) {
            focus.appendChild(makeVar(submitParam.getAttribute("name"),
                                      VoiceXMLDatum(instanceDatum(submitParam.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid")),
                                                    schemaType(submitParam),
                                                    sayasType(submitParam,false),
                                                    state),
                                      state));
            used = true;
          }
          if (used) {
            if (submitNamelist==null) {
              submitNamelist = new StringBuffer(submitParam.getAttribute("name"));
            } else {
              submitNamelist.append(" ");
              submitNamelist.append(submitParam.getAttribute("name"));
            }
          }
        }
        if (submitNamelist!=null) {
          input.setAttribute("namelist",submitNamelist.toString());
          state.staleScope = true;
        }
      }
      // In parameters bound by uid become params evaluated from the instance when the subdialog
      // starts.
      NodeList inParams = ((XMLNode)element).selectNodes("*[local-name(.)='uiparam' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML' and @valuetype='in' and @name]");
      if (inParams!=null
          &&
          inParams.getLength()>0) {
        for (int i=0; i<inParams.getLength(); i++) {
          Element inParam = (Element)inParams.item(i);
          if (inParam.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid")) {
            input.appendChild(makeParam(inParam.getAttribute("name"),
                                        "expr",
                                        VoiceXMLDatum(instanceDatum(inParam.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid")),
                                                      schemaType(inParam),
                                                      sayasType(inParam,false),
                                                      state),
                                        state));
          }
        }
      }
    } else {
      // Everything else becomes a field.
      input = state.document.createElement("field");
      if (element.hasAttribute("modal")) {
        input.setAttribute("modal",element.getAttribute("modal"));
      }
    }
    focus.appendChild(input);

    // The input gets a unique variable name, which the filled handler reads and clears.
    String inputDummy = makeUniqueName("DummyInput",state);
    input.setAttribute("name",inputDummy);
    // A field type from matching builtins replaces grammars; subdialogs take no grammars.
    if (VXMLType[0]!=null) {
      input.setAttribute("type",VXMLType[0]);
    } else if (!isUIObject) {
      insertFormControlGrammars(isChoices ? enclosingSelect : element,input,state);
    }
    // For choices, validation and storage use the select's uid and schema type, while dispatch
    // uses the choices uid.
    String uid = getUID(element);
    String formControlUid = isChoices ? getUID(enclosingSelect) : uid;
    String formControlSchemaType = schemaType(isChoices ? enclosingSelect : element);
    // Refocusing on this control jumps to its new dialog.
    if (uid!=null) {
      state.focusDialogs.put(uid,focus.getAttribute("id"));
    }

    if (isChoices) {
      // A choices field is active only while the selector holds its own option value, which is
      // state.uniquePrefix + "Choices_" + uid, set by choicesTemplate. The filled handler of the
      // enclosing select stores that value in the selector when the caller picks the choices
      // option.
      addNormalSelectorCond(new StringBuffer().append(state.selectorVar)
                                              .append(" == '")
                                              .append(env.value)
                                              .append("'")
                                              .toString(),
                            null,
                            input,
                            state);
    } else if (isUIObject) {
      // A subdialog runs whenever no event is being handled; it has no value to check.
      input.setAttribute("cond",
                         new StringBuffer().append("!").append(state.handlingEventsVar).toString());
    } else {
      addNormalCond(formControlUid,input,state);
    }

    // The XForms label becomes the input's prompt.
    applyTemplates("*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']",
                   true,
                   element,
                   input,
                   inlineEnv,
                   state);
    // Controls with a uid dispatch events. A uiobject does so through its uieventmap entries
    // followed by ignore catches; other controls use the standard eight catches.
    if (uid!=null) {
      if (isUIObject) {
        applyTemplates("*[local-name(.)='uieventmap' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML' and @out]",
                       false,
                       element,
                       input,
                       inlineEnv.copy().setTargetUID(uid),
                       state);
        addIgnoreCatchs(input,state);
      } else {
        addDispatchCatchs(uid,null,input,state);
      }
    }
    // item, choices and itemset children become options; a choices child also builds its own field
    // next to this one.
    if (isSelect
        ||
        isChoices) {
      applyTemplates("*[local-name(.)='item' or local-name(.)='choices' or local-name(.)='itemset']",
                     false,
                     element,
                     input,
                     inlineEnv,
                     state);
    }
    // The conversion type, not the field type, drives value conversion in the filled handler.
    addFilled(uid,formControlUid,inputDummy,VXMLConversionType[0],formControlSchemaType,element,input,inlineEnv,state);

    if (!isChoices) {
      // The pause is added to the control's dialog, after the input.
      addPause("pause-after",element,focus,inlineEnv,state);
    }

    return focus;
  }

  /**
   * Items without an internal value produce no option. The text of the first XForms label, or "",
   * becomes the option text.
   */
  private Element itemTemplate(Element element,
                               Element focus,
                               Environment env,
                               State state)
                               throws Exception {
    String value = null;
    String text = null;
    if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","value")) {
      value = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","value");
    }
    NodeList labels = ((XMLNode)element).selectNodes("*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
    if (labels.getLength()>0) {
      text = extractText((Element)labels.item(0));
    } else {
      text = "";
    }
    if (value!=null) {
      focus.appendChild(makeOption(value,text,state));
    }
    return focus;
  }

  /**
   * Adds an option standing for the choices group, then builds a separate field for the group's
   * own items in the form that holds the select field. For prefix "xxxxx" and uid "u7" the option
   * value is "xxxxxChoices_u7", and the new field runs only while the selector holds it.
   */
  private Element choicesTemplate(Element element,
                                  Element focus,
                                  Environment env,
                                  State state)
                                  throws Exception {
    String value = new StringBuffer().append(state.uniquePrefix)
                                     .append("Choices_")
                                     .append(getUID(element))
                                     .toString();
    String text = null;
    NodeList labels = ((XMLNode)element).selectNodes("*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
    if (labels.getLength()>0) {
      text = extractText((Element)labels.item(0));
    } else {
      text = "";
    }
    focus.appendChild(makeOption(value,text,state));
    // focus is the select's field here, so its parent is the form.
    Element form = (Element)focus.getParentNode();
    input_secret_textarea_upload_select_choices_uiobjectTemplate(element,form,env.copy().setValue(value),state);
    return focus;
  }

  /**
   * Speaks an output: its label first, then its value. With serverPlayed the element's own text is
   * spoken as a literal; otherwise the instance value is read with getValue(uid). Without a uid or
   * literal text, only the label and pauses are rendered.
   */
  private Element outputTemplate(Element element,
                                 Element focus,
                                 Environment env,
                                 State state)
                                 throws Exception {
    String uid = getUID(element);
    StringBuffer inlineValue = null;
    if (env.serverPlayed) {
      NodeList texts = ((XMLNode)element).selectNodes("text()");
      if (texts != null) {
	  for (int i=0; i<texts.getLength(); i++) {
	      if (inlineValue==null) {
		  inlineValue = new StringBuffer(texts.item(i).getNodeValue());
	      } else {
		  inlineValue.append(texts.item(i).getNodeValue());
	      }
	  }
      }
    }

    Environment inlineEnv = env.copy().setMode("inline");
    focus = addPause("pause-before",element,focus,inlineEnv,state);
    focus = applyTemplates("*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']",
                           true,
                           element,
                           focus,
                           inlineEnv,
                           state);

    if (uid != null
        ||
        inlineValue != null) {
      focus = conditionalNewPrompt(element,focus,inlineEnv,state);
      String type = schemaType(element);
      String sayasType = sayasType(element,focus);
      Element innerFocus = focus;
      if (inlineValue != null) {
        if (sayasType != null) {
          innerFocus = state.document.createElement(state.sayasElement);
          innerFocus.setAttribute(state.sayasTypeAttr,sayasType);
          focus.appendChild(innerFocus);
        }
        innerFocus.appendChild(makeValue(VoiceXMLDatum(new StringBuffer().append("'")
                                                                         .append(escapeExpr(inlineValue.toString()))
                                                                         .append("'")
                                                                         .toString(),
                                                       type,
                                                       sayasType,
                                                       state),
                                         state));
      } else {
        Element val = makeValue(VoiceXMLDatum(instanceDatum(uid),type,sayasType,state),state);
        if (sayasType != null) {
          // Under 1.0 the value element takes the say-as class directly; later versions wrap it in
          // say-as.
          if (VoiceXMLVersion().equals("1.0")) {
            val.setAttribute("class",sayasType);
          } else {
            innerFocus = state.document.createElement(state.sayasElement);
            innerFocus.setAttribute(state.sayasTypeAttr,sayasType);
            focus.appendChild(innerFocus);
          }
        }
        innerFocus.appendChild(val);
      }
    }
    focus = addPause("pause-after",element,focus,inlineEnv,state);
    return focus;
  }

    /**
     * An anchor's words are spoken like inline text. Its link binding is added by createScope
     * through processLinkElements.
     */
    private Element aTemplate(Element element, Element focus,
        Environment env, State state) throws Exception
    {
        return newDialogTemplate(
            "text()|*[(local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml')]",
            true, element, focus, env, state);
    }

    /**
     * Grammar objects are skipped, since insertGrammars handles them. A supported audio object
     * with absdata becomes an audio element inside a prompt, and its children render inside that
     * audio in inline mode; VoiceXML plays audio content when the file cannot be played. Other
     * objects render their children in place.
     */
    private Element objectTemplate(Element element, Element focus,
        Environment env, State state) throws Exception
    {

        //
        // grammar elements are ignored
        //

        if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "type")
        &&  element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "type").equals("grammar"))
            return focus;

        Element innerFocus;
        Environment newEnv = env;

        focus = addPause("pause-before", element, focus, env, state);

        //
        // audio objects are converted to prompt/audio combinations
        //
        
        if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "type")
        &&  element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "type").equals("audio")
        &&  element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "supported")
        &&  element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "supported").equals("true")
        &&  element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "absdata"))
        {
            String data = null;          
            data = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","absdata");
            //
            // create the enclosing prompt if necessary
            //
            focus = conditionalNewPrompt(element, focus, env, state);
            //
            // if there's a styleclass, generate the styles
            //
            innerFocus = conditionalNewStyle(element, focus, state);
            //
            // add the audio
            //
            Element audio = state.document.createElement("audio");
            innerFocus.appendChild(audio);
            audio.setAttribute("src", data);
            addCachingParamAttributes(getParamAttributes(cachingParamName, element), audio);
            innerFocus = audio;
            //
            // change the output environment to 'inline'
            //
            if (env.mode == null || !env.mode.equals("inline"))
                newEnv = env.copy().setMode("inline");
        }
        else
        {
            //
            // if there's a styleclass, generate the styles
            //
            innerFocus = conditionalNewStyle(element, focus, state);
        }

        Element endFocus = applyTemplates(
            "text()|*[((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml')]",
            true, element, innerFocus, newEnv, state);

        // The object's own style wrappers are not returned, so later siblings do not inherit them.
        if (endFocus != innerFocus)
            focus = endFocus;

        return focus;
    }


    /**
     * Phrase elements render inline content inside their style wrappers.
     */
    private Element inlineElementTemplate(Element element, Element focus,
        Environment env, State state) throws Exception
    {
		return newDialogTemplate(
        		"text()|*[(((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",
        		true, element, focus, env, state);
    }

    //
    // helper methods for adding remaining global things to the template
    //
    
    private Element makeDisconnect(State state)
    {
        return state.document.createElement("disconnect");
    }

    private Element makeExit(State state)
    {
        return state.document.createElement("exit");
    }
    
    /**
     * name is an ECMAScript expression, evaluated and spoken when the prompt plays.
     */
    private Element makeValue(String name, State state)
    {
        Element value = state.document.createElement("value");
        value.setAttribute("expr", name);
        return value;
    }

    //
    // generate a fresh state variable name
    //
    
    private void avoid(String s, State state)
    {
        // we pick 'xxxxx', then append x's if necessary
        while (s.indexOf(state.uniquePrefix.toString()) != -1)
            state.uniquePrefix.append("x");
    }
    
    /**
     * Walks the source tree once, growing state.uniquePrefix and setting flags. foundOldFocus[0] is set
     * when an element's internal uid equals oldFocus, and foundOldFocus[1] when it equals
     * oldSelector. The array needs at least two slots. Flags are only ever set, never cleared, so
     * the caller must reset them. Comments and processing instructions are not examined.
     */
    private void globalRecurse(String oldFocus, String oldSelector,
        boolean foundOldFocus[], Node n, State state) throws Exception
    {
        // Attribute, text and CDATA values are fed to avoid. Elements also record whether oldFocus
        // or oldSelector is still present as a uid.
        switch (n.getNodeType())
        {
            case Node.ELEMENT_NODE :
                Element e = (Element) n;
                if (oldFocus != null
                && e.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid")
                && e.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid")
                    .equals(oldFocus))
                    foundOldFocus[0] = true;
                if (oldSelector != null
                && e.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid")
                && e.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid")
                    .equals(oldSelector))
                    foundOldFocus[1] = true;
                // Attribute values are checked as well as text, because generated names end up in
                // attribute values such as cond and expr.
                NamedNodeMap attrs = n.getAttributes();
                for (int i = 0; i < attrs.getLength(); i ++)
                    globalRecurse(oldFocus, oldSelector, foundOldFocus,
                        attrs.item(i), state);
                NodeList children = n.getChildNodes();
                for (int i = 0; i < children.getLength(); i ++)
                    globalRecurse(oldFocus, oldSelector, foundOldFocus,
                        children.item(i), state);
                break;
            // avoid grows the prefix until the value no longer contains it: for a value of seven
            // x's the prefix goes from five x's to eight. A longer prefix only extends the shorter
            // one, so values already checked stay clear of it.
            case Node.ATTRIBUTE_NODE :
                avoid(n.getNodeValue(), state);
                break;
            case Node.TEXT_NODE :
                avoid(n.getNodeValue(), state);
                break;
            case Node.CDATA_SECTION_NODE :
                avoid(n.getNodeValue(), state);
                break;
        }
    }

    /**
     * The prefix restarts at "xxxxx" on each call, and the whole html subtree, head included, is
     * scanned before any name is generated.
     */
    private void globalPass(String oldFocus, String oldSelector,
        boolean foundOldFocus[],
        Node html, Element vxml, State state) throws Exception
    {
        state.uniquePrefix = new StringBuffer ("xxxxx");
        globalRecurse(oldFocus, oldSelector, foundOldFocus, html, state);
    }

    //
    // Builds the block that, while events are being handled, dispatches
    // the pending event, submit, instance update or queued action.
    //

    private void createEventHandlerBlock(State state)
    {
        // Builds the block that drives event handling. On the first pass after a dispatch catch
        // (initial true) it calls handleEvent, processSubmitPressed or processInstanceUpdate; on
        // later passes it calls continueActionProcessing. A true result throws the finish event;
        // otherwise the next action is popped into actionVar and the client-action event is
        // thrown. The block clears its own variable, so the form can select it again after that
        // catch, giving one pass per action.
        NodeMaker d = state.factory;
        String ehbname = state.uniquePrefix + "EventHandlerBlockName";
        state.eventHandlerBlock = (Element) d.element("block")
        .set("name", ehbname)
        .set("cond", state.handlingEventsVar)
        .child(d.element("clear")
            .set("namelist", ehbname))
        .child(d.element("if")
            .set("cond", state.initialVar)
            .child(d.element("assign")
                .set("name", state.initialVar)
                .set("expr", "false"))
            .child(d.element("if")
                .set("cond", state.dispatchVar + " != ''")
                .child(d.element("if")
                    .set("cond", "handleEvent(" + state.targetVar + "," +
                        state.dispatchVar + ")")
                    .child(d.element("throw")
                        .set("event", state.finishEventHandlingEvent)))
                .child(d.element("elseif")
                    .set("cond", state.submitVar))
                .child(d.element("if")
                    .set("cond", "processSubmitPressed(" + state.targetVar + ")")
                    .child(d.element("throw")
                        .set("event", state.finishEventHandlingEvent)))
                .child(d.element("else"))
                .child(d.element("if")
                    .set("cond", "processInstanceUpdate()")
                    .child(d.element("throw")
                        .set("event", state.finishEventHandlingEvent))))
            .child(d.element("else"))
            .child(d.element("if")
                .set("cond", "continueActionProcessing()")
                .child(d.element("throw")
                    .set("event", state.finishEventHandlingEvent))))
        .child(d.element("assign")
            .set("name", state.actionVar)
            .set("expr", "actionStackPop()"))
        .child(d.element("throw")
            .set("event", state.clientActionEvent))
        .node;
    }

    //
    // Auxiliary methods for delayed refocusing
    //
    private Element makeFocusChange(State state)
    {
        // The jump target is computed at run time from the focus uid through the generated lookup
        // function.
        Element ifFocusSet = makeIf(state.focusSetVar, state);
        ifFocusSet.appendChild(
            makeGotoExpr("'#' + " + state.focusDialogFnc + "(" +
            state.focusVar + ")", state));
        return ifFocusSet;
    }

    private Element focusChangeScript(State state)
    {
        // Compiles focusDialogs into an ECMAScript lookup: with u1 mapped to xxxxxDialog3 it
        // produces function xxxxxFocusDialog(id) { if (id == 'u1') return 'xxxxxDialog3'; return
        // null; }. It must run after the body so every dialog is registered. HashMap order does
        // not matter, since each id gets exactly one branch.
        Element script = state.document.createElement("script");
        StringBuffer code = new StringBuffer();
        code.append("function ");
        code.append(state.focusDialogFnc);
        code.append("(id) { ");
        Iterator XHTMLids = state.focusDialogs.keySet().iterator();
        while (XHTMLids.hasNext())
        {
            String XHTMLid = (String) XHTMLids.next();
            code.append("if (id == '");
            code.append(XHTMLid);
            code.append("') return '");
            code.append((String) state.focusDialogs.get(XHTMLid));
            code.append("'; ");
        }
        code.append("return null; }");
        script.appendChild(state.document.createTextNode(code.toString()));
        return script;
    }

    private void addDefaultEventAction(String event, Element focus,
        State state)
    {
        // help, hint and nomatch get a fallback prompt. exit, error and badFetch speak and then
        // end the session. mainMenu and any other event add nothing.
        if (event.equals("help"))
            focus.appendChild(makePrompt(
            "%local stylesheet.nohelp%", state));
        else if (event.equals("hint"))
            focus.appendChild(makePrompt(
            "%local stylesheet.noinput%", state));
        else if (event.equals("nomatch"))
            focus.appendChild(makePrompt(
            "%local stylesheet.nomatch%", state));
        else if (event.equals("exit"))
        {
            focus.appendChild(makePrompt(
            "%local stylesheet.goodbye%.", state));
            focus.appendChild(makeExit(state));
        }
        else if (event.equals("error"))
        {
            focus.appendChild(makePrompt(
            "%local stylesheet.error%.", state));
            focus.appendChild(makeExit(state));
        }
        else if (event.equals("badFetch"))
        {
            focus.appendChild(makePrompt(
            "%local stylesheet.badfetch%.", state));
            focus.appendChild(makeExit(state));
        }
        else if (event.equals("mainMenu"))
        {
        }
    }
    
    /**
     * Speaks a prompt listing the options of an nl or select: an intro chosen by event, then each
     * option separated by small breaks, with the "or" text before the last. Options A, B, C read
     * as A, break, B, break, or C, break; a single option reads A, break. env.mode must be
     * non-null, because it is dereferenced.
     */
    private void addAutoPrompt(Element element, String event, Element focus,
        Environment env, State state) throws Exception
    {
        String name = element.getLocalName();
        String ns   = element.getNamespaceURI();

        if (!env.mode.equals("inline"))
            env = env.copy().setMode("inline");
        
        Element prompt = state.document.createElement("prompt");
        if (event.equals("help"))
            prompt.appendChild(state.document.createTextNode(
            "%local stylesheet.help% %local stylesheet.choose% "));
        else if (event.equals("hint") || event.equals("nomatch"))
        {
            // hint and nomatch use the options text for menus and the select-one text for selects.
            if (name.equals("nl") && ns.equals("http://www.w3.org/1999/xhtml"))
                prompt.appendChild(state.document.createTextNode(
                    "%local stylesheet.options% "));
            else
                prompt.appendChild(state.document.createTextNode(
                    "%local stylesheet.selectone% "));
        }
        NodeList options = null;
        // Menu options are its li children rendered inline. Select options are the labels of its
        // items, choices and itemset items.
        if (name.equals("nl") && ns.equals("http://www.w3.org/1999/xhtml"))
            options = ((XMLNode) element).selectNodes(
                "*[local-name(.)='li' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");
        else
            options = ((XMLNode) element).selectNodes(
                "*[local-name(.)='item' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']/*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr'] | *[local-name(.)='choices' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']/*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr'] | *[local-name(.)='itemset' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']/*[local-name(.)='item' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']/*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");

        if (options != null)
        {
            for (int i = 0; i < options.getLength(); i ++)
            {
                if (i != 0)
                {
                    if (i == options.getLength()-1)
                    {
                        prompt.appendChild(makeBreak("small", state));
                        prompt.appendChild(state.document.createTextNode(
                            "%local stylesheet.or% "));
                    }
                    else
                        prompt.appendChild(makeBreak("small", state));
                }
                Element option = (Element) options.item(i);
                if (option.getLocalName().equals("li"))
                    niTemplate((Element) options.item(i), prompt, env, state);
                else
                    label_message_help_hint_alertTemplate((Element) options.item(i),
                    prompt, env, state);
            }
            prompt.appendChild(makeBreak("small", state));
        }
        focus.appendChild(prompt);
    }

    /**
     * Adds one branch per element with a uid, a mid, or the body's bodyUID, testing actionVar[1]
     * against that id. The first branch is an if, and later ones are elseif children inside it.
     * Each branch speaks what the event calls for: the message itself, the element's alerts, its
     * help or hint children, an auto prompt for selects, choices and nl, or a default action.
     * Elements without any id are skipped.
     */
    private void addSayMessage(NodeList elements, String event,
        Element focus, State state) throws Exception
    {
        boolean first = true;
        if (event == null || elements == null)
            return;
        
        Environment clientPlayedEnv = new Environment();
        clientPlayedEnv.setMode("inline");
        Environment serverPlayedEnv = clientPlayedEnv.copy().setServerPlayed(true);

        for (int i = 0; i < elements.getLength(); i ++)
        {
            Element element = (Element) elements.item(i);
            String  name    = element.getLocalName();
            String  ns      = element.getNamespaceURI();
            String  uid     = null;
            Environment env = clientPlayedEnv;
            
            if (element == state.body && state.bodyUID != null)
                uid = state.bodyUID;
            else if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid"))
                uid = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid");
            else if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "mid"))
            {
                // A mid marks a server-played message, so its text is spoken literally rather than
                // read from the instance.
                uid = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "mid");
                env = serverPlayedEnv;
            }
            
            if (uid != null)
            {
                if (first)
                {
                    // focus moves to the new if, so later branches become its elseif children.
                    Element ifUid = makeIf(state.actionVar + "[1] == '" + uid + "'", state);
                    focus.appendChild(ifUid);
                    focus = ifUid;
                    first = false;
                }
                else
                    focus.appendChild(makeElseIf(
                        state.actionVar + "[1] == '" + uid + "'", state));
                if (event.equals("message"))
                    label_message_help_hint_alertTemplate(element, focus, env, state);
                else if (event.equals("alert"))
                {
                    applyTemplates(
                        "*[local-name(.)='alert' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']",
                        false, element, focus, env, state);
                }
                else if (event.equals("help") || event.equals("hint") || event.equals("nomatch"))
                {
                    NodeList subElements = null;
                    String pattern = null;
                    if (event.equals("help") || event.equals("hint"))
                    {
                        pattern = "*[local-name(.)='" + event +
                        "' and namespace-uri(.)='" +
                         "http://www.w3.org/2002/xforms/cr" + "']";
                        subElements = ((XMLNode) element).selectNodes(pattern);
                    }
                    // A control's own help or hint children take priority over the auto prompt.
                    if ((name.equals("input") || name.equals("textarea") ||
                        name.equals("secret") || name.equals("upload") ||
                        name.equals("select1") || name.equals("select") ||
                        name.equals("uiobject"))
                    && ns.equals("http://www.w3.org/2002/xforms/cr") &&
                        (event.equals("help") || event.equals("hint")) &&
                        subElements != null && subElements.getLength() > 0)
                    {
                        applyTemplates(pattern, false, element, focus, env, state);
                    }
                    else if ((name.equals("select") || name.equals("select1") || name.equals("choices")) &&
                        ns.equals("http://www.w3.org/2002/xforms/cr")
                    ||  (name.equals("nl") && ns.equals("http://www.w3.org/1999/xhtml")))
                        addAutoPrompt(element, event, focus, env, state);
                    else
                    {
                        addDefaultEventAction(event, focus, state);
                    }
                }
            }
        }
    }

  // This file is an excerpt of the XHTMLToVoiceXML class. It holds the later helpers that build
  // the VoiceXML document: event handling, client action dispatch, aural property parsing,
  // and the top-level HTML-to-VXML template and transform entry point.
  // Members used here but declared elsewhere in the class:
  //   static class State
  //   private void headTemplate(Element element, Element focus, State state) throws Exception
  //   private Element makeProperty(String name, String value, State state)
  //   private Element makeIf(String cond, State state)
  //   private Element makeElseIf(String cond, State state)
  //   private Element makeElse(State state)
  //   private Element makeCatch(String event, State state)
  //   private Element makeSubmit(String next, String namelist, String method, State state)
  //   private Element makePrompt(String text, State state)
  //   private Element makeAssign(String name, String expr, State state)
  //   private String makeUniqueName(String type, State state)
  //   protected String VoiceXMLVersion()
  //   private Element makeVoiceGrammar(String text, Element focus, State state)
  //   private void addDispatchCatchs(String uid, String jump, Element focus, State state)
  //   private Element deadEndDialog(Element focus, State state)
  //   private Element bodyTemplate(Element element, Element focus, Environment env, State state) throws Exception
  //   private Element makeVar(String name, String expr, State state)
  //   private Element makeVar(String name, State state)
  //   private Element makeDisconnect(State state)
  //   private Element makeExit(State state)
  //   private void globalPass(String oldFocus, String oldSelector, boolean[] foundOldFocus, Node html, Element vxml, State state) throws Exception
  //   private void createEventHandlerBlock(State state)
  //   private Element makeFocusChange(State state)
  //   private Element focusChangeScript(State state)
  //   private void addDefaultEventAction(String event, Element focus, State state)
  //   private void addSayMessage(NodeList elements, String event, Element focus, State state) throws Exception


  private void addDefaultAction (Element focus, State state) throws Exception
  {
    // Every form control, choices, group, repeat and nl under the body is a possible target.
    // actionVar[2] names the event: help, hint, focus or a vxml- event.
    NodeList actionTargets = ((XMLNode) state.body).selectNodes (".//*[(((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or ((local-name(.)='choices' or local-name(.)='group' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='nl' and namespace-uri(.)='http://www.w3.org/1999/xhtml')]");

    Element root = makeIf (state.actionVar + "[2] == 'xforms-help'", state);
    addSayMessage (actionTargets, "help", root, state);
    root.appendChild (makeElseIf (state.actionVar + "[2] == 'xforms-hint'", state));
    addSayMessage (actionTargets, "hint", root, state);

    /* When a focus event is received, record new focus */
    root.appendChild (makeElseIf (state.actionVar + "[2] == 'xforms-focus'", state));
    // A focus event only records the new focus and clears the selector; the finisher performs the
    // jump.
    root.appendChild (makeAssign (state.focusSetVar, "true", state));
    root.appendChild (makeAssign (state.focusVar, state.actionVar + "[1]", state));
    root.appendChild (makeAssign (state.selectorVar, "''", state));

    root.appendChild (makeElseIf (state.actionVar + "[2] == 'vxml-nomatch'", state));
    addSayMessage (actionTargets, "nomatch", root, state);
    root.appendChild (makeElseIf (state.actionVar + "[2] == 'vxml-cancel'", state));
    addDefaultEventAction ("cancel", root, state);
    root.appendChild (makeElseIf (state.actionVar + "[2] == 'vxml-exit'", state));
    addDefaultEventAction ("exit", root, state);

    root.appendChild (makeElseIf (state.actionVar + "[2] == 'vxml-error'", state));
    addDefaultEventAction ("error", root, state);
    root.appendChild (makeElseIf (state.actionVar + "[2] == 'vxml-error.badfetch'", state));
    addDefaultEventAction ("badFetch", root, state);
    root.appendChild (makeElseIf (state.actionVar + "[2] == 'vxml-main-menu'", state));
    addDefaultEventAction ("mainMenu", root, state);

    // The whole chain is one if element appended to focus.
    focus.appendChild (root);
  }

  /**
   * Ends event handling. Prompts are spoken again unless the event already spoke (help, hint,
   * nomatch, cancel, exit). The action, dispatch, initial and handling flags are then reset, and
   * the dialog jumps to the new focus if one was set. The reprompt sits inside an if, and the
   * assignments after it run in every case.
   */
  private Element eventHandlingFinisher (State state)
  {
    Element fEHC = makeCatch (state.finishEventHandlingEvent, state);

    Element ifNotVXMLEvent = makeIf ("(" + state.dispatchVar + " != 'xforms-help') && (" + state.dispatchVar + " != 'xforms-hint') && (" + state.dispatchVar + " != 'vxml-nomatch') && (" + state.dispatchVar + " != 'vxml-cancel') && (" + state.dispatchVar + " != 'vxml-exit')", state);
    ifNotVXMLEvent.appendChild (state.document.createElement ("reprompt"));
    fEHC.appendChild (ifNotVXMLEvent);

    fEHC.appendChild (makeAssign (state.actionVar, "null", state));
    fEHC.appendChild (makeAssign (state.dispatchVar, "''", state));
    fEHC.appendChild (makeAssign (state.initialVar, "true", state));
    fEHC.appendChild (makeAssign (state.handlingEventsVar, "false", state));
    fEHC.appendChild (makeFocusChange (state));

    return fEHC;
  }

  /**
   * Dispatches on the action kind in actionVar[0]. No action refocuses, activateMessage speaks
   * head messages, alert speaks control alerts, eventDefault runs the default action,
   * performDisconnect hangs up, and processorSubmit posts the action fields with the focus and
   * selector to the server. Anything else is reported and the session ends.
   */
  private Element clientActionHandler (State state) throws Exception
  {
    // handlers for Client Actions (actions interpreted at the client)
    Element cAC = makeCatch (state.clientActionEvent, state);
    Element ifNoAction = makeIf (state.actionVar + " == null", state);
    ifNoAction.appendChild (makeFocusChange (state));
    ifNoAction.appendChild (makeElseIf (state.actionVar + "[0] == 'activateMessage'", state));

    // Without a head there are no messages, and addSayMessage returns at once for null.
    addSayMessage (state.head == null ? null : (NodeList) ((XMLNode) state.head).selectNodes ("*[local-name(.)='messages' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0']/*[local-name(.)='message']"),
                   "message",
                   ifNoAction,
                   state);

    ifNoAction.appendChild (makeElseIf (state.actionVar + "[0] == 'alert'", state));

    addSayMessage ((NodeList) ((XMLNode) state.body).selectNodes (".//*[(((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML'))]"),
                   "alert",
                   ifNoAction,
                   state);

    ifNoAction.appendChild (makeElseIf (state.actionVar + "[0] == 'eventDefault'", state));

    addDefaultAction (ifNoAction, state);

    ifNoAction.appendChild (makeElseIf (state.actionVar + "[0] == 'performDisconnect'", state));
    ifNoAction.appendChild (makeDisconnect (state));

    ifNoAction.appendChild (makeElseIf (state.actionVar + "[0] == 'processorSubmit'", state));

    // submit the event data together with the current focus and selector
    ifNoAction.appendChild (makeAssign ("XF_sct", state.actionVar + "[1]", state));
    // The four action fields are copied in order into the posted XF_ variables.
    ifNoAction.appendChild (makeAssign ("XF_sce", state.actionVar + "[2]", state));
    ifNoAction.appendChild (makeAssign ("XF_sci", state.actionVar + "[3]", state));
    ifNoAction.appendChild (makeAssign ("XF_scc", state.actionVar + "[4]", state));

    // Focus is posted as its uid.
    ifNoAction.appendChild (makeAssign ("PATfocus", state.focusVar, state));
    // The selector is submitted without the uniquePrefix+"Choices_" prefix, which the dialog variable
    // setup adds back on re-entry. A selector "<uniquePrefix>Choices_city" is posted as "city" and
    // restored as "<uniquePrefix>Choices_city".
    ifNoAction.appendChild (makeAssign ("PATselector", state.selectorVar + ".replace(/^" + state.uniquePrefix + "Choices_/,'')", state));

    // Posted with method post to the html element's iaswhref.
    ifNoAction.appendChild (makeSubmit (state.submitURL,
                                        "XF_sct XF_sce XF_sci XF_scc PATfocus PATselector",
                                        "post",
                                        state));

    ifNoAction.appendChild (makeElse (state));
    ifNoAction.appendChild (makePrompt ("Fatal event handling error.", state));
    ifNoAction.appendChild (makeExit (state));

    cAC.appendChild (ifNoAction);

    return cAC;
  }

  // States of the aural property parser
  private final short PROP_START = 0;
  private final short PROP_NAME  = 1;
  private final short PROP_VALUE = 2;
  /**
   * Turns the html element's _orcl-aural-props style into VoiceXML property elements. The value
   * lists name(value) entries separated by commas or whitespace, and parentheses may nest inside a
   * value. "timeout(5s), bargein(true)" gives timeout=5s and bargein=true, and "x(a(b))" gives
   * x=a(b). The name runs from its first character to the '(', so spaces before '(' stay in it. A
   * trailing entry with unbalanced parentheses produces nothing.
   */
  private void addVXMLProperties (Element element, Element focus, State state)
  {
    if (element.hasAttributeNS ("urn:oracle:iasw-internal:style.1.0", "_orcl-aural-props"))
    {
      String localProperties = element.getAttributeNS ("urn:oracle:iasw-internal:style.1.0", "_orcl-aural-props");

      // Parses a list of name(value) entries; values may hold nested parentheses.
      short control = PROP_START;
      int depth = 0;
      int nameStart = -1, nameEnd = -1;
      int valueStart = -1;

      for (int i = 0; i < localProperties.length (); ++i)
      {
        char c = localProperties.charAt (i);

        switch (control)
        {
          case PROP_START:
            // Commas and whitespace between entries are skipped; any other character starts a
            // name.
            if (c != ',' && !Character.isWhitespace (c))
            {
              nameStart = i;
              control = PROP_NAME;
            }
            break;
          case PROP_NAME:
            // The first '(' ends the name and opens the value at depth 1.
            if (c == '(')
            {
              nameEnd = i;
              valueStart = i + 1;
              control = PROP_VALUE;
              depth = 1;
            }
            break;
          case PROP_VALUE:
            if (c == '(')
              ++depth;
            else if (c == ')')
            {
              --depth;
              // Only the paren that brings depth back to 0 ends the entry; inner parens stay in
              // the value.
              if (depth == 0)
              {
                // Generate property element.
                focus.appendChild (makeProperty (localProperties.substring (nameStart, nameEnd),
                                                 localProperties.substring (valueStart, i),
                                                 state));
                control = PROP_START;
              }
            }
            break;
        }
      }
    }
  }

  /**
   * Builds the vxml root. It reads the head, detects re-entry from the posted focus and selector,
   * grows the unique prefix and names every runtime variable. It then adds properties, head
   * content, the script library and state variables, renders the body, and appends the focus
   * script, the finisher and the client action handler. The returned root is not attached to any
   * parent here.
   */
  private Element htmlTemplate (Element htmlElement, State state) throws Exception
  {
    NodeMaker d = state.factory;

    state.submitURL = htmlElement.getAttributeNS ("urn:oracle:iasw-internal:mxml.1.0", "iaswhref");

    Element vxml = state.document.createElement ("vxml");
    state.vxml = vxml;
    vxml.setAttribute ("version", VoiceXMLVersion ());
    if (!VoiceXMLVersion ().equals ("1.0"))
      vxml.setAttribute ("xmlns", "http://www.w3.org/2001/vxml");
    vxml.appendChild (state.document.createComment (" Base Transformer version: 2.33 "));

    NodeList heads = ((XMLNode) htmlElement).selectNodes ("*[local-name(.)='head']");
    if (heads != null && heads.getLength () > 0)
      state.head = (Element) heads.item (0);

    // A page counts as re-entered unless newdoc is "true" or the posted focus or selector is
    // missing.
    boolean re_entering = true;
    String oldFocus = null, oldSelector = null;

    if (htmlElement.hasAttributeNS ("urn:oracle:iasw-internal:mxml.1.0", "newdoc")
        && htmlElement.getAttributeNS ("urn:oracle:iasw-internal:mxml.1.0", "newdoc").equals ("true"))
      re_entering = false;

    // Determine if server played messages exist
    boolean existServerPlayedMessages = false;
    if ( state.head != null )
    {
      // Are there any server played messages coming down?
      NodeList serverPlayedMessages = ((XMLNode)state.head).selectNodes ("*[local-name(.)='messages' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0']/*[local-name(.)='message' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0' and @mid]");
      if ( serverPlayedMessages != null && serverPlayedMessages.getLength () > 0 )
      {
        existServerPlayedMessages = true;
      }
    }

    if (re_entering)
    {
      // Text of the name and value children of each patparam in document order, so even indexes
      // are names and odd ones values. The pairs (PATfocus, u3) and (PATselector, city) set
      // oldFocus to "u3" and oldSelector to "city". An unpaired final name is ignored.
      NodeList PATnamesAndValues = state.head == null ? null : (NodeList) ((XMLNode) state.head).selectNodes ("*[local-name(.)='patparams' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0']/*[local-name(.)='patparam' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0']/*[namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0' and (local-name(.)='name' or local-name(.)='value')]/text()");

      if (PATnamesAndValues != null)
      {
        String name = null, value = null;
        for (int i=0; i<PATnamesAndValues.getLength (); ++i)
        {
          if (i%2==0)
            name = PATnamesAndValues.item (i).getNodeValue ();
          else
          {
            value = PATnamesAndValues.item (i).getNodeValue ();
            if (name.equals ("PATfocus"))
              oldFocus = value;
            else if (name.equals ("PATselector"))
              oldSelector = value;
          }
        }
      }

      // Both values must be present to treat the page as re-entered.
      if (oldFocus == null || oldSelector == null)
        re_entering = false;
    }

    final boolean foundOldFocus[] = {false, false};
    // Must run before every makeUniqueName call and variable name below, since all of them start
    // with the prefix it grows.
    globalPass (oldFocus, oldSelector, foundOldFocus, htmlElement, vxml, state);

    // The old focus and selector are restored only if they still exist as uids in this page.
    final boolean needInitialFocusSet   = re_entering && foundOldFocus[0];
    final boolean needInitialSelectorSet = re_entering && foundOldFocus[1];

    // Get the URL where submission takes place
    state.submitURL = htmlElement.getAttributeNS ("urn:oracle:iasw-internal:mxml.1.0", "iaswhref");

    addVXMLProperties (htmlElement, vxml, state);
    // The page's aural properties may set universals; otherwise all universal commands are
    // enabled.
    NodeList universals = ((XMLNode) vxml).selectNodes ("property[@name='universals']");
    if (universals == null || universals.getLength () == 0)
      vxml.appendChild (makeProperty ("universals", "all", state));

    // ------------------------------------------------
    // set up session variables: (beware of name coll'n)
    // ------------------------------------------------

    state.selectorVar = state.uniquePrefix + "Selector";
    // Runtime variable and event names all carry the prefix, so they cannot collide with names
    // used in the page.
    state.submitVar = state.uniquePrefix + "Submit";
    state.handlingEventsVar = state.uniquePrefix + "HandlingEvents";
    state.VXMLToSchemaConversionFnc = state.uniquePrefix + "VXMLToSchemaConvert";
    state.SchemaToVXMLConversionFnc = state.uniquePrefix + "SchemaToVXMLConvert";
    state.focusDialogFnc = state.uniquePrefix + "FocusDialog";
    state.dispatchVar = state.uniquePrefix + "Dispatch";
    state.initialVar = state.uniquePrefix + "Initial";
    state.targetVar = state.uniquePrefix + "Target";
    state.focusVar = state.uniquePrefix + "Focus";
    state.focusSetVar = state.uniquePrefix + "FocusSet";
    state.actionVar = state.uniquePrefix + "Action";
    state.clientActionEvent = state.uniquePrefix + "ClientAction";
    state.finishEventHandlingEvent = state.uniquePrefix + "FinishEventHandling";

    // Id of the form that holds a copy of the event handler block; page-level catches and menus
    // jump to it.
    state.eventHandlerForm = state.uniquePrefix + "EventHandlerForm";

    // Core event handler
    createEventHandlerBlock (state);

    // Process resources
    if (state.head != null)
    {
      // Get references to all grammar elements
      state.grammars = ((XMLNode) state.head).selectNodes ("*[local-name(.)='grammar' and namespace-uri(.)='http://www.w3.org/2001/06/grammar']");

      // Head meta and internal scripts go directly under vxml.
      headTemplate (state.head, vxml, state);
    }

    // Set up transformer library
    vxml.appendChild (
      d.element ("script").child (
        d.text ("function setUIValid(x,y) {}\n" +
                "function setUIRelevant(x,y) {}\n" +
                "function setUIRequired(x,y) {}\n" +
                "function setUIReadonly(x,y) {}\n" +
                "function setUIValue(x,y) {}\n" +
                "function " + state.VXMLToSchemaConversionFnc + "(val,type)\n" +
                "{\n" +
                "if (type == 'date') return val.replace(/^(....)(..)(..).*$/,'$1-$2-$3');\n" +
                "else if (type == 'time')\n" +
                "{\n" +
                "if (val.search(/^....p/) != -1)\n" +
                "{\n" +
                "hr = parseInt(val.substring(0,2)) + 12;\n" +
                "return (hr.toString() + val.replace(/^..(..).*$/,':$1:00'));\n" +
                "}\n" +
                "else\n" +
                "return val.replace(/^(..)(..).*$/,'$1:$2:00');\n" +
                "}\n" +
                "else return val;\n" +
                "}\n" +

                "function " + state.SchemaToVXMLConversionFnc + "(val,type)\n" +
                "{\n" +
                "if (type == 'boolean')\n" +
                "{\n" +
                "if (val == '0') return 'false';\n" +
                "else if (val == '1') return 'true';\n" +
                "else return val;\n" +
                "}\n" +
                "else if (type == 'date')\n" +
                "{\n" +
                "return val.replace(/^(....)-(..)-(..).*$/,'$1$2$3');\n" +
                "}\n" +
                "else if (type == 'time')\n" +
                "{\n" +
                "hr = parseInt(val.substring(0,2));\n" +
                "if (hr > 12)\n" +
                "{\n" +
                "hr = hr - 12;\n" +
                "return (hr.toString() + val.replace(/^..:(..).*$/,'$1p'));\n" +
                "}\n" +
                "else\n" +
                "{\n" +
                "return val.replace(/^(..):(..).*$/,'$1$2a');\n" +
                "}\n" +
                "}\n" +
                "else return val;\n" +
                "}\n")).node);

    // Create dialog state variables.
    vxml.appendChild (makeVar (state.selectorVar, (needInitialSelectorSet) ? ("'" + state.uniquePrefix + "Choices_" + scriptStringContent (oldSelector) + "'") : "''", state));
    // Submit, dispatch and target start cleared and initial starts false; the dispatch catches set
    // them.
    vxml.appendChild (makeVar (state.submitVar, "false", state));
    vxml.appendChild (makeVar (state.dispatchVar, "''", state));
    vxml.appendChild (makeVar (state.initialVar, "false", state));
    vxml.appendChild (makeVar (state.targetVar, "''", state));

    // The PAT and XF_ variables start undefined and are assigned only in the processorSubmit
    // branch, just before the submit that posts them.
    vxml.appendChild (makeVar ("PATfocus", state));
    vxml.appendChild (makeVar ("PATselector", state));

    vxml.appendChild (makeVar ("XF_scc", state));
    vxml.appendChild (makeVar ("XF_sce", state));
    vxml.appendChild (makeVar ("XF_sci", state));
    vxml.appendChild (makeVar ("XF_sct", state));

    // The event handler form holds only a copy of the handler block; where it is placed depends on
    // re-entry, below.
    Element ehf = state.document.createElement ("form");
    ehf.setAttribute ("id", state.eventHandlerForm);
    ehf.appendChild (state.eventHandlerBlock.cloneNode (true));

    // Starting with handlingEvents true lets the handler block process the restored focus or the
    // pending server messages before any other item runs.
    vxml.appendChild (makeVar (state.handlingEventsVar, (re_entering || existServerPlayedMessages) ? "true" : "false", state));
    vxml.appendChild (makeVar (state.focusSetVar, (needInitialFocusSet) ? "true" : "false", state));

    // The posted uid is escaped by scriptStringContent before being quoted into the expression.
    vxml.appendChild (makeVar (state.focusVar, (needInitialFocusSet) ? ("'" + scriptStringContent (oldFocus) + "'") : "''", state));
    // actionVar starts undefined; the handler block assigns actionStackPop() to it.
    vxml.appendChild (makeVar (state.actionVar, state));
    // the event handler form comes first when re-entering or when server messages are pending
    if (re_entering || existServerPlayedMessages )
    {
      // When re-entering, or with pending server messages, the event handler form is placed before
      // the body dialogs. appendChild on an attached node moves it, so the later append below
      // moves it to the end when not re-entering.
      vxml.appendChild (ehf);
    }
    NodeList bodies = ((XMLNode) htmlElement).selectNodes ("*[local-name(.)='body']");
    if (bodies != null && bodies.getLength () > 0)
      state.body = (Element) bodies.item (0);
    // bodyUID is used by addSayMessage and by the page-level catches below.
    if (state.body != null && state.body.hasAttributeNS ("urn:oracle:iasw-internal:mxml.1.0", "uid"))
      state.bodyUID = state.body.getAttributeNS ("urn:oracle:iasw-internal:mxml.1.0", "uid");

    // Set up default main-menu event link handler.
    Element mainMenuLink = state.document.createElement ("link");
    // A document-level link raises main-menu when the caller says the localized main menu phrase.
    vxml.appendChild (mainMenuLink);
    mainMenuLink.setAttribute ("event", "main-menu");
    mainMenuLink.appendChild (makeVoiceGrammar (XSLJava.getLocalizedMessage ("stylesheet.mainmenu"), mainMenuLink, state));

    // Set up catches for page-oblivious event dispatching, starting with the
    // main-menu event catch.
    if (state.bodyUID != null)
    {
      // With a body uid, page-level dispatch catches send events to the event handler form, and
      // main-menu is caught only while events are being handled.
      addDispatchCatchs (state.bodyUID, "#" + state.eventHandlerForm, vxml, state);
      Element Catch = makeCatch ("main-menu", state);
      vxml.appendChild (Catch);
      Catch.setAttribute ("cond", state.handlingEventsVar);
    }
    else
    {
      // Without a body uid the main-menu event is caught and ignored.
      Element Catch = makeCatch ("main-menu", state);
      vxml.appendChild (Catch);
    }

    /* Set up chain of dialogs */
    Element startFocus = vxml;
    // Body rendering starts inside the event handler form in two cases: server messages must play
    // on a fresh page, or the page is re-entered without a restorable focus. staleScope makes the
    // first text open a new form after it.
    if( (!re_entering && existServerPlayedMessages) ||
        (re_entering && !needInitialFocusSet ) )
    {
      startFocus = ehf;
      state.staleScope = true;
    }

    Element endFocus = null;
    if (state.body != null)
      endFocus = bodyTemplate (state.body, startFocus, new Environment (), state);
    else
      endFocus = startFocus;

    // The last dialog gets an empty field, so the form has an item left to visit after the last
    // content. When rendering ended in a menu, nothing is added.
    endFocus = deadEndDialog (endFocus, state);
    if( endFocus != null )
    {
      // Add an empty dead-end field
      Element deadEndField = state.document.createElement( "field" );
      String deadEndName = makeUniqueName("DeadEndField", state);
      deadEndField.setAttribute( "name", deadEndName );
      endFocus.appendChild(deadEndField);
    }

    if (!re_entering)
      vxml.appendChild (ehf);
    // Appended after the body, so every dialog registered in focusDialogs during rendering appears
    // in the lookup.
    vxml.appendChild (focusChangeScript (state));
    vxml.appendChild (eventHandlingFinisher (state));
    vxml.appendChild (clientActionHandler (state));
    return vxml;
  }

  // Escapes a value for use inside a quoted ECMAScript string literal.
  private static String scriptStringContent (String s)
  {
    StringBuffer sb = new StringBuffer (s.length ());
    for (int i = 0; i < s.length (); ++i)
    {
      char c = s.charAt (i);
      if (c == '\\' || c == '\'' || c == '"')
        sb.append ('\\').append (c);
      else if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == 0x7f)
      {
        String hex = Integer.toHexString (c);
        sb.append ("\\u");
        for (int k = hex.length (); k < 4; ++k)
          sb.append ('0');
        sb.append (hex);
      }
      else
        sb.append (c);
    }
    return sb.toString ();
  }

  /**
   * Renders element as a VoiceXML document on out. Every failure, including XPath and DOM errors,
   * is wrapped in a PanamaException.
   */
  public void transform (Element element, Writer out) throws PanamaException
  {
    try
    {
      State state = new State ();

      state.emphasisElement = (VoiceXMLVersion ().equals ("1.0"))?"emp" :"emphasis";
      state.prosodyElement  = (VoiceXMLVersion ().equals ("1.0"))?"pros":"prosody";
      state.sayasElement    = (VoiceXMLVersion ().equals ("1.0"))?"sayas":"say-as";
      state.sayasTypeAttr   = (VoiceXMLVersion ().equals ("1.0"))?"class":"type";
      state.callProtocol    = (VoiceXMLVersion ().equals ("1.0"))?"phone://":"tel:+";

      // Output nodes are created in the source's document, but the vxml tree stays detached from
      // it and is printed on its own.
      state.document = element.getOwnerDocument ();
      state.factory = new NodeMaker (state.document);
      // The name counter and the scope flag start fresh for this document.
      state.uint = 0;
      state.staleScope = false;

      // The result is printed with the parser's XMLNode.print to a PrintWriter wrapping out.
      Node vxml = htmlTemplate (element, state);
      ((XMLNode) vxml).print (new PrintWriter (out));
    }
    catch (Exception ex)
    {
      throw new PanamaException (ex);
    }
  }
}
