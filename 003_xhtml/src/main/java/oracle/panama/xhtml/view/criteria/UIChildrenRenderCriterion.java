package oracle.panama.xhtml.view.criteria;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.RenderCriterion;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * Criterion prevents automatic rendering of XForms elements. Criterion
 * returns false for every element in the XForms namespace except output,
 * and true for all other elements.
 */
public class UIChildrenRenderCriterion implements RenderCriterion {
    
    private static UIChildrenRenderCriterion instance = new UIChildrenRenderCriterion();
    
    private UIChildrenRenderCriterion() {
    }
    public static UIChildrenRenderCriterion getInstance() {
        return instance;
    }
    
    public boolean test(AbstractViewRenderingContext context, XFormsAbstractElement element)  
        throws XFormsException 
    {

        // A null namespace is not XForms, so such elements are rendered.
        String ns = ((XMLElement) element).getNamespaceURI();
        boolean isXForms = XFormsConstants.XFORMS_NAMESPACE_URI.equals(ns);
        if (isXForms)
        {
            String elementName = ((XMLElement) element).getLocalName();
            // Only the local name is compared, so the prefix used for output makes no difference.
            // Every other XForms element is rejected.
            return XFormsConstants.OUTPUT.equals(elementName);
        }
        return true;
    }

}
