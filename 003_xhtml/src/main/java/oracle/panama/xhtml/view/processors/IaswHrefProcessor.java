package oracle.panama.xhtml.view.processors;

import java.util.HashSet;

import oracle.panama.xhtml.XResponse;
import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ExtraConstants;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * This class takes the absolute href of the output element, encodes it
 * through the XResponse where needed and stores the result as the
 * iaswhref extra attribute.
 * If the URI contains a PAckey value, the value is also stored as the
 * iaswpkhref attribute and a copy of the URI with the value masked out
 * to %PAckey is stored as the iaswphref attribute.
 * If a protocol switch occurs in that link then an extra attribute
 * "noop" is set to "true".
 */
public class IaswHrefProcessor extends AbstractViewProcessor
{
  public static final String PROTOCOL_HTTP         = "http://".intern();
  public static final String PROTOCOL_HTTPS        = "https://".intern();
  public static final String PROTOCOL_FTP          = "ftp://".intern();
  public static final String PROTOCOL_CALLTO       = "callto:".intern();
  public static final String PROTOCOL_MAILTO       = "mailto:".intern();
  public static final String PROTOCOL_GOPTHER      = "gopher://".intern();
  public static final String PROTOCOL_NEWS         = "news:".intern();
  public static final String PROTOCOL_TELNET       = "telnet://".intern();
  public static final String PROTOCOL_OMP          = "omp://".intern();
  public static final String PROTOCOL_OMPS          = "omps://".intern();

  public static final String MIME_TYPE_XHTML_XFORMS= "application/vnd.oracle.xhtml+xforms".intern();
  public static final String MIME_TYPE_XHTML_MP    = "application/vnd.wap.xhtml+xml".intern();
  public static final String MIME_TYPE_APPLICATION_XML  = "application/xml".intern();
  public static final String MIME_TYPE_ORACLE_MXML= "text/vnd.oracle.mobilexml".intern();
  public static final String MIME_TYPE_ORACLE_XAD= "application/vnd.oracle.xad".intern();

  /**
   * Entries must be lowercase: createIASWURI trims and lowercases the type attribute before the
   * lookup, so a mixed-case entry would never match.
   */
  private static HashSet mimeTypesSet = new HashSet();

  /**
   * Keep this declaration above the static block. Static initializers run in textual order, so a
   * null initializer placed after the block would overwrite the instance.
   */
  private static IaswHrefProcessor instance = null;

  //
  // Initialize static structures and constants
  //
  static
  {
    // Init a set with the mime types whose links ought to be rewritten.
    //
    mimeTypesSet.add(MIME_TYPE_XHTML_XFORMS);
    mimeTypesSet.add(MIME_TYPE_XHTML_MP);
    mimeTypesSet.add(MIME_TYPE_APPLICATION_XML);
    mimeTypesSet.add(MIME_TYPE_ORACLE_MXML);
    mimeTypesSet.add(MIME_TYPE_ORACLE_XAD);

    instance = new IaswHrefProcessor();
  }


  public static IaswHrefProcessor getInstance()
  {
    return instance;
  }


	private IaswHrefProcessor()
	{
		super();
	}

	/**
	 * init() - initialize for each processing. This implementation does nothing.
	 *
	 * @param context
	 * @throws XFormsException
	 */
	public void init(AbstractViewRenderingContext context) throws XFormsException
	{
    // nothing to initialize
	}

	/**
	 *
	 * Process the element.
   * It takes the value of the abshref attribute, encodes it where needed
   * and stores it as the iaswhref attribute.
   * It also masks the PAckey value with %PAckey in the iaswphref attribute
   * if the URI contains a PAckey value.
   * If a protocol switch occurs in that link then an extra attribute
   * "noop" is set to "true".
   *
	 * @param renderingContext
   * @param source The source XNode
	 * @throws XFormsException
	 */
	public void process(AbstractViewRenderingContext renderingContext,
                      XFormsAbstractElement source) throws XFormsException
  {
    XMLElement targetNode = renderingContext.getCurrentElement();
    String abshref =
      targetNode.getAttributeNS(ViewConstants.EXTRA_NS_URI,
                                ExtraConstants.ATTR_ABS_HREF);
    // An absent or empty abshref leaves the element without any iasw attributes and skips the
    // protocol-switch check.
    if (abshref != null && abshref.length() > 0)
    {
      // Now we have to make it possible for the IASWeb rendered
      // components to work properly in the filtered environment.
      // In order to do this, we translate various types of links
      // to special absolute URI's that include this information.
      //
      String iaswhref = createIASWURI(renderingContext, source, targetNode,
                                     ExtraConstants.ATTR_IASW_HREF, abshref);
      // Passing "href" yields the attribute names iaswhref, iaswphref and iaswpkhref.
      annotateIaswAttribute(renderingContext, source, targetNode, "href", iaswhref);
    }
  }



