package oracle.panama.xhtml.view.processors;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.criteria.MediaQueryCriterion;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * Hides the output element when its media query criterion is not met.
 */
public class MediaStyleProcessor extends AbstractViewProcessor
{

  private static MediaStyleProcessor instance = new MediaStyleProcessor();


	public static MediaStyleProcessor getInstance()
	{
		return instance;
	}


  private MediaStyleProcessor()
  {
    super();
  }

	public void process(AbstractViewRenderingContext renderingContext,
                      XFormsAbstractElement source)
                      throws XFormsException
	{
    // If the media criterion was met to display then don't hide
    //
    boolean test = MediaQueryCriterion.getInstance().test(renderingContext, source);
    // When the criterion is met the output element is left unchanged.
    if (!test)
    {
      XMLElement output = renderingContext.getCurrentElement();
      // This replaces any style attribute the output element already had.
      output.setAttribute("style", "display: none");
    }
	}


}
