/*
 * Records the select or select1 element being rendered in the rendering context on entry, and
 * clears it on exit. Anything rendered in between can look up the enclosing select under
 * SELECT_ELEMENT.
 */
package oracle.panama.xhtml.view.processors;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * This processor handles select/select1 rendering.
 */
public class SelectPropertiesProcessor extends AbstractViewProcessor {

    private static SelectPropertiesProcessor instance = new SelectPropertiesProcessor();

    protected SelectPropertiesProcessor() {
    }

    public static SelectPropertiesProcessor getInstance() {
        return instance;
    }

    public void process(AbstractViewRenderingContext context, 
        XFormsAbstractElement element) throws XFormsException {

        // Set before the children are processed, so they can find their owning select.
        context.setProperty(ViewConstants.SELECT_ELEMENT, element); 
    }

    public void postProcess(AbstractViewRenderingContext context, 
        XFormsAbstractElement element) throws XFormsException {
        // Cleared after the subtree, so elements rendered later do not see a stale select.
        context.setProperty(ViewConstants.SELECT_ELEMENT, null);
    }

}
