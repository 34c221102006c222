/*
 * Marks the current view element with extra READONLY and RELEVANT attributes, each set to TRUE or
 * FALSE. The values come from the UI collection element's read-only and relevance state, which is
 * evaluated against the repeat-context stack taken from the rendering context. Both attributes are
 * always written, so later stages can rely on them being present.
 */
package oracle.panama.xhtml.view.processors;

import java.util.Vector;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.ui.XFormsUICollectionElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * This processor handles rendering of the read-only and relevance state of a UI collection element
 */
public class UICollectionPropertiesProcessor extends AbstractViewProcessor {

    private static UICollectionPropertiesProcessor instance = new UICollectionPropertiesProcessor();

    private UICollectionPropertiesProcessor() {
    }

    public static UICollectionPropertiesProcessor getInstance() {
        return instance;
    }

    public void process(AbstractViewRenderingContext context, XFormsAbstractElement element) 
        throws XFormsException {

        XMLElement currentViewElement = context.getCurrentElement();
        // The cast assumes this processor is only registered for UI collection elements; any other
        // element type throws ClassCastException.
        XFormsUICollectionElement renderableNode = (XFormsUICollectionElement)element;
        
        // Mark the view element as read-only or not
        Vector repeatStack = ViewUtil.getRepeatContextStackCopy(context);

        // Read-only state depends on the repeat context, so the same control can differ between
        // repeat iterations.
        if (renderableNode.isReadOnly(repeatStack)) {
            ViewUtil.setExtraAttribute(context, currentViewElement, ViewConstants.READONLY, 
                XFormsConstants.TRUE);
        } else {
            ViewUtil.setExtraAttribute(context, currentViewElement, ViewConstants.READONLY, 
                XFormsConstants.FALSE);
        }

        // Mark the view element as relevant or not
        repeatStack = ViewUtil.getRepeatContextStackCopy(context);
      
        // Each check gets its own stack from the context instead of reusing the one passed to
        // isReadOnly.
        if (renderableNode.isRelevant(repeatStack)) {
            ViewUtil.setExtraAttribute(context, currentViewElement, ViewConstants.RELEVANT, 
                XFormsConstants.TRUE);
        } else {
            ViewUtil.setExtraAttribute(context, currentViewElement, ViewConstants.RELEVANT, 
                XFormsConstants.FALSE);
        }
    }
}