  /**
   * Returns the URI encoded by the XResponse for omp(s) links and for
   * http(s) links without a type or with a rewritable mime type; any
   * other URI is returned unchanged.
   */
  public static String createIASWURI(AbstractViewRenderingContext renderingContext,
                                     XFormsAbstractElement           source,
                                     XMLElement                      targetNode,
                                     String                          attrName,
                                     String                          absuri)
  {
    String iaswuri = null;

    // The lowercased copy is used only for the scheme test; the original spelling is what gets
    // encoded or returned.
    String absuriTmp = absuri.toLowerCase();
    String typeAttr = source.getAttribute("type");

    // Only these links are mapped into the filtered environment.
    //
    if (((absuriTmp.startsWith(PROTOCOL_HTTP) ||
          absuriTmp.startsWith(PROTOCOL_HTTPS)) &&
         (typeAttr == null || typeAttr.length() == 0 || mimeTypesSet.contains(typeAttr.trim().toLowerCase())))
            ||
        absuriTmp.startsWith(PROTOCOL_OMP)||
        absuriTmp.startsWith(PROTOCOL_OMPS))
    {
      // Reached for http(s) links whose type is missing, blank or in mimeTypesSet, and for every
      // omp or omps link whatever its type.
      XResponse xresp = renderingContext.getXResponse();
      iaswuri = xresp.encodeURL(renderingContext, source, targetNode,
                                attrName, absuri);
    }
    else
    {
      iaswuri = absuri;
    }
    return iaswuri;

  }



  private void annotateIaswAttribute(
    AbstractViewRenderingContext renderingContext,
    XFormsAbstractElement           source,
    XMLElement                      targetNode,
    String                        attr,
    String                        iaswuri)
  {
    // set the iasw* attribute
    AbstractViewProcessor.setExtraAttribute(renderingContext,
                                  targetNode,
                                  "iasw" + attr,
                                  iaswuri);


    // mask PAckey -> %PAckey
    int startIndex = iaswuri.indexOf("PAckey=");
    if (startIndex > -1) {
      // The PAckey value runs from just past "PAckey=", which is 7 characters, up to the next '!'.
      int endIndex = iaswuri.indexOf("!", startIndex);
      // Example: "a?PAckey=k1!b" gives iaswpkhref "k1" and iaswphref "a?PAckey=%PAckey!b".
      String iaswpkattr = iaswuri.substring(startIndex+7, endIndex);
      String iaswpattr = iaswuri.substring(0, startIndex + 7) +
        "%PAckey" + iaswuri.substring(endIndex);

      // set iaswp* attribute with the masked URI
      AbstractViewProcessor.setExtraAttribute(renderingContext,
                                              targetNode,
                                              "iaswp" + attr,
                                              iaswpattr);

      // set iaswpk* attribute with the PAckey value
      AbstractViewProcessor.setExtraAttribute(renderingContext,
                                              targetNode,
                                              "iaswpk" + attr,
                                              iaswpkattr);
    }


    // The protocol-switch check runs for every annotated link, whether or not it carries a PAckey.
    XResponse xresp = renderingContext.getXResponse();
    boolean protocolSwitch = xresp.isProtocolSwitch(renderingContext,
                                                    source,
                                                    targetNode);
    if (protocolSwitch)
    {
      // If a protocol switch occurs then
      // mark the node as noop
      AbstractViewProcessor.setExtraAttribute(
        renderingContext,
        targetNode,
        ExtraConstants.ATTR_NOOP,
        ExtraConstants.VALUE_TRUE
      );
    }
  }

}
