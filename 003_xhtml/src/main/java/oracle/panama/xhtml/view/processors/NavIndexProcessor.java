/*
 * Writes the navindex extra attribute onto the current output element, always with an empty string
 * value and without reading the source element.
 */
package oracle.panama.xhtml.view.processors;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * Sets an empty navigation index attribute on the output element.
 */
public class NavIndexProcessor extends AbstractViewProcessor
{

	/**
	 * Single shared instance handed out by getInstance, since the constructor is private.
	 */
	private static NavIndexProcessor instance = new NavIndexProcessor();


  private NavIndexProcessor()
  {
    super();
  }


	public static NavIndexProcessor getInstance()
	{
		return instance;
	}


  /**
   * Sets the navindex attribute.
   *
   * @param renderingContext
   * @param source The source XNode
   * @throws XFormsException
   */
	public void process(AbstractViewRenderingContext renderingContext,
                      XFormsAbstractElement source)
                      throws XFormsException
  {
    XMLElement currentViewElement = renderingContext.getCurrentElement();
    // The value is always empty; the attribute is still written, so the output element carries
    // navindex even though no index is computed.
    String navindex = "";

    ViewUtil.setExtraAttribute(renderingContext, currentViewElement,
                                    XFormsConstants.NAVINDEX, navindex);
  }

}
