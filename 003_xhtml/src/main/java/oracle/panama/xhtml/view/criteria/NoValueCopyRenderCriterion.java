/*
 * Render criterion whose test returns false for value and copy elements, including their
 * subclasses, and true for everything else, so a chain using it skips those children. The context
 * argument is not consulted, and one stateless instance is reused through getInstance.
 */
package oracle.panama.xhtml.view.criteria;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.RenderCriterion;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.ui.XFormsUICopyElement;
import oracle.xml.xforms.doc.ui.XFormsUIValueElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * Criterion preventing value and copy elements from automatically being
 * rendered.
 */
public class NoValueCopyRenderCriterion implements RenderCriterion {

    private static NoValueCopyRenderCriterion instance=
        new NoValueCopyRenderCriterion();

    private NoValueCopyRenderCriterion() {
    }

    public static NoValueCopyRenderCriterion getInstance() {
        return(instance);
    }

    public boolean test(AbstractViewRenderingContext context,
                        XFormsAbstractElement element) throws XFormsException {
        // Either type match rejects the element; both branches return false, so the order of the
        // checks does not change the result.
        if(element instanceof XFormsUIValueElement) {
            return (false);
        }
        else if(element instanceof XFormsUICopyElement) {
            return (false);
        }
        return(true);
    }
}
