package oracle.panama.xhtml.view.processors;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * Set the current element on the context based on the source element
 * and pop it when rendering is done.
 */
public class CurrentElementProcessor extends AbstractViewProcessor
{

    private static CurrentElementProcessor instance = new CurrentElementProcessor();

    private CurrentElementProcessor()
    {
    }

    /**
   * Get the instance of this processor
   */
    public static CurrentElementProcessor getInstance()
    {
        return instance;
    }

    /**
     * The source element itself becomes current, not a copy; each push here is matched by the pop
     * in postProcess.
     */
    @Override
    public void process(AbstractViewRenderingContext context, XFormsAbstractElement element) throws XFormsException
    {
        context.pushCurrentElement( element );
    }

    @Override
    public void postProcess(AbstractViewRenderingContext context, XFormsAbstractElement element) throws XFormsException
    {
        context.popCurrentElement();
    }
}
