package oracle.panama.xhtml.view.processors;

import oracle.panama.xhtml.XResponse;
import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * This class splits the mid tier URL into URI, query parameters and
 * session string and stores them as attributes of the source element.
 */
public class MidTierParametersProcessor extends AbstractViewProcessor
{

  static char AMP = '&';
  static String AMP_ESCAPED = "&amp;";

	private static MidTierParametersProcessor instance =
      new MidTierParametersProcessor();


  public static MidTierParametersProcessor getInstance()
  {
    return instance;
  }


  /**
   * Default constructor, needs to be private
   */
  private MidTierParametersProcessor()
  {
    super();
  }


	/**
   * Processes the node.
   * @param renderingContext
   * @param source The source XNode
   * @throws XFormsException
   */
  public void process(AbstractViewRenderingContext renderingContext,
                      XFormsAbstractElement source)
                      throws XFormsException
  {
    XMLElement    targetNode = renderingContext.getCurrentElement();
    XResponse     xresp = renderingContext.getXResponse();


    // store the mid tier url information
    //
    String midTierURL = xresp.getMidTierURL(renderingContext, source, targetNode);

    // check whether the url is of form : URI?QueryParams
    String midtierURI = null;
    String midtierQueryParams = null;
    int delimIndex = midTierURL.indexOf('?');
    // A URL with no '?' or ending in '?' is kept whole as the URI, trailing '?' included, with
    // empty query parameters.
    if (delimIndex == -1 || delimIndex == (midTierURL.length() - 1))
    {
      midtierURI = midTierURL;
      midtierQueryParams = "";
    }
    else
    {
      midtierURI = midTierURL.substring(0, delimIndex);
      midtierQueryParams = midTierURL.substring(delimIndex+1);
    }

    String sessionString = "";
    // Only the URI part is searched, so a ';' inside the query parameters is never split off. The
    // session string keeps its leading ';'.
    delimIndex = midtierURI.indexOf(';');
    if (delimIndex != -1)
    {
      sessionString = midtierURI.substring(delimIndex);
      midtierURI = midtierURI.substring(0, delimIndex);
    }

    // The values go on the source element, not the output, and are empty rather than null when a
    // part is absent.
    source.setAttribute(ViewConstants.ATTR_MID_TIER_URI, midtierURI);
    source.setAttribute(ViewConstants.ATTR_MID_TIER_QP, midtierQueryParams);
    source.setAttribute(ViewConstants.ATTR_SESSION_STRING, sessionString);
  }


}
