/*
 * Stateless render criterion, shared through getInstance, that answers true for every element
 * except instances of XFormsUIValueElement or its subclasses; the rendering context is ignored.
 */
package oracle.panama.xhtml.view.criteria;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.RenderCriterion;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.ui.XFormsUIValueElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * Criterion preventing value elements from automatically being rendered
 */
public class NoValueRenderCriterion implements RenderCriterion
{

    private static NoValueRenderCriterion instance=
        new NoValueRenderCriterion();

    private NoValueRenderCriterion() {
    }

    public static NoValueRenderCriterion getInstance() {
        return(instance);
    }

    public boolean test( AbstractViewRenderingContext context,
                         XFormsAbstractElement element) throws XFormsException
    {
        // instanceof is false for null, so a null element would pass this test.
        boolean isValue = element instanceof XFormsUIValueElement;
        return( !isValue);
    }
}
