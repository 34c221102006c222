package oracle.panama.xhtml.view.processors;

import oracle.panama.xhtml.XResponse;
import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * Lets the XResponse rewrite the mobile scriplets of the output element.
 */
public class MobileScripletsProcessor extends AbstractViewProcessor
{

  private static MobileScripletsProcessor instance =
      new MobileScripletsProcessor();


  public static MobileScripletsProcessor getInstance()
  {
    return instance;
  }


  /**
   * Default constructor, needs to be private
   */
  private MobileScripletsProcessor()
  {
    super();
  }


  /**
   * @param renderingContext
   * @param source
   * @throws XFormsException
   */
  public void process(AbstractViewRenderingContext renderingContext,
                      XFormsAbstractElement source)
                      throws XFormsException
  {
    XResponse     xresp = renderingContext.getXResponse();
    XMLElement    targetNode = renderingContext.getCurrentElement();

    // Only the output element is handed over; source is not consulted. The call returns nothing,
    // so any rewriting happens on targetNode itself.
    xresp.rewriteMobileScriplets(targetNode);
  }

}
