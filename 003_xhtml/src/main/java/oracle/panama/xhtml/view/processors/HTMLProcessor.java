/*
 * Singleton view processor for the root html element, and also a namespace resolver for the xhtml,
 * extra, xforms and xml prefixes. process turns the query string of the document URL into hidden
 * extra param children of the target element, then stores the full URL and the new-document flag
 * as extra attributes. postProcess first marks targeted elements. Then, for devices that are
 * neither aural nor tty, it runs a fixed, timed chain of processors over the body. For aural
 * devices it instead appends a generated event script and three script references to the head.
 * Each processor in the chain is a singleton re-initialised with the device before use.
 */
package oracle.panama.xhtml.view.processors;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.XResponse;
import oracle.panama.xhtml.scripting.EcmaScriptBuilder;
import oracle.panama.xhtml.scripting.ScriptingContextImpl;
import oracle.panama.xhtml.scripting.events.ASTEventsInfo;
import oracle.panama.xhtml.scripting.events.EventInfoRecorder;
import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ExtraConstants;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.NSResolver;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNSNode;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HTMLProcessor extends AbstractViewProcessor implements NSResolver
{

  private static HTMLProcessor instance = new HTMLProcessor();

  /**
   * GET Singleton Instance
   * @return The singleton instance HTMLProcessor
   */
  public static HTMLProcessor getInstance()
  {
    return instance;
  }

  private HTMLProcessor()
  {
  }

  /**
   * Pre-processor for the source html element. Adds the query parameters of
   * the document URL as hidden extra param children and sets the iasw href
   * and new document extra attributes.
   *
   * @param context the current rendering context
   * @param source  the current XFormsAbstractElement
   * @exception throws XFormsException
   */
  public void process(AbstractViewRenderingContext context, XFormsAbstractElement source)
    throws XFormsException
  {
    XMLElement target = context.getCurrentElement();
    XResponse  response = context.getXResponse();
    // split up the url and add params
    String iaswuri = response.getXhtmlDocumentURL(context, source, target, ExtraConstants.ATTR_IASW_HREF);
    // Only the text after the first '?' is treated as the query.
    int index = iaswuri.indexOf('?');
    if (index > -1)
    {
      String query = iaswuri.substring(index+1);
      if (query != null || query.length() > 0)
      {
        // StringTokenizer skips empty segments, so "a&&b" yields two parameters.
        StringTokenizer sst1 = new StringTokenizer(query, "&");
        while (sst1.hasMoreTokens())
        {
          String token = sst1.nextToken();
          StringTokenizer sst2 = new StringTokenizer(token, "=");
          // Everything after the first '=' that follows the name is kept as the value. "a=b=c" gives
          // value "b=c", "a" and "a=" give "", and "=x" gives name "x" with value "".
          String name = sst2.nextToken();
          String value = "";
          try
          {
            // nextToken("") switches to an empty delimiter set and returns the rest of the token,
            // including its leading '='; substring(1) drops that '='.
            value = sst2.nextToken("").substring(1);
          }
          catch (NoSuchElementException nsex)
          { /* Intentionally left blank. Empty value for a param */
          }
          // Parameters are appended in query order, and the names and values are not URL-decoded
          // here.
          addExtraParamChild(context, target, name, value);
        }
      }
    }
    // The full URI, including its query, is stored.
    setExtraAttribute(context, target, ExtraConstants.ATTR_IASW_HREF, iaswuri);

    // set the newDoc extra attribute
    boolean isNewDoc = context.getHasNewSourceDocument();
    // The boolean becomes the string "true" or "false".
    setExtraAttribute( context, target, ExtraConstants.ATTR_NEWDOC, ""+isNewDoc);
  }

  public void postProcess(AbstractViewRenderingContext context, XFormsAbstractElement source)
    throws XFormsException
  {
    // add targeted attributes to all the targeted items here.
    annotateTargetedElements(context);

    XMLDocument xdoc = context.getTargetDocument();
    Element content = xdoc.getDocumentElement();
    XDevice xdevice = context.getXDevice();

    // aural and tty devices skip the layout processing
    if (xdevice != null
        && !xdevice.isMediaType("aural")
        && !xdevice.isMediaType("tty"))
    {
      try
      {
        // The body is looked up from the owner document's root element, not from the content
        // argument itself.
        Element body = getbody( content );

        long start = System.currentTimeMillis();
        // Elements marked not relevant are removed first, so pagination and the later steps never
        // see them.
        removeIrrelevant(body);
        _logtime(start, "IRRELEVANT");

        start = System.currentTimeMillis();
        PaginationProcessor pp = PaginationProcessor.getInstance();
        pp.init(xdevice);
        pp.paginate(body);
        _logtime(start, " PAGINATE");

        start = System.currentTimeMillis();
        PageBreakProcessor pb = PageBreakProcessor.getInstance();
        pb.init(xdevice);
        // pageBreak may return a different element, and every later step uses the returned one.
        body = pb.pageBreak(body);
        _logtime(start, "   PAGE");

        start = System.currentTimeMillis();
        XhtmlGridProcessor gp = XhtmlGridProcessor.getInstance();
        gp.init(xdevice);
        // Nested grids are flattened before grid properties are processed, in the order written
        // here.
        gp.flattenNestedGrid( body );
        _logtime(start, "FLATTEN");

        start = System.currentTimeMillis();
        gp.processGridProperty(body);
        _logtime(start, "   GRID");

        start = System.currentTimeMillis();
        ExpandAnnotator ea   = ExpandAnnotator.getInstance();
        ea.expandAnnotation(body);
        _logtime(start, " EXPAND");

        start = System.currentTimeMillis();
        ea.firstControl(body);
        _logtime(start, "  FIRST");

        // Targeted annotation runs only when the device reports a non-zero "paged" media feature.
        if (xdevice.getMediaFeatureInteger("paged") != 0)
          ea.annotateTargeted(body);
      }
      catch (Exception ex)
      {
        // Only the localized message of the caught exception is carried into the XFormsException.
        throw new XFormsException(ex.getLocalizedMessage());
      }
    }

    else if (xdevice != null && xdevice.isMediaType("aural"))
    {
      // Scripts are added only if the root has an XHTML head child; otherwise nothing is
      // generated.
      XMLElement html = (XMLElement)xdoc.getDocumentElement();
      NodeList heads  = html.getChildrenByTagName(ViewConstants.HEAD, ViewConstants.XHTML_NS_URI);
      if (heads.getLength() > 0)
      {
        String generatedScript;

        // Step 1: generate script elements

        XMLElement scriptElementEventProcessor = (XMLElement)
          ViewUtil.createExtraElement( context, xdoc, ViewConstants.SCRIPT);
        // These three elements load external scripts by src; only the generated element below
        // carries inline code.
        scriptElementEventProcessor.setAttribute(ViewConstants.SRC,
          "/mcs/resource/scripts/eventProcessor.js");
        ((XMLNSNode)scriptElementEventProcessor).addText("");

        XMLElement scriptElementSchemaValidator = (XMLElement)
          ViewUtil.createExtraElement( context, xdoc, ViewConstants.SCRIPT);
        scriptElementSchemaValidator.setAttribute(ViewConstants.SRC,
          "/mcs/resource/scripts/schemaValidator.js");
        ((XMLNSNode)scriptElementSchemaValidator).addText("");

        XMLElement scriptElementXPathUtil = (XMLElement)
          ViewUtil.createExtraElement( context, xdoc, ViewConstants.SCRIPT);
        scriptElementXPathUtil.setAttribute(ViewConstants.SRC,
          "/mcs/resource/scripts/XPathUtil.js");
        ((XMLNSNode)scriptElementXPathUtil).addText("");

        // Step 2: generate the user model script
        generatedScript = generateScript(context);

        // Step 3: generate the element
        XMLElement scriptElementGenerated = (XMLElement)
          ViewUtil.createExtraElement( context, xdoc, ViewConstants.SCRIPT);
        ((XMLNSNode)scriptElementGenerated).addText(generatedScript);

        // Append to head - in order: scr-gen/evnt-proc/schm-valid/xpath-util
        Node head = heads.item(0);
        head.appendChild(scriptElementGenerated);
        head.appendChild(scriptElementEventProcessor);
        head.appendChild(scriptElementSchemaValidator);
        head.appendChild(scriptElementXPathUtil);
      }
    }
  }

  /**
   * Adds a attribute to the targeted elements with the value true if the
   * extra targeted attribute is not already set.
   *
   * @param context the current rendering context
   * @exception throws XFormsException
   */
  public void annotateTargetedElements(AbstractViewRenderingContext context)
    throws XFormsException
  {
    // Requires AbsHrefProcessor to have stored its ContextItem under KEY. Its targetedSet holds
    // ids, and its idMap maps each id to its target element.
    AbsHrefProcessor.ContextItem item = (AbsHrefProcessor.ContextItem) context.getProperty(AbsHrefProcessor.KEY);
    Iterator iterator = item.targetedSet.iterator();
    while(iterator.hasNext())
    {
      String targetId = (String)iterator.next();
      XMLElement target = (XMLElement)item.idMap.get(targetId);
      if (target == null)
      {
        Object[]args = { targetId };
        // An id with no element aborts with this message key, and the id is passed as the message
        // argument.
        throw new XFormsException("mcs.error.result.parse.missingid", args);
      }
      String targeted = target.getAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_TARGETED);
      // only set the item to be targeted if its not already set
      if (targeted == null || targeted.length() == 0)
      {
        // An existing non-empty value, such as "false", is left as it is.
        ViewUtil.setExtraAttribute(context, target, ExtraConstants.ATTR_TARGETED, "true");
      }
    }
  }

  /**
   * Static and reads only the source document from the context. The events recorded from that
   * document drive the script that the builder emits.
   */
  public static String generateScript(AbstractViewRenderingContext context)
    throws XFormsException
  {
    // Step 1:  Record Event Structures
    XFormsDocument xformsDoc = context.getSourceDocument();
    ASTEventsInfo eInfo = EventInfoRecorder.recordEventStructures(xformsDoc);
    // Step 2:  Create a Scripting Context Out of the Recorded Events
    ScriptingContextImpl sContext = new ScriptingContextImpl(eInfo);
    // Step 3:  Generate the Script for the Given U.I. from the Context
    String script =
      EcmaScriptBuilder.getInstance().build(xformsDoc, sContext, true, true);
    return script;
  }

  /**
   * Walks the tree depth-first. An element whose extra:relevant is exactly "false" is removed
   * together with its whole subtree, without descending into it; other elements are searched
   * recursively.
   */
  private void removeIrrelevant(Element e)
  throws Exception
  {
    try
    {
       Node n = e.getFirstChild();
       while(n != null)
        {
	 if(n instanceof Element)
	  {
           String dc = ((Element ) n).getAttributeNS(ViewConstants.EXTRA_NS_URI, "relevant");
   	   if(dc != null && dc.length() > 0 && "false".equals(dc))
	     {
	      // The next sibling is read before removeChild, because a detached node no longer links
	      // to its former siblings.
	      Node nextNode = n.getNextSibling();

	      e.removeChild(n);
	      n = nextNode;
             }
	    else
	     {
	      removeIrrelevant((Element) n);
	      n = n.getNextSibling();
             }

 	   }
         else
	   {
	    // Non-element children such as text and comments are kept and skipped.
	    n = n.getNextSibling();
           }
         
        }
    }
     catch(Exception ex)
     {
      throw ex;
     }

  }

  /**
   * Returns the first child of the document element whose local name is "body", and throws if
   * there is none.
   */
  private Element getbody(Element e)
  throws Exception
  {
    Element html = e.getOwnerDocument().getDocumentElement();
    if( html != null )
      {
       NodeList nl = html.getChildNodes();
       int len = nl.getLength();
       for( int i=0; i<len; i++ )
        { 
         Node n = nl.item(i);
           // == matches only when getLocalName returns the same String instance as the interned
           // literal "body".
           if( n instanceof Element && "body"==n.getLocalName() )
             {
              return (Element)n;
              } 
           } 
        }
     throw new Exception("Serious ERROR: expected and instance of XMLNode");
  }

  public String resolveNamespacePrefix(String prefix)
  {
    // Interning lets the == tests below match the literal prefixes; any other prefix resolves to
    // null.
    String prefix_intern = prefix.intern();
    if("xhtml" == prefix_intern)
      return ViewConstants.XHTML_NS_URI;
    else
    if("extra" == prefix_intern)
      return ViewConstants.EXTRA_NS_URI;
    else
    if("xforms" == prefix_intern)
      return XFormsConstants.XFORMS_NAMESPACE_URI;
    else
    if("xml" == prefix_intern)
      return ViewConstants.XML_NS_URI;
    else
    return null;
  }

  /**
   * Appends one extra param element at the end of element, with the given name and value and
   * hidden set to "true".
   */
  private void addExtraParamChild(AbstractViewRenderingContext context,
                                  XMLElement element,
                                  String name,
                                  String value)
throws XFormsException
  {
    Document doc = ((XMLNode)element).getOwnerDocument();
    Element param = ViewUtil.createExtraElement( context, doc, ExtraConstants.TAG_PARAM);
    ((XMLNSNode)element).appendChild(param);
    setExtraAttribute(context, param, ExtraConstants.ATTR_NAME, name);
    setExtraAttribute(context, param, ExtraConstants.ATTR_VALUE, value);
    setExtraAttribute(context, param, ExtraConstants.ATTR_HIDDEN, "true");
  }

  /**
   * Static switch for the timing output below; elapsed milliseconds are printed to standard error
   * only when it is true.
   */
  static boolean debug = false;  
  private void _logtime( long start, String type )
  {
if( debug ) {
     System.err.println( " "+type+": "+( System.currentTimeMillis() - start ) );
}
  }

}
