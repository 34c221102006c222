/*
 * Render criterion that rejects XForms action elements. test returns false exactly when the
 * element is an XFormsActionControlElement or a subclass, and true otherwise, without looking at
 * the context. The class holds no state, so getInstance hands out one shared instance.
 */
package oracle.panama.xhtml.view.criteria;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.RenderCriterion;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.action.XFormsActionControlElement;
import oracle.xml.xforms.exception.XFormsException;

public class NoActionRenderCriterion implements RenderCriterion {

    private static NoActionRenderCriterion instance = new
                                                           NoActionRenderCriterion();

    private NoActionRenderCriterion()
    {
    }

    public static NoActionRenderCriterion getInstance()
    {
        return( instance);
    }

    public boolean test(AbstractViewRenderingContext context,
                        XFormsAbstractElement element) throws XFormsException
    {
        boolean isAction = element
                           instanceof XFormsActionControlElement;
        return( !isAction);
    }
}
