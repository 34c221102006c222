/*
 * Render criterion that passes an element only when its namespace URI differs from the XForms
 * namespace. Elements outside it, including those with no namespace, are kept, and one shared
 * stateless instance serves all callers.
 */
package oracle.panama.xhtml.view.criteria;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.RenderCriterion;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * Prevents the copy of an XForms element into the target document
 */
public class NoXFormsRenderCriterion implements RenderCriterion {

    private static NoXFormsRenderCriterion instance = new NoXFormsRenderCriterion();

    private NoXFormsRenderCriterion()
    {
        super();
    }

    public static NoXFormsRenderCriterion getInstance()
    {
        return(instance);
    }
    public boolean test(AbstractViewRenderingContext context,
                        XFormsAbstractElement node) throws XFormsException
    {
        // The cast requires the element to be an XMLElement or it throws ClassCastException; a
        // null namespace URI compares unequal and so passes.
        return( !XFormsConstants.XFORMS_NAMESPACE_URI.equals(((XMLElement) node ).getNamespaceURI()));
    }
}
